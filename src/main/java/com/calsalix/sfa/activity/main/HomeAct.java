/*
 * Launch step that saves today's date in shared preferences. On every resume it sends the user to
 * LoginAct if the guide has been seen, else to GuideAct, and it finishes so it never stays on the
 * back stack.
 */
package com.calsalix.sfa.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.MySharedPreferences;

public class HomeAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MySharedPreferences.getInstance(this).setTodayDate(this,
				Common.getNowDateStr2());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("GuideInfo",
				MODE_PRIVATE);
		Intent i;
		if (sharedPreferences.getBoolean("inited", false)) {
			i = new Intent(HomeAct.this, LoginAct.class);
		} else {
			i = new Intent(HomeAct.this, GuideAct.class);
			// The "outter" extra tells GuideAct to mark the guide seen and continue to login.
			i.putExtra("src", "outter");
		}
		startActivity(i);
		finish();
	}
}
