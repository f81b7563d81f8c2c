// Stand-in for the Baidu map SDK's Projection: screen pixels <-> GeoPoint, linear around the map centre (2^(18-zoom) metres a pixel).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

	private static final double METRES_PER_DEGREE = 111320.0;

	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/** level 18 is one metre a pixel, each level up or down halves or doubles it */
	double metresPerPixel() {
		return Math.pow(2, 18 - mMapView.getZoom());
	}

	private double lonMetres(GeoPoint center) {
		return METRES_PER_DEGREE * Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mMapView.getCenter();
		double mpp = metresPerPixel();
		double dx = (x - mMapView.getWidth() / 2.0) * mpp;
		double dy = (mMapView.getHeight() / 2.0 - y) * mpp;
		double lat = c.getLatitudeE6() / 1E6 + dy / METRES_PER_DEGREE;
		double lon = c.getLongitudeE6() / 1E6 + dx / lonMetres(c);
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public Point toPixels(GeoPoint geo, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mMapView.getCenter();
		double mpp = metresPerPixel();
		double dx = (geo.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * lonMetres(c);
		double dy = (geo.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * METRES_PER_DEGREE;
		out.x = (int) Math.round(mMapView.getWidth() / 2.0 + dx / mpp);
		out.y = (int) Math.round(mMapView.getHeight() / 2.0 - dy / mpp);
		return out;
	}
}
