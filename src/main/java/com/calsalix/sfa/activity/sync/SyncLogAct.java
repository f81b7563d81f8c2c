/*
 * Shows the sync log. It reads the log_desc of every OperLog entry of type SyncLog, oldest first,
 * joins them one per line, and puts them under a first line holding the host returned by
 * Common.getHomeHost. If the query throws, the exception text is shown as a toast. data then stays
 * null, so only the host line is displayed.
 */
package com.calsalix.sfa.activity.sync;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.dao.db.DatabaseHelper;

/**
 * 同步日志
 */
public class SyncLogAct extends BaseActivity {
	private DatabaseHelper myHelper = null;
	private String[][] data;
	private String ip;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_log);
		Button llback = (Button) this.findViewById(R.id.btn_sync_log_back);
		llback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SyncLogAct.this.finish();
			}
		});

		myHelper = new DatabaseHelper(this, 0);
		try {
			String sqlString = "select log_desc from OperLog where log_type = 'SyncLog' "
					+ "order by log_date asc";
			data = myHelper.query(sqlString, new String[] { "log_desc" });
			myHelper.close();
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}

		TextView tv_log_describe = (TextView) this
				.findViewById(R.id.sync_log_tv_describe);

		String log = "";
		ip = Common.getHomeHost(this);
		for (int i = 0; data != null && i < data.length; i++) {
			log = log + data[i][0].toString() + "\n";
		}
		tv_log_describe.setText("同步地址 - "+ ip + "\n" + log);
	} 
}
