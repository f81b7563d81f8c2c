/*
 * Lists the customer visits recorded on one chosen day, each with its display-collection progress
 * and its orders. The day starts as today in yyyy-MM-dd form; the date picker can change it, and
 * the search button reloads. getData first queries the visits for that day. It then runs an order
 * query and a display-collection query for each visit that has a customer code and name, and
 * stores them in a map per visit. It swaps these maps into the shared datas list, which
 * CustAdapter renders as a coloured header with two tables.
 */
package com.calsalix.sfa.activity.sync;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SyncLog2 extends BaseActivity {
	private ListView custList;
	private CustAdapter custAdapter;
	private ArrayList<HashMap<String, Object>> datas;
	private TextView tv_starttime;
	/**
	 * The chosen day: the month is stored 1-based, and starttime is the same day formatted with
	 * zero-padded month and day.
	 */
	private int starttime_m, starttime_y, starttime_d;
	private String starttime;
	private Button title_back;
	private Button search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.syncmainlog);
		title_back = (Button) findViewById(R.id.title_back);
		// The search button reruns getData for whatever date is currently chosen.
		search = (Button) findViewById(com.baidu.navisdk.R.id.pickpoint_title_tv);
		custList = (ListView) findViewById(R.id.custlist);
		tv_starttime = (TextView) findViewById(R.id.starttime);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		starttime_y = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added. A month of 3 is then padded to "03", and a day
		// of 7 to "07".
		starttime_m = Calendar.getInstance().get(Calendar.MONTH) + 1;
		starttime_d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		starttime = starttime_y + "-"
				+ ((starttime_m < 10) ? ("0" + starttime_m) : starttime_m)
				+ "-" + ((starttime_d < 10) ? ("0" + starttime_d) : starttime_d);

		tv_starttime.setText(starttime);

		tv_starttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(SyncLog2.this,
						new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								starttime_y = year;
								// The picker reports 0-based months, so 1 is added here. When the
								// picker opens, 1 is taken away again so it shows the stored day.
								starttime_m = monthOfYear + 1;
								starttime_d = dayOfMonth;
								starttime = starttime_y
										+ "-"
										+ ((starttime_m < 10) ? ("0" + starttime_m)
												: starttime_m)
										+ "-"
										+ ((starttime_d < 10) ? ("0" + starttime_d)
												: starttime_d);
								tv_starttime.setText(starttime_y
										+ "-"
										+ ((starttime_m < 10) ? ("0" + starttime_m)
												: starttime_m)
										+ "-"
										+ ((starttime_d < 10) ? ("0" + starttime_d)
												: starttime_d));

							}

						}, starttime_y, starttime_m - 1, starttime_d).show();
			}
		});
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
		// datas is the same list the adapter holds. getData refills it in place instead of
		// replacing it.
		datas = new ArrayList<HashMap<String, Object>>();
		custAdapter = new CustAdapter(this, datas);
		custList.setAdapter(custAdapter);

		getData();
	}

	/**
	 * String.valueOf turns a null into the text "null", so a missing value is matched as the
	 * quoted string 'null', not as SQL NULL.
	 */
	private static String sqlValue(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void getData() {
		ArrayList<HashMap<String, Object>> tmpData = new ArrayList<HashMap<String, Object>>();
		DatabaseHelper dbHelper = new DatabaseHelper(this, 0);

		// status is 'Y' when the visit has no row in the visit table, and 'N' when it does. Rows
		// are ordered by that visit_id, descending.
		String custsql = "select hv.visit_id,hv.cust_code,c.name,(case when v.visit_id is null then 'Y' else 'N' end) as status,exit_flag from historyvisit hv "
				+ " left join visit v on hv.visit_id = v.visit_id left join Customer c on c.code=hv.cust_code "
				+ " where date(hv.update_time) = '"
				+ starttime
				+ "' order by v.visit_id desc";
		ArrayList<HashMap<String, String>> custs = dbHelper
				.query_maplist2(custsql);
		dbHelper.close();
		// Visits with no customer code or no customer name are skipped entirely.
		if (custs.size() > 0 && custs.get(0) != null) {
			for (int i = 0; i < custs.size(); i++) {

				if (custs.get(i).get("cust_code") != null
						&& custs.get(i).get("name") != null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("visit_id", custs.get(i).get("visit_id"));
					map.put("cust_code", custs.get(i).get("cust_code"));
					map.put("cust_name", custs.get(i).get("name"));
					map.put("status", custs.get(i).get("status"));
					map.put("exit_flag", custs.get(i).get("exit_flag"));

					// A second helper is opened for each visit and closed after both of its
					// queries have run.
					DatabaseHelper dbHelper1 = new DatabaseHelper(this, 0);

					// Only orders for this customer and this visit that are dated on the chosen
					// day are included.
					String orderSql = "select a.order_id,a.tot_amount,a.tot_money,a.cust_code from HistoryOrderHead a where Date(a.order_date) = '"
							+ starttime
							+ "' and a.cust_code="
							+ sqlValue(custs.get(i).get("cust_code"))
							+ " and a.visit_id="
							+ sqlValue(custs.get(i).get("visit_id"));
					ArrayList<HashMap<String, String>> orderDatas = dbHelper1
							.query_maplist2(orderSql);
					map.put("orderdatas", orderDatas);

					// The first part pairs each display collection's total number of details
					// (total) with how many of them have feedback for this customer and visit on
					// the chosen day (count). Collections without feedback drop out through the
					// inner join. The union adds second-display collections, with 'N/A' as the
					// total and the number of feedback rows as the count.
					String kpiSql = "select cust_code,visit_id,al.dc_head_id,al.dc_name as dc_name,al.total as total,now.total as count from "
							+ "(select a.dc_head_id,b.dc_name,count(*) total from DisplayCollectDetail a left join DisplayCollectHead b on a.dc_head_id=b.dc_head_id "
							+ " "
							+ "  group by a.dc_head_id) al inner join (select b.dc_head_id,b.dc_name,count(c.dc_detail_id) as total,c.cust_code,c.visit_id from "
							+ " DisplayCollectDetail a "
							+ " left join DisplayCollectHead b on a.dc_head_id=b.dc_head_id "
							+ " "
							+ "  inner join HistoryDisplayCollectFeedback c on a.dc_head_id=c.dc_head_id "
							+ " and a.dc_detail_id = c.dc_detail_id and c.cust_code="
							+ sqlValue(custs.get(i).get("cust_code"))
							+ " and Date(c.update_time) = '"
							+ starttime
							+ "' "
							+ " and c.visit_id="
							+ sqlValue(custs.get(i).get("visit_id"))
							+ " group by b.dc_head_id) now on al.dc_head_id = now.dc_head_id "
							+ " union "
							+ "select cust_code,visit_id,c.dc_head_id,b.dc_name,'N/A',count(visit_id) from"
							+ " DisplayCollectHead b "
							+ "inner join HistorySecondDisplayCollectFeedback c on b.dc_head_id=c.dc_head_id where c.cust_code="
							+ sqlValue(custs.get(i).get("cust_code"))
							+ " and date(c.update_time) = '"
							+ starttime
							+ "' and c.visit_id="
							+ sqlValue(custs.get(i).get("visit_id"))
							+ ""
							+ " "
							+ "group by b.dc_head_id";

					ArrayList<HashMap<String, String>> kpiDatas = dbHelper1
							.query_maplist2(kpiSql);
					map.put("kpidatas", kpiDatas);
					dbHelper1.close();
					tmpData.add(map);
				}
			}
		}

		// The results are built in tmpData first and then swapped in, so the adapter only ever
		// sees complete data.
		datas.clear();
		datas.addAll(tmpData);
		custAdapter.notifyDataSetChanged();
	}

	/**
	 * Renders each visit map. The header shows the customer name, the display tables are filled
	 * from "kpidatas" and the order table from "orderdatas".
	 */
	private class CustAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> data;
		private Context context;

		public CustAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public ArrayList<HashMap<String, String>> getKPIData(int position) {
			return (ArrayList<HashMap<String, String>>) getItem(position).get(
					"kpidatas");
		}

		@SuppressWarnings("unchecked")
		public ArrayList<HashMap<String, String>> getOrderData(int position) {
			return (ArrayList<HashMap<String, String>>) getItem(position).get(
					"orderdatas");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh layout is inflated on each call, so both tables start empty before rows are
			// appended.
			View view = LayoutInflater.from(context).inflate(
					R.layout.syncitem, null);
			int csl = Color.BLACK;
			if (view != null) {
				// An empty exit_flag adds a marker suffix to the customer name. Any other value
				// shows the name alone.
				if (!data.get(position).get("exit_flag").equals("")) {
					((TextView) view
							.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_dist))
							.setText(data.get(position).get("cust_name")
									.toString());
				} else {
					((TextView) view
							.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_dist))
							.setText(data.get(position).get("cust_name")
									.toString() + "(异常离店)");
				}
				// Visits whose status is "N" (a matching visit row exists) are drawn in red
				// throughout, while the others stay black.
				if (data.get(position).get("status").equals("N")) {
					csl = Color.RED;
				}
				((TextView) view
						.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_dist))
						.setTextColor(csl);
				for (int i = 0; i < getKPIData(position).size(); i++) {
					TableRow row = new TableRow(context);
					TextView dc_name = new TextView(context);
					// The weights split each row 3:1:1 between the name and the two numeric
					// columns.
					dc_name.setLayoutParams(new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 3));
					dc_name.setTextColor(csl);
					dc_name.setText(getKPIData(position).get(i).get("dc_name"));
					row.addView(dc_name);

					TextView count = new TextView(context);
					count.setLayoutParams(new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1));
					count.setTextColor(csl);
					count.setGravity(Gravity.CENTER);
					count.setText(getKPIData(position).get(i).get("total"));
					row.addView(count);

					TextView stat = new TextView(context);
					stat.setLayoutParams(new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1));
					stat.setTextColor(csl);
					stat.setGravity(Gravity.CENTER);
					stat.setText(getKPIData(position).get(i).get("count"));
					row.addView(stat);

					((TableLayout) view.findViewById(R.id.table1)).addView(row,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.MATCH_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
				}
				for (int i = 0; i < getOrderData(position).size(); i++) {
					TableRow row = new TableRow(context);
					TextView dc_name = new TextView(context);
					dc_name.setLayoutParams(new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 3));
					dc_name.setTextColor(csl);
					dc_name.setText(getOrderData(position).get(i)
							.get("order_id"));
					row.addView(dc_name);

					TextView count = new TextView(context);
					count.setLayoutParams(new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1));
					count.setTextColor(csl);
					count.setGravity(Gravity.CENTER);
					count.setText(getOrderData(position).get(i)
							.get("tot_amount"));
					row.addView(count);

					TextView stat = new TextView(context);
					stat.setLayoutParams(new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1));
					stat.setTextColor(csl);
					stat.setGravity(Gravity.CENTER);
					stat.setText(getOrderData(position).get(i).get("tot_money"));
					row.addView(stat);

					((TableLayout) view.findViewById(R.id.table2)).addView(row,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.MATCH_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			// Odd and even positions get different backgrounds to stripe the list.
			if (position % 2 != 0) {
				view.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
			} else {
				view.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
			}
			return view;
		}
	}
}
