/*
 * Application object that sets up the crash handler and keeps a static reference to itself for
 * code without a Context. It owns the one map manager that the base screens share. It also holds
 * the static exit flag, which the base screens set when a login expires and read to decide whether
 * to finish and free the map manager. The nested listener shows map network errors as toasts and
 * records in m_bKeyRight whether the map key was accepted.
 */
package com.calsalix.sfa.common;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * @className: CrashApplication<br>
 * @description: 程序入口, 做CrashHandler初始化操作<br>
 */

public class CrashApplication extends Application {

	private static CrashApplication mInstance = null;
	/**
	 * Static, so every caller of setFlag and getFlag sees the same value.
	 */
	private static boolean exit = false;
	
	public BMapManager mBMapManager = null;
	public boolean m_bKeyRight = true;
	
	public void setFlag(boolean flag){
		exit = flag;
	}
	public boolean getFlag(){
		return exit;
	}

	public void onCreate() {
		super.onCreate();
		// 初始化CrashHandler类
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// Set before initEngineManager because the failure toast there reaches the context through
		// getInstance.
		mInstance = this;
		initEngineManager(this);
		exit = false;
	}

	public static CrashApplication getInstance() {
		return mInstance;
	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// init is called on every invocation, whether or not the manager was just created.
		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(getInstance().getApplicationContext(), "地图初始化错误!",
					Toast.LENGTH_LONG).show();
		}
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				// Relies on getInstance being set, which onCreate does before the map manager is
				// initialised.
				Toast.makeText(CrashApplication.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(CrashApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero code marks the key as rejected; zero marks it accepted.
			if (iError != 0) {
				// 授权Key错误：
				CrashApplication.getInstance().m_bKeyRight = false;
			} else {
				CrashApplication.getInstance().m_bKeyRight = true;
			}
		}
	}

	/**
	 * Both callbacks are empty, so received locations are ignored.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
