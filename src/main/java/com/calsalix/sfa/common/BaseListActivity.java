/*
 * Base for list screens that runs only the daily login check. When the stored login date is before
 * today it shows a toast and finishes, without touching the shared exit flag.
 */
package com.calsalix.sfa.common;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * @className: BaseListActivity<br>
 * @description: ListActivity基类<br>
 */

public class BaseListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	protected void onResume() {
		int udate = Integer.parseInt(MySharedPreferences.getInstance(getBaseContext()).getTodayDate(getBaseContext()));
		int sdate = Integer.parseInt(Common.getNowDateStr2());
		if(udate < sdate){
			Toast.makeText(this, "登录已过期，请重新登录...", Toast.LENGTH_LONG).show();
			this.finish();
		}
		// super.onResume still runs after finish has been requested.
		super.onResume();
	}
}
