/*
 * Builds and edits a weekly store visit plan on a map, working on a scratch table, pjp_temp, that
 * is rebuilt from pjp_template and Customer each time the screen is created. initData fills that
 * table. refreshData then redraws two views of it: the stores planned for the selected week (1 to
 * 4) as numbered map markers, and a list of stores that still have unplaced visits (week '0').
 * Tapping a marker opens a popup view with links to detail screens. save refuses to write while
 * any visit is unplaced; otherwise it replaces pjp_update with the contents of pjp_temp and stamps
 * the salesperson code.
 */
package com.calsalix.sfa.activity.pjp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.activity.customer.CustomerDetailAct;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PJPMainActivity extends LocationBaseActivity {

	/**
	 * OverlayItems for the markers now on the map, in the same order as storesOnMap, so index i in
	 * one matches index i in the other. OverItemT clears and refills it, and its createItem and
	 * size read it.
	 */
	private ArrayList<OverlayItem> GeoList;

	private Drawable markerMonday;
	private Drawable markerTuesday;
	private Drawable markerWednesday;
	private Drawable markerThursday;
	private Drawable markerFriday;
	private Drawable markerSaturday;
	private Drawable markerSunday;

	private MyLocationOverlay myLocationOverlay;
	private OverItemT oIT;
	private LocationData locData = null;

	private MapController myController;

	/**
	 * Rows for the selected week as returned by setMapData; the popup looks up tapped items in it
	 * by index.
	 */
	private ArrayList<HashMap<String, String>> storesOnMap;

	/**
	 * Backing list of the SimpleAdapter. It is cleared and refilled in place, never reassigned, so
	 * the adapter keeps pointing at the live data.
	 */
	private ArrayList<HashMap<String, String>> storesUnpjp;

	private Button left_btn, center_btn, right_btn;

	private SimpleAdapter adapter;

	/**
	 * Selected week, kept between 1 and 4 by leftClick and rightClick.
	 */
	private int currentWeek;

	private MapView myMapView;

	/**
	 * Set while a dialog or save is in progress, so repeated taps on cancel or save do nothing
	 * until it is reset.
	 */
	boolean busy;

	private ListView unPjpListView;

	/**
	 * Popup view inflated once by initPopview, added to the map, and shown or moved by the overlay
	 * tap handlers.
	 */
	private View window;

	/**
	 * Returns false for every key and never calls the superclass, so the Activity's default key
	 * handling does not run on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Asks for confirmation before closing the screen, because unsaved edits in pjp_temp will not
	 * be copied to pjp_update. Confirming finishes the activity; choosing cancel clears busy so
	 * the buttons work again.
	 */
	public void cancel(View v) {
		if (!busy) {
			busy = true;
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("没有保存的数据将会被删掉\n是否确定离开此页面")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									PJPMainActivity.this.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									busy = false;
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/**
	 * refreshData runs first so storesUnpjp reflects the current table, and any store still
	 * holding a week '0' visit blocks the save. On success, pjp_update is emptied, refilled with
	 * every pjp_temp row, and both person columns are set to the salesperson code before the
	 * screen closes. busy is cleared in finally whether the SQL succeeds or throws.
	 */
	public void save(View v) {
		if (!busy) {
			busy = true;
			refreshData();
			if (storesUnpjp.size() > 0) {
				Toast.makeText(this, "还有未排列PJP的门店,请先排列完整再进行保存.",
						Toast.LENGTH_SHORT).show();
				busy = false;
			} else {
				DatabaseHelper db = new DatabaseHelper(this, 1);
				try {

					List<String> sqls = new ArrayList<String>();
					sqls.add("delete from pjp_update");
					sqls.add("insert into pjp_update select * from pjp_temp");
					sqls.add("UPDATE pjp_update SET create_person="
							+ sqlText(DataSource.getValue(this, "DSRCODE",
									DataSource.DSRCODE_VALUE))
							+ ",update_person="
							+ sqlText(DataSource.getValue(this, "DSRCODE",
									DataSource.DSRCODE_VALUE)));
					db.execSQL(sqls);

					Toast.makeText(this, "保存成功,请至数据同步完成数据上传",
							3000).show();
					finish();
				} catch (Exception e) {
					Toast.makeText(this, "保存错误", 0).show();
				} finally {
					db.close();
					busy = false;
				}
			}
		}
	}

	/**
	 * The order matters here. initData must rebuild pjp_temp before setButtonText calls
	 * refreshData, and the map, controller, adapter and lists must exist before that call as well.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pjp_main);
		initData();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		left_btn = (Button) findViewById(R.id.left_btn);
		center_btn = (Button) findViewById(R.id.center_btn);
		right_btn = (Button) findViewById(R.id.right_btn);
		myMapView = (MapView) findViewById(R.id.map);
		unPjpListView = (ListView) findViewById(R.id.unpjplist);

		setLocClient(new LocationClient(this));

		markerMonday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_tollgate);
		markerTuesday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d);
		markerWednesday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d_night);
		markerThursday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview);
		markerFriday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_night);
		markerSaturday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_off);
		markerSunday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_off_night);

		// Created before any OverItemT, because the overlay constructor clears and fills this
		// shared list.
		GeoList = new ArrayList<OverlayItem>();

		myController = myMapView.getController();
		myController.setZoom(15);

		myLocationOverlay = new MyLocationOverlay(myMapView);
		locData = new LocationData();

		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();
		myMapView.getOverlays().add(myLocationOverlay);

		myMapView.refresh();

		// The screen always opens on week 1.
		currentWeek = 1;

		storesOnMap = new ArrayList<HashMap<String, String>>();
		storesUnpjp = new ArrayList<HashMap<String, String>>();

		// Shows each unplaced store's "name" and "rate" columns; tapping a row opens PjpDetailAct
		// for that store_code.
		adapter = new SimpleAdapter(this, storesUnpjp, R.layout.pjplistadapter,
				new String[] { "name", "rate" }, new int[] {
						com.baidu.navisdk.R.id.bnav_rg_remain_time, R.id.rate });
		unPjpListView.setAdapter(adapter);
		unPjpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent = new Intent(PJPMainActivity.this,
						PjpDetailAct.class);
				intent.putExtra("store_code", storesUnpjp.get(position).get("store_code"));
				startActivity(intent);
			}
		});

		setButtonText();
		initPopview();
	}

	@Override
	public void setLocClient(LocationClient loc) {
		super.setLocClient(loc);
	}

	@Override
	protected void onDestroy() {

		// 释放地图资源
		if (myMapView != null) {
			myMapView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		super.onReceivePoi(poiLocation);
	}

	/**
	 * Turns any value into a quoted SQL string literal by escaping its quotes. A null value
	 * becomes the text "null" inside quotes, not SQL NULL.
	 */
	private static String sqlText(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 初始化
	 */
	private void initData() {
		DatabaseHelper dbHelper = new DatabaseHelper(this, 0);
		String sql;
		List<HashMap<String, String>> temp_data1 = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> temp_data2 = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> temp_data3 = new ArrayList<HashMap<String, String>>();

		sql = "SELECT a.src_code src_code,a.visit_rate visit_rate " +
				"FROM ( " +
				"SELECT src_code, visit_rate " +
				"FROM customer " +
				"where ifnull(class3,'') != '' " +
				"and src_code not like '%Unaudited_%' ) a " +
				"INNER JOIN ( " +
				"SELECT store_code, count(*) || '' visit_rate " +
				"FROM pjp_template " +
				"GROUP BY store_code ) b " +
				"ON a.src_code = b.store_code " +
				"WHERE a.visit_rate != b.visit_rate";
		temp_data3 = dbHelper.query_maplist2(sql);

		sql = "SELECT src_code,visit_rate from Customer where ifnull(class3,'') != '' and src_code not in (SELECT store_code from pjp_template) and src_code not like '%Unaudited_%' and visit_rate !='0' or visit_rate !=null and src_code not in (SELECT a.src_code " +
				"FROM ( " +
				"SELECT src_code, visit_rate " +
				"FROM customer " +
				"where ifnull(class3,'') != '') a " +
				"INNER JOIN ( " +
				"SELECT store_code, count(*) || '' visit_rate " +
				"FROM pjp_template " +
				"GROUP BY store_code ) b " +
				"ON a.src_code = b.store_code " +
				"WHERE a.visit_rate != b.visit_rate)";
		temp_data1 = dbHelper.query_maplist2(sql);

		sql = "select * from pjp_template where store_code not in " +
				"(select src_code from Customer where ifnull(class3,'') = '') " +
				"and store_code not like '%Unaudited_%' " +
				"and store_code not in (SELECT a.src_code FROM ( SELECT src_code, visit_rate FROM customer where ifnull(class3,'') != '') a INNER JOIN ( SELECT store_code, count(*) || '' visit_rate FROM pjp_template GROUP BY store_code ) b ON a.src_code = b.store_code WHERE a.visit_rate != b.visit_rate)";
		temp_data2 = dbHelper.query_maplist2(sql);
		
		dbHelper.close();
		
		// The read helper is closed before this write helper is opened, and the inserts are
		// collected into one list passed to execSQL.
		DatabaseHelper db = new DatabaseHelper(this, 1);
		List<String> sqls = new ArrayList<String>();
		sqls.add("drop table pjp_temp");

		sqls.add("create table if not exists pjp_temp(id,dsr_code,week text,day text,store_code,create_person,create_date,update_person,update_date,visit_time)");
		String insertSql = "";

		if (temp_data2 != null && temp_data2.size() > 0) {
			for (int i = 0; i < temp_data2.size(); i++) {
				insertSql = "";
				insertSql = "insert into pjp_temp values("
						+ sqlText(UUID.randomUUID().toString()) + ","
						+ sqlText(temp_data2.get(i).get("dsr_code")) + ","
						+ sqlText(temp_data2.get(i).get("week")) + ","
						+ sqlText(temp_data2.get(i).get("day")) + ","
						+ sqlText(temp_data2.get(i).get("store_code")) + ","
						+ sqlText(temp_data2.get(i).get("create_person")) + ","
						+ sqlText(temp_data2.get(i).get("create_date")) + ","
						+ sqlText(temp_data2.get(i).get("update_person")) + ","
						+ sqlText(temp_data2.get(i).get("update_date")) + ","
						+ sqlText(temp_data2.get(i).get("visit_time")) + ")";
				sqls.add(insertSql);
			}
		}
		
		if (temp_data1 != null && temp_data1.size() > 0) {
			for (int i = 0; i < temp_data1.size(); i++) {				
				// Adds one unplaced row per planned visit. Integer.parseInt throws
				// NumberFormatException if visit_rate is null or not a whole number.
				for(int j = 0 ;j< Integer.parseInt(temp_data1.get(i).get("visit_rate")); j++ ){
					insertSql = "";
					insertSql = "insert into pjp_temp values("
							+ sqlText(UUID.randomUUID().toString()) + ","
							+ sqlText(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)) + ",'0','0',"
							+ sqlText(temp_data1.get(i).get("src_code")) + ","
							+ sqlText(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)) + ","
							+ "datetime(CURRENT_TIMESTAMP,'localtime'),"
							+ sqlText(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE))  + ","
							+ "datetime(CURRENT_TIMESTAMP,'localtime'),0"
							+ ")";
					sqls.add(insertSql);
				}
			}
		}
		
		if (temp_data3 != null && temp_data3.size() > 0) {
			for (int i = 0; i < temp_data3.size(); i++) {				
				for(int j = 0 ;j< Integer.parseInt(temp_data3.get(i).get("visit_rate")); j++ ){
					insertSql = "";
					insertSql = "insert into pjp_temp values("
							+ sqlText(UUID.randomUUID().toString()) + ","
							+ sqlText(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)) + ",'0','0',"
							+ sqlText(temp_data3.get(i).get("src_code")) + ","
							+ sqlText(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)) + ","
							+ "datetime(CURRENT_TIMESTAMP,'localtime'),"
							+ sqlText(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE))  + ","
							+ "datetime(CURRENT_TIMESTAMP,'localtime'),0"
							+ ")";
					sqls.add(insertSql);
				}
			}
		}

		db.execSQL(sqls);
		db.close();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

	}

	/**
	 * Moves back one week, never below 1, then refreshes labels and data.
	 */
	public void leftClick(View v) {
		if (currentWeek > 1) {
			currentWeek--;
		}
		setButtonText();
	}

	/**
	 * Opens the preview for the selected week, passing it as an int extra named "week".
	 */
	public void centerClick(View v) {
		Intent intent = new Intent(this, PjpPreviewActivity.class);
		intent.putExtra("week", currentWeek);
		startActivity(intent);
	}

	/**
	 * Hides the left button on week 1 and the right button on week 4. Labels are still set, so on
	 * week 1 the hidden left button reads week 0. Each call ends in refreshData, so every week
	 * change reloads both the map and the list.
	 */
	private void setButtonText() {
		if (currentWeek <= 1) {
			left_btn.setVisibility(View.INVISIBLE);
		} else {
			left_btn.setVisibility(View.VISIBLE);
		}

		if (currentWeek >= 4) {
			right_btn.setVisibility(View.INVISIBLE);
		} else {
			right_btn.setVisibility(View.VISIBLE);
		}

		left_btn.setText("第" + (currentWeek - 1) + "周");
		center_btn.setText("预览第" + currentWeek + "周");
		right_btn.setText("第" + (currentWeek + 1) + "周");
		refreshData();
	}

	/**
	 * Lists each store that has at least one week '0' row. rate counts all of that store's
	 * pjp_temp rows across every week, and name is shown as "(code)name". Only stores whose
	 * Customer row has a non-empty class3 appear.
	 */
	private void setStoresUnpjp() {
		DatabaseHelper db = new DatabaseHelper(this, 0);
		String sql = "select DISTINCT count(pt.store_code) rate,'(' || pt.store_code || ')' || c.name name,pt.store_code,cc.name channel_name from pjp_temp pt " +
				"inner join Customer c on pt.store_code = c.src_code and ifnull(c.class3,'') != '' " +
				"LEFT JOIN (SELECT DISTINCT code,name from Channel) cc " +
				"on c.type = cc.code " +
				" where pt.store_code in (select DISTINCT store_code from pjp_temp where week = '0') group by pt.store_code;";
		storesUnpjp.clear();
		storesUnpjp.addAll(db.query_maplist2(sql));
		db.close();
		
		// The adapter must be notified because its list was changed in place.
		adapter.notifyDataSetChanged();
	}

	public void hide(View v) {
		((LinearLayout) findViewById(R.id.unpjp)).setVisibility(View.GONE);
	}

	public void show(View v) {
		((LinearLayout) findViewById(R.id.unpjp)).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides any open popup and reloads from pjp_temp, so the map and list match the table each
	 * time the screen comes back to the front.
	 */
	@Override
	public void onResume() {

		if (myMapView != null) {
			myMapView.onResume();
		}

		if (window != null) {
			window.setVisibility(View.GONE);
		}
		super.onResume();

		refreshData();
	}

	@Override
	protected void onPause() {
		if (myMapView != null) {
			myMapView.onPause();
		}
		super.onPause();
	}

	public void refreshData() {
		setMapData();
		setStoresUnpjp();
	}

	/**
	 * Loads the stores planned for currentWeek, which is concatenated into the SQL as a quoted
	 * text value. It removes the previous overlay before building a new one, because the new
	 * OverItemT clears GeoList, the list the old overlay reads.
	 */
	private void setMapData() {

		DatabaseHelper db = new DatabaseHelper(this, 0);
		
		String sql2 = "select DISTINCT c.xx,c.yy,pt.store_code,c.name,pt.day,cc.name channel_name from pjp_temp pt " +
				"inner join Customer c " +
				"on c.src_code = pt.store_code " +
				"and ifnull(c.class3,'') != '' " +
				"LEFT JOIN (SELECT DISTINCT code,name from Channel) cc " +
				"on c.type = cc.code " +
				"where pt.week = '" + currentWeek + "'";
				
		storesOnMap = (db.query_maplist2(sql2));

		if (oIT != null) {
			myMapView.getOverlays().remove(oIT);
		}
		oIT = new OverItemT(null, myMapView, this, storesOnMap);
		myMapView.getOverlays().add(oIT);

		myMapView.refresh();
		db.close();
	}

	public void rightClick(View v) {

		if (currentWeek < 4) {
			currentWeek++;
		}
		setButtonText();
	}

	/**
	 * Map overlay that builds one marker per row of the selected week. Each day value 1 to 7 gets
	 * its own drawable, and a running number that Common.getMapmark combines with it.
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		private PJPMainActivity mContext;
		private int mondayCount;
		private int tuesdayCount;
		private int wednesdayCount;
		private int thursdayCount;
		private int fridayCount;
		private int saturdayCount;
		private int sundayCount;

		/**
		 * Returns 0 for a null or unparsable coordinate instead of throwing, so a store with bad
		 * coordinates is still added.
		 */
		private double stringToDouble(String str) {
			double result = 0;
			try {
				result = Double.parseDouble(str);
			} catch (Exception e) {

			}
			return result;
		}

		/**
		 * Turns each row into a GeoPoint by multiplying xx and yy by 1e6 and truncating: xx
		 * "121.5" becomes 121500000 as the first argument. Counters restart at zero on every
		 * construction, so the third day-1 store gets the day-1 marker with number 3. Rows whose
		 * day is outside "1" to "7" get no marker set here. The map then pans to the last row's
		 * point, and an empty list causes no pan.
		 */
		public OverItemT(Drawable marker, MapView mapview,
				PJPMainActivity context,
				ArrayList<HashMap<String, String>> storesOMaps) {
			super(marker, mapview);

			this.mContext = context;
			GeoList.clear();

			mondayCount = 0;
			tuesdayCount = 0;
			wednesdayCount = 0;
			thursdayCount = 0;
			fridayCount = 0;
			saturdayCount = 0;
			sundayCount = 0;

			for (int i = 0; i < storesOMaps.size(); i++) {

				GeoPoint p = new GeoPoint((int) (stringToDouble(storesOMaps
						.get(i).get("xx")) * 1e6), (int) (stringToDouble(storesOMaps
						.get(i).get("yy")) * 1e6));

				GeoList.add(i,
						new OverlayItem(p,
								storesOMaps.get(i).get("store_code"), storesOMaps.get(i).get("name")));

				if (storesOMaps.get(i).get("day").equals("1")) {
					mondayCount++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PJPMainActivity.this,
									markerMonday, mondayCount));

				} else if (storesOMaps.get(i).get("day").equals("2")) {
					tuesdayCount++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PJPMainActivity.this,
									markerTuesday, tuesdayCount));

				} else if (storesOMaps.get(i).get("day").equals("3")) {
					wednesdayCount++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PJPMainActivity.this,
									markerWednesday, wednesdayCount));

				} else if (storesOMaps.get(i).get("day").equals("4")) {
					thursdayCount++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PJPMainActivity.this,
									markerThursday, thursdayCount));

				} else if (storesOMaps.get(i).get("day").equals("5")) {
					fridayCount++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PJPMainActivity.this,
									markerFriday, fridayCount));

				} else if (storesOMaps.get(i).get("day").equals("6")) {
					saturdayCount++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PJPMainActivity.this,
									markerSaturday, saturdayCount));

				} else if (storesOMaps.get(i).get("day").equals("7")) {
					sundayCount++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PJPMainActivity.this,
									markerSunday, sundayCount));

				}

				if (i == (storesOMaps.size()-1)) {
					myController.animateTo(p);
				}
			}
			addItem(GeoList);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			mContext.window.setVisibility(View.GONE);
			return super.onTap(arg0, arg1);
		}

		/**
		 * Moves the popup to the tapped item's point, anchored at its bottom centre, shows it, and
		 * centres the map there. Text and button listeners are taken from storesOnMap at the same
		 * index as GeoList. The listeners are replaced on every tap, so they always use the most
		 * recently tapped position.
		 */
		@Override
		public boolean onTap(int i) {

			GeoPoint gp = GeoList.get(i).getPoint();
			mContext.myMapView
					.updateViewLayout(
							PJPMainActivity.this.window,
							new MapView.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT, gp,
									MapView.LayoutParams.BOTTOM_CENTER));
			mContext.window.setVisibility(View.VISIBLE);
			myController.animateTo(gp);

			final int position = i;

			((TextView) mContext.findViewById(R.id.pop_type))
					.setText(storesOnMap.get(i).get("channel_name"));
			((TextView) mContext.findViewById(R.id.pop_name))
					.setText(storesOnMap.get(i).get("name"));
			((TextView) mContext.findViewById(R.id.pop_into))
					.setText(storesOnMap.get(i).get("store_code"));

			((Button) mContext.findViewById(R.id.hide))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(PJPMainActivity.this,
									CustomerDetailAct.class);
							i.putExtra("name", storesOnMap.get(position).get(
									"name"));
							i.putExtra("src_code", storesOnMap.get(position)
									.get("store_code"));
							startActivity(i);
							window.setVisibility(View.GONE);
						}

					});


			((Button) mContext.findViewById(R.id.deleteall))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PJPMainActivity.this,
									PjpDetailAct.class);
							intent.putExtra("store_code", storesOnMap.get(position).get("store_code"));
							startActivity(intent);
							window.setVisibility(View.GONE);
						}
					});
			return true;
		}
	}
	
	/**
	 * Must run before any marker tap, because the tap handlers use window. The view is added with
	 * no GeoPoint and stays hidden until onTap(int) positions it.
	 */
	private void initPopview(){
		window = super.getLayoutInflater().inflate(
				R.layout.pjppop, null);
		myMapView.addView(
				window,
				new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.TOP_LEFT));
		window.setVisibility(View.GONE);
	}

}
