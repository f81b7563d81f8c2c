// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup keeping overlays, centre and zoom; draws the overlays (no map tiles) and places child views at their GeoPoint.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends ViewGroup {

	/** colour of the empty map area */
	private static final int MAP_BACKGROUND = 0xFFEDEAE2;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private final List<MKMapStatusChangeListener> mStatusListeners = new ArrayList<MKMapStatusChangeListener>();

	/** Tiananmen, where the SDK's map opens */
	private GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private float mZoom = 12f;

	private float mDownX;
	private float mDownY;
	private boolean mTapCandidate;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
		refresh();
	}

	public void destroy() {
		mOverlays.clear();
		mStatusListeners.clear();
	}

	/** the stand-in draws no zoom buttons */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		if (listener != null) {
			mStatusListeners.add(listener);
		}
	}

	GeoPoint getCenter() {
		return mCenter;
	}

	float getZoom() {
		return mZoom;
	}

	void setCenter(GeoPoint center) {
		if (center != null) {
			mCenter = center;
			statusChanged();
		}
	}

	void setZoom(float zoom) {
		mZoom = zoom;
		statusChanged();
	}

	private void statusChanged() {
		refresh();
		MKMapStatus status = new MKMapStatus();
		status.zoom = mZoom;
		for (MKMapStatusChangeListener l : new ArrayList<MKMapStatusChangeListener>(mStatusListeners)) {
			l.onMapStatusChange(status);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			int align = LayoutParams.TOP_LEFT;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams) {
				LayoutParams mlp = (LayoutParams) lp;
				align = mlp.alignment;
				if (mlp.point != null) {
					Point p = mProjection.toPixels(mlp.point, null);
					x = p.x;
					y = p.y;
				}
			}
			int left;
			switch (align & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left = x - w / 2;
				break;
			case Gravity.RIGHT:
				left = x - w;
				break;
			default:
				left = x;
			}
			int top;
			switch (align & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top = y - h / 2;
				break;
			case Gravity.BOTTOM:
				top = y - h;
				break;
			default:
				top = y;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only a flat colour is painted here. The SDK's MapView draws map tiles under its
		// overlays, so in this stub markers and shapes sit on a blank background.
		canvas.drawColor(MAP_BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** a tap on the map goes to the itemized overlays, topmost first */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTapCandidate = true;
			return true;
		// A move only cancels the tap. Unlike the SDK's MapView, dragging does not pan the map and
		// there is no pinch zoom, so centre and zoom change only through MapController.
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mTapCandidate = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTapCandidate) {
				GeoPoint geo = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					Overlay o = overlays.get(i);
					if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).onTap(geo, this)) {
						break;
					}
				}
			}
			mTapCandidate = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** where a child view sits on the map: at its GeoPoint (or the top left corner), aligned by alignment */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		GeoPoint point;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
