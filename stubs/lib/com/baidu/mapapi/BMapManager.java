// Stand-in for the Baidu map SDK's engine manager: its init is the licence (key) check, which the stand-in always refuses (onGetPermissionState 300).
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {

	/** the SDK's "permission denied" code (MKEvent.ERROR_PERMISSION_DENIED): no Baidu key can be checked here */
	static final int ERROR_PERMISSION_DENIED = 300;

	public BMapManager(Context context) {
	}

	/**
	 * Starts the engine (true, as the SDK does once its engine runs) and reports the key check to the
	 * listener: refused, as there is no Baidu licence server to ask.
	 */
	public boolean init(MKGeneralListener listener) {
		Log.w("BMapManager", "百度地图授权Key校验失败: " + ERROR_PERMISSION_DENIED + " (stand-in SDK, no licence server)");
		if (listener != null) {
			listener.onGetPermissionState(ERROR_PERMISSION_DENIED);
		}
		return true;
	}

	public void destroy() {
	}
}
