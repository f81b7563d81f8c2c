/*
 * Shows one customer's record and location on a map, and lets the user edit and save the phone,
 * address and contact fields. onCreate takes the customer code from the intent, or looks it up by
 * src_code. It loads the joined detail row through getCustDetail and centres the map on the stored
 * coordinates. It adds a marker overlay when both coordinates are non-zero, plus a location
 * overlay. The save button calls updateCustomer, which writes the edits to Customer and replaces
 * this customer's row in CustomerModified. The map view follows the activity's pause, resume and
 * destroy calls.
 */
package com.calsalix.sfa.activity.customer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailAct extends LocationBaseActivity {
	private TextView tv_custdetail_code = null; // 门店编码
	private TextView tv_custdetail_name = null;	// 门店名称
	private TextView et_custdetail_phone = null; // 联系方式
	private TextView et_custdetail_add = null; // 地址
	private TextView et_custdetail_contact = null;	// 联系人
	private TextView tv_custdetail_area = null;	// 区域
	private TextView tv_custdetail_type = null;	// 渠道
	private LinearLayout btn_custdetail_back = null;	// 返回
	private Button btn_custdetail_save = null;	// 保存
	private DatabaseHelper mDbHelper = null;
	/**
	 * Coordinate strings from the detail row; xx is used as latitude and yy as longitude. Both
	 * stay null when no row is found.
	 */
	private String xx;
	private String yy;
	private MapController myController;
	private MyLocationOverlay myLocationOverlay = null;
	private LocationData locData = null;
	private MapView myMapView;
	private LinearLayout ll;
	private boolean isFirstLoc = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customerdetail);
		
		myMapView = (MapView) findViewById(R.id.cust_mapView);
		// 定位初始化
		this.setLocClient(new LocationClient(this));
		
		myMapView.setBuiltInZoomControls(true);
		String code;
		String src_code = getIntent().getStringExtra("src_code");
		// When a src_code is given, it takes priority over the code extra, and the code is read
		// from Customer by that src_code.
		if (null!=src_code) {
			DatabaseHelper mDbHelper = new DatabaseHelper(this, 0);
			code = mDbHelper.queryCloume("select code from Customer where src_code = '"+src_code+"'");
			mDbHelper.close();
		} else {
			code = getIntent().getStringExtra("code");
		}
		String name = getIntent().getStringExtra("name");
		
		tv_custdetail_code = (TextView)findViewById(R.id.tv_custdetail_code);
		tv_custdetail_name = (TextView)findViewById(R.id.tv_custdetail_name);
		tv_custdetail_area = (TextView)findViewById(R.id.tv_custdetail_area);
		tv_custdetail_type = (TextView)findViewById(R.id.tv_custdetail_type);
		et_custdetail_phone = (TextView)findViewById(R.id.et_custdetail_phone);
		et_custdetail_add = (TextView)findViewById(R.id.et_custdetail_add);
		et_custdetail_contact = (TextView)findViewById(R.id.et_custdetail_contact);
		
		tv_custdetail_code.setText(code);
		tv_custdetail_name.setText(name);
		
		// 根据 code 获得门店其他信息
		List<Map<String, Object>> list = getCustDetail(code);
			
		// getCustDetail returns at most one row, so only index 0 is read; with no row, these
		// fields are left unset.
		if (list.size()>0) {
			tv_custdetail_area.setText(Common.nullToString(list.get(0).get("area")));
			tv_custdetail_type.setText(Common.nullToString(list.get(0).get("type")));
			et_custdetail_phone.setText(Common.nullToString(list.get(0).get("phone1")));
			et_custdetail_add.setText(Common.nullToString(list.get(0).get("address1")));
			et_custdetail_contact.setText(Common.nullToString(list.get(0).get("contact_person")));
			xx = Common.nullToString(list.get(0).get("xx"));
			yy = Common.nullToString(list.get(0).get("yy"));
		}
		
		// Missing or unparsable coordinates become 0 through stringToDouble.
		Double x = stringToDouble(xx);
		Double y = stringToDouble(yy);
		
		// GeoPoint takes integer microdegrees, e.g. 31.2 becomes 31200000; the cast drops any
		// further fraction.
		GeoPoint geoPoint = new GeoPoint((int)(x * 1E6),(int)(y * 1E6));
		myController = myMapView.getController();
		myController.setCenter(geoPoint);
		myController.setZoom(17);
		
		Drawable drawable = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
		// 预先标记门店位置
		if (x!=0 && y!=0) {
			myMapView.getOverlays().add(new OverItemT(drawable,CustomerDetailAct.this,myMapView));
		}
		
		// 加上定位功能
		myLocationOverlay = new MyLocationOverlay(myMapView);
		// 设置定位数据
		locData = new LocationData();
		// The location overlay gets an empty LocationData, which onReceiveLocation below leaves
		// unchanged.
		myLocationOverlay.setData(locData);
		// 添加定位图层
		myLocationOverlay.enableCompass();// 开启指南针
		myMapView.getOverlays().add(myLocationOverlay);
		myMapView.refresh();
		
		btn_custdetail_back = (LinearLayout)findViewById(R.id.btn_custdetail_back);	// 返回
		btn_custdetail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		btn_custdetail_save = (Button)findViewById(R.id.btn_custdetail_save);	// 保存
		btn_custdetail_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 执行保存功能
				boolean update = updateCustomer(code);
				// false means all three fields were blank and nothing was written.
				if (update) {
					Toast toast = Toast.makeText(CustomerDetailAct.this, "门店信息保存成功", Toast.LENGTH_LONG);
					toast.show();
				} else {
					Toast toast = Toast.makeText(CustomerDetailAct.this, "请先填写门店备忘信息,才能保存", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}
	
	
	/**
	 * The left joins fill area and type with the area and channel names, null when there is no
	 * match, and everything is limited to the current DMSID. Only the first result row is read, so
	 * the list has zero or one map.
	 */
	private List<Map<String, Object>> getCustDetail(String code) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		mDbHelper = new DatabaseHelper(this, 0);
		
		String sql = " select distinct c.phone1,c.address1,c.contact_person,c.xx,c.yy,ca.name area,ct.name type "
				+ " from Customer c left join CustomerArea ca "
				+ " on c.dms_id = ca.dms_id and c.area = ca.code "
				+ " left join Channel ct on c.type = ct.code and c.dms_id = ct.dms_id "
				+ " where c.code = '" + code + "' and c.dms_id = '" + DataSource.getValue(CustomerDetailAct.this, "DMSID", DataSource.DMSID_VALUE) +"'";
		
		Cursor cur = mDbHelper.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("phone1", cur.getString(cur.getColumnIndex("phone1")));
			map.put("type", cur.getString(cur.getColumnIndex("type")));
			map.put("area", cur.getString(cur.getColumnIndex("area")));
			map.put("address1", cur.getString(cur.getColumnIndex("address1")));
			map.put("contact_person", cur.getString(cur.getColumnIndex("contact_person")));
			map.put("xx", cur.getString(cur.getColumnIndex("xx")));
			map.put("yy", cur.getString(cur.getColumnIndex("yy")));
			cur.close();

			list.add(map);
		} 

		mDbHelper.close();

		return list;
	}
	
	/**
	 * Returns false without touching the database when phone, address and contact are all blank
	 * after trimming. Otherwise it writes them along with the current user code and system time.
	 */
	private boolean updateCustomer(String code) {
		boolean b = true;
		// 转义单引号，防止 SQL 注入
		String phone = et_custdetail_phone.getText().toString().trim().replace("'", "''");
		String add = et_custdetail_add.getText().toString().trim().replace("'", "''");
		String contact = et_custdetail_contact.getText().toString().trim().replace("'", "''");
		if (phone.equals("") && add.equals("") && contact.equals("")) {
			b = false;
		} else {
		
			mDbHelper = new DatabaseHelper(this, 1);

			String sqlUpdate = " update Customer "
					+ " set phone1 = '" + phone + "', "
					+ " address1 = '" + add + "', "
					+ " contact_person = '" + contact + "', "
					+ " update_user = '" + DataSource.getValue(CustomerDetailAct.this, "DSRCODE", DataSource.DSRCODE_VALUE) + "', "
					+ " update_time = '" + Common.getSysDate() + "' "
					+ " where code = '" + code + "' and dms_id = '" + DataSource.getValue(CustomerDetailAct.this, "DMSID", DataSource.DMSID_VALUE) + "'";

			String sqlDelete = " delete from CustomerModified where dms_id = '" + DataSource.getValue(CustomerDetailAct.this, "DMSID", DataSource.DMSID_VALUE) + "' and cust_code = '"+code+"'";

			String sqlInsert = " insert into CustomerModified(dms_id,cust_code,contact_person,address1,phone1,update_time,update_user) "
					+ " values('" + DataSource.getValue(CustomerDetailAct.this, "DMSID", DataSource.DMSID_VALUE) + "','" + code + "','" 
					+ contact + "','" + add + "','" + phone + "','" + Common.getSysDate() + "','" + DataSource.getValue(CustomerDetailAct.this, "DSRCODE", DataSource.DSRCODE_VALUE) + "')";

			// Deleting before inserting leaves exactly one CustomerModified row per dms_id and
			// cust_code, holding the latest edit.
			mDbHelper.execSQL(sqlUpdate);
			mDbHelper.execSQL(sqlDelete);
			mDbHelper.execSQL(sqlInsert);
			mDbHelper.close();
		}

		return b;
	}
	
	/**
	 * Returns 0 for any input Double.parseDouble rejects, null included, and logs the raw string.
	 */
	private double stringToDouble(String str) {
		double d = 0;
		try {
			d = Double.parseDouble(str);
		} catch (Exception e) {
			Log.v("RanSoft", "Str:"+ str);
		}
		
		return d;
	}
	
	@Override
	protected void onDestroy() {
		// Each lifecycle call is passed to the map view before the superclass runs.
		if (myMapView != null)
			myMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (myMapView != null)
			myMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (myMapView != null)
			myMapView.onResume();
		super.onResume();
	}
	
	// 覆盖物
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * Holds the single marker built in the constructor; createItem and size read from it.
		 */
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Context mContext;
		/**
		 * Field initializers run after super(...) and before the constructor body, so these are
		 * set when p1 is built; they parse the same xx/yy as onCreate.
		 */
		private double mLat1 = stringToDouble(xx);// 纬度
		private double mLon1 = stringToDouble(yy);// 经度

		public OverItemT(Drawable marker, Context context, MapView mapView) {
			super(marker, mapView);
			this.mContext = context;
			
			GeoPoint p1 = new GeoPoint((int)(mLat1*1E6), (int)(mLon1*1E6));
			// The snippet is the customer name as displayed, and onTap shows it as a toast.
			GeoList.add(new OverlayItem(p1, "P1", tv_custdetail_name.getText().toString()));

			addItem(GeoList);
			// Moves the map to the marker, the same point onCreate already centred on.
			myController.animateTo(p1);
		}

		@Override
		protected OverlayItem createItem(int arg0) {
			return GeoList.get(arg0);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		public boolean onTap(int arg0) {
			Toast.makeText(mContext, GeoList.get(arg0).getSnippet(), Toast.LENGTH_SHORT)
					.show();
			// Returning true marks the tap as handled.
			return true;
		}
	}


	/**
	 * Both location callbacks are empty, so a received fix changes neither locData nor the map.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
	}


	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
