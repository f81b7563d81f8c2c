// Stand-in for the Baidu navigation SDK's RGViewController: the route-guide screen's controller; with nothing navigated its requests do nothing.
package com.baidu.navisdk.ui.routeguide.control;

public class RGViewController {

	private static final RGViewController sInstance = new RGViewController();

	public static RGViewController getInstance() {
		return sInstance;
	}

	public void showLoading(String text) {
	}

	public void dismissLoading() {
	}

	public void refreshSpaceSearch() {
	}

	public void initFirstRGInfo() {
	}

	public void showRouteDescWindow() {
	}

	public void postResetTurnInfoRunnable() {
	}
}
