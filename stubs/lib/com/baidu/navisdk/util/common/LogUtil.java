// Stand-in for the Baidu navigation SDK's LogUtil: writes to the Android log.
package com.baidu.navisdk.util.common;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
