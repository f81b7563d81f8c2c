// Stand-in for the Baidu navigation SDK's RGBubbleView: the bubble showing a picked point's text (a plain TextView; there is no map to pin it to).
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class RGBubbleView {

	private final TextView mView;
	private boolean mBtnShow = true;
	private GeoPoint mGeoPt;

	public RGBubbleView(Activity activity) {
		mView = new TextView(activity);
		mView.setVisibility(View.GONE);
	}

	public void setBtnShow(boolean show) {
		mBtnShow = show;
	}

	/** the SDK's native map handle; the stand-in bubble does not follow a map */
	public void setMapController(Object mapController) {
	}

	public View getView() {
		return mView;
	}

	public void showBubble(GeoPoint point, String title, String subTitle, int index, boolean animate,
			View.OnClickListener listener) {
		mGeoPt = point;
		mView.setText(subTitle == null ? title : title + "\n" + subTitle);
		mView.setOnClickListener(mBtnShow ? listener : null);
		mView.setClickable(mBtnShow && listener != null);
		mView.setVisibility(View.VISIBLE);
	}

	public boolean isShow() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	public GeoPoint getGeoPt() {
		return mGeoPt;
	}
}
