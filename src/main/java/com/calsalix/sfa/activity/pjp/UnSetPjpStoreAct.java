/*
 * Lists the stores in pjp_temp still on week 0 and day 0 as "[code] name" lines, with an empty
 * name when no Customer row matches. The user can leave by confirming a discard, which sends
 * result extra 0, or through cancle, which sends result extra 1. Both exits return RESULT_OK, so
 * the caller must tell them apart by the "result" extra.
 */
package com.calsalix.sfa.activity.pjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnSetPjpStoreAct extends Activity {

	private TextView tv_store;
	
	private List<HashMap<String, String>> stores = new ArrayList<HashMap<String, String>>();
	
	private StringBuffer info = new StringBuffer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unsetpjp);
		tv_store = (TextView) findViewById(R.id.tv_store);
		DatabaseHelper db = new DatabaseHelper(this, 0);
		String sql = "select DISTINCT pt.store_code store_code,ifnull(c.name,'') store_name from pjp_temp pt " +
				"left join Customer c on pt.store_code = c.src_code " +
				"where week='0' and day = '0'";
		// The store list is read only here in onCreate, so the text does not change while the
		// screen stays open.
		stores = db.query_maplist2(sql);
		
		Log.i("hj", "sql:" + sql);
		Log.i("hj", "store:" + stores.size());
		db.close();
		
		// Each store becomes one line, ending in a newline, in the shared buffer.
		for (int i = 0; i < stores.size(); i++) {
			info.append("[" + stores.get(i).get("store_code") + "] " + stores.get(i).get("store_name"));
			info.append("\n");
		}
		
		tv_store.setText(info);
	}

	/**
	 * Only the positive button sends result 0 and closes the screen; the negative button just
	 * dismisses the dialog and leaves the screen open.
	 */
	public void back (View v) {
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("您有未排完pjp的门店，退出后之前的操作均无效，是否确定退出")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("result", 0);
				setResult(RESULT_OK, intent);
				finish();
			}
			
	    })
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			
	    }).create().show();
	}
	
	/**
	 * Sends result 1 and closes at once, without asking for confirmation.
	 */
	public void cancle (View v) {
		Intent intent = new Intent();
		intent.putExtra("result", 1);
		setResult(RESULT_OK, intent);
		finish();
	}
}
