/*
 * Shows a KPI table for one store and collection kind, fetched over HTTP. getView must run before
 * setData: it builds the list and a SimpleAdapter that binds the category, brand, achivement and
 * compelete keys of each row map to four TextViews. setData stores the filters and starts a worker
 * thread that queries by cust_code and collect_kind, converts the JSON rows into those keys and
 * posts a list replacement to the handler. intentData hands the same filters back with style 1.
 */
package com.calsalix.sfa.activity.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KpiAccessView extends View {
	private Context context;
	private Handler handler;
	public SimpleAdapter spa;
	private ArrayList<HashMap<String, String>> listdata;
	private ListView lv_data;

	private String account_code;
	private String cust_code;
	private String collect_kind;
	private String account_name, cust_name, collect_name;

	public KpiAccessView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
	}

	public View getView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.kpiaccess, null);

		lv_data = (ListView) v
				.findViewById(com.baidu.navisdk.R.id.bnav_rg_assist_top1_progressbar);

		listdata = new ArrayList<HashMap<String, String>>();

		// These keys must match the keys put into each row map in setData, spelling included.
		spa = new SimpleAdapter(context, listdata, R.layout.collectvisitadapter2,
				new String[] { "category",
						"brand",
						"achivement",
						"compelete" }, new int[] { R.id.store_code,
						com.baidu.navisdk.R.id.bnav_rg_remain_dist,
						com.baidu.navisdk.R.id.bnav_rg_location_layout,
						R.id.submit_status });

		lv_data.setAdapter(spa);

		account_code = "";
		collect_kind = "";
		cust_code = "";
		account_name = "";
		cust_name = "";
		collect_name = "";

		return v;
	}

	public Bundle intentData() {
		Bundle b = new Bundle();

		b.putInt("style", 1);

		b.putString("account_code", account_code);
		b.putString("collect_kind", collect_kind);
		b.putString("cust_code", cust_code);

		b.putString("account_name", account_name);
		b.putString("cust_name", cust_name);
		b.putString("collect_name", collect_name);

		return b;
	}

	public void setData(Bundle b) {
		collect_kind = b.getString("collect_kind");
		cust_code = b.getString("cust_code");
		account_code = b.getString("account_code");

		account_name = b.getString("account_name");
		cust_name = b.getString("cust_name");
		collect_name = b.getString("collect_name");

		// Message 3 goes out before the request. Message 5 follows rows and message 6 an empty
		// result, while message 2 follows an "error" reply or any exception.
		new Thread() {
			public void run() {
				// account_code is kept for intentData but is not sent in this query.
				String selecturl = Common.getMobileServletUrl(context)
						+ "?type=kPIAccessReport&cust_code=" + cust_code
						+ "&collect_kind=" + collect_kind;
				HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
				try {
					handler.sendEmptyMessage(3);

					String data = hc.doZipRequestGet(selecturl);

					if (!"error".equals(data)) {
						JSONObject json = new JSONObject(data);
						int cnt = json.getInt("rows");
						final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						// swap clears the list and then refills it. It is posted even with no
						// rows, so stale rows disappear, and posting it before message 5 or 6
						// keeps that order on the handler.
						Runnable swap = new Runnable() {
							public void run() {
								listdata.clear();
								listdata.addAll(rows);
								spa.notifyDataSetChanged();
							}
						};
						if (cnt != 0) {
							JSONArray json2 = json.getJSONArray("data");
							HashMap<String, String> hrp = new HashMap<String, String>();
							JSONObject row;
							// The loop runs to the rows count, so a shorter data array throws and
							// ends in message 2.
							for (int i = 0; i < cnt; i++) {

								hrp = new HashMap<String, String>();
								row = json2.getJSONObject(i);

								hrp.put("category", row.get("CATEGORY")
										.toString());
								hrp.put("brand", row.get("BRAND").toString());

								hrp.put("achivement", row.get("ACHIVEMENT")
										.toString());
								hrp.put("compelete", row.get("COMPELETE")
										.toString());

								rows.add(hrp);
							}
							handler.post(swap);
							handler.sendEmptyMessage(5);
						} else {
							handler.post(swap);
							handler.sendEmptyMessage(6);
						}
					} else {
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
}
