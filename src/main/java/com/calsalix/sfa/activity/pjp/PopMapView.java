/*
 * Transparent overlay that traces the finger as a closed outline on top of the map.
 * dispatchTouchEvent builds the Path: a press resets and starts it, each move adds a segment, and
 * release adds the final point and closes the shape back to the start; every event triggers a
 * redraw. onTouchEvent consumes all touches, and making the view visible clears the previous
 * outline.
 */
package com.calsalix.sfa.activity.pjp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 地图上的透明画板：圈选门店时显示手指划过的轨迹
 * (触摸点由SetPjpAct的OnTouchListener换算成地图坐标)
 */
public class PopMapView extends View {

	private Path path = new Path();
	private Paint paint;

	public PopMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(245, 184, 0));
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			path.close();
			break;
		}
		invalidate();
		// The path is updated before super so the stroke follows even though the event is also
		// delivered to onTouchEvent.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 画板显示时拦截所有触摸(地图不移动)
		return true;
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE && path != null) {
			// Each new selection starts from an empty outline.
			path.reset();
		}
		super.setVisibility(visibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stroke only, 6 px wide, so the map stays visible inside the outline.
		canvas.drawPath(path, paint);
	}
}
