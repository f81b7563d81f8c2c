// Stand-in for the Baidu map SDK's Overlay: something the MapView draws over the map; subclasses override draw.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {

	public Overlay() {
	}

	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
