// Stand-in for the Baidu map SDK's MyLocationOverlay: draws the phone's position (a blue dot in its accuracy circle).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData mData;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	/** the stand-in has no compass; the SDK answers whether it could switch it on */
	public boolean enableCompass() {
		return false;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mData == null || (mData.latitude == 0 && mData.longitude == 0)) {
			return;
		}
		Point p = mapView.getProjection().toPixels(
				new GeoPoint((int) (mData.latitude * 1E6), (int) (mData.longitude * 1E6)), null);
		float radius = (float) (mData.accuracy / mapView.getProjection().metresPerPixel());
		if (radius > 10) {
			mPaint.setColor(0x301E88E5);
			canvas.drawCircle(p.x, p.y, radius, mPaint);
		}
		mPaint.setColor(0xFF1E88E5);
		canvas.drawCircle(p.x, p.y, 10, mPaint);
	}
}
