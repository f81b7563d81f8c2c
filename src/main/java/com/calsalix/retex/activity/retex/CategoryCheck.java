/*
 * Lists the categories passed in the "data" extra and asks the user to confirm that none of them
 * has a second display. On confirmation, save() writes one placeholder row per category into both
 * SecondDisplayCollectFeedback and HistorySecondDisplayCollectFeedback, using the head id from the
 * Intent and the salesperson, customer and visit values read from DataSource. The screen closes
 * only when that write succeeds; on failure it stays open so the user can retry. The "no" button
 * closes without writing anything.
 */
package com.calsalix.retex.activity.retex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 二次陈列品类确认：列出本次拜访尚未采集二次陈列的品类。
 * 确认后为这些品类记录"无二次陈列"(virtual_data='Y')，返回二次陈列画面即可离开；
 * 否则返回继续采集。
 */
public class CategoryCheck extends BaseActivity {

	private Category category;
	private String dc_head_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categorycheck);

		// A missing extra falls back to an empty Category, so the screen shows zero categories and
		// saving writes nothing instead of failing.
		category = (Category) getIntent().getSerializableExtra("data");
		if (category == null) {
			category = new Category();
		}
		// Prefers the head id sent by the caller and only falls back to the value kept in
		// DataSource when the extra is absent.
		dc_head_id = getIntent().getStringExtra("dc_head_id");
		if (dc_head_id == null) {
			dc_head_id = DataSource.getValue(this, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE);
		}

		((TextView) findViewById(R.id.name)).setText("以下" + category.size() + "个品类尚未采集二次陈列");

		// Copies the names out in index order, so list row i matches category.getCode(i) when
		// saving.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < category.size(); i++) {
			names.add(category.getName(i));
		}
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));

		Button yes = (Button) findViewById(R.id.yes);
		Button no = (Button) findViewById(R.id.no);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(CategoryCheck.this).setTitle("提示")
						.setMessage("确认以上品类都没有二次陈列吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// finish() is reached only after a successful save, so a failed
								// write leaves the list on screen for another attempt.
								if (save()) {
									Common.toast(CategoryCheck.this, "品类确认完成");
									finish();
								} else {
									Common.toast(CategoryCheck.this, "保存失败");
								}
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 为未采集的品类写入"无二次陈列"记录(virtual_data='Y', auto_num=0)
	 */
	private boolean save() {
		// Visit context comes from DataSource at save time, not from the Intent; dsr_code is used
		// both as the row owner and as update_user.
		String dsr_code = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE);
		String cust_code = DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE);
		String visit_id = DataSource.getValue(this, "VISITID", DataSource.VISITID_VALUE);
		String time = Common.getSysDate();
		ArrayList<String> sqls = new ArrayList<String>();
		// Each category yields two identical inserts, one for the working table and one for the
		// history table, so 3 categories give 6 statements.
		for (int i = 0; i < category.size(); i++) {
			String values = "(photo_valid,xx,yy,dc_head_id,auto_num,dsr_code,cust_code,visit_id,type,place,photo_name,"
					+ "update_user,update_time,sub_auto_num,category_code,sub_category_code,brand_code,sub_brand_code,area,virtual_data)"
					+ " values ('','0','0'," + sql(dc_head_id) + ",'0'," + sql(dsr_code) + "," + sql(cust_code) + ","
					+ sql(visit_id) + ",'','',''," + sql(dsr_code) + "," + sql(time) + "," + sql(String.valueOf(i)) + ","
					+ sql(category.getCode(i)) + ",'','','','0','Y')";
			sqls.add("insert into SecondDisplayCollectFeedback" + values);
			sqls.add("insert into HistorySecondDisplayCollectFeedback" + values);
		}
		// With no categories there is nothing to write, so success is reported without opening the
		// database.
		if (sqls.size() == 0) {
			return true;
		}
		DatabaseHelper db = new DatabaseHelper(this, 1);
		// All statements go to DatabaseHelper.execSQL as one list, and its boolean result decides
		// the toast and whether the screen closes.
		boolean ok = db.execSQL(sqls);
		db.close();
		return ok;
	}

	/**
	 * Turns null into an empty string, then DatabaseUtils.sqlEscapeString wraps the value in
	 * single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String sql(String value) {
		return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
	}
}
