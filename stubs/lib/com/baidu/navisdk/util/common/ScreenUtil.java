// Stand-in for the Baidu navigation SDK's ScreenUtil: screen size and status bar height of an Activity.
package com.baidu.navisdk.util.common;

import android.app.Activity;
import android.graphics.Rect;

public class ScreenUtil {

	public static int getWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
