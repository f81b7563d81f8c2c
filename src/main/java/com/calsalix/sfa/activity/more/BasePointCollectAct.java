/*
 * Screen for recording a base point, which is the current device position together with a name the
 * user enters. onCreate fills the code and name fields from DataSource, centres the map on the
 * first Merchant row's coordinates, marks that spot with OverItemT and adds a my-location overlay.
 * Each fix from the LocationClient arrives in onReceiveLocation, which stores latitude and
 * longitude in xDouble and yDouble, shows them and moves the map. The save button writes those
 * stored values through insert, so saving needs at least one fix to have arrived.
 */
package com.calsalix.sfa.activity.more;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.baidu.navisdk.R;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class BasePointCollectAct extends LocationBaseActivity {

	private MapView myMapView;

	private LocationData locData = null;
	private MyLocationOverlay myLocationOverlay;
	private MapController myController;
	private DatabaseHelper mDbHelper = null;

	/**
	 * Latest fix, null until onReceiveLocation first runs; insert reads both.
	 */
	private Double xDouble;// 纬度
	private Double yDouble;// 经度

	/**
	 * Merchant coordinates as text: 0.0 when the table has no row, 0 when the column is null.
	 */
	private String xx = "0.0";// 纬度
	private String yy = "0.0";// 经度

	private TextView et_bpc_code = null;// 基点编号
	private EditText et_bpc_name = null;// 基点名称
	private TextView tv_bpc_xx = null;// 纬度
	private TextView tv_bpc_yy = null;// 经度
	private Button btn_bpc_back = null;// 返回
	private Button btn_bpc_save = null;// 保存

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_route_desc_window);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		myMapView = (MapView) this
				.findViewById(R.id.nsdk_rg_space_search_service_area_tv);
		
		setLocClient(new LocationClient(this));

		et_bpc_code = (TextView) this
				.findViewById(R.id.nsdk_rg_space_search_parking_tv);
		et_bpc_name = (EditText) this
				.findViewById(R.id.nsdk_rg_space_search_layout_service_area);
		tv_bpc_xx = (TextView) this
				.findViewById(R.id.nsdk_rg_space_search_toilet_tv);
		tv_bpc_yy = (TextView) this
				.findViewById(R.id.nsdk_rg_space_search_layout_parking);

		et_bpc_code.setText(DataSource.getValue(BasePointCollectAct.this,
				"DMSID", DataSource.DMSID_VALUE));
		et_bpc_name.setText(DataSource.getValue(BasePointCollectAct.this,
				"DMSNAME", DataSource.DMSNAME_VALUE));

		mDbHelper = new DatabaseHelper(this, 0);
		String itemStr = "select * from Merchant ";
		// Only the first Merchant row is read.
		Cursor cur = mDbHelper.rawQuery(itemStr, null);
		if (cur != null)
			if (cur.moveToFirst()) {
				xx = cur.getString(cur.getColumnIndex("xx")) == null ? "0"
						: cur.getString(cur.getColumnIndex("xx")).toString();
				yy = cur.getString(cur.getColumnIndex("yy")) == null ? "0"
						: cur.getString(cur.getColumnIndex("yy")).toString();
				cur.close();
			}
		mDbHelper.close();

		Double x = 0.0;
		Double y = 0.0;
		// If either string fails to parse, y stays 0.0, so the merchant marker below is skipped.
		try {
			x = Double.valueOf(xx);
			y = Double.valueOf(yy);
		} catch (NumberFormatException e) {
		}

		// GeoPoint takes integer microdegrees, so a latitude of 31.2304 becomes 31230400.
		GeoPoint point = new GeoPoint((int) (x * 1E6), (int) (y * 1E6));

		myController = myMapView.getController();
		myController.setCenter(point);
		myController.setZoom(15);

		Drawable marker = getResources().getDrawable(
				R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);

		// Drawn only when both coordinates are nonzero, which also means both strings parsed, so
		// OverItemT can parse xx and yy again without an exception.
		if (x != 0.00 && y != 0.00)
			myMapView.getOverlays().add(
					new OverItemT(marker, myMapView, BasePointCollectAct.this));

		myLocationOverlay = new MyLocationOverlay(myMapView);
		locData = new LocationData();
		// locData starts empty and is refilled by every fix in onReceiveLocation.
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();
		myMapView.getOverlays().add(myLocationOverlay);

		myMapView.refresh();

		btn_bpc_back = (Button) this
				.findViewById(R.id.nsdk_rg_space_search_line_iv1);
		btn_bpc_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_bpc_save = (Button) this
				.findViewById(R.id.nsdk_rg_space_search_layout_toilet);
		btn_bpc_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only name is rejected before the database is touched.
				if (et_bpc_name.getText().toString().trim().equals("")) {
					Toast.makeText(BasePointCollectAct.this, "请填写基点名称",
							Toast.LENGTH_LONG).show();
				} else {
					boolean s = insert();
					if (s) {
						Toast.makeText(BasePointCollectAct.this, "基点信息采集成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BasePointCollectAct.this, "基点信息采集失败",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

	}

	/**
	 * Replaces the contents of BasePointCollect with one row for the current fix, so after a
	 * successful save the table holds that single base point. Returns true only if both statements
	 * ran without an exception.
	 */
	private boolean insert() {

		try {
			mDbHelper = new DatabaseHelper(this, 1);

			String sqlDelete = "delete from BasePointCollect";

			// Single quotes in the name are doubled so they stay inside the SQL string literal.
			// The same DSRCODE value fills both dsr_code and update_user, and gps_flag is always
			// Y. Until a fix has arrived, xDouble is null, so building this string throws and the
			// method returns false.
			String sqlInsert = " insert into BasePointCollect(dms_id,bp_name,collect_date,dsr_code,xx,yy,update_time,update_user,gps_flag) "
					+ " values('"
					+ DataSource.getValue(BasePointCollectAct.this, "DMSID",
							DataSource.DMSID_VALUE)
					+ "','"
					+ et_bpc_name.getText().toString().replace("'", "''")
					+ "','"
					+ Common.getSysDate()
					+ "','"
					+ DataSource.getValue(BasePointCollectAct.this, "DSRCODE",
							DataSource.DSRCODE_VALUE)
					+ "','"
					+ xDouble.toString()
					+ "','"
					+ yDouble.toString()
					+ "','"
					+ Common.getSysDate()
					+ "','"
					+ DataSource.getValue(BasePointCollectAct.this, "DSRCODE",
							DataSource.DSRCODE_VALUE) + "','Y')";
			mDbHelper.execSQL(sqlDelete);
			mDbHelper.execSQL(sqlInsert);

		} catch (Exception e) {
			return false;
		} finally {
			// Runs on success and on failure, closing the helper opened at the start of this call.
			mDbHelper.close();
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		if (myMapView != null)
			myMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Map pause, resume and destroy are forwarded so the MapView follows the activity
		// lifecycle.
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

	@Override
	public void onReceiveLocation(BDLocation location) {

		if (location == null)
			return;

		// A latitude or longitude equal to Double.MIN_VALUE is treated as no fix and ignored.
		if (location.getLatitude() == Double.MIN_VALUE
				|| location.getLongitude() == Double.MIN_VALUE)
			return;

		GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		// Kept for insert and shown in the two coordinate fields.
		xDouble = location.getLatitude();
		yDouble = location.getLongitude();

		tv_bpc_xx.setText(xDouble.toString());
		tv_bpc_yy.setText(yDouble.toString());

		myController.animateTo(pt);

		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		// Accuracy radius and heading feed the my-location overlay, whose compass was enabled in
		// onCreate.
		locData.direction = location.getDerect();
		myLocationOverlay.setData(locData);
		myMapView.refresh();

	}

	/**
	 * Overlay with one item, marking the merchant position parsed from xx and yy.
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

		private Context mContext;

		/**
		 * Parsed when the overlay is built, so later changes to xx and yy do not move the marker.
		 */
		private double mLat1 = Double.valueOf(xx);
		private double mLon1 = Double.valueOf(yy);

		public OverItemT(Drawable marker, MapView mapview, Context context) {

			super(marker, mapview);
			this.mContext = context;

			GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6),
					(int) (mLon1 * 1E6));
			GeoList.add(new OverlayItem(p1, "P1", ""));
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
		public boolean onTap(int index) {
			// GeoList only ever holds the item added in the constructor, so index is always 0
			// here.
			Toast.makeText(this.mContext, GeoList.get(index).getSnippet(),
					Toast.LENGTH_SHORT).show();
			return true;
		}
	}

}
