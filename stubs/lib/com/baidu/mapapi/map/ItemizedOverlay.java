// Stand-in for the Baidu map SDK's ItemizedOverlay: keeps items, draws their markers, and turns a tap on a marker into onTap(index).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** size of a marker without a picture of its own */
	private static final int DOT = 24;

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mPaint.setColor(0xFFE53935);
	}

	public void addItem(List<Item> items) {
		mItems.addAll(items);
	}

	public boolean removeItem(Item item) {
		return mItems.remove(item);
	}

	protected Item createItem(int i) {
		return mItems.get(i);
	}

	/** item i as drawn and tapped (the subclass's createItem) */
	public Item getItem(int i) {
		return createItem(i);
	}

	public int size() {
		return mItems.size();
	}

	/** a tap on item index (the test driver taps an item through this) */
	public boolean onTap(int index) {
		return false;
	}

	/** a tap on the map: goes to the topmost item whose marker holds the tapped point */
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for (int i = size() - 1; i >= 0; i--) {
			Item item = getItem(i);
			if (item != null && markerBounds(item, mapView).contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	private Drawable markerOf(Item item) {
		return item.mMarker != null ? item.mMarker : mDefaultMarker;
	}

	/** the marker stands with its bottom centre on the item's point */
	private Rect markerBounds(Item item, MapView mapView) {
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		Drawable marker = markerOf(item);
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DOT;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DOT;
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < size(); i++) {
			Item item = getItem(i);
			if (item == null || item.getPoint() == null) {
				continue;
			}
			Rect r = markerBounds(item, mapView);
			Drawable marker = markerOf(item);
			if (marker != null) {
				marker.setBounds(r);
				marker.draw(canvas);
			} else {
				canvas.drawCircle(r.centerX(), r.centerY(), DOT / 2f, mPaint);
			}
		}
	}
}
