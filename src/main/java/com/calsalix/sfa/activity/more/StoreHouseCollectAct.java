/*
 * Lets the user record a warehouse at the device's current position. A Baidu map centres on each
 * location fix, and the fix is stored in xDouble and yDouble and shown as text. Pressing save
 * writes that position, the typed name and the user codes as the only row of store_house_collect.
 * onReceiveLocation feeds insert through these two fields, so a fix must arrive before a save can
 * succeed. The map view is paused, resumed and destroyed along with the activity.
 */
package com.calsalix.sfa.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 仓库采集
 */
public class StoreHouseCollectAct extends LocationBaseActivity {
	/**
	 * Created anew on each insert call and closed in its finally block, so no connection stays
	 * open between saves.
	 */
	private DatabaseHelper mDbHelper = null;
	private MapController myController;// 地图控制器
	private MapView myMapView;// 地图视图
	private MyLocationOverlay myLocationOverlay;// 地图上的定位标志
	/**
	 * One instance is attached to the overlay in onCreate, then updated in place by every location
	 * fix.
	 */
	private LocationData locData = null;// 保存定位数据

	private TextView et_bpc_code = null;// 编号
	private EditText et_bpc_name = null;// 名称
	private TextView tv_bpc_xx = null;// 纬度
	private TextView tv_bpc_yy = null;// 经度
	private Button btn_bpc_back = null;// 返回按钮
	private Button btn_bpc_save = null;// 保存按钮

	/**
	 * Stays null until the first valid fix. insert reads it, so a save before any fix fails.
	 */
	private Double xDouble;// 纬度
	private Double yDouble;// 经度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storehousecollect);
		// Keeps the soft keyboard hidden on entry, even though the name field can take input.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		myMapView = (MapView) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_service_area_tv);// 获取地图控件引用
		// 定位初始化
		setLocClient(new LocationClient(this));

		et_bpc_code = (TextView) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_parking_tv);// 编号
		et_bpc_name = (EditText) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_layout_service_area);// 名称
		tv_bpc_xx = (TextView) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_toilet_tv);// 纬度
		tv_bpc_yy = (TextView) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_layout_parking);// 经度

		// Shows the same DMSID value that insert later writes into dms_id.
		et_bpc_code.setText(DataSource.getValue(this, "DMSID",
				DataSource.DMSID_VALUE));

		myController = myMapView.getController();
		// Zoom level 15 applies until the first fix moves the map.
		myController.setZoom(15.0f);
		// The overlay starts with an empty LocationData. Nothing shows until onReceiveLocation
		// fills in coordinates and refreshes the map.
		myLocationOverlay = new MyLocationOverlay(myMapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		myLocationOverlay.enableCompass();// 设置指南针
		myMapView.getOverlays().add(myLocationOverlay);
		myMapView.refresh();

		btn_bpc_back = (Button) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_line_iv1);// 返回按钮
		btn_bpc_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		btn_bpc_save = (Button) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_layout_toilet);// 保存按钮
		btn_bpc_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means a name made only of spaces is rejected the same way as an empty
				// one.
				if (et_bpc_name.getText().toString().trim().equals("")) {
					Toast.makeText(StoreHouseCollectAct.this, "请填写仓库名称",
							Toast.LENGTH_LONG).show();
				} else {

					// On success the screen closes. On failure it stays open so the user can try
					// again with the same name.
					boolean s = insert();
					if (s == true) {
						Toast.makeText(StoreHouseCollectAct.this, "仓库信息采集成功",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(StoreHouseCollectAct.this, "仓库信息采集失败",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private void select() {
		String sql = "";
		DatabaseHelper open_db = null;
		try {
			sql = "select * from store_house_collect ";
			open_db = new DatabaseHelper(this, 0);

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			list.clear();
			list = open_db.query_maplist(sql);
			System.out.println(list.size());
			System.out.println(list.get(0).toString());
			System.out.println(list.get(0).get("date"));
			list.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			open_db.close();
		}
	}

	private boolean insert() {
		try {
			// The timestamp is local time, 24-hour, to the second, and is stored in the date
			// column as text.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
			String current_date = df.format(new Date()).toString();

			mDbHelper = new DatabaseHelper(this, 1);
			// The delete runs before the insert, so once both statements succeed the table holds
			// only the warehouse just saved.
			String sqldel = "delete from store_house_collect";// 先删除掉旧仓库
			// The id is the current epoch milliseconds as text, and gps_type is always
			// 'storehouse'. Single quotes in the name are doubled to stay inside the SQL literal,
			// so O'Hara becomes O''Hara. If no fix has arrived, xDouble is null, the concatenation
			// throws, and insert returns false.
			String sql = " insert into store_house_collect(id,dms_id,dsr_code,xx,yy,gps_type,gps_name,date) values "
					+ "('"
					+ System.currentTimeMillis()
					+ "','"
					+ DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)
					+ "','"
					+ DataSource.getValue(this, "DSRCODE",
							DataSource.DSRCODE_VALUE)
					+ "','"
					+ xDouble.toString()
					+ "','"
					+ yDouble.toString()
					+ "','storehouse','"
					+ et_bpc_name.getText().toString().replace("'", "''")
					+ "','"
					+ current_date
					+ "')";
			mDbHelper.execSQL(sqldel);
			mDbHelper.execSQL(sql);
		} catch (Exception e) {
			// Any failure while building or running the statements is reported as false. The
			// finally block still closes the helper.
			return false;
		} finally {
			mDbHelper.close();
		}
		return true;
	}

	// 修改当前登录终端用户的密码
	private void insert1() {
		final Handler handler_ups = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Common.toast(StoreHouseCollectAct.this, msg.obj + "");
			}
		};
		final Message msg = new Message();
		new Thread() {
			@Override
			public void run() {
				HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
				String url = new StringBuilder()
						.append(Common
								.getMobileUploadServletUrl(StoreHouseCollectAct.this))
						.append("?").append("type=repassword")
						.append("&dsr_code=")
						.append(DataSource.getValue(StoreHouseCollectAct.this,
								"DSRCODE", DataSource.DSRCODE_VALUE))
						.append("&password=").append("123").toString();

				System.out.println("[URL]" + url);

				String result = null;
				try {
					result = httpClient.doRequestGet(url, null);

					msg.obj = "";
					if (!"error".equals(result)) {
						if ("0".equals(result)) {
							msg.obj = "密码更新成功";
						} else {
							msg.obj = "密码更新失败";
						}
					} else {
						msg.obj = "服务器连接失败";
					}
				} catch (UnsupportedEncodingException e) {
					msg.obj = "密码更新失败";
					e.printStackTrace();
				} finally {
					handler_ups.sendMessage(msg);
				}
			}
		}.start();
	}

	/*
	 * MapView生命周期中的方法
	 */
	@Override
	protected void onDestroy() {
		// Each lifecycle call is forwarded to the MapView before the superclass call. The null
		// check covers the case where onCreate never assigned the view.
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

	/**
	 * 接收百度返回的定位数据
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// 地址对象为空
		if (location == null)
			return;
		// 百度未获得定位数据
		if (location.getLatitude() == Double.MIN_VALUE
				|| location.getLongitude() == Double.MIN_VALUE)
			return;

		// GeoPoint takes integer microdegrees. For example, a latitude of 31.2304 becomes
		// 31230400, and any digits past the sixth decimal place are dropped.
		GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));// 定位坐标

		// These fields are what insert saves, so the stored position is always the most recent fix
		// that passed the checks above.
		xDouble = location.getLatitude();
		yDouble = location.getLongitude();

		// 显示经纬信息
		tv_bpc_xx.setText(xDouble.toString());
		tv_bpc_yy.setText(yDouble.toString());

		// Only moves the camera. The marker moves through the overlay update below.
		myController.animateTo(pt);// 将地图缓慢移动到指定点 ,也可使用setCenter直接移动到某个点

		// 将定位数据设置到定位图层
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		// 如果不显示定位精度圈，将accuracy赋值为0即可
		locData.accuracy = location.getRadius();
		// 此处可以设置 locData的方向信息, 如果定位SDK未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
		locData.direction = location.getDerect();

		// 更新定位数据
		myLocationOverlay.setData(locData);

		// 更新图层数据执行刷新后生效
		myMapView.refresh();
	}
}
