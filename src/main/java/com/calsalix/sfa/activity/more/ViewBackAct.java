/*
 * Collects a feedback message and a contact phone number, then stores them locally as one row in
 * ProposalFeedback. The row holds the user's DSR code, the device's own line number, the typed
 * phone, the message, two copies of the system date and the DSR code again. After a successful
 * save the save button is disabled, so the same screen cannot add the row twice.
 */
package com.calsalix.sfa.activity.more;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

public class ViewBackAct extends BaseActivity implements OnClickListener
{
	private TelephonyManager telephonyManager;
	private DatabaseHelper db;

	private EditText viewback_et_view;
	private EditText viewback_et_phone;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewback);

		telephonyManager = (TelephonyManager) ViewBackAct.this.getSystemService(TELEPHONY_SERVICE);

		viewback_et_view = (EditText) findViewById(R.id.viewback_et_view);
		viewback_et_phone = (EditText) findViewById(R.id.viewback_et_phone);

		findViewById(R.id.viewback_tv_save).setOnClickListener(this);
		findViewById(R.id.viewback_ll_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.viewback_tv_save:
			{
				// Both fields are required. They are not trimmed, so input made only of spaces is
				// accepted.
				if (viewback_et_view.getText().toString().equals("") || viewback_et_phone.getText().toString().equals(""))
				{
					Toast.makeText(this, "电话号码和意见内容不能为空", 3000).show();
				}
				else
				{
					final StringBuilder insertSql = new StringBuilder();
					db = new DatabaseHelper(this, 1);

					// The insert gives no column list, so the values must match the table's column
					// order exactly.
					insertSql.append("insert into ProposalFeedback values('");
					insertSql.append(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)).append("','");
					// The device may not report its own number, in which case an empty string is
					// stored.
					insertSql.append(telephonyManager.getLine1Number() == null ? "" : telephonyManager.getLine1Number()).append("','");
					// Single quotes are doubled so user text cannot end the SQL string literal
					// early.
					insertSql.append(viewback_et_phone.getText().toString().replace("'", "''")).append("','");
					insertSql.append(viewback_et_view.getText().toString().replace("'", "''")).append("','");
					insertSql.append(Common.getSysDate()).append("','");
					insertSql.append(Common.getSysDate()).append("','");
					insertSql.append(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)).append("')");

					db.execSQL(insertSql.toString());

					// Close is called a second time if the first call reports false.
					if (!db.close())
					{
						db.close();
					}
					// Disabling the save control after a save stops duplicate rows from repeated
					// taps.
					v.setEnabled(false);
					Toast.makeText(this, "保存成功", 3000).show();
				}
				break;
			}
			case R.id.viewback_ll_back:
			{
				finish();
				break;
			}
		}
	}
}
