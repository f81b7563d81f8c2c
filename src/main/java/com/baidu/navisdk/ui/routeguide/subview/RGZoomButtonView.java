/*
 * Drives the route-guidance map zoom panel, made of zoom-in, zoom-out and full-view image buttons
 * plus two divider lines, all looked up by id in a supplied layout view. A click logs a statistics
 * event, zooms through NMapControlProxy, stores the resulting level as the user's scale after
 * BNavigator.MAP_ZOOM_DELAY, then notifies the registered listener and the route-guide state
 * machine. updateZoomButton maps the current map level onto enabled or disabled icons, and
 * onUpdateStyle redraws every drawable for day or night using the remembered enabled flags.
 * mAutoHandler hides the zoom-in and zoom-out buttons when it receives MSG_AUTO_HIDE_ZOOMBUTTON,
 * and any touch or click on the panel removes that pending message.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.routeguide.BNRouteGuider;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.routeguide.control.NMapControlProxy;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.BNStatisticsManager;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;

public class RGZoomButtonView {

	private Context mContext;

	private RelativeLayout mZoomPanelView = null;
	private ImageView mZoomInBtnView = null;
	private ImageView mZoomOutBtnView = null;
	private ImageView mZoomFullViewBtnView = null;
	private View mLineLeftView = null;
	private View mLineRightView = null;
	
	/**
	 * Chooses between day and night drawables; onUpdateStyle sets it, and the icon helpers read
	 * it.
	 */
	private boolean mDayStyle = true;

	/**
	 * Remembered so that onUpdateStyle can redraw the icons in the new style without reading the
	 * zoom level again; both start enabled.
	 */
	private boolean mZoomInButtonEnable = true;
	private boolean mZoomOutButtonEnable = true;

	private OnZoomBtnClickListener mListener;

	/**
	 * layoutView must contain every id below, since the listeners are attached right away with no
	 * null checks.
	 */
	public RGZoomButtonView(Context contet, View layoutView) {
		mContext = contet;

		mZoomPanelView = (RelativeLayout) layoutView.findViewById(R.id.bnav_rg_zoom_and_fullview_panel);
		mZoomInBtnView = (ImageView) layoutView.findViewById(R.id.bnav_rg_btn_zoom_in);
		mZoomOutBtnView = (ImageView) layoutView.findViewById(R.id.bnav_rg_btn_zoom_out);
		mZoomFullViewBtnView = (ImageView) layoutView.findViewById(R.id.bnav_rg_btn_full_view);
		
		mLineLeftView = layoutView.findViewById(R.id.bnav_rg_zoom_line_left);
		mLineRightView = layoutView.findViewById(R.id.bnav_rg_zoom_line_right);

		// 监听单击事件
		mZoomInBtnView.setOnClickListener(mZoomBtnClickListener);
		mZoomOutBtnView.setOnClickListener(mZoomBtnClickListener);
		mZoomFullViewBtnView.setOnClickListener(mZoomBtnClickListener);

		// 监听onTouch事件，触摸时取消自动隐藏
		mZoomInBtnView.setOnTouchListener(mZoomBtnTouchListener);
		mZoomOutBtnView.setOnTouchListener(mZoomBtnTouchListener);
		mZoomFullViewBtnView.setOnTouchListener(mZoomBtnTouchListener);

	}

	/**
	 * One listener serves all three buttons and tells them apart by reference equality.
	 */
	private View.OnClickListener mZoomBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Drops any queued auto-hide message so the buttons stay visible while in use.
			mAutoHandler.removeMessages(MSG_AUTO_HIDE_ZOOMBUTTON);

			if (v == mZoomInBtnView) {
				BNStatisticsManager.onEvent(mContext, "10134", "10134");
				
				// 点一次，地图放大一级
				NMapControlProxy.getInstance().zoomIn();

				// 保存用户(手动)缩放过的比例尺
				updateUserScaleLevel();
				
				// The state machine is told of the click only when a listener is registered, and
				// only for zoom in and zoom out, never for full view.
				if (mListener != null) {
					mListener.onZoomInBtnClick();
					RouteGuideFSM.getInstance().run("[放大缩小]按钮点击");
				}
			
			} else if (v == mZoomOutBtnView) {
				BNStatisticsManager.onEvent(mContext, "10135", "10135");
				
				// 点一次，地图缩小一级
				NMapControlProxy.getInstance().zoomOut();

				// 保存用户(手动)缩放过的比例尺
				updateUserScaleLevel();
				
				if (mListener != null) {
					mListener.onZoomOutBtnClick();
					RouteGuideFSM.getInstance().run("[放大缩小]按钮点击");
				}
			
			} else if (v == mZoomFullViewBtnView) {
				BNStatisticsManager.onEvent(mContext, "10140", "10140");// 全览

				if (mListener != null) {
					mListener.onZoomFullViewBtnClick();
				}
			}
		}

		// Reads the level only after BNavigator.MAP_ZOOM_DELAY instead of right after zoomIn or
		// zoomOut, then writes it to both RGCacheStatus and BNRouteGuider. Each click queues its
		// own runnable, so after quick repeated clicks the last one to run sets the final value.
		// These runnables carry no MSG_AUTO_HIDE_ZOOMBUTTON code, so removeMessages does not
		// cancel them.
		private void updateUserScaleLevel() {
			mAutoHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int zoomLevel = NMapControlProxy.getInstance().getZoomLevel();
					RGCacheStatus.sMapScaleLevelByUser = zoomLevel;
					BNRouteGuider.getInstance().setUserMapScale(zoomLevel);
				}
			}, BNavigator.MAP_ZOOM_DELAY);
		}
	};

	
	/**
	 * Returning false leaves the event unconsumed, so the click listener still fires; every touch
	 * action, not just the first press, cancels the auto-hide.
	 */
	private View.OnTouchListener mZoomBtnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == mZoomInBtnView || v == mZoomOutBtnView || v == mZoomFullViewBtnView) {
				mAutoHandler.removeMessages(MSG_AUTO_HIDE_ZOOMBUTTON);
			}
			
			return false;
		}
	};
	
	
	public RelativeLayout getLayout() {
		return mZoomPanelView;
	}

	public void setZoomBtnClickListener(OnZoomBtnClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * The limits are inclusive: level 3 or below gives an enabled zoom-in and a disabled zoom-out,
	 * 19 or above gives the reverse, and a level such as 10 enables both. Only the icon and the
	 * stored flag change; the buttons still accept clicks.
	 */
	public void updateZoomButton() {
		int nZoomLevel = NMapControlProxy.getInstance().getZoomLevel();
		LogUtil.e("Map", "updateZoomButton. level = " + nZoomLevel);
		
		// 如果地图缩放到极限层级，要设置放大/缩小按钮的状态
		if (nZoomLevel <= 3) {
			zoomInEnabled(true);
			zoomOutEnabled(false);
		} else if (nZoomLevel >= 19) {
			zoomInEnabled(false);
			zoomOutEnabled(true);
		} else {
			zoomInEnabled(true);
			zoomOutEnabled(true);
		}
	}

	/**
	 * Shows the whole panel, but zoom-in or zoom-out buttons hidden by mAutoHandler stay GONE.
	 */
	public void show() {
		mZoomPanelView.setVisibility(View.VISIBLE);
		mZoomInBtnView.getParent().requestTransparentRegion(mZoomInBtnView);
	}

	public void hide() {
		mZoomPanelView.setVisibility(View.GONE);
	}

	/**
	 * Picks one of four drawables from the enabled flag and mDayStyle, so mDayStyle must already
	 * be set when this runs.
	 */
	private void zoomInEnabled(boolean bEnable) {
		mZoomInButtonEnable = bEnable;
		
		if (bEnable) {
			mZoomInBtnView.setImageDrawable( 
					(mDayStyle) ? JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_in_normal)
							: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_in_normal_night));
		} else {
			mZoomInBtnView.setImageDrawable( 
					(mDayStyle) ? JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled)
							: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled_night));
		}
	}

	private void zoomOutEnabled(boolean bEnable) {
		mZoomOutButtonEnable = bEnable;
		
		if (bEnable) {
			mZoomOutBtnView.setImageDrawable( 
					(mDayStyle) ? JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_out_normal)
							: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_out_normal_night));
		} else {
			mZoomOutBtnView.setImageDrawable( 
					(mDayStyle) ? JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_out_disabled)
							: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_btn_zoom_out_disabled_night));
		}
	}

	public interface OnZoomBtnClickListener {
		public void onZoomInBtnClick();

		public void onZoomOutBtnClick();

		public void onZoomFullViewBtnClick();
	}
	
	/**
	 * Message code for hiding the zoom buttons; it is removed on touch and click and handled in
	 * mAutoHandler.
	 */
	private static final int MSG_AUTO_HIDE_ZOOMBUTTON = 8;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this
	 * object. The postDelayed runnables from clicks run on that same looper.
	 */
	private Handler mAutoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides only zoom in and zoom out; the full-view button and the panel stay visible.
			case MSG_AUTO_HIDE_ZOOMBUTTON:
				mZoomInBtnView.setVisibility(View.GONE);
				mZoomOutBtnView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * true selects day drawables. mDayStyle is assigned first because zoomInEnabled and
	 * zoomOutEnabled read it when re-applying the stored flags.
	 */
	public void onUpdateStyle(boolean init) {
		mDayStyle = init;
		
		mZoomInBtnView.setBackgroundDrawable((init) ? 
				JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector)
						: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector_night));
		mZoomOutBtnView.setBackgroundDrawable((init) ? 
				JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector)
						: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night));
		
		zoomOutEnabled(mZoomOutButtonEnable);
		zoomInEnabled(mZoomInButtonEnable);
		
		mZoomFullViewBtnView.setBackgroundDrawable((init) ? 
				JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_fullview_prj_right_selector)
						: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_fullview_prj_right_selector_night));
		// While the state machine reports "Fullview", the button shows the "off" icon, the same
		// one setFullViewBtnIcon(true) sets.
		if ("Fullview".equals(RouteGuideFSM.getInstance().getCurrentState())) {
			mZoomFullViewBtnView.setImageDrawable((init) ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview_off)
							: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview_off_night));
		} else {
			mZoomFullViewBtnView.setImageDrawable((init) ? 
					JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview)
							: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview_night));
		}
		
		// Here mDayStyle and init hold the same value, since it was assigned above.
		mLineLeftView.setBackgroundDrawable((mDayStyle) ? 
				JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_line_vertical)
						: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_line_vertical_night));
		mLineRightView.setBackgroundDrawable((mDayStyle) ? 
				JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_line_vertical)
						: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_line_vertical_night));
	}

	/**
	 * Uses the current mDayStyle, so calling onUpdateStyle later recomputes this icon from the
	 * state machine rather than from the value passed here.
	 */
	public void setFullViewBtnIcon(boolean isFullView){
		if(mZoomFullViewBtnView != null){
			if(isFullView){
				mZoomFullViewBtnView.setImageDrawable((mDayStyle) ? 
						JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview_off)
								: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview_off_night));
			}else{
				mZoomFullViewBtnView.setImageDrawable((mDayStyle) ? 
						JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview)
								: JarUtils.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_fullview_night));
			}
		}
	}
}
