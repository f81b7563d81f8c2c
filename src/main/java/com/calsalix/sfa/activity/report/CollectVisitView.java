/*
 * Shows a paged list of visit records fetched over HTTP, with date, person, store and
 * collection-kind filters held in fields. getView must run first: it builds the list, an adapter
 * over the shared listdata, a load-more footer and the default filters. defaultData and the
 * footer's click each build a query URL on a worker thread, parse the JSON rows into string maps,
 * post the list change to the handler and report progress through numbered handler messages.
 * defaultData replaces the list from page 0, while the footer appends the next page. intentData
 * and setData carry the filter state out and in through a Bundle, and setData restarts paging and
 * reloads.
 */
package com.calsalix.sfa.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectVisitView extends View {
	private Context context;
	private Handler handler;
	private int starttime_y, starttime_m, starttime_d;
	private int endtime_y, endtime_m, endtime_d;
	/**
	 * Holds the same list object as listdata, so changes to listdata appear once
	 * notifyDataSetChanged runs.
	 */
	public VisitAdapter spa;
	private ArrayList<HashMap<String, String>> listdata;
	private ListView lv_data;
	private TextView footer;
	private String account_code;
	private String cust_code;
	private String collect_kind;
	private String account_name, cust_name, collect_name;
	private String starttime, endtime;
	/**
	 * Page index sent to the server; the footer raises it before each fetch and setData resets it
	 * to 0.
	 */
	private int page;
	// set once the server returns fewer rows than a full page
	private boolean isNull;
	/**
	 * Only carried through intentData and setData; the queries read the account type from
	 * DataSource instead.
	 */
	private int account_type;

	/**
	 * The handler receives the numbered status messages and runs the list updates posted from
	 * worker threads.
	 */
	public CollectVisitView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
	}

	public View getView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.collectvisit,
				null);

		lv_data = (ListView) v
				.findViewById(com.baidu.navisdk.R.id.bnav_rg_assist_top1_progressbar);

		// Calendar.MONTH is zero-based, hence the +1; a month or day below 10 gets a leading zero,
		// so month 3 becomes "03".
		starttime_y = Calendar.getInstance().get(Calendar.YEAR);
		starttime_m = Calendar.getInstance().get(Calendar.MONTH) + 1;
		starttime_d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		starttime = starttime_y
				+ "-"
				+ (starttime_m < 10 ? "0" + starttime_m : starttime_m)
				+ "-"
				+ (starttime_d < 10 ? "0" + starttime_d : starttime_d);

		// The end date starts equal to the start date, so the first query covers a single day.
		endtime_y = Calendar.getInstance().get(Calendar.YEAR);
		endtime_m = Calendar.getInstance().get(Calendar.MONTH) + 1;
		endtime_d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		endtime = endtime_y
				+ "-"
				+ (endtime_m < 10 ? "0" + endtime_m : endtime_m)
				+ "-"
				+ (endtime_d < 10 ? "0" + endtime_d : endtime_d);

		// An empty account_code or cust_code means that filter is not applied; the names are the
		// matching display labels.
		account_code = "";
		account_name = "所有人";
		cust_code = "";
		cust_name = "所有门店";
		collect_kind = "OSA";
		collect_name = "货架可见度(OSA)";
		account_type = 0;

		listdata = new ArrayList<HashMap<String, String>>();
		spa = new VisitAdapter(context, listdata);
		footer = new TextView(context);
		footer.setText("加载更多");
		footer.setGravity(Gravity.CENTER);
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page grows before the thread starts, so the first press asks for page 1 after
				// defaultData has loaded page 0.
				page++;

				new Thread() {
					public void run() {
						String selecturl;
						int tag = 0;
						// tag picks the filter mode: 1 with no person chosen, where the DSRCODE
						// value from DataSource fills account_code; 2 with a person but no store;
						// 0 with both. Only this branch turns spaces in collect_kind into '#'.
						if (account_code.equals("")) {
							tag = 1;

							selecturl = Common.getMobileServletUrl(context)
									+ "?type=visitReport&account_type="
									+ DataSource.getValue(context,
											"ACCOUNTTYPE",
											DataSource.ACCOUNTTYPE_VALUE)
									+ "&cust_code=" + cust_code + "&dsr_type="
									+ DataSource.getValue(context, "DSRTYPE",
											DataSource.DSRTYPE_VALUE)
									+ "&account_code=" + DataSource.getValue(context,
											"DSRCODE", DataSource.DSRCODE_VALUE)
									+ "&starttime=" + starttime + "&endtime="
									+ endtime + "&collect_kind="
									+ collect_kind.replace(" ", "#") + "&tag="
									+ tag + "&page=" + page;
						} else {
							if (cust_code.equals("")) {
								tag = 2;
							} else {
								tag = 0;
							}

							selecturl = Common.getMobileServletUrl(context)
									+ "?type=visitReport&account_type="
									+ DataSource.getValue(context,
											"ACCOUNTTYPE",
											DataSource.ACCOUNTTYPE_VALUE)
									+ "&cust_code=" + cust_code + "&dsr_type="
									+ DataSource.getValue(context, "DSRTYPE",
											DataSource.DSRTYPE_VALUE)
									+ "&account_code=" + account_code
									+ "&starttime=" + starttime + "&endtime="
									+ endtime + "&collect_kind=" + collect_kind
									+ "&tag=" + tag + "&page=" + page;
						}

						HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

						System.out.println("[url]--" + selecturl);
						try {
							// Message 3 goes out before the blocking request. "-1" gets message 0,
							// while "error" and any exception get message 1; a null reply or a
							// missing JSON key counts as an exception.
							handler.sendEmptyMessage(3);

							String data = hc.doZipRequestGet(selecturl);

							if (data.equals("-1")) {
								handler.sendEmptyMessage(0);
							} else if (!"error".equals(data)) {
								JSONObject json = new JSONObject(data);

								int cnt = json.getInt("rows");
								if (cnt != 0) {
									final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
									JSONArray json2 = json.getJSONArray("data");
									HashMap<String, String> hrp = new HashMap<String, String>();
									JSONObject row;
									// The loop runs to the rows field, not the array length, so a
									// data array shorter than cnt throws and ends in message 1.
									for (int i = 0; i < cnt; i++) {

										hrp = new HashMap<String, String>();
										row = json2.getJSONObject(i);

										hrp.put("visit_id", row.get("VISIT_ID")
												.toString());
										hrp.put("store_code",
												row.get("STORE_CODE")
														.toString());
										hrp.put("store_name",
												row.get("STORE_NAME")
														.toString());
										hrp.put("collect_kind",
												row.get("COLLECT_KIND")
														.toString());
										hrp.put("create_date",
												row.get("CREATE_DATE")
														.toString());
										hrp.put("submit_status",
												row.get("SUBMIT_STATUS")
														.toString());

										// When a row has both keys, ID is put second and wins.
										if (row.has("COLLECT_HEAD_ID")) {
											hrp.put("id", row
													.get("COLLECT_HEAD_ID")
													.toString());
										}
										if (row.has("ID")) {
											hrp.put("id", row.get("ID")
													.toString());
										}

										hrp.put("cust_type", row
												.get("CHANNEL_NAME").toString());

										hrp.put("collect_title", row
												.get("COLLECT_TITLE")
												.toString());
										rows.add(hrp);
									}
									// The list is only changed on the handler's thread. Posting
									// before message 4 keeps that order in the queue, so the rows
									// are in place when message 4 is handled.
									handler.post(new Runnable() {
										public void run() {
											listdata.addAll(rows);
											spa.notifyDataSetChanged();
										}
									});

									// A page under 30 rows ends paging: 30 rows leaves isNull
									// false, while 12 rows sets it true.
									if (cnt < 30)
										isNull = true;
									handler.sendEmptyMessage(4);
								} else {
									isNull = true;
									handler.sendEmptyMessage(0);
								}
							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				}.start();
			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		lv_data.addFooterView(footer);
		lv_data.setAdapter(spa);

		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row's map goes to CollectKindAct as the "firstdata" extra; HashMap is
				// Serializable.
				Intent i = new Intent(context, CollectKindAct.class);
				i.putExtra("firstdata", (Serializable) listdata.get(arg2));
				context.startActivity(i);
			}
		});

		return v;
	}

	/**
	 * The footer shows only when the list has rows and the last fetch did not end paging. With no
	 * rows it stays hidden.
	 */
	public void setFooter() {
		if (listdata.size() > 0) {
			if (isNull == false) {
				footer.setVisibility(View.VISIBLE);
			} else {
				footer.setVisibility(View.GONE);
			}
		} else {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads page 0 with the current filters and replaces the whole list. The URL rules match the
	 * footer's fetch, and a "-1000" reply gets its own message 7.
	 */
	public void defaultData() {
		new Thread() {
			public void run() {
				String selecturl;
				int tag = 0;
				if (account_code.equals("")) {
					tag = 1;

					selecturl = Common.getMobileServletUrl(context)
							+ "?type=visitReport&account_type="
							+ DataSource.getValue(context,
									"ACCOUNTTYPE",
									DataSource.ACCOUNTTYPE_VALUE)
							+ "&cust_code=" + cust_code + "&dsr_type="
							+ DataSource.getValue(context, "DSRTYPE",
									DataSource.DSRTYPE_VALUE) + "&account_code="
							+ DataSource.getValue(context, "DSRCODE",
									DataSource.DSRCODE_VALUE) + "&starttime="
							+ starttime + "&endtime=" + endtime
							+ "&collect_kind=" + collect_kind.replace(" ", "#")
							+ "&tag=" + tag + "&page=0";
				} else {
					if (cust_code.equals("")) {
						tag = 2;
					} else {
						tag = 0;
					}

					selecturl = Common.getMobileServletUrl(context)
							+ "?type=visitReport&account_type="
							+ DataSource.getValue(context,
									"ACCOUNTTYPE",
									DataSource.ACCOUNTTYPE_VALUE)
							+ "&cust_code="
							+ cust_code
							+ "&dsr_type="
							+ DataSource.getValue(context, "DSRTYPE",
									DataSource.DSRTYPE_VALUE) + "&account_code="
							+ account_code + "&starttime=" + starttime
							+ "&endtime=" + endtime + "&collect_kind="
							+ collect_kind + "&tag=" + tag + "&page=0";
				}

				HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

				System.out.println("[url]--" + selecturl);
				try {
					handler.sendEmptyMessage(3);

					String data = hc.doZipRequestGet(selecturl);
					System.out.println("[data]--" + data);

					if (data.equals("-1000")) {
						handler.sendEmptyMessage(7);
					} else if (data.equals("-1")) {
						handler.sendEmptyMessage(0);
					} else if (!"error".equals(data)) {
						JSONObject json = new JSONObject(data);
						int cnt = json.getInt("rows");
						final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						// swap clears the list before adding, so rows from an earlier filter never
						// stay behind.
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
							for (int i = 0; i < cnt; i++) {

								hrp = new HashMap<String, String>();
								row = json2.getJSONObject(i);

								hrp.put("visit_id", row.get("VISIT_ID")
										.toString());
								hrp.put("store_code", row.get("STORE_CODE")
										.toString());
								hrp.put("store_name", row.get("STORE_NAME")
										.toString());
								hrp.put("collect_kind", row.get("COLLECT_KIND")
										.toString());
								hrp.put("create_date", row.get("CREATE_DATE")
										.toString());
								hrp.put("submit_status",
										row.get("SUBMIT_STATUS").toString());
								if (row.has("COLLECT_HEAD_ID")) {
									hrp.put("id", row.get("COLLECT_HEAD_ID")
											.toString());
								}
								if (row.has("ID")) {
									hrp.put("id", row.get("ID").toString());
								}

								hrp.put("cust_type", row.get("CHANNEL_NAME")
										.toString());

								hrp.put("collect_title", row.get("COLLECT_TITLE").toString());
								rows.add(hrp);
							}
							handler.post(swap);

							if (cnt < 30)
								isNull = true;
							handler.sendEmptyMessage(4);
						} else {
							isNull = true;
							// Posting swap with no rows empties the list shown for the previous
							// filters.
							handler.post(swap);
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Packs every filter field into a Bundle with style 0; setData reads the same keys back,
	 * except style.
	 */
	public Bundle intentData() {
		Bundle b = new Bundle();

		b.putInt("style", 0);
		b.putInt("account_type", account_type);

		b.putInt("starttime_y", starttime_y);
		b.putInt("starttime_m", starttime_m);
		b.putInt("starttime_d", starttime_d);
		b.putInt("endtime_y", endtime_y);
		b.putInt("endtime_m", endtime_m);
		b.putInt("endtime_d", endtime_d);
		b.putString("starttime", starttime);
		b.putString("endtime", endtime);

		b.putString("account_code", account_code);
		b.putString("collect_kind", collect_kind);
		b.putString("cust_code", cust_code);

		b.putString("account_name", account_name);
		b.putString("cust_name", cust_name);
		b.putString("collect_name", collect_name);

		return b;
	}

	/**
	 * Restores the filters, then resets page to 0 and clears isNull before reloading, so the
	 * footer can show again.
	 */
	public void setData(Bundle b) {
		account_type = b.getInt("account_type");

		endtime_d = b.getInt("endtime_d");
		endtime_m = b.getInt("endtime_m");
		endtime_y = b.getInt("endtime_y");

		starttime_d = b.getInt("starttime_d");
		starttime_m = b.getInt("starttime_m");
		starttime_y = b.getInt("starttime_y");

		endtime = b.getString("endtime");
		starttime = b.getString("starttime");
		collect_kind = b.getString("collect_kind");
		cust_code = b.getString("cust_code");

		account_code = b.getString("account_code");

		account_name = b.getString("account_name");
		cust_name = b.getString("cust_name");
		collect_name = b.getString("collect_name");

		page = 0;
		isNull = false;
		defaultData();
	}

	class VisitAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> data;

		public VisitAdapter(Context context,
				ArrayList<HashMap<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Reuses the ViewHolder stored on convertView when one is given, and inflates a layout
		 * only for new rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder = null;

			if (convertView == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.collectvisitadapter, parent, false);
				holder = new ViewHolder(v);
				holder.position = position;
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
				holder.position = position;
			}

			holder.collect_title.setText(data.get(position).get("collect_title"));
			// A create_date longer than 19 characters is cut to its first 19, so a 21-character
			// value loses its last two.
			holder.create_date.setText(data.get(position).get("create_date")
					.length() > 19 ? data.get(position).get("create_date")
					.substring(0, 19) : data.get(position).get("create_date"));
			holder.cust_name.setText(data.get(position).get("store_name"));
			holder.cust_code.setText(data.get(position).get("store_code"));
			holder.cust_type.setText(data.get(position).get("cust_type"));

			return v;
		}

		/**
		 * Caches the row's TextViews, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView create_date;
			TextView account_name, cust_name;
			TextView cust_code;
			TextView cust_type;
			TextView collect_title;

			int position;

			private ViewHolder(View v) {
				collect_title = (TextView) v.findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_location);
				create_date = (TextView) v.findViewById(com.baidu.navisdk.R.id.bnav_rg_location_layout);
				cust_name = (TextView) v.findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_indicator);
				account_name = (TextView) v.findViewById(R.id.account_name);
				cust_code = (TextView) v.findViewById(R.id.cust_code);
				cust_type = (TextView) v.findViewById(R.id.cust_type);
			}
		}
	}
}
