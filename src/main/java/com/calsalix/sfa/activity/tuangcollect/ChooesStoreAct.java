/*
 * Lets the user pick a store from two lists and opens TuangAddAct for it. The "nei" tab lists
 * today's and later route customers plus blank filler rows, and the "wai" tab lists customers not
 * routed today, filtered by the search box. Tab changes, onResume and search edits start worker
 * threads that run getData. getData queries the database and, for today's route rows, fills an
 * "uncollect" count, then hands the rows to the handler. The handler replaces the list contents
 * and refreshes the adapters on the UI thread, showing and dismissing the wait dialog around each
 * query.
 */
package com.calsalix.sfa.activity.tuangcollect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.visit.CustomerAdapter;
import com.calsalix.sfa.activity.visit.ImageListView;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivityGroup;
import com.calsalix.sfa.common.XTextView;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooesStoreAct extends LocationBaseActivityGroup {
	private LinearLayout pjp;// PJP
	private TextView tv1;// PJP月份
	private TextView tv2;// PJP第几天
	private TextView tv3;// PJP门店总数
	private TextView tv4;// 已拜访
	private TextView tv5;// PJP即路线拜访
	private XTextView tv6;// 拜访覆盖率
	private Button show;// 显示隐藏分割线

	private ImageListView list_nei;// 各个门店类列表
	private CustomerAdapter adapter_nei;

	private ImageListView list_wai;// 各个蓝店列表
	private CustomerAdapter adapter_wai;

	private TabHost tabHost;// 路线，蓝店，地图

	private String sql_nei = null;// 线内门店查询语句
	private String sql_wai = null;// 线外门店查询语句
	/**
	 * These list objects are given to the adapters in onCreate and are never replaced, only
	 * cleared and refilled in the handler, so the adapters keep seeing current rows.
	 */
	private ArrayList<HashMap<String, String>> neiData;
	private ArrayList<HashMap<String, String>> waiData;

	String dmsid = null;
	String dsrcode = null;
	String CustImagePath = null;

	private EditText visit_main_et_search;// 查询
	/**
	 * Shared by both adapters. Index 0 is latitude and index 1 is longitude, and both stay 0.0
	 * until the first location fix arrives.
	 */
	private ArrayList<Double> location;// 当前位置

	/**
	 * Created on the main thread, so messages that the worker threads send here run on the UI
	 * thread, where views and adapter data may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 上方覆盖率
				JSONObject j = (JSONObject) msg.obj;
				try {
					tv1.setText(j.getString("MONSTART"));
					tv2.setText(j.getString("TODAY"));
					// An empty count string is shown as "0" rather than a blank field.
					tv3.setText(j.getString("PJP_COUNT").equals("") ? "0" : j
							.getString("PJP_COUNT"));
					tv4.setText(j.getString("ACTUAL_VISIT_COUNT").equals("") ? "0"
							: j.getString("ACTUAL_VISIT_COUNT"));
					tv5.setText(j.getString("PJP_VISIT_COUNT").equals("") ? "0"
							: j.getString("PJP_VISIT_COUNT"));
					// "N/A" places the coverage bar at 0.0; any other value must parse as a
					// double, which sets both the label (with "%") and the bar position.
					if (j.getString("PERCENT").equals("N/A")) {
						tv6.setText("N/A");
						tv6.setX(0.0);
					} else {
						tv6.setText(j.getString("PERCENT") + "%");
						tv6.setX(Double.parseDouble(j.getString("PERCENT")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// 从数据库获取信息显示（线内）
				dismissDialog(1);
				// The list is refilled in place rather than reassigned because adapter_nei holds
				// this same list object.
				neiData.clear();
				neiData.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter_nei.notifyDataSetChanged();
				break;
			case 3:
				// 从数据库获取信息显示（线外）
				dismissDialog(1);
				waiData.clear();
				waiData.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter_wai.notifyDataSetChanged();
				break;
			case 4:
				// 数据库查询中，弹出等待框
				showDialog(1);
				break;
			}
		}
	};

	/**
	 * Appends a code-or-name LIKE filter. For example, searching O'Neil adds " and (a.code like
	 * '%O''Neil%' or a.name like '%O''Neil%')". Empty or whitespace-only input returns the SQL
	 * unchanged. It is applied only to sql_wai, whose WHERE clause is still open at its end.
	 */
	private String getQuerySql(String sql) {
		// 单引号转义，避免拼接进SQL时出错
		String query = visit_main_et_search.getText().toString().trim().replace("'", "''");
		if (!query.equals("")) {
			sql = sql + " and (a.code like '%" + query
					+ "%' or a.name like '%" + query + "%'" + ")";
		}
		return sql;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuang_store_list);
		findViewById(R.id.showpjp).setVisibility(View.GONE);
		findViewById(R.id.pjp).setVisibility(View.GONE);
		setLocClient(new LocationClient(this));
		// Both codes must be read before the SQL below is built, because they are pasted into it
		// as literals.
		dsrcode = DataSource.getValue(this, "DSRCODE",
				DataSource.DSRCODE_VALUE);
		dmsid = DataSource.getValue(this, "DMSID",
				DataSource.DMSID_VALUE);

		Button back = (Button) findViewById(R.id.visitmain_tv_titleback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ******************************************SQL语句****************************************************
		String temp_nei = "";
		String temp_wai = "";
		{
			// The inner select gets customers routed today or later with a non-empty class3,
			// marked visited if there is a visit today. Each of the seven union rows holds 19
			// values, with only the route_date position filled, from Common.getDate(0) through
			// Common.getDate(6). A union takes its column names from the first select, so only
			// position matters. The outer ORDER BY sorts by route_date, then cust_code.
			sql_nei = " select * from ("
					+ "select distinct a.cust_code,b.name,"
					+ "(case when c.visit_id is null then '未拜访' else '已拜访' end) visit_status,"
					+ "b.xx,b.yy,b.type,e.name area_name,f.name type_name,"
					+ "b.src_code,ifnull(b.photo_name,'') photo_name, 'N' as checking,'' as checking_photoname,"
					+ "'0.0' as checking_xx,'0.0' as checking_yy,'' as checking_name,'' as checking_type,a.route_date,b.class3,'' as uncollect "
					+ " from UserRouteCust a "
					+ " inner join Customer b on b.code = a.cust_code and a.dms_id = b.dms_id "
					+ " left join HistoryVisit c on a.cust_code = c.cust_code and c.dms_id = a.dms_id and date(c.start_time) = '"
					+ Common.getNowDateStr() + "' "
					+ " left join CustomerArea e on e.code = b.area and e.dms_id = b.dms_id "
					+ " left join Channel f on f.code = b.type and f.dms_id = b.dms_id "
					+ " where  a.dsr_code = '"
					+ dsrcode
					+ "' and a.dms_id = '"
					+ dmsid
					+ "' and date(a.route_date)>='"
					+ Common.getNowDateStr() + "' and ifnull(b.class3,'') <> '' "
					+ temp_nei
					+ " union select '','' as cust_code,'','','','','','','"
					+ "','','','','','','','','" + Common.getDate(0)
					+ "','','' "
					+ " union select '','' as cust_code,'','','','','','','"
					+ "','','','','','','','','" + Common.getDate(1)
					+ "','','' "
					+ " union select '','' as cust_code,'','','','','','','"
					+ "','','','','','','','','" + Common.getDate(2)
					+ "','','' "
					+ " union select '','' as cust_code,'','','','','','','"
					+ "','','','','','','','','" + Common.getDate(3)
					+ "','','' "
					+ " union select '','' as cust_code,'','','','','','','"
					+ "','','','','','','','','" + Common.getDate(4)
					+ "','','' "
					+ " union select '','' as cust_code,'','','','','','','"
					+ "','','','','','','','','" + Common.getDate(5)
					+ "','','' "
					+ " union select '','' as cust_code,'','','','','','','"
					+ "','','','','','','','','" + Common.getDate(6)
					+ "','','' ) order by route_date,cust_code asc ";

			// Gets every customer of this dms_id with a non-empty class3 that is not on today's
			// route, with today's visit status and a blank route_date. The text ends inside the
			// WHERE clause so getQuerySql can append to it.
			sql_wai = " select distinct a.code as cust_code,a.name,"
					+ "(case when b.visit_id is null then '未拜访' else '已拜访' end) visit_status,"
					+ "a.xx,a.yy ,a.type,e.name area_name,f.name type_name,a.src_code,ifnull(a.photo_name,'') photo_name,"
					+ " 'N' as checking,'' as checking_photoname,'0.0' as checking_xx,'0.0' as checking_yy,'' as checking_name,'' as checking_type,'' as route_date,a.class3,'' as uncollect  "
					+ " from Customer a "
					+ "    left join HistoryVisit b on a.code = b.cust_code and b.dms_id = a.dms_id and date(b.start_time) = '"
					+ Common.getNowDateStr()
					+ "' "
					+ "   left join CustomerArea e on e.code = a.area and e.dms_id = a.dms_id "
					+ " left join Channel f on f.code = a.type and f.dms_id = a.dms_id "
					+ "  where a.code not in (select cust_code from UserRouteCust where date(route_date) = '"
					+ Common.getNowDateStr()
					+ "' and dms_id = '"
					+ dmsid
					+ "' ) "
					+ "    and a.dms_id = '"
					+ dmsid
					+ "' and ifnull(a.class3,'') <> '' " + temp_wai;
		}
		// *******************************************Tab控制，及显示****************************************************
		RelativeLayout r_tab1 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.minitab, null);
		TextView t_tab1 = (TextView) r_tab1.findViewById(R.id.tab_label);
		t_tab1.setText("线内门店");

		RelativeLayout r_tab2 = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.minitab, null);
		TextView t_tab2 = (TextView) r_tab2.findViewById(R.id.tab_label);
		t_tab2.setText("线外门店");

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		tabHost.addTab(tabHost.newTabSpec("nei").setIndicator(r_tab1)
				.setContent(R.id.visitmain_list_nei));
		tabHost.addTab(tabHost.newTabSpec("wai").setIndicator(r_tab2)
				.setContent(R.id.visitmain_list_wai_ll));

		// This is set before any tab-change listener exists, so the first load of the "nei" list
		// comes from onResume, which runs after onCreate.
		tabHost.setCurrentTab(0);

		list_nei = (ImageListView) findViewById(R.id.visitmain_list_nei);
		neiData = new ArrayList<HashMap<String, String>>();
		waiData = new ArrayList<HashMap<String, String>>();
		location = new ArrayList<Double>();
		location.add(0.0);
		location.add(0.0);
		adapter_nei = new CustomerAdapter(ChooesStoreAct.this, neiData, location);
		File destDir = new File(Common.getImageFolderPath(ChooesStoreAct.this)
				+ "customer/");// 如新建文件夹
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		list_nei.setAdapter(adapter_nei);
		list_nei.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Filler rows have an empty cust_code, so they only clear their background and
				// open nothing.
				if (neiData.get(position).get("cust_code").equals("")) {
					view.setBackgroundColor(android.R.color.transparent);
				} else {
					// 跳转
					Intent intent = new Intent();
					DatabaseHelper dbHelper = new DatabaseHelper(ChooesStoreAct.this, 1);
					intent.putExtra("store_code",neiData.get(position).get("cust_code"));
					intent.putExtra("store_name", neiData.get(position).get("name"));
					intent.setClass(ChooesStoreAct.this, TuangAddAct.class);
					dbHelper.close();
					startActivity(intent);
					// The chooser closes after handing the store to TuangAddAct, so going back
					// does not return to this list.
					finish();
				}
			}
		});
		list_wai = (ImageListView) findViewById(R.id.visitmain_list_wai);
		adapter_wai = new CustomerAdapter(ChooesStoreAct.this, waiData,
				location);
		list_wai.setAdapter(adapter_wai);
		list_wai.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.setBackgroundColor(android.R.color.transparent);
				DatabaseHelper dbHelper = new DatabaseHelper(
						ChooesStoreAct.this, 1);
				Intent intent = new Intent();
				intent.putExtra("store_code",
						waiData.get(position).get("cust_code"));
				intent.putExtra("store_name",
						waiData.get(position).get("name"));
				dbHelper.close();
				intent.setClass(ChooesStoreAct.this, TuangAddAct.class);
				startActivity(intent);
				finish();
			}
		});

		visit_main_et_search = (EditText) findViewById(R.id.visit_main_et_search);
		visit_main_et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Drawable dbEtLeft = getResources().getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
				Drawable dbEtRight = getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
				// The right-hand drawable is shown only while the box holds text.
				if (s.length() == 0) {
					visit_main_et_search
							.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,
									null, null, null);
				} else {
					visit_main_et_search
							.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,
									null, dbEtRight, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Accounts of type "audit" get no re-query when the text changes.
				if (!DataSource.getValue(ChooesStoreAct.this,
						"ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE)
						.equals("audit")) {
					// The SQL is built here on the UI thread, so the EditText is read outside the
					// worker thread.
					final String sql = getQuerySql(sql_wai);
					new Thread() {
						@Override
						public void run() {
							getData(sql, 1);
						}
					}.start();
				}
			}
		});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (!tabId.equals("map")) {
					if (tabId.equals("nei")) {
						// A tab loads only when its list is empty; later refreshes come from
						// onResume and the search box.
						if (neiData == null || neiData.size() == 0) {
							new Thread() {
								@Override
								public void run() {
									getData(sql_nei, 0);
								}
							}.start();
						}
					} else if (tabId.equals("wai")) {
						if (waiData == null || waiData.size() == 0) {
							new Thread() {
								@Override
								public void run() {
									getData(getQuerySql(sql_wai), 1);
								}
							}.start();
						}
					}
				}
			}
		});

	}

	// 每次重新显示界面时，更新从各个列表点击进去的数据，或重新进入更改的数据
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current tab every time the screen is shown again, so changes made after a
		// store was opened are picked up.
		String tabid = tabHost.getCurrentTabTag();
		if (tabid.equals("nei")) {
			new Thread() {
				@Override
				public void run() {
					getData(sql_nei, 0);
				}
			}.start();
		} else if (tabid.equals("wai")) {
			new Thread() {
				@Override
				public void run() {
					getData(getQuerySql(sql_wai), 1);
				}
			}.start();
		} else if (tabid.equals("map")) {
		}
	}

	private DatabaseHelper dbHelper = null;

	/**
	 * Keeps at most one helper in the field by closing the previous one before it makes a new one.
	 */
	public DatabaseHelper createDatabaseHelper() {
		closeDatabaseHelper();
		dbHelper = new DatabaseHelper(this, 1);
		return dbHelper;
	}

	/**
	 * Any exception from close is only printed, and the field is set to null so a second call does
	 * nothing.
	 */
	public void closeDatabaseHelper() {
		try {
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从数据库获取信息显示
	private void getData(String sql, int i) {
		handler.sendEmptyMessage(4);// 弹出等待框
		DatabaseHelper myHelper = new DatabaseHelper(ChooesStoreAct.this, 0);
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> tempData = myHelper.query_maplist2(sql);
		if (i == 1) {
			System.out.println("sql -- " + sql);
		}
		// 执行查询未完成集合
		for (int j = 0; j < tempData.size(); j++) {

			// 每次是否对数据判断有错误,必修加上tempData.get(j).get("route_date").subSequence(0, 10).equals(Common.getNowDateStr())，
			// 即判断路线是当天的
			if (i == 0
					&& tempData.get(j).get("route_date").subSequence(0, 10)
							.equals(Common.getNowDateStr())
					&& !tempData.get(j).get("cust_code").equals("")) {
				String userType = "";
				// 判断是否为sales(是否为线内可以不判断)
				if (!DataSource.getValue(ChooesStoreAct.this,"ACCOUNTTYPE",DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
					// para_desc holds "$"-separated kinds. For example, "A$B" becomes " and
					// dch.collect_kind in ('A','B')".
					userType = myHelper.queryCloume("select ifnull(para_desc,'') from RoleChannel rc left join UserAccnt ua where ua.dsr_type=rc.para_value ");
					userType = " and dch.collect_kind in ('"+ userType.replaceAll("\\$", "','") + "')";
				}
				String sub_division_code = "";// 判断线内
				// 判断是否为sales
				if (!DataSource.getValue(ChooesStoreAct.this,"ACCOUNTTYPE",DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
					// sub_division
					sub_division_code = myHelper.queryCloume("select ifnull(sub_division,'') from UserAccnt");
					// For non-sales accounts, a head counts if a category is in the user's
					// sub-divisions ("$"-separated like above) or the head is a second display.
					sub_division_code = " (c.sub_division_code"
							+ " in ('"+ sub_division_code.replaceAll("\\$", "','")
							+ "')  or dch.second_display='Y') and ";
				} else {
					// 只有sales才判断这些
					if (tempData.get(j).get("class3").equals("HPC")) {
						sub_division_code = " ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') and ";
					} else if (tempData.get(j).get("class3").equals("FOODS")) {
						sub_division_code = " ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') and ";
					}
				}
				// Counts the distinct active display-collect heads for this customer, minus those
				// with a feedback today and minus those with a second-display feedback today. For
				// example, 3 heads, 1 feedback and 1 second-display feedback give 1. ASSORTMENT
				// and OSA heads count only for categories mapped to the store's src_code.
				String s = "select count(distinct dcc.dc_head_id)-count(distinct hdcf.dc_head_id)-count(distinct hsdcf.dc_head_id) as uncollect"
						+ "  from DisplayCollectCustomer dcc"
						+ "  left join DisplayCollectHead dch on dcc.dc_head_id = dch.dc_head_id"
						+ "  left JOIN DisplayCollectDetail dcd on dch.dc_head_id=dcd.dc_head_id"
						+ "  left join CategoryTree c on dcd.category_code = c.code"
						// 是否陈列采集(提交单号)
						+ "  LEFT JOIN HistoryDisplayCollectFeedback hdcf on hdcf.dc_head_id=dcc.dc_head_id and hdcf.cust_code='"
						+ tempData.get(j).get("cust_code")
						+ "' and Date(hdcf.update_time)='"
						+ Common.getNowDateStr()
						+ "'  "
						// 是否二线陈列提交(提交单号)
						+ "LEFT JOIN HistorySecondDisplayCollectFeedback hsdcf on hsdcf.dc_head_id=dcc.dc_head_id and hsdcf.cust_code='"
						+ tempData.get(j).get("cust_code")
						+ "' and Date(hsdcf.update_time)='"
						+ Common.getNowDateStr()
						+ "' "
						+ "where "
						+ sub_division_code
						+ " dcc.cust_code = '"
						+ tempData.get(j).get("cust_code")
						+ "'"
						+ userType
						+ " and Date(dch.startdate) <= '"
						+ Common.getNowDateStr()
						+ "' and Date(dch.enddate) >=  '"
						+ Common.getNowDateStr()
						+ "'"
						// 是否ASSORTMENT
						+ " and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where  src_code = '"
						+ tempData.get(j).get("src_code")
						+ "')) "
						+ "or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = '"
						+ tempData.get(j).get("src_code") + "'))) ";
				tempData.get(j)
						.put("uncollect", myHelper.queryCloume(s));
			}
		}
		// Closed before posting, because the handler only needs the row list.
		myHelper.close();
		if (i == 0) {
			handler.obtainMessage(2, tempData).sendToTarget();
		} else if (i == 1) {
			handler.obtainMessage(3, tempData).sendToTarget();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is a spinner that cannot be cancelled, so it stays until the handler dismisses it.
		// Any other id returns null.
		ProgressDialog checkUpdateIng = null;
		switch (id) {
		case 1:
			checkUpdateIng = new ProgressDialog(this);
			checkUpdateIng.setTitle("正在查询数据");
			checkUpdateIng.setMessage("请稍候...");
			checkUpdateIng.setCancelable(false);
			checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			return checkUpdateIng;
		default:
			break;
		}
		return null;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			try {
				// The list is refilled in place because both adapters hold it, and refreshing only
				// the visible adapter redraws with the new position.
				this.location.clear();
				this.location.add(location.getLatitude());
				this.location.add(location.getLongitude());
				if (tabHost.getCurrentTabTag().equals("nei")) {
					adapter_nei.notifyDataSetChanged();
				} else if (tabHost.getCurrentTabTag().equals("wai")) {
					adapter_wai.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
