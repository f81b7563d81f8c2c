// Stand-in for the Baidu navigation SDK's RGBaseView: the base of the route-guide sub-views (show/hide with onShow/onHide hooks).
package com.baidu.navisdk.ui.routeguide.subview;

import android.os.Bundle;

public abstract class RGBaseView {

	protected ISubViewListener mSubViewListener;

	private boolean mVisible = false;

	public void show() {
		onShow();
	}

	public void hide() {
		onHide();
	}

	protected void onShow() {
		mVisible = true;
	}

	protected void onHide() {
		mVisible = false;
	}

	public boolean isVisibility() {
		return mVisible;
	}

	public void updateData(Bundle bundle) {
	}

	public void destory() {
	}
}
