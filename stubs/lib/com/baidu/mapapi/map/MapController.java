// Stand-in for the Baidu map SDK's MapController: moves the MapView's centre and zoom (levels 3-19); the stand-in map has no gestures to switch.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public float setZoom(float zoom) {
		float z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mMapView.setZoom(z);
		return z;
	}

	public void setRotationGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}
}
