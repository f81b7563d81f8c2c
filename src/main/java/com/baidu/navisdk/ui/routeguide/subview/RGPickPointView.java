/*
 * An overlay shown during route guidance lets the user tap the map to pick a location and then
 * confirm it as a via point or as the end point for route recalculation. The constructor inflates
 * the picker layout into the host view group, adds a bubble view and wires the back and confirm
 * buttons. While the overlay is shown, a map observer turns single taps into a bubble at the
 * tapped geo point and sets mHasPickPoint. Confirming, either by button or by a map event, hides
 * the bubble and hands its point to RGEngineControl according to RGCacheStatus.sPickPointType.
 * onShow and onHide add or remove that observer and switch the map layer mode between 4 and 3.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.NMapControlProxy;
import com.baidu.navisdk.ui.routeguide.control.RGEngineControl;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.RGBubbleView;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class RGPickPointView extends RGBaseView implements View.OnClickListener {

	private static final String TAG = "RouteGuide";

	private View mPickPointView = null;

	private Activity mActivity;

	private ViewGroup mViewGroup;

	private ImageButton mBackButton;

	private ImageButton mConfirmButton;

	private RGBubbleView mBubbleView;

	/**
	 * Set by handleSingleClick; the confirm button does nothing until at least one tap has placed
	 * a bubble.
	 */
	private boolean mHasPickPoint = false;

	private RelativeLayout mTitleLayout;

	private TextView mTitleTextView;

	public RGPickPointView(Activity activity, ViewGroup viewGroup,
			ISubViewListener listerner) {
		mActivity = activity;
		mSubViewListener = listerner;
		mViewGroup = viewGroup;

		mPickPointView = JarUtils.inflate(mActivity,
				R.layout.nsdk_layout_rg_selectpt_view, null);
		// The picker layout is added before the bubble view, so the bubble comes later in the
		// group's child order.
		mViewGroup.addView(mPickPointView);

		mBubbleView = new RGBubbleView(mActivity);
		mBubbleView.setBtnShow(false);
		mBubbleView.setMapController(BNMapController.getInstance()
				.getMapController());
		mViewGroup.addView(mBubbleView.getView());

		// These lookups search all of mViewGroup rather than mPickPointView, so they depend on the
		// layout added above and return the first view with each id in the group.
		mTitleLayout = (RelativeLayout) mViewGroup
				.findViewById(R.id.pickpoint_title_layout);
		mTitleTextView = (TextView) mViewGroup
				.findViewById(R.id.pickpoint_title_tv);

		mBackButton = (ImageButton) mViewGroup
				.findViewById(R.id.btn_pickpoint_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		mConfirmButton = (ImageButton) mViewGroup
				.findViewById(R.id.btn_confirm_pickpoint);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlePicpointConfirm();
			}
		});

	}

	@Override
	protected void onShow() {
		super.onShow();
		// The observer is registered only while the overlay is shown, so map taps in other modes
		// never reach handleSingleClick.
		BNMapController.getInstance().addObserver(mBNMapObserver);
		if (mPickPointView != null) {
			mPickPointView.setVisibility(View.VISIBLE);
		}
		NMapControlProxy.getInstance().setLayerMode(4);
	}

	@Override
	protected void onHide() {
		super.onHide();
		BNMapController.getInstance().deleteObserver(mBNMapObserver);
		if (mPickPointView != null) {
			mPickPointView.setVisibility(View.INVISIBLE);
		}
		NMapControlProxy.getInstance().setLayerMode(3);
	}

	@Override
	public void updateData(Bundle bundle) {
	}

	@Override
	public void destory() {
		// After mPickPointView is nulled, later onShow or onHide calls skip the visibility change
		// but still switch the observer and the layer mode.
		if (mViewGroup != null && mPickPointView != null) {
			mViewGroup.removeView(mPickPointView);
			mPickPointView = null;
		}
		BNMapController.getInstance().deleteObserver(mBNMapObserver);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 切换日夜样式
	 * 
	 * @param isDay
	 *            是否是白天的样式
	 */
	public void onUpdateStyle(boolean isDay) {
		// Restyling happens only when all four views were found; if any lookup returned null, the
		// call does nothing.
		if (mBackButton != null && mConfirmButton != null && mTitleLayout != null
				&& mTitleTextView != null) {
			mTitleTextView.setTextColor(isDay ? android.graphics.Color.rgb(
					0x33, 0x33, 0x33) : android.graphics.Color.rgb(0xB2, 0xBD,
					0xC1));
			mBackButton
					.setBackgroundDrawable(JarUtils
							.getResources()
							.getDrawable(
									isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
											: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			mBackButton
					.setImageDrawable(JarUtils
							.getResources()
							.getDrawable(
									isDay ? R.drawable.nsdk_drawable_common_ic_map_back
											: R.drawable.nsdk_drawable_common_ic_map_back_night));
			mConfirmButton
					.setBackgroundDrawable(JarUtils
							.getResources()
							.getDrawable(
									isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
											: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			mTitleLayout
					.setBackgroundDrawable(JarUtils
							.getResources()
							.getDrawable(
									isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
											: R.drawable.nsdk_drawable_common_bg_prj_card_night));
		}
	}

	private void handleSingleClick(MotionEvent e) {
		LogUtil.e(TAG, "handleSingleClick START");
		// Tap coordinates are truncated to whole pixels before they are converted to a map
		// position.
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos(
				(int) e.getX(), (int) e.getY());
		RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine
				.getInstance().getModel("RoutePlanModel");
		routePlanModel.getPointSelectNode().setFrom(4);
		// The generic text stays for any pick type other than 1 or 2.
		String strPopupText = JarUtils.getResources().getString(
				R.string.nsdk_string_rg_pick_point);
		// 1: via point, 2: end point
		if (RGCacheStatus.sPickPointType == 1) {
			strPopupText = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			strPopupText = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_end_point);
		}
		if (mBubbleView != null) {
			// The bubble keeps geoPt, and confirmPickPoint later reads it back through getGeoPt.
			mBubbleView.showBubble(geoPt, strPopupText, null, 0, true, null);
		}
		mHasPickPoint = true;
	}

	private void confirmPickPoint() {
		LogUtil.e(TAG, "BNPoiSearcherObserver");
		// Confirming works only while the bubble is visible. The bubble is hidden before its point
		// is read, and for a type other than 1 or 2 it is only hidden.
		if (mBubbleView != null && mBubbleView.isShow()) {
			mBubbleView.hide();
			GeoPoint geoPt = mBubbleView.getGeoPt();
			switch (RGCacheStatus.sPickPointType) {
			case 1:
				RGEngineControl.getInstance().addViaPtToCalcRoute(geoPt);
				LogUtil.e(TAG, "PICK_VIA_POINT");
				break;
			case 2:
				RGEngineControl.getInstance().setEndPtToCalcRoute(geoPt);
				LogUtil.e(TAG, "PICK_END_POINT ");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The button path checks mHasPickPoint, while map event 263 calls confirmPickPoint directly;
	 * both paths also need the bubble to be visible.
	 */
	private void handlePicpointConfirm() {
		if (mHasPickPoint) {
			confirmPickPoint();
		}
	}

	/**
	 * The state machine is driven first, then the guidance info and route description window are
	 * restored; hiding the bubble last drops any pending pick without confirming it.
	 */
	public void back() {
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		RGViewController.getInstance().initFirstRGInfo();
		RGViewController.getInstance().showRouteDescWindow();
		if (mBubbleView != null && mBubbleView.isShow()) {
			mBubbleView.hide();
		}
	}

	/**
	 * The two o checks are independent: only o 2 with event 514 and o 1 with event 263 cause an
	 * action. The cast to MotionEvent relies on event 514 carrying one.
	 */
	private BNMapObserver mBNMapObserver = new BNMapObserver() {

		@Override
		public void update(BNSubject subject, int o, int event, Object arg) {
			// type 2, event 514: single tap on the map
			if (2 == o) {
				switch (event) {
				case 514:
					MotionEvent e = (MotionEvent) arg;
					handleSingleClick(e);
					break;
				default:
					break;
				}
			}
			// type 1, event 263: pick point confirmed
			if (1 == o) {
				switch (event) {
				case 263:
					confirmPickPoint();
					break;
				default:
					break;
				}
			}
		}
	};

}
