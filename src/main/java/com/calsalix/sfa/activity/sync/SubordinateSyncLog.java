/*
 * Shows what a chosen subordinate has uploaded, per customer and per display collection. Tapping
 * the choose button posts SHOWDIALOG to hanlder, which loads the subordinates into parallel arrays
 * and shows them in a pick list. Picking one posts CHOOSECUST with that subordinate's code, name
 * and sub-division string. The CHOOSECUST branch then runs a census query, cuts the rows into
 * per-customer groups and hands them to SubordinateSyncLogAda. Both steps run on the handler, so
 * the arrays filled in the first step are still in the fields when the pick list's listener reads
 * them.
 */
package com.calsalix.sfa.activity.sync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SubordinateSyncLog extends BaseActivity {
	/**
	 * cust holds the rows of the last subordinate query as code, name, sub_division; order holds
	 * the rows of the last census query, with cust_code in column 5.
	 */
	String[][] cust;
	String[][] order;
	private DatabaseHelper db;
	/**
	 * custCodes, subDivisions and custNames are parallel arrays: index i in each describes the
	 * subordinate shown at position i of the pick list.
	 */
	private String[] custCodes;
	private String[] subDivisions;
	private String[] custNames;
	private Button choose_cust;
	private ListView orderlist, kpilist;
	/**
	 * Message codes for hanlder: SHOWDIALOG builds the pick list, CHOOSECUST loads the chosen
	 * subordinate's rows.
	 */
	private final int SHOWDIALOG = 1, CHOOSECUST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subordinatesyncmainlog);

		choose_cust = (Button) findViewById(R.id.choose_cust);
		kpilist = (ListView) findViewById(R.id.kpilist);
		choose_cust.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hanlder.sendEmptyMessage(SHOWDIALOG);
			}
		});
		findViewById(R.id.btn_sync_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the body of a SQL IN list from a '$'-separated string, quoting each piece with
	 * sqlEscapeString. For example "A$B" gives 'A','B'. The -1 limit keeps empty trailing pieces,
	 * so "A$" gives 'A','' and an empty input gives ''. The list is therefore never empty.
	 */
	private static String toSqlList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values.split("\\$", -1)) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(DatabaseUtils.sqlEscapeString(v));
		}
		return sb.toString();
	}

	public Handler hanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SHOWDIALOG:
				// When the query returns no rows, a toast is shown instead of the dialog.
				db = new DatabaseHelper(SubordinateSyncLog.this, 0);
				cust = db
						.query_array2d("select distinct subordinate_code,subordinate_name,sub_division from Subordinate");
				if (cust != null && cust.length > 0) {
					custCodes = new String[cust.length];
					custNames = new String[cust.length];
					subDivisions = new String[cust.length];
					for (int i = 0; i < cust.length; i++) {
						custCodes[i] = cust[i][0];
						custNames[i] = cust[i][1];
						subDivisions[i] = cust[i][2];
					}
					AlertDialog.Builder customizeDialog = new AlertDialog.Builder(
							SubordinateSyncLog.this);
					customizeDialog
							.setTitle("选择下属")
							.setItems(custNames,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// The click handler only packs the chosen entry into a
											// map and reposts it, so the actual loading happens in
											// the CHOOSECUST branch. The key "subdivsion" must
											// match the key read back there.
											Message msg = new Message();
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("code", custCodes[arg1]);
											map.put("name", custNames[arg1]);
											map.put("subdivsion",
													subDivisions[arg1]);
											msg.obj = map;
											msg.what = CHOOSECUST;
											hanlder.sendMessage(msg);
										}
									}).create().show();
				} else {
					Common.toast(SubordinateSyncLog.this, "没有相关数据");
				}
				// Closing here is fine because the dialog's listener reads only the arrays, never
				// the database.
				db.close();
				break;
			case CHOOSECUST:
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				choose_cust.setText(map.get("name").toString());
				String custCode = map.get("code").toString();
				String subdivision = map.get("subdivsion").toString();

				// A display collection counts as 'N/A' when it has no detail rows. The status
				// column is a fixed literal. Heads with second_display 'N' are kept only when a
				// detail's category falls in the chosen sub-divisions. Heads with 'Y' are always
				// kept.
				String sql = "select cust_name,c.dc_name,(case count(dc_detail_id) when 0 then 'N/A' else count(dc_detail_id) end) dc_count,dc_detail_count,'已上传' status,cust_code  from "
						+ " SubordinateKpiCensus a "
						+ " left join DisplayCollectDetail b on a.dc_head_id = b.dc_head_id "
						+ " left join DisplayCollectHead c on c.dc_head_id = a.dc_head_id "
						+ " inner join Subordinate s on s.subordinate_code = a.dsr_code and s.subordinate_code = "
						+ DatabaseUtils.sqlEscapeString(custCode)
						+ " "
						+ " "
						+ " left join CategoryTree ct on ct.code=b.category_code"
						+ " where (ct.sub_division_code in ("
						+ toSqlList(subdivision)
						+ ") and c.second_display = 'N') or c.second_display = 'Y' "
						+ " group by cust_code,a.dc_head_id "
						+ " order by c.second_display asc";
				// This local db hides the field of the same name, so only this helper is closed
				// below.
				DatabaseHelper db = new DatabaseHelper(SubordinateSyncLog.this, 0);
				order = db.query_array2d(sql);
				if (order != null && order.length > 0) {
					// split the rows into groups of consecutive rows sharing the same cust_code
					ArrayList<String[][]> data = new ArrayList<String[][]>();
					// Each run of consecutive rows with the same trimmed cust_code becomes one
					// group. For codes X, X, Y the groups are two rows and then one row. A run
					// never has size zero, because row i matches itself, so i always moves
					// forward.
					for (int i = 0; i < order.length;) {
						String cust = order[i][5].trim();
						int size = 0;
						for (int j = i; j < order.length
								&& (order[j][5].trim().equals(cust)); j++) {
							size++;
						}
						// Every slot is filled with the original row from order, so each group row
						// keeps all of its columns.
						String[][] d = new String[size][5];
						for (int j = 0; j < d.length; j++) {
							d[j] = order[i + j];
						}
						data.add(d);
						i += size;
					}
					kpilist.setVisibility(View.VISIBLE);
					kpilist.setAdapter(new SubordinateSyncLogAda(
							SubordinateSyncLog.this, data));
				} else {
					kpilist.setVisibility(View.GONE);
					Common.toast(SubordinateSyncLog.this, "没有相关数据");
				}
				db.close();
				break;
			}
		}
	};
}
