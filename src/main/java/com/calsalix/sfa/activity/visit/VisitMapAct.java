/*
 * Shows today's customers on a Baidu map with two marker overlays and a location dot, and opens
 * the visit or order screen for a tapped customer. onCreate builds two SQL queries: "nei" for
 * customers on the current sales rep's route today, and "wai" for the distributor's other
 * customers. setData runs each query into a list of maps, and each list feeds one OverItemT
 * overlay. Tapping a marker moves a shared popup view onto it. Clicking the popup stores the
 * customer's fields in DataSource and starts the next activity. onReceiveLocation keeps the
 * location overlay current.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisitMapAct extends LocationBaseActivity {
	private MapView mapView;
	private MapController mapController;

	/**
	 * Set by setData, so it holds the helper of the last query run; onDestroy closes it again.
	 */
	private DatabaseHelper myHelper;
	private MyLocationOverlay myLocationOverlay = null;
	private LinearLayout root;
	private View window;
	private LocationData locData = null;

	/* 判断是否来自订货页面 */
	private boolean order;
	/**
	 * Both queries must select the same eight columns in the order setData reads by index: code,
	 * name, visit_status, xx, yy, type, src_code, class3.
	 */
	private String sql_nei;
	private String sql_wai;
	
	private List<HashMap<String, Object>> list_nei= new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list_wai= new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Quotes and escapes a value for direct use in SQL text; String.valueOf turns null into the
	 * literal text "null" rather than failing.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns 0 for any text that does not parse, including null, since parseDouble throws and the
	 * exception is swallowed; setData relies on this to drop rows without coordinates.
	 */
	double stringToDouble(String str) {
		double d = 0;
		try {
			d = Double.parseDouble(str);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Runs the query synchronously and appends one map per usable row to the given list; the list
	 * must be filled before its OverItemT is built, because the overlay reads it only once.
	 */
	private void setData(String sql,List<HashMap<String, Object>> list) {
		myHelper = new DatabaseHelper(VisitMapAct.this,0);

		String[][] dd = myHelper.query(sql, new String[] { "cust_code", "name",
				"visit_status", "xx", "yy", "type", "src_code", "class3" });
		myHelper.close();
		if (dd != null) {
			for (int i = 0; i < dd.length; i++) {
				// Coordinates are scaled by 1e6 to the integer form GeoPoint uses; for example
				// "30.5" becomes 30500000, while "abc", empty or "0.0000001" all become 0.
				int xxx = (int) (stringToDouble(dd[i][3]) * 1E6);
				int yyy = (int) (stringToDouble(dd[i][4]) * 1E6);
				// Rows where either scaled coordinate is 0 are skipped; the raw strings are kept,
				// not the scaled ints, and OverItemT parses them again.
				if (xxx != 0 && yyy != 0) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("x", dd[i][3]);
					map.put("y", dd[i][4]);
					map.put("name", dd[i][1]);
					map.put("code", dd[i][0]);
					map.put("status", dd[i][2]);
					map.put("type", dd[i][5]);
					map.put("src_code", dd[i][6]);
					map.put("class3", dd[i][7]);
					list.add(map);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitmap);

		root = (LinearLayout) findViewById(R.id.visitmap_ll);
		order = getIntent().getBooleanExtra("order", false);

		// Route customers for today, filtered by this rep's DSRCODE and DMSID; visit_status is '1'
		// when a HistoryVisit row exists for that customer today, else '0'.
		sql_nei = " select distinct a.cust_code,b.name,"
				+ "(case when c.visit_id is null then '0' else '1' end) visit_status,b.xx,b.yy,b.type,b.src_code,b.class3 "
				+ "  from UserRouteCust a  "
				+ "left join Customer b on b.code = a.cust_code and b.dms_id = a.dms_id  "
				+ "left join HistoryVisit c on a.cust_code = c.cust_code and c.dms_id = a.dms_id and date(c.start_time) = '"
				+ Common.getNowDateStr()
				+ "'  where date(a.route_date) = '"
				+ Common.getNowDateStr()
				+ "'  and a.dsr_code = "
				+ sqlLiteral(DataSource.getValue(VisitMapAct.this, "DSRCODE",
						DataSource.DSRCODE_VALUE))
				+ " and a.dms_id = "
				+ sqlLiteral(DataSource.getValue(VisitMapAct.this, "DMSID",
						DataSource.DMSID_VALUE))
				+ " order by a.cust_code ";
		
		// Customers of the same DMSID that are not on any route today for that DMSID (the route
		// subquery does not filter by rep), with the same visit_status rule.
		sql_wai = " select distinct code,name,(case when b.visit_id is null then '0' else '1' end) visit_status,a.xx,a.yy ,a.type,a.src_code,a.class3  "
				+ "  from Customer a   "
				+ "  left join HistoryVisit b on a.code = b.cust_code and b.dms_id = a.dms_id and date(b.start_time) = '"
				+ Common.getNowDateStr()
				+ "'   "
				+ "  where a.code not in (select cust_code from UserRouteCust where date(route_date) = '"
				+ Common.getNowDateStr()
				+ "'  and dms_id = "
				+ sqlLiteral(DataSource.getValue(VisitMapAct.this, "DMSID",
						DataSource.DMSID_VALUE))
				+ " )   "
				+ "  and a.dms_id = "
				+ sqlLiteral(DataSource.getValue(VisitMapAct.this, "DMSID",
						DataSource.DMSID_VALUE)) + "  order by a.code  ";
		
		mapView = (MapView) findViewById(R.id.map_View);
		setLocClient(new LocationClient(this.getApplicationContext()));
		setData(sql_wai,list_wai);
		setData(sql_nei,list_nei);

		mapView.setBuiltInZoomControls(true);
		// 初始地图中心
		GeoPoint CAPITAL = new GeoPoint(29597239, 113720397);
		mapController = mapView.getController();
		mapController.setCenter(CAPITAL);

		mapController.setZoom(13);
		
		/*wai*/
		Drawable marker_blue = getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black);
		// Each overlay gets its own marker image and a tag ("wai" or "nei"), which is passed on as
		// the CUSTTAG value when a customer is opened.
		mapView.getOverlays().add(new OverItemT(marker_blue, mapView, this,"wai",list_wai));
		mapView.refresh();
		
		/*nei*/
		Drawable marker_red = getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
		mapView.getOverlays().add(new OverItemT(marker_red, mapView, this,"nei",list_nei));
		mapView.refresh();
		
		myLocationOverlay = new MyLocationOverlay(mapView);// 初始化小蓝点
		locData = new LocationData();

		// The location overlay starts with empty LocationData; onReceiveLocation fills this same
		// object and sets it again.
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();
		mapView.getOverlays().add(myLocationOverlay);

		mapView.refresh();

		// The popup must exist before any marker is tapped, because onTap repositions and shows
		// this window.
		initPopview();
	}
	
	

	@Override
	protected void onDestroy() {

		myHelper.close();

		if (window != null) {
			window.setVisibility(View.GONE);
			window = null;
		}
		if (root != null) {
			root = null;
		}

		if (mapView != null) {
			mapView.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// 只隐藏弹出框，返回页面后点击标注仍需使用
		if (window != null) {
			window.setVisibility(View.GONE);
		}
		if (root != null) {
			root = null;
		}

		if (mapView != null) {
			mapView.onPause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {

		if (root == null) {
			root = (LinearLayout) findViewById(R.id.visitmap_ll);
		}

		if (mapView != null) {
			mapView.onResume();
		}

		super.onResume();
	}

	private void initPopview() {
		// The popup is attached to the map hidden and without a geo point; onTap gives it a
		// position each time.
		window = super.getLayoutInflater().inflate(R.layout.popcustom, null);
		mapView.addView(window, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));

		window.setVisibility(View.GONE);
	}

	// 判断定位是否成功first,辅助定位用的
	private boolean isFirstLoc = true;

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;

		}
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		// 如果不显示定位精度圈，将accuracy赋值为0即可
		locData.accuracy = location.getRadius();
		// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
		locData.direction = location.getDerect();
		// 更新定位数据
		myLocationOverlay.setData(locData);
		// 更新图层数据执行刷新后生效
		mapView.refresh();
		// 是否首次定位
		if (isFirstLoc) {
			Log.i("LocationOverlay", "receive location, animate to it");
			// Converts the fix to 1e6-scaled integers the same way setData does for customer
			// coordinates.
			GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			mapController.animateTo(pt);

			isFirstLoc = false;
		}

	}
	
	
	/*
	 * 创建一个存储OverlayItem的列表，将这个列表传入ItemizedOverlay类的构造函数中，然后调用addItem(List
	 * <OverlayItem>)函数为ItemizedOverlay添加OverlayItem。
	 */

	public class OverItemT extends ItemizedOverlay<OverlayItem> {

		/**
		 * Item i here is built from entry i of datalist, so the same index looks up a marker's
		 * status and fields in onTap.
		 */
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private VisitMapAct mContext;
		private List<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
		private String tagString;

		public OverItemT(Drawable marker, MapView mapview, VisitMapAct context,String tag,
				List<HashMap<String, Object>> dataList
				) {

			super(marker, mapview);

			this.mContext = context;
			this.tagString = tag;
			this.datalist = dataList;
			
			// Missing or zero coordinates were already removed by setData, so every entry gets a
			// marker, named "P" plus its index, with the customer name as its snippet.
			for (int i = 0; i < datalist.size(); i++) {
				GeoPoint p = new GeoPoint(
						(int) (stringToDouble((String) datalist.get(i).get("x")) * 1e6), // 纬度
						(int) (stringToDouble((String) datalist.get(i).get("y")) * 1e6)); // 经度
				GeoList.add(new OverlayItem(p, "P" + i, (String) datalist.get(
						i).get("name")));

			}
			// Registers every item with the base overlay in one call after the list is complete.
			this.addItem(GeoList);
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
		public boolean onTap(int i) {

			GeoPoint pt = GeoList.get(i).getPoint();

			mContext.mapView.updateViewLayout(mContext.window,
					new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, pt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			mContext.window.setVisibility(View.VISIBLE);
			mapController.animateTo(pt);
			TextView pop_name = (TextView) mContext.findViewById(R.id.pop_name);
			final LinearLayout pop_llLayout = (LinearLayout) mContext
					.findViewById(R.id.pop_ll);
			pop_name.setText(GeoList.get(i).getSnippet());
			String st = (String) datalist.get(i).get("status");
			// Not visited today ("0") shows the name in red and visited ("1") in blue; any other
			// status leaves the colour from the previous tap.
			if (st.equals("0")) {
				pop_name.setTextColor(Color.rgb(255, 0, 0));
			}
			if (st.equals("1")) {
				pop_name.setTextColor(Color.rgb(0, 144, 204));
			}

			// A new listener replaces the old one on each tap, so a popup click always acts on the
			// most recently tapped customer.
			pop_llLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(mContext, VisitSinaAct.class);
					intent.putExtra("xx", (String) datalist.get(i).get("x"));
					intent.putExtra("yy", (String) datalist.get(i).get("y"));
					intent.putExtra("name", (String) datalist.get(i).get("name"));
					intent.putExtra("code", (String) datalist.get(i).get("code"));
					intent.putExtra("tag", tagString);
					
					// Stores the customer's code, name, type, tag, source code, class3 and
					// coordinates in DataSource before starting the next screen.
					DataSource.setValue(VisitMapAct.this,
							"CUSTCODE",
							DataSource.CUSTCODE_VALUE,
							(String)datalist.get(i).get("code"));
					
					DataSource.setValue(VisitMapAct.this,
							"CUSTNAME",
							DataSource.CUSTNAME_VALUE,
							(String)datalist.get(i).get("name"));
					
					DataSource.setValue(VisitMapAct.this,
							"CUSTTYPE",
							DataSource.CUSTTYPE_VALUE,
							(String)datalist.get(i).get("type"));
					
					DataSource.setValue(VisitMapAct.this, "CUSTTAG", DataSource.CUSTTAG_VALUE, tagString);
					DataSource.setValue(VisitMapAct.this, "SRCCODE", DataSource.SRCCODE_VALUE,
							(String)datalist.get(i).get("src_code"));
					DataSource.setValue(VisitMapAct.this, "COMPANY", DataSource.COMPANY_VALUE,
							(String)datalist.get(i).get("class3"));
					DataSource.setValue(VisitMapAct.this, "CUSTXX", DataSource.CUSTXX_VALUE,
							(String)datalist.get(i).get("x"));
					DataSource.setValue(VisitMapAct.this, "CUSTYY", DataSource.CUSTYY_VALUE,
							(String)datalist.get(i).get("y"));
					
					// When the map was opened with the "order" extra, the target becomes
					// OrderMainAct; the extras already put on the intent stay.
					if(order == true)
						intent.setClass(VisitMapAct.this, OrderMainAct.class);
					startActivity(intent);
				}
			});
			return true;
		}

	}
}
