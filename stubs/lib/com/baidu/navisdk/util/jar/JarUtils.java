// Stand-in for the Baidu navigation SDK's JarUtils: the SDK's resources are the app's own (aapt writes com.baidu.navisdk.R with the app's ids).
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class JarUtils {

	private static Context sContext;

	/**
	 * The app's Resources: those of the running Application, else of the context last passed to
	 * inflate/loadAnimation, else the system's.
	 */
	public static Resources getResources() {
		Context context = currentApplication();
		if (context == null) {
			context = sContext;
		}
		return context != null ? context.getResources() : Resources.getSystem();
	}

	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		remember(activity);
		return activity.getLayoutInflater().inflate(layoutId, root);
	}

	public static Animation loadAnimation(Context context, int animId) {
		remember(context);
		return AnimationUtils.loadAnimation(context, animId);
	}

	private static void remember(Context context) {
		if (context != null) {
			sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/** android.app.ActivityThread.currentApplication(), the running app (hidden API, present since API 1) */
	private static Context currentApplication() {
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return (Context) app;
		} catch (Exception e) {
			return null;
		}
	}
}
