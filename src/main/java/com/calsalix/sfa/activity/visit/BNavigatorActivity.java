/*
 * Placeholder navigation screen built in code: a full-screen centred message that closes the
 * activity when tapped.
 */
package com.calsalix.sfa.activity.visit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 导航画面。本应用未开启百度导航，只显示提示，点击后关闭。
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout resource is used; the TextView is the whole content view.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("导航功能未开放");
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(tv);
	}
}
