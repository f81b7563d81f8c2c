/*
 * Base activity that ties each screen to the CrashApplication exit flag and a daily login check.
 * onCreate clears the flag. onResume compares the stored login date with today's date, and if the
 * stored date is earlier it shows a toast, sets the flag and finishes. Because the flag is static,
 * every other base screen that resumes afterwards also finishes. onDestroy frees the shared map
 * manager only while the flag is set.
 */
package com.calsalix.sfa.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;

/**
 * @className: BaseActivity<br>
 * @description: 所有activity父类<br>
 */

public class BaseActivity extends Activity {
	CrashApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (CrashApplication) this.getApplication();
		app.setFlag(false);
		
		// Finishes the screen when the camera permission check fails; the helper treats calls from
		// this same process as granted.
		if (!this.checkCallingPermission("android.permission.CAMERA", "s")) {
			this.finish();
		}
	}
	
	//初始化百度引擎
	public void initBD () {
		if (app.mBMapManager == null) {
		    app.mBMapManager = new BMapManager(this.getApplicationContext());
	        /**
	         * 如果BMapManager没有初始化则初始化BMapManager
	         */
	        app.mBMapManager.init(new CrashApplication.MyGeneralListener());
		}
	}
	
	boolean checkCallingPermission(String permission, String func) {
		boolean check = true;
		// A caller in this process passes without consulting the package manager.
		if (android.os.Binder.getCallingPid() == android.os.Process.myPid()) {
			return true;
		}
		if (this.checkCallingPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			
			String msg = "Permission Denial: " + func + " from pid="
			+ android.os.Binder.getCallingPid()
			+ ", uid=" + android.os.Binder.getCallingUid()
			+ " requires " + permission;
			check = false;
		}
		
		return check;
	}
	
	
	@Override
	protected void onDestroy() {
		if(app.getFlag()){
			if (app.mBMapManager != null) {
				app.mBMapManager.destroy();
				app.mBMapManager = null;
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both date strings are parsed to int and compared numerically; a string that is not a
		// number makes parseInt throw NumberFormatException.
		int udate = Integer.parseInt(MySharedPreferences.getInstance(getBaseContext()).getTodayDate(getBaseContext()));
		int sdate = Integer.parseInt(Common.getNowDateStr2());
		if(udate < sdate){
			Toast.makeText(this, "登录已过期，请重新登录...", Toast.LENGTH_LONG).show();
			app.setFlag(true);
		}
		
		// The flag may already have been set by another screen, so this finishes even when today's
		// login is still valid.
		if(app.getFlag()){
			this.finish();
		}
	}
	
	
}
