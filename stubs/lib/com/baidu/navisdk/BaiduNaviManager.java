// Stand-in for the Baidu navigation SDK's BaiduNaviManager: there is no navigation engine here, so launchNavigator starts nothing.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class BaiduNaviManager {

	private static final BaiduNaviManager sInstance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return sInstance;
	}

	/**
	 * The listener is never called here, so onJumpToNavigator never runs, unlike the Baidu SDK,
	 * which calls it to open the navigator.
	 */
	public void launchNavigator(Activity activity, GeoPoint start, String startName, GeoPoint end, String endName,
			int preference, boolean realNav, int strategy, OnStartNavigationListener listener) {
		Log.w("BaiduNaviManager", "导航引擎未初始化, 无法从 " + start + " 导航到 " + end + " (stand-in SDK)");
	}

	public interface OnStartNavigationListener {

		void onJumpToNavigator(Bundle config);

		void onJumpToDownloader();
	}
}
