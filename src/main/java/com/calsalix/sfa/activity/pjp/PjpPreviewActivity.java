/*
 * Shows one week's planned store visits from pjp_temp, for the week given in the intent. The
 * visits appear as an expandable list with one group per day and as numbered, day-specific markers
 * on a Baidu map. setMapData rebuilds both views from the database on every resume and every list
 * click. The OverItemT overlay reads the activity's GeoList and storesOnMap, which must stay in
 * the same order so that a tapped marker index finds its row. A list click or marker tap fills the
 * single shared popup view and wires its two buttons to open a customer or plan detail screen.
 */
package com.calsalix.sfa.activity.pjp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.calsalix.sfa.activity.customer.CustomerDetailAct;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PjpPreviewActivity extends LocationBaseActivity {

	//标题
	private TextView title;

	private ExpandableListView pjplist;

	// 地图相关
	private MapController myController;

	private MapView myMapView;
	
	/**
	 * Overlay items for the current markers; OverItemT clears and refills this list and serves its
	 * items from it, so entry i matches row i of storesOnMap.
	 */
	private ArrayList<OverlayItem> GeoList;

	/**
	 * One base marker image per plan day 1 to 7, chosen by a row's day value and then numbered
	 * through Common.getMapmark.
	 */
	private Drawable markerMonday;
	private Drawable markerTuesday;
	private Drawable markerWednesday;
	private Drawable markerThursday;
	private Drawable markerFriday;
	private Drawable markerSaturday;
	private Drawable markerSunday;

	/**
	 * Week number from the intent extra "week", defaulting to 1; every pjp_temp query filters on
	 * it.
	 */
	private int week;

	/**
	 * Popup view shared by list clicks and marker taps; it is created once in initPopview and
	 * repositioned onto the chosen point each time it is shown.
	 */
	private View window;

	// 图层
	private LocationData locData = null;

	private MyLocationOverlay myLocationOverlay;

	// 地图画点数据
	private ArrayList<HashMap<String, String>> storesOnMap;

	public void cancel (View v) {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pjp_preview);
		title = (TextView) findViewById(R.id.title);
		myMapView = (MapView) findViewById(R.id.map);
		pjplist = (ExpandableListView) findViewById(R.id.pjplist);
		setLocClient(new LocationClient(this));
		// 标注物1
		markerMonday = getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_tollgate);
		// 标注物2
		markerTuesday = getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d);
		// 标注物3
		markerWednesday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d_night);
		// 标注物4
		markerThursday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview);
		// 标注物5
		markerFriday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_night);
		// 标注物6
		markerSaturday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_off);
		// 标注物7
		markerSunday = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_off_night);
		
		GeoList = new ArrayList<OverlayItem>();

		myController = myMapView.getController();

		// The zoom is set once here; later moves only pan the map with animateTo.
		myController.setZoom(15F);

		// 实例化定位图层
		myLocationOverlay = new MyLocationOverlay(myMapView);
		// 设置定位数据
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		// 添加定位图层
		myLocationOverlay.enableCompass();
		myMapView.getOverlays().add(myLocationOverlay);
		// 刷新
		myMapView.refresh();


		week = getIntent().getIntExtra("week", 1);
		title.setText("第" + week + "周预览");
		
		// This list is created once and later cleared and refilled in place by setMapData, so
		// group index g holds the stores for day g + 1.
		storesOnList = new ArrayList<ArrayList<HashMap<String,String>>>();
		adapter = new previewListAdapter(this, storesOnList);
		pjplist.setGroupIndicator(null);
		pjplist.setAdapter(adapter);
		pjplist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Reloading with the clicked group puts that day's stores last on the map; the row
				// is then read from the freshly rebuilt storesOnList at the same group and child
				// position.
				setMapData(groupPosition);
				// Coordinates are stored as degree strings and scaled to integer millionths, e.g.
				// "31.23" becomes 31230000; xx is the first GeoPoint argument and yy the second,
				// and an unparseable value becomes 0.
				GeoPoint p = new GeoPoint((int)(stringToDouble(storesOnList.get(groupPosition).get(childPosition).get("xx")) * 1e6), 
						(int)(stringToDouble(storesOnList.get(groupPosition).get(childPosition).get("yy")) * 1e6));
				
				myController.animateTo(p);
				show(storesOnList.get(groupPosition).get(childPosition).get("name"),
					storesOnList.get(groupPosition).get(childPosition).get("store_code"),
					storesOnList.get(groupPosition).get(childPosition).get("channel_name"),p);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		
		// Must run after the map view exists, because show and the overlay taps reposition this
		// popup; it starts hidden.
		initPopview();
	}

	/**
	 * Returns 0.0 for null or non-numeric text, since the NullPointerException and
	 * NumberFormatException from parseDouble are both caught.
	 */
	private double stringToDouble(String value){
		double d = 0.0;
		try{
			d = Double.parseDouble(value);
		}catch(Exception e){
			// 无法解析时返回0
		}
		
		return d;
	}
	
	private void initPopview() {
		LayoutInflater inflater = super.getLayoutInflater();
		window = inflater.inflate(R.layout.pjppop, null);
		myMapView.addView(window, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		window.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		if (myMapView != null) {
			myMapView.onResume();
		}
		if (myMapView != null) {
			myMapView.onResume();
		}
		// Any popup left from before is hidden on return to the screen.
		if (window != null) {
			window.setVisibility(View.GONE);
		}
		super.onResume();

		// Reloads on each resume with group 0, so day 1's stores are listed last for the map and
		// the view pans to the last of them.
		setMapData(0);

	}

	@Override
	protected void onPause() {
		if (myMapView != null) {
			myMapView.onPause();
		}
		super.onPause();
	}

	private OverItemT overItem;

	private previewListAdapter adapter;

	private ArrayList<ArrayList<HashMap<String, String>>> storesOnList;

	/**
	 * 设置地图数据
	 */
	private void setMapData(int group) {

		// A new helper is opened for each reload and closed at the end of this method.
		DatabaseHelper db = new DatabaseHelper(this, 0);

		// The UNION ALL lists the other days' rows before the rows of the selected day (group +
		// 1), each part ordered by day and then store code. Because the overlay pans to the final
		// row, the map centres on the selected day's last store, or on another day's store when
		// the selected day is empty. Only customers with a non-empty class3 appear, and
		// channel_name is null when no Channel matches.
		storesOnMap = db.query_maplist2(
				"SELECT * FROM ( SELECT DISTINCT c.xx, c.yy, pt.store_code, c.name, pt.day, cc.name channel_name FROM pjp_temp pt INNER JOIN Customer c ON ifnull(c.class3, '') != '' AND c.src_code = pt.store_code LEFT JOIN Channel cc ON c.type = cc.code WHERE pt.week = '"
						+ week
						+ "' AND pt.day != '"
						+ (group + 1)
						+ "' ORDER BY pt.day, pt.store_code ASC ) a UNION ALL SELECT * FROM ( SELECT DISTINCT c.xx, c.yy, pt.store_code, c.name, pt.day, cc.name channel_name FROM pjp_temp pt INNER JOIN Customer c ON ifnull(c.class3, '') != '' AND c.src_code = pt.store_code LEFT JOIN Channel cc ON c.type = cc.code WHERE pt.week = '"
						+ week + "' AND pt.day = '" + (group + 1) + "' ORDER BY pt.day, pt.store_code ASC ) a");

		storesOnList.clear();
		// Seven queries, i = 1 to 7, give one list group per plan day, using the same filters and
		// ordering as the map query.
		for (int i = 1; i < 8; i++) {

			storesOnList.add(db.query_maplist2("select DISTINCT c.xx,c.yy,pt.store_code,c.name,pt.day,cc.name channel_name from pjp_temp pt inner join Customer c on ifnull(c.class3,'') !='' and c.src_code = pt.store_code LEFT JOIN Channel cc on c.type = cc.code  where pt.week = '"+week+"' and pt.day = '"+i+"' order by pt.day,pt.store_code asc"));			
			
		}

		adapter.notifyDataSetChanged();

		// 添加画点
		if (overItem != null) {
			// The previous marker overlay is removed first, so repeated reloads do not stack
			// overlays.
			myMapView.getOverlays().remove(overItem);
		}

		overItem = new OverItemT(null, myMapView, this, storesOnMap);
		myMapView.getOverlays().add(overItem);
		myMapView.refresh();

		db.close();
	}

	/**
	 * Moves the popup to pt, fills its three text fields and rebinds both buttons with this
	 * store's name and code. The listeners are replaced on every call, so the buttons act on the
	 * store shown last.
	 */
	private void show(final String name,final String code,String channel_name,GeoPoint pt) {
		
		myMapView.updateViewLayout(window, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pt,
				MapView.LayoutParams.BOTTOM_CENTER));
		window.setVisibility(View.VISIBLE);
		myController.animateTo(pt);
		((TextView) findViewById(R.id.pop_name)).setText(name);// 名字
		((TextView) findViewById(R.id.pop_type)).setText(channel_name);// 类别
		((TextView) findViewById(R.id.pop_into)).setText(code);// 编号
		((Button) findViewById(R.id.hide))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(PjpPreviewActivity.this,
								CustomerDetailAct.class);
						i.putExtra("name", name);// 名字
						i.putExtra("src_code", code);// 编号
						startActivity(i);
						window.setVisibility(View.GONE);
					}
				});
		((Button) findViewById(R.id.deleteall))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PjpPreviewActivity.this,PjpDetailAct.class);
				intent.putExtra("store_code", code);
				startActivity(intent);
				window.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 地图画点
	 * 
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		private PjpPreviewActivity mContext;
		private int countMonday;
		private int countTuesday;
		private int countWednesday;
		private int countThursday;
		private int countFriday;
		private int countSaturday;
		private int countSunday;

		private double stringToDouble(String value){
			double d = 0.0;
			try{
				d = Double.parseDouble(value);
			}catch(Exception e){
				// 无法解析时返回0
			}
			
			return d;
		}
		
		/**
		 * Builds one overlay item per row of storesOMaps and counts rows per day, so each day's
		 * markers are numbered 1, 2, 3… in query order. For example, rows with days 2, 2, 5 get
		 * Tuesday marks 1 and 2 and Friday mark 1. Rows whose day is not "1" to "7" get no
		 * setMarker call.
		 */
		public OverItemT(Drawable marker, MapView mapview,
				PjpPreviewActivity context,ArrayList<HashMap<String,String>> storesOMaps) {
			// 用给定的Drawable 对象创建并初始化ItemizedOverlay。
			// 给定的Drawable 将会被绘制到地图上的每个条目
			// mapview: 用来进行绑定
			super(marker, mapview);
			this.mContext = context;
			// GeoList belongs to the activity, so building a new overlay also empties the items of
			// the overlay just removed.
			GeoList.clear();
			countMonday = 0;
			countTuesday = 0;
			countWednesday = 0;
			countThursday = 0;
			countFriday = 0;
			countSaturday = 0;
			countSunday = 0;
			for (int i = 0; i < storesOMaps.size(); i++) {
				GeoPoint p = new GeoPoint((int)(stringToDouble(storesOMaps.get(i).get("xx")) * 1e6), 
						(int)(stringToDouble(storesOMaps.get(i).get("yy")) * 1e6));
				
				GeoList.add(i, new OverlayItem(p, storesOMaps.get(i).get("store_code"), storesOMaps.get(i).get("name")));
				if (storesOMaps.get(i).get("day").equals("1")) {
					countMonday++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PjpPreviewActivity.this, markerMonday, countMonday));
				} else if (storesOMaps.get(i).get("day").equals("2")) {
					countTuesday++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PjpPreviewActivity.this, markerTuesday, countTuesday));
				} else if (storesOMaps.get(i).get("day").equals("3")) {
					countWednesday++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PjpPreviewActivity.this, markerWednesday,
									countWednesday));
				} else if (storesOMaps.get(i).get("day").equals("4")) {
					countThursday++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PjpPreviewActivity.this, markerThursday,
									countThursday));
				} else if (storesOMaps.get(i).get("day").equals("5")) {
					countFriday++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PjpPreviewActivity.this, markerFriday,
									countFriday));
				} else if (storesOMaps.get(i).get("day").equals("6")) {
					countSaturday++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PjpPreviewActivity.this, markerSaturday,
									countSaturday));
				} else if (storesOMaps.get(i).get("day").equals("7")) {
					countSunday++;
					GeoList.get(i).setMarker(
							Common.getMapmark(PjpPreviewActivity.this, markerSunday,
									countSunday));
				}
				// Only the last row's point is used to pan the map; with the setMapData ordering,
				// that row is the selected day's last store.
				if (i == storesOMaps.size() - 1) {
					myController.animateTo(p);
				}
			}
			
			// All items are added in one call after the loop, once every marker has been set.
			addItem(GeoList);
		}

		@Override
		protected OverlayItem createItem(int i) {
			// 给定索引地返回条目
			// 这个返回的条目将被处理，进行绘制和点击转换
			return GeoList.get(i);
		}

		@Override
		public int size() {
			// 返回所有条目的数量
			return GeoList.size();
		}
		/**
		 * A tap on the map away from any marker hides the popup, and the base class result is
		 * passed back unchanged.
		 */
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			// 处理当点击事件发生在图层上，但不发生在条目上时
			// 点击事件是被一个地图对象按顺序处理
			// 如果这个方法处理了点击事件，返回true
			mContext.window.setVisibility(View.GONE);
			return super.onTap(point, mapView);
		}

		@Override
		public boolean onTap(final int i) {
			// 虚函数，当用户点击条目后会被调用
			// i: 被点击条目在条目列表中的索引
			// 如果这个方法处理了点击事件，返回true
			GeoPoint pt = GeoList.get(i).getPoint();
			mContext.myMapView.updateViewLayout(window, new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.BOTTOM_CENTER));
			mContext.window.setVisibility(View.VISIBLE);
			myController.animateTo(pt);
			// The index is copied into a final local so the button listeners keep the tapped row.
			final int position = i;
			((TextView) mContext.findViewById(R.id.pop_name))
					.setText(storesOnMap.get(i).get("name"));// 名字
			((TextView) mContext.findViewById(R.id.pop_type))
					.setText(storesOnMap.get(i).get("channel_name"));// 类别
			((TextView) mContext.findViewById(R.id.pop_into))
					.setText(storesOnMap.get(i).get("store_code"));// 编号
			((Button) mContext.findViewById(R.id.hide))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(PjpPreviewActivity.this,
									CustomerDetailAct.class);
							i.putExtra("name",
									storesOnMap.get(position).get("name"));// 名字
							i.putExtra("src_code",
									storesOnMap.get(position).get("store_code"));// 编号
							startActivity(i);
							window.setVisibility(View.GONE);
						}
					});
			((Button) mContext.findViewById(R.id.deleteall))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PjpPreviewActivity.this,PjpDetailAct.class);
							intent.putExtra("store_code", storesOnMap.get(position).get("store_code"));
							startActivity(intent);
							window.setVisibility(View.GONE);
						}
					});
			// Returning true reports the marker tap as handled.
			return true;
		}
	}
	
	
    @Override
    public void setLocClient(LocationClient locClient) {
        super.setLocClient(locClient);
    }
	@Override
	protected void onDestroy() {
		
		if (myMapView != null) {
			// The map view is destroyed before the base class teardown runs.
			myMapView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		super.onReceivePoi(poiLocation);
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		
	}
}
