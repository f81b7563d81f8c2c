/*
 * Receiver that, when its extra "BroadcastReciver" equals "Y", makes a new six-character code,
 * posts it to the static mHandler as message 1 and shows it in a dialog. The code is not stored
 * here, so screens learn it only through mHandler. getInstance keeps one shared receiver instance.
 */
package com.calsalix.sfa.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.security.SecureRandom;

public class YZMBroad extends BroadcastReceiver {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static YZMBroad yzmBroad = null;
	public static Handler handler = new Handler();
	public static Handler mHandler = new Handler();
	private Context context;
	private AlertDialog ad;

	public static YZMBroad getInstance() {
		if (yzmBroad == null) {
			yzmBroad = new YZMBroad();
		}
		return yzmBroad;
	}

	// 产生验证码
	private String produceYZM() {
		String sRand = "";
		for (int i = 0; i < 6; i++) {
			String tmp = getRandomChar(); // 取得随机字母或数字
			sRand += tmp;
		}
		return sRand;
	}

	private String getRandomChar() {
		String s = "";
		// Rounding a value in [0,2) gives 1 for half the range and 0 or 2 for a quarter each, so
		// uppercase comes up half the time and digits or lowercase a quarter each.
		int rand = (int) Math.round(RANDOM.nextDouble() * 2);
		switch (rand) {
		case 1: // 大写字母
			// The offset runs from 0 to 25, so the character stays within a single alphabet.
			s = String.valueOf((char) (65 + (int) Math.round(RANDOM.nextDouble() * 25)));
			break;
		case 2: // 小写字母
			s = String.valueOf((char) (97 + (int) Math.round(RANDOM.nextDouble() * 25)));
			break;
		default: // 数字
			// Rounding a value in [0,9) gives 0 to 8, where 0 covers only half a step.
			s = String.valueOf(Math.round(RANDOM.nextDouble() * 9));
			break;
		}
		return s;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String msg = intent.getStringExtra("BroadcastReciver");
		this.context = context;
		if (msg.equals("Y")) {
			// 生成新的验证码并通知界面
			String temp = produceYZM();
			Log.i("YZMBroad", "yzm updated");
			// Message what=1 carries the new code in obj, so mHandler's handler must read it from
			// there.
			Message msg2 = mHandler.obtainMessage();
			msg2.what = 1;
			msg2.obj = temp;
			mHandler.sendMessage(msg2);
			// Not cancelable, so it stays until OK is pressed; the empty listener relies on the
			// button's default dismiss.
			ad = new AlertDialog.Builder(context).setCancelable(false).setMessage("验证码已更新为:" + temp)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			ad.show(); // 显示
		}
	}
}
