// Stand-in for the Baidu map SDK's GraphicsOverlay: draws its Graphics (filled, outlined polygons) over the map.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class GraphicsOverlay extends Overlay {

	private final List<Graphic> mGraphics = new ArrayList<Graphic>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicsOverlay(MapView mapView) {
	}

	/** adds the graphic; answers its id */
	public long setData(Graphic graphic) {
		mGraphics.add(graphic);
		return mGraphics.size();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Graphic g : mGraphics) {
			if (g.geometry == null || g.geometry.polygon == null || g.geometry.polygon.length < 2 || g.symbol == null) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < g.geometry.polygon.length; i++) {
				Point p = mapView.getProjection().toPixels(g.geometry.polygon[i], null);
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			path.close();
			if (g.symbol.surfaceStatus == 1 && g.symbol.surfaceColor != null) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(g.symbol.surfaceColor.toArgb());
				canvas.drawPath(path, mPaint);
			}
			if (g.symbol.stroke != null && g.symbol.stroke.color != null) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(g.symbol.stroke.strokeWidth);
				mPaint.setColor(g.symbol.stroke.color.toArgb());
				canvas.drawPath(path, mPaint);
			}
		}
	}
}
