// Stand-in for the Baidu navigation SDK's PreferenceHelper: the navigation settings, kept in SharedPreferences.
package com.baidu.navisdk.util.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	private static PreferenceHelper sInstance;

	private final SharedPreferences mPrefs;

	private PreferenceHelper(Context context) {
		mPrefs = context.getSharedPreferences("navi", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferenceHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}
}
