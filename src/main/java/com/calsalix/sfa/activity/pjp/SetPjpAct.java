/*
 * Lets a user place store visits on a map across a 28-day grid of four weeks and keeps the plan in
 * local tables. onCreate rebuilds the working table pjp_temp from pjp_template and Customer,
 * marking each unplaced visit with week '0' and day '0'. Delete mode (tabFlag false) shows stores
 * with placed visits; add mode shows stores with an unplaced visit that fits the chosen week and
 * day. A finger-drawn polygon selects markers and save() writes the change, while downloaded
 * province-to-town pickers narrow the queries through town_code. back() copies pjp_temp into
 * pjp_update once nothing is unplaced, and onDestroy drops pjp_temp.
 */
package com.calsalix.sfa.activity.pjp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.common.RoundDialog;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in these fields and is read and written by click handlers, overlay callbacks
 * and Handlers on the main thread; the area arrays, notice and the cancel flags are also written
 * by the download threads started from the area TextViews.
 */
public class SetPjpAct extends LocationBaseActivity {
	private MapView myMapView;
	private PopMapView pmv;
	private MapController myController;
	private Button fresh, del_pjp, add_pjp, search, cancel;
	private LinearLayout address;
	private TextView tv_date, tv_province, tv_city, tv_county, tv_town;
	private RelativeLayout chiose_date;
	private View window;

	private MyLocationOverlay myLocationOverlay = null;
	private LocationData locData = null;
	/**
	 * Set once the first usable location update has panned the map; fresh() clears it so the next
	 * update recenters the view.
	 */
	boolean hasCenteredOnLocation;

	/**
	 * Scratch lists for back(): the distinct store codes of pjp_template and of pjp_temp, compared
	 * to find template stores that have no rows in the working table.
	 */
	private List<String> data = new ArrayList<String>();
	private List<String> temp_data = new ArrayList<String>();
	// false为删除pjp模式, true为添加pjp模式
	private boolean tabFlag = false;
	/**
	 * Holds the most recent lasso polygon; save(), control(), search and both mode switches remove
	 * it from the map before showing new results.
	 */
	private GraphicsOverlay graphicsOverlay;
	/**
	 * Geo points of the current finger path, replaced on every ACTION_DOWN. Each isIntersect call
	 * appends a copy of the first point to this same list.
	 */
	private ArrayList<GeoPoint> points;
	// 圈选中的点在GeoList中的下标
	private ArrayList<Integer> deletePoints;
	/**
	 * Current zoom level, kept up to date by the map status listener and reset to 15 by fresh();
	 * control() refuses to start a lasso below 13.
	 */
	private float mapZoom;

	/**
	 * Stores currently on the map; index i here and index i in GeoList describe the same store
	 * because OverItemT builds GeoList in this list's order, and removePoint removes from both at
	 * one index.
	 */
	private ArrayList<PjpEntity> customers;
	/**
	 * Marker images: blue for stores whose rational column is 'Y', red otherwise; blue is also the
	 * overlay's default marker.
	 */
	private Drawable marker_blue, marker_red;
	private OverItemT oIT;
	/**
	 * Backing list shared with OverItemT, whose constructor clears and refills it; deletePoints
	 * entries are indexes into it.
	 */
	private ArrayList<OverlayItem> GeoList;

	// 省市县乡镇数据
	private String province_bcode, city_code, county_code, town_code;
	/**
	 * Each row of these arrays is {ORG_CODE, ORG_NAME} from the area download, and the *_name
	 * arrays repeat the names for the picker dialogs. Null means not downloaded yet or reset
	 * because a higher level changed, and the next tap on that level downloads again.
	 */
	private String[][] province, city, county, town;
	private String[] province_name, city_name, county_name, town_name;
	/**
	 * Selected index in each picker list; when a level changes, every lower level goes back to 0
	 * along with its code and label.
	 */
	private int province_which = 0, city_which = 0, county_which = 0,
			town_which = 0;

	// 是否已取消网络下载省市县乡镇数据
	private boolean cancel_down_province, cancel_down_city, cancel_down_county,
			cancel_down_town;

	// 网络下载失败时的提示信息
	private String notice;

	/**
	 * Pending choice inside an open picker dialog. mDialogHandler sets it to -1 before showing the
	 * dialog, so pressing OK without tapping an item keeps the previous selection.
	 */
	private int which;

	/**
	 * The calendar dialog and its content view are built on the first setDialogView call and
	 * reused afterwards, together with the dates computed then.
	 */
	private View dialogView;
	private RoundDialog keepDialog;

	private DatabaseHelper dbHelper;

	/**
	 * Date text of the last calendar cell tapped; handler copies it into tv_date.
	 */
	private String Date;

    /**
     * Commits the lasso selection. In delete mode each selected store has all its pjp_temp rows
     * returned to week '0', day '0'. In add mode each selected store gets one unplaced row moved
     * to the current week and day, so a store needing several visits needs several saves.
     * Afterwards the selection is cleared, the popup hidden and the markers reloaded for the
     * current mode and area filter.
     */
    public void save(View v) {
        // Re-enables the date label and the refresh button that control() disabled while the
        // drawing surface was shown.
        tv_date.setEnabled(true);
        fresh.setEnabled(true);
        fresh.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night);

        if (!tabFlag) {
            String s = "";
            List<String> sqls = new ArrayList<String>();
            for (int i = 0; i < deletePoints.size(); i++) {
                s += customers.get(deletePoints.get(i)).getStore_name();

                // Matches on store_code alone, so every row of that store, whichever week and day
                // it held, becomes unplaced.
                String sql =
                    "update pjp_temp set week = '0',day='0' where store_code="
                        + sqlLiteral(customers.get(deletePoints.get(i)).getStore_code());
                Log.i("hj", "delete_sql:" + sql);
                sqls.add(sql);
            }

            // All statements are passed in one execSQL call; with an empty selection the list is
            // empty and the failure toast follows.
            DatabaseHelper db = new DatabaseHelper(SetPjpAct.this, 1);
            db.execSQL(sqls);
            db.close();

            window.setVisibility(View.GONE);

            if (deletePoints.size() != 0) {
                Toast.makeText(SetPjpAct.this, "删除pjp成功 ", Toast.LENGTH_SHORT)
                    .show();
            } else {
                Toast.makeText(SetPjpAct.this, "删除pjp失败 ", Toast.LENGTH_SHORT)
                    .show();
            }
            // Cleared before reloading because its indexes point into the customers list that the
            // reload replaces.
            deletePoints.clear();

            if (town_code == null) {
                getDelPjpCustomer();
            } else {
                getDelPjpCustomerByTown();
            }
        } else {
            List<String> sqls = new ArrayList<String>();
            for (int i = 0; i < deletePoints.size(); i++) {
                // The id subquery with limit 1 picks a single unplaced row of the store, and the
                // outer where repeats week='0' and day='0' so a placed row is not touched.
                // Example: a store with three rows at '0' and week 2, day 3 chosen; one row
                // becomes week '2', day '3' and two stay unplaced.
                String sql =
                    "update pjp_temp set week='"
                        + week
                        + "',day='"
                        + day
                        + "',update_date=datetime(CURRENT_TIMESTAMP,'localtime') "
                        + "where week='0' and day='0' and store_code="
                        + sqlLiteral(customers.get(deletePoints.get(i)).getStore_code())
                        + " and id = (select id from pjp_temp where week='0' and day='0' and store_code="
                        + sqlLiteral(customers.get(deletePoints.get(i)).getStore_code())
                        + " limit 1)";
                sqls.add(sql);
            }
            DatabaseHelper db = new DatabaseHelper(SetPjpAct.this, 1);
            db.execSQL(sqls);
            db.close();

            if (deletePoints.size() != 0) {
                Toast.makeText(SetPjpAct.this, "排列pjp成功 ", Toast.LENGTH_SHORT)
                    .show();
            } else {
                Toast.makeText(SetPjpAct.this, "排列pjp失败 ", Toast.LENGTH_SHORT)
                    .show();
            }
            deletePoints.clear();
            window.setVisibility(View.GONE);
            if (town_code == null) {
                getAddPjpCustomerByDate(week, day);
            } else {
                getAddPjpCustomerByDateByTown(week, day);
            }
        }

        // The polygon drawn for this selection no longer matches the markers once they are
        // reloaded.
        if (graphicsOverlay != null) {
            myMapView.getOverlays().remove(graphicsOverlay);
            myMapView.refresh();
        }
    }

	/**
	 * back() starts UnSetPjpStoreAct with request code 1; a returned result extra of 0 closes this
	 * screen too, and any other value leaves the user here to keep planning. requestCode is not
	 * checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int result = data.getExtras().getInt("result");
		if (result == 0)
			finish();
	}

	/**
	 * Exit path for the screen, since onKeyDown keeps the hardware back key from its default
	 * handling. With no unplaced row left it checks that every store in pjp_template has rows in
	 * pjp_temp; if so pjp_update is replaced by pjp_temp with the current DSR code as creator and
	 * updater, otherwise a toast asks for re-planning, and the screen closes in both cases. With
	 * unplaced rows it opens UnSetPjpStoreAct instead.
	 */
	public void back(View v) {
		DatabaseHelper db = new DatabaseHelper(SetPjpAct.this, 1); 
		// queryCloume returns the count as text, which Integer.parseInt converts below.
		String count = db.queryCloume("select count(*) from pjp_temp where week='0' and day = '0'");
		
		if (Integer.parseInt(count) == 0) {
			data = db.getListString("select distinct store_code from pjp_template");
			// The nested loops below walk both lists from the end so that removing data.get(i)
			// never shifts an index still to be visited, and they break because index i is gone
			// after a match. Example: data [A, B, C] and temp_data [B] leave [A, C], the template
			// stores with no pjp_temp rows.
			temp_data = db.getListString("select distinct store_code from pjp_temp");

			// 去掉pjp_temp中也有的终端, 剩下的是pjp_temp中没有的
			for(int i = data.size()-1;i>=0;i--)
				for(int j = temp_data.size()-1;j>=0;j--){
					if(data.get(i).equals(temp_data.get(j))){
						data.remove(i);
						break;
					}
				}
			
			
			// pjp数据正常,更新pjp_update表
			if (data.size() == 0) {
				List<String> sqls = new ArrayList<String>();
				sqls.add("delete from pjp_update");
				// select * copies columns by position, so pjp_update must have the same column
				// count and order as the pjp_temp created in onCreate.
				sqls.add("insert into pjp_update select * from pjp_temp");
				
				
				// Overwrites creator and updater on every copied row with the DSR code read
				// through DataSource.
				sqls.add("UPDATE pjp_update SET create_person=" + sqlLiteral(DataSource.getValue(SetPjpAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)) + ",update_person=" + sqlLiteral(DataSource.getValue(SetPjpAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)));

				
				db.execSQL(sqls);
			} else {
				// 数据不一致，提示重排
				Toast.makeText(SetPjpAct.this, "数据错误,请重新排列pjp", Toast.LENGTH_SHORT).show();
			}

			db.close();
			// finish() runs even after the error toast, so in that case the screen closes without
			// writing pjp_update.
			finish();
		} else {
			db.close();
			startActivityForResult(new Intent(SetPjpAct.this, UnSetPjpStoreAct.class), 1);
		}
	}

	/**
	 * Hides the popup, drops the selection, reloads the markers for the current mode and area
	 * filter, resets the zoom to 15 and lets the next location update recenter the map.
	 */
	public void fresh(View v) {
		window.setVisibility(View.GONE);
		if (!tabFlag) {
			deletePoints.clear();
			if (town_code == null) {
				getDelPjpCustomer();
			} else {
				getDelPjpCustomerByTown();
			}
		} else {
			deletePoints.clear();
			if (town_code == null) {
				getAddPjpCustomerByDate(week, day);
			} else {
				getAddPjpCustomerByDateByTown(week, day);
			}
		}

		hasCenteredOnLocation = false;

		mapZoom = 15f;
		myController.setZoom(mapZoom);
		myMapView.refresh();
	}

	/**
	 * Toggles the drawing surface pmv. Turning it on needs zoom 13 or more, then disables all four
	 * map gestures so touches draw a path instead of moving the map, removes the old polygon and
	 * disables the date label and refresh button. Turning it off restores them. In both directions
	 * the selection is cleared.
	 */
	public void control(View v) {
		window.setVisibility(View.GONE);
		if (mapZoom < 13f) {
			Toast.makeText(SetPjpAct.this, "搜索范围过大,请放大地图试一试", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (pmv.getVisibility() == View.GONE) {
				myController.setRotationGesturesEnabled(false);
				myController.setZoomGesturesEnabled(false);
				myController.setOverlookingGesturesEnabled(false);
				myController.setScrollGesturesEnabled(false);
				if (graphicsOverlay != null) {
					myMapView.getOverlays().remove(graphicsOverlay);
					myMapView.refresh();
				}
				pmv.setVisibility(View.VISIBLE);
				tv_date.setEnabled(false);
				fresh.setEnabled(false);
				fresh.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view_small);
			} else {
				fresh.setEnabled(true);
				fresh.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night);
				tv_date.setEnabled(true);
				myController.setRotationGesturesEnabled(true);
				myController.setZoomGesturesEnabled(true);
				myController.setOverlookingGesturesEnabled(true);
				myController.setScrollGesturesEnabled(true);
				pmv.setVisibility(View.GONE);
			}
			deletePoints.clear();
		}
	}

	/**
	 * Switches from add mode to delete mode and does nothing when already in delete mode. With a
	 * pending selection the switch waits for OK in a confirmation dialog, and cancel leaves mode
	 * and selection unchanged; otherwise it switches at once. Switching swaps the two button
	 * images, shows deleteall and the address row, hides the date row and reloads stores that have
	 * placed visits.
	 */
	public void deletepjp(View v) {
		if (tabFlag) {
			window.setVisibility(View.GONE);
			if (deletePoints != null && deletePoints.size() > 0) {
				Log.i("hj", "deletePoint:" + String.valueOf(deletePoints.get(0)));

				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您有选中未保存的数据，是否放弃该数据")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										deletePoints.clear();
										del_pjp.setBackgroundDrawable(getResources()
												.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night));
										add_pjp.setBackgroundDrawable(getResources()
												.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night));
										window.findViewById(R.id.deleteall).setVisibility(View.VISIBLE);
										address.setVisibility(View.VISIBLE);
										chiose_date.setVisibility(View.GONE);
										if (graphicsOverlay != null) {
											myMapView.getOverlays().remove(
													graphicsOverlay);
											myMapView.refresh();
										}

										// tabFlag is true on entry to this branch, so the flip
										// sets delete mode before the reload picks its query.
										tabFlag = !tabFlag;

										if (town_code == null) {
											getDelPjpCustomer();
										} else {
											getDelPjpCustomerByTown();
										}
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			} else {
				deletePoints.clear();
				del_pjp.setBackgroundDrawable(getResources()
						.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night));
				add_pjp.setBackgroundDrawable(getResources()
						.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night));
				window.findViewById(R.id.deleteall).setVisibility(View.VISIBLE);
				address.setVisibility(View.VISIBLE);
				chiose_date.setVisibility(View.GONE);
				if (graphicsOverlay != null) {
					myMapView.getOverlays().remove(graphicsOverlay);
					myMapView.refresh();
				}

				tabFlag = !tabFlag;

				if (town_code == null) {
					getDelPjpCustomer();
				} else {
					getDelPjpCustomerByTown();
				}
			}
		}
	}

	/**
	 * Mirror of deletepjp: switches from delete mode to add mode, confirming first when a
	 * selection is pending. Add mode hides deleteall, shows the date row and reloads the stores
	 * that can take a visit on the current week and day; the address row is left as it is.
	 */
	public void addpjp(View v) {
		if (!tabFlag) {
			window.setVisibility(View.GONE);
			if (deletePoints != null && deletePoints.size() > 0) {
				Log.i("hj", "deletePoint:" + String.valueOf(deletePoints.get(0)));

				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您有选中未删除的数据，是否放弃该数据")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										deletePoints.clear();
										del_pjp.setBackgroundDrawable(getResources()
												.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night));
										add_pjp.setBackgroundDrawable(getResources()
												.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night));
										window.findViewById(R.id.deleteall)
												.setVisibility(View.GONE);
										if (graphicsOverlay != null) {
											myMapView.getOverlays().remove(
													graphicsOverlay);
											myMapView.refresh();
										}
										chiose_date.setVisibility(View.VISIBLE);
										// tabFlag is false here, so the flip enables add mode
										// before the reload picks its query.
										tabFlag = !tabFlag;

										if (town_code == null) {
											getAddPjpCustomerByDate(week, day);
										} else {
											getAddPjpCustomerByDateByTown(week,
													day);
										}
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			} else {
				deletePoints.clear();
				del_pjp.setBackgroundDrawable(getResources()
						.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night));
				add_pjp.setBackgroundDrawable(getResources()
						.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night));
				window.findViewById(R.id.deleteall).setVisibility(View.GONE);
				if (graphicsOverlay != null) {
					myMapView.getOverlays().remove(graphicsOverlay);
					myMapView.refresh();
				}
				chiose_date.setVisibility(View.VISIBLE);
				tabFlag = !tabFlag;

				if (town_code == null) {
					getAddPjpCustomerByDate(week, day);
				} else {
					getAddPjpCustomerByDateByTown(week, day);
				}
			}
		}
	}

	/**
	 * Loads the stores for delete mode: Customer rows whose code has at least one pjp_temp row
	 * with non-zero week and day, skipping codes containing 'Unaudited_'. rational is 'Y' when the
	 * store has no NormalReport row and 'N' when it has one. The previous marker overlay is
	 * removed first, otherwise each reload would stack another overlay on the map.
	 */
	public void getDelPjpCustomer() {
		if (oIT != null) {
			myMapView.getOverlays().remove(oIT);
		}
		dbHelper = new DatabaseHelper(SetPjpAct.this, 0);
		customers = dbHelper
				.query_pjpEntity("select distinct c.src_code,c.xx,c.yy,c.name,case when ifnull(nr.store_code,'Y') != 'Y' then 'N' else 'Y' end rational " +
						"from Customer c left join pjp_temp pt on pt.store_code = c.src_code left join NormalReport nr on nr.store_code = c.src_code  where c.src_code not like '%Unaudited_%' and c.src_code in (select DISTINCT store_code from pjp_temp where week !='0' and day !='0')");
		dbHelper.close();

		oIT = new OverItemT(marker_blue, myMapView, SetPjpAct.this, customers);
		myMapView.getOverlays().add(oIT);
		myMapView.refresh();
	}

	/**
	 * Same as getDelPjpCustomer with an extra town_code condition, used once a town has been
	 * chosen.
	 */
	public void getDelPjpCustomerByTown() {
		if (oIT != null) {
			myMapView.getOverlays().remove(oIT);
		}
		dbHelper = new DatabaseHelper(SetPjpAct.this, 0);
		customers = dbHelper
				.query_pjpEntity("select distinct c.src_code,c.xx,c.yy,c.name,case when ifnull(nr.store_code,'Y') != 'Y' then 'N' else 'Y' end rational "
						+ "from Customer c left join pjp_temp pt on pt.store_code = c.src_code left join NormalReport nr on nr.store_code = c.src_code "
						+ "where c.src_code not like '%Unaudited_%' and c.src_code in (select DISTINCT store_code from pjp_temp where week !='0' and day !='0') and town_code="
						+ sqlLiteral(town_code));
		dbHelper.close();

		oIT = new OverItemT(marker_blue, myMapView, SetPjpAct.this, customers);
		myMapView.getOverlays().add(oIT);
		myMapView.refresh();
	}

	/**
	 * Loads the stores for add mode: stores with an unplaced row, not already placed on this week
	 * and day, and with room left in this week. Subquery a counts the store's rows already in the
	 * week as v; visit_rate up to '4' allows one visit per week, above '4' two. Example:
	 * visit_rate '8' with one row in week 2, day 1; choosing week 2, day 3 gives v 1 < 2 so it is
	 * listed, while week 2, day 1 is excluded by the NOT IN.
	 */
	public void getAddPjpCustomerByDate(int week, int day) {
		if (oIT != null) {
			myMapView.getOverlays().remove(oIT);
		}
		dbHelper = new DatabaseHelper(SetPjpAct.this, 0);
		customers = dbHelper
				.query_pjpEntity("SELECT DISTINCT c.src_code, c.name, c.xx, c.yy, c.visit_rate "
						+ ", CASE WHEN ifnull(nr.store_code, 'Y') != 'Y' THEN 'N' ELSE 'Y' END rational "
						+ "FROM pjp_temp pt "
						+ " LEFT JOIN Customer c ON pt.store_code = c.src_code "
						+ " LEFT JOIN NormalReport nr ON nr.store_code = c.src_code "
						+ " LEFT JOIN ( SELECT count(*) v, store_code FROM pjp_temp WHERE "
						+ " week = '" + week + "' GROUP BY store_code ) a ON a.store_code = c.src_code "
						+ " WHERE pt.store_code not like '%Unaudited_%' and pt.store_code IN ( SELECT DISTINCT store_code FROM pjp_temp WHERE week = 0 AND day = 0 ) "
						+ " AND pt.store_code NOT IN ( SELECT DISTINCT store_code FROM pjp_temp WHERE week "
						+ " = '"
						+ week
						+ "' AND day "
						+ " = '"
						+ day
						+ "' ) and (( visit_rate <= '4' and ifnull(v,0)  < 1 ) OR ( visit_rate > '4' and ifnull(v,0) < 2 ))");
		dbHelper.close();

		oIT = new OverItemT(marker_blue, myMapView, SetPjpAct.this, customers);
		myMapView.getOverlays().add(oIT);
		myMapView.refresh();
	}

	/**
	 * Same query as getAddPjpCustomerByDate plus a town_code condition, used once a town has been
	 * chosen.
	 */
	public void getAddPjpCustomerByDateByTown(int week, int day) {
		if (oIT != null) {
			myMapView.getOverlays().remove(oIT);
		}
		dbHelper = new DatabaseHelper(SetPjpAct.this, 0);
		customers = dbHelper
				.query_pjpEntity("SELECT DISTINCT c.src_code, c.name, c.xx, c.yy, c.visit_rate "
						+ ", CASE WHEN ifnull(nr.store_code, 'Y') != 'Y' THEN 'N' ELSE 'Y' END rational "
						+ "FROM pjp_temp pt "
						+ " LEFT JOIN Customer c ON pt.store_code = c.src_code "
						+ " LEFT JOIN NormalReport nr ON nr.store_code = c.src_code "
						+ " LEFT JOIN ( SELECT count(*) v, store_code FROM pjp_temp WHERE "
						+ " week = '" + week + "' GROUP BY store_code ) a ON a.store_code = c.src_code "
						+ " WHERE pt.store_code not like '%Unaudited_%' and pt.store_code IN ( SELECT DISTINCT store_code FROM pjp_temp WHERE week = 0 AND day = 0 ) "
						+ " AND pt.store_code NOT IN ( SELECT DISTINCT store_code FROM pjp_temp WHERE week "
						+ " = '"
						+ week
						+ "' AND day "
						+ " = '"
						+ day
						+ "' ) and (( visit_rate <= '4' and ifnull(v,0)  < 1 ) OR ( visit_rate > '4' and ifnull(v,0) < 2 )) and town_code="
						+ sqlLiteral(town_code));
		dbHelper.close();

		oIT = new OverItemT(marker_blue, myMapView, SetPjpAct.this, customers);
		myMapView.getOverlays().add(oIT);
		myMapView.refresh();
	}

	/**
	 * The back key returns false without reaching super, so it doesn't close the screen; leaving
	 * goes through back(), which checks and copies the plan.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)

			return false;
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the calendar dialog once: 28 cells, the first holding the Monday from getFirstDay and
	 * each later one a day after it, with cell index i meaning week i/7+1 and day i%7+1. The
	 * dialog can't be cancelled, so it closes through a cell tap. Width is the screen width minus
	 * 40 pixels.
	 */
	public void setDialogView() {
		if (keepDialog == null) {
			dialogView = getLayoutInflater().inflate(R.layout.dialog_pjp, null);

			String firstday = getFirstDay();
			dateset[0] = firstday;
			configDateClickListener(0, datetvset[0], firstday);
			for (int i = 1; i < datetvset.length; i++) {
				String afterday = getAfterDay(firstday, i);
				dateset[i] = afterday;
				configDateClickListener(i, datetvset[i], afterday);
			}

			keepDialog = new RoundDialog(SetPjpAct.this, 0, 0, dialogView,
					com.baidu.navisdk.R.string.nsdk_string_rg_nav_direction_east);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getWindowManager()
					.getDefaultDisplay().getWidth() - 40,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			keepDialog.setContentView(dialogView, lp);
			keepDialog.setCancelable(false);
		}
		keepDialog.show();

	}

	/**
	 * Puts the day-of-month part of date (from index 8 of yyyy-MM-dd) into the cell and binds its
	 * tap. The tap highlights the cell, sets week and day from the cell index, stores the date and
	 * lets handler update tv_date and reload the markers.
	 */
	public void configDateClickListener(final Integer datetvsetid,
			int viewid, final String date) {
		final TextView view = (TextView) dialogView.findViewById(viewid);
		view.setText(date.substring(8));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				view.setBackgroundColor(-1);

				// Example: cell index 9 gives week 9/7+1 = 2 and day 9%7+1 = 3, the Wednesday of
				// the second week since index 7 holds that week's Monday.
				week = datetvsetid / 7 + 1;
				day = datetvsetid % 7 + 1;
				SetPjpAct.this.Date = dateset[datetvsetid];
				handler.sendEmptyMessage(0);
				keepDialog.dismiss();
			}
		});
	}

	/**
	 * Returns the Monday (DAY_OF_WEEK 2 is Calendar.MONDAY) of the current week as the default
	 * locale's Calendar defines that week, formatted as yyyy-MM-dd.
	 */
	public String getFirstDay() {
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.DAY_OF_WEEK, 2);
		return format.format(c.getTime());
	}

	/**
	 * Parses firstday and adds range days by setting DATE past the month's length; the lenient
	 * default Calendar rolls the overflow into the next month, so day 30 plus 3 in a 31-day month
	 * gives day 2 of the next one.
	 */
	public String getAfterDay(String firstday, int range) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = format.parse(firstday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day + range);
		return format.format(c.getTime());

	}

	/**
	 * Cell ids in grid order. The array index, not the id's digits, decides the date and the week
	 * and day a cell stands for, so the first id of each group of seven, the one ending in 7,
	 * receives that week's Monday.
	 */
	private int[] datetvset = new int[] {
			R.id.visitplan_tv_date17, R.id.visitplan_tv_date11,
			R.id.visitplan_tv_date12, R.id.visitplan_tv_date13,
			R.id.visitplan_tv_date14, R.id.visitplan_tv_date15,
			R.id.visitplan_tv_date16, R.id.visitplan_tv_date27,
			R.id.visitplan_tv_date21, R.id.visitplan_tv_date22,
			R.id.visitplan_tv_date23, R.id.visitplan_tv_date24,
			R.id.visitplan_tv_date25, R.id.visitplan_tv_date26,
			R.id.visitplan_tv_date37, R.id.visitplan_tv_date31,
			R.id.visitplan_tv_date32, R.id.visitplan_tv_date33,
			R.id.visitplan_tv_date34, R.id.visitplan_tv_date35,
			R.id.visitplan_tv_date36, R.id.visitplan_tv_date47,
			R.id.visitplan_tv_date41, R.id.visitplan_tv_date42,
			R.id.visitplan_tv_date43, R.id.visitplan_tv_date44,
			R.id.visitplan_tv_date45, R.id.visitplan_tv_date46 };

	private String[] dateset = new String[28];
	/**
	 * Default week 1, day 1 matches the first calendar cell, whose date tv_date shows at start.
	 */
	private int week = 1, day = 1;
	/**
	 * Shared by getFirstDay, getAfterDay and the cell labels; the substring(8) in
	 * configDateClickListener relies on this pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Created with the activity on the main thread, so a calendar tap's message 0 updates tv_date
	 * and reloads the add-mode markers there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tv_date.setText(Date);

			if (town_code == null) {
				getAddPjpCustomerByDate(week, day);
			} else {
				getAddPjpCustomerByDateByTown(week, day);
			}
		}
	};

	/**
	 * Rebuilds pjp_temp before any view work, then binds views, attaches listeners, creates the
	 * popup and loads the delete-mode markers. Each launch starts the working table afresh from
	 * pjp_template and Customer, so changes left in an earlier pjp_temp are not carried over.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setpjp);
		
		

		DatabaseHelper dbHelper = new DatabaseHelper(SetPjpAct.this, 0);
		List<HashMap<String, String>> temp_data2 = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> temp_data1 = new ArrayList<HashMap<String, String>>();
		// The three reads below split stores into groups: temp_data3 holds stores whose visit_rate
		// differs from their row count in pjp_template, where count(*) || '' turns the count into
		// text so it compares with visit_rate; temp_data1 holds stores with a visit_rate but no
		// template rows; temp_data2 holds the template rows of the other stores. Example: a store
		// with 2 template rows and visit_rate '4' lands in temp_data3.
		List<HashMap<String, String>> temp_data3 = new ArrayList<HashMap<String, String>>();

		// visit_rate与pjp_template中的拜访次数不一致的终端
		temp_data3 = dbHelper.query_maplist2(
				  "SELECT a.src_code src_code,a.visit_rate visit_rate FROM ("
				+ "SELECT src_code, visit_rate FROM customer where src_code not like '%Unaudited_%') a INNER JOIN ("
				+ "SELECT store_code, count(*) || '' visit_rate FROM pjp_template GROUP BY store_code ) b ON a.src_code = b.store_code WHERE a.visit_rate != b.visit_rate");
		
		// pjp_template中没有的、customer中新加的终端
		temp_data1 = dbHelper
				.query_maplist2("SELECT src_code,visit_rate from Customer where src_code not in (SELECT store_code from pjp_template) and src_code not like '%Unaudited_%' and visit_rate !='0' or visit_rate !=null "
								+ "and src_code not in (SELECT a.src_code FROM ( SELECT src_code, visit_rate FROM customer) a INNER JOIN ( SELECT store_code, count(*) || '' visit_rate FROM pjp_template GROUP BY store_code ) b ON a.src_code = b.store_code WHERE a.visit_rate != b.visit_rate)");

		// pjp_template中拜访次数未变化的记录
		temp_data2 = dbHelper.query_maplist2("select * from pjp_template where store_code not like '%Unaudited_%' and store_code not in (SELECT a.src_code FROM ( SELECT src_code, visit_rate FROM customer) a INNER JOIN ( SELECT store_code, count(*) || '' visit_rate FROM pjp_template GROUP BY store_code ) b ON a.src_code = b.store_code WHERE a.visit_rate != b.visit_rate)");

		// The reads finish and the read helper closes before the write helper opens.
		dbHelper.close();

		DatabaseHelper db = new DatabaseHelper(SetPjpAct.this, 1); 
		List<String> sqls = new ArrayList<String>();

		// The drop runs first in the batch, so pjp_temp is created anew on every launch; only week
		// and day get a declared type.
		sqls.add("drop table pjp_temp");
		sqls.add("create table if not exists pjp_temp(id,dsr_code,week text,day text,store_code,create_person,create_date,update_person,update_date,visit_time)");

		Log.i("hj","temp_data2:"+temp_data2.size());
		
		if (temp_data2 != null && temp_data2.size() > 0) {
			for (int j = 0; j < temp_data2.size(); j++) {
				// Template rows are copied with their week and day kept, under a new UUID id.
				// sqlLiteral passes values through String.valueOf, so a null column becomes the
				// text 'null'.
				sqls.add("insert into pjp_temp values('"
						+ UUID.randomUUID().toString() + "',"
						+ sqlLiteral((String) temp_data2.get(j).get("dsr_code")) + ","
						+ sqlLiteral((String) temp_data2.get(j).get("week")) + ","
						+ sqlLiteral((String) temp_data2.get(j).get("day")) + ","
						+ sqlLiteral((String) temp_data2.get(j).get("store_code")) + ","
						+ sqlLiteral((String) temp_data2.get(j).get("create_person"))
						+ ","
						+ sqlLiteral((String) temp_data2.get(j).get("create_date")) + ","
						+ sqlLiteral((String) temp_data2.get(j).get("update_person"))
						+ ","
						+ sqlLiteral((String) temp_data2.get(j).get("update_date")) + ","
						+ sqlLiteral((String) temp_data2.get(j).get("visit_time")) + ")");
			}
		}
		
		
		Log.i("hj","temp_data1:"+temp_data1.size());
		
		if (temp_data1 != null && temp_data1.size() > 0) {
			for (int i = 0; i < temp_data1.size(); i++) {
				// visit_rate is parsed as an integer and gives the number of unplaced rows to
				// create; '3' yields three rows with week '0' and day '0'.
				for (int j = 0; j < Integer.parseInt(temp_data1.get(i).get(
						"visit_rate")); j++) {
					// Values follow the column order of the create statement: id, dsr_code, week,
					// day, store_code, create_person, create_date, update_person, update_date,
					// visit_time, the last set to 0.
					sqls.add("insert into pjp_temp values('"
							+ UUID.randomUUID().toString()
							+ "',"
							+ sqlLiteral(DataSource.getValue(SetPjpAct.this,"DSRCODE", DataSource.DSRCODE_VALUE))
							+ ",'0','0',"
							+ sqlLiteral((String) temp_data1.get(i).get("src_code"))
							+ ","
							+ sqlLiteral(DataSource.getValue(SetPjpAct.this,"DSRCODE", DataSource.DSRCODE_VALUE))
							+ ",datetime(CURRENT_TIMESTAMP,'localtime')"
							+ ","
							+ sqlLiteral(DataSource.getValue(SetPjpAct.this,"DSRCODE", DataSource.DSRCODE_VALUE))
							+ ",datetime(CURRENT_TIMESTAMP,'localtime'),0)");
				}
			}
		}

		// Stores whose visit count changed are rebuilt from scratch: none of their template rows
		// were copied, and visit_rate unplaced rows are inserted as for new stores.
		if (temp_data3 != null && temp_data3.size() > 0) {
			for (int x = 0; x < temp_data3.size(); x++) {
				for (int y = 0; y < Integer.parseInt(temp_data3.get(x).get("visit_rate")); y++) {
					sqls.add("insert into pjp_temp values('"
							+ UUID.randomUUID().toString()
							+ "',"
							+ sqlLiteral(DataSource.getValue(SetPjpAct.this,"DSRCODE", DataSource.DSRCODE_VALUE))
							+ ",'0','0',"
							+ sqlLiteral((String) temp_data3.get(x).get("src_code"))
							+ ","
							+ sqlLiteral(DataSource.getValue(SetPjpAct.this,"DSRCODE", DataSource.DSRCODE_VALUE))
							+ ",datetime(CURRENT_TIMESTAMP,'localtime')"
							+ ","
							+ sqlLiteral(DataSource.getValue(SetPjpAct.this,"DSRCODE", DataSource.DSRCODE_VALUE))
							+ ",datetime(CURRENT_TIMESTAMP,'localtime'),0)");
				}
			}
		}
		
		

		// One execSQL call runs the drop, the create and all inserts in list order.
		db.execSQL(sqls);
		db.close();
		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		myMapView = (MapView) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_service_area_tv);
		pmv = (PopMapView) findViewById(R.id.pmv);
		fresh = (Button) findViewById(R.id.fresh);
		del_pjp = (Button) findViewById(R.id.del_pjp);
		add_pjp = (Button) findViewById(R.id.add_pjp);
		tv_province = (TextView) findViewById(com.baidu.navisdk.R.id.map_control_panel);
		tv_city = (TextView) findViewById(com.baidu.navisdk.R.id.btn_pickpoint_back);
		tv_county = (TextView) findViewById(com.baidu.navisdk.R.id.btn_confirm_pickpoint);
		tv_town = (TextView) findViewById(com.baidu.navisdk.R.id.pickpoint_title_layout);
		search = (Button) findViewById(com.baidu.navisdk.R.id.pickpoint_title_tv);
		cancel = (Button) findViewById(R.id.cancel);
		address = (LinearLayout) findViewById(R.id.address);
		tv_date = (TextView) findViewById(R.id.date);
		chiose_date = (RelativeLayout) findViewById(R.id.chiose_date);

		// Shows the Monday of the current week, matching the default week 1, day 1.
		tv_date.setText(getFirstDay());

		// Location updates from this client reach onReceiveLocation below.
		setLocClient(new LocationClient(SetPjpAct.this));

		marker_blue = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black);
		marker_red = getResources()
				.getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);

		// Must exist before the first OverItemT, whose constructor clears and fills it.
		GeoList = new ArrayList<OverlayItem>();


		myController = myMapView.getController();
		deletePoints = new ArrayList<Integer>();

		mapZoom = 15f;
		myController.setZoom(mapZoom);

		// locData is the object onReceiveLocation writes into before handing it back to the
		// overlay.
		myLocationOverlay = new MyLocationOverlay(myMapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);

		myLocationOverlay.enableCompass();

		myMapView.getOverlays().add(myLocationOverlay);
		myMapView.refresh();

		// Keeps mapZoom current so control() can check the level without asking the map.
		myMapView.regMapStatusChangeListener(new MKMapStatusChangeListener() {

			@Override
			public void onMapStatusChange(MKMapStatus arg0) {
				mapZoom = arg0.zoom;
			}
		});


		// setDialogView shows the calendar; the loop then resets every cell to the base colour,
		// clearing the highlight a previous tap left on one cell.
		tv_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setDialogView();

				window.setVisibility(View.GONE);

				for (int id : SetPjpAct.this.datetvset) {
					SetPjpAct.this.dialogView.findViewById(id)
							.setBackgroundColor(Color.parseColor("#90BDDA"));
				}
			}
		});
		// Draws the lasso on pmv. ACTION_DOWN starts a new polygon overlay and point list,
		// ACTION_MOVE extends it, and ACTION_UP ends the stroke, gives gestures back to the map,
		// hides pmv, fills the polygon and selects the markers isIntersect finds inside it. Screen
		// pixels become geo points through the map projection.
		pmv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					graphicsOverlay = new GraphicsOverlay(myMapView);
					myMapView.getOverlays().add(graphicsOverlay);
					points = new ArrayList<GeoPoint>();
					points.add(myMapView.getProjection().fromPixels(x, y));
					break;
				case MotionEvent.ACTION_MOVE:
					points.add(myMapView.getProjection().fromPixels(x, y));
					break;
				case MotionEvent.ACTION_UP:
					points.add(myMapView.getProjection().fromPixels(x, y));

					// Same gesture restore as control() turning the surface off, since the stroke
					// ends lasso mode without going through control().
					myController.setRotationGesturesEnabled(true);
					myController.setZoomGesturesEnabled(true);
					myController.setOverlookingGesturesEnabled(true);
					myController.setScrollGesturesEnabled(true);

					pmv.setVisibility(View.GONE);

					Geometry polygonGeometry = new Geometry();
					GeoPoint polygon[] = new GeoPoint[points.size()];
					for (int i = 0; i < points.size(); i++) {
						polygon[i] = points.get(i);
					}
					polygonGeometry.setPolygon(polygon);

					Symbol polygonSymbol = new Symbol();
					Symbol.Color polygonColor = polygonSymbol.new Color();
					// 设置面的顔色
					polygonColor.red = 245;
					polygonColor.green = 184;
					polygonColor.blue = 0;
					polygonColor.alpha = 80;

					Symbol.Stroke stroke = new Symbol.Stroke(12,
							polygonSymbol.new Color(-18432));
					polygonSymbol.setSurface(polygonColor, 1, 5, stroke);

					graphicsOverlay
							.setData(new Graphic(polygonGeometry, polygonSymbol));

					TextOverlay textOverlay = new TextOverlay(myMapView);
					myMapView.getOverlays().add(textOverlay);

					// A new list replaces the old selection. add(0, i) puts each hit in front, so
					// indexes end up in descending order: markers 1 and 4 inside the shape give
					// [4, 1].
					deletePoints = new ArrayList<Integer>();
					for (int i = 0; i < GeoList.size(); i++) {
						if (isIntersect(
								points,
								new GeoPoint(GeoList.get(i).getPoint()
										.getLatitudeE6(), GeoList.get(i)
										.getPoint().getLongitudeE6()))) {
							deletePoints.add(0, i);
							System.out.println("add - " + i);
						}
					}
					break;
				}

				return false;
			}
		});

		// The province list is downloaded once; while province is non-null a tap reopens the
		// picker directly. The download runs on a new thread behind a progress dialog: message 1
		// to dialogHandler selects the first province, sets its encoded name and opens the picker
		// through mDialogHandler, and message 0 shows the failure notice.
		tv_province.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (province == null) {
					if (!Common.isNetworkAvailable(getBaseContext())) {
						dialog("当前网络无法使用, 请稍后再试...");
					} else {
						final ProgressDialog dialog = new ProgressDialog(
								SetPjpAct.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网获取省份信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.setButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								dialog.cancel();
							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								cancel_down_province = true;
								}
						});
						dialog.show();

						final Handler dialogHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									dialog(notice);
									break;
								case 1:
									if (province != null && province.length > 0) {
										tv_province.setText(province_name[0]);
										// province_bcode is the Base64 form of the province name's
										// bytes in the default charset; the city request sends it,
										// URL-encoded, with para_type=name.
										province_bcode =
												new sun.misc.BASE64Encoder()
														.encode(province_name[0]
																.getBytes());
										mDialogHandler
												.sendEmptyMessage(com.baidu.navisdk.R.id.map_control_panel);
									}

									break;
								}
							}
						};

						new Thread() {
							public void run() {
								String url =
										Common.getMobileServletUrl(getBaseContext())
												+ "?type=area&dest=province";

								HttpDataHandlerImpl hc =
										new HttpDataHandlerImpl();
								try {
									String data =
											hc.doZipRequestGet(url);
									// Checked once the request returns, so a cancel pressed while
									// it ran discards the response and resets the flag for the
									// next attempt.
									if (cancel_down_province) {
										dialog.dismiss();
										cancel_down_province = false;
										return;
									}

									// A result equal to "error" takes the failure path; any other
									// text is parsed as JSON with rows and data.
									if (!"error".equals(data)) {
										JSONObject json = new JSONObject(data);
										int rows = json.getInt("rows");
										// rows drives the array sizes; with rows 0 nothing is
										// assigned or posted, so province stays null and the
										// progress dialog just closes.
										if (rows != 0) {
											JSONArray array =
													json.getJSONArray("data");
											province =
													new String[rows][2];
											province_name = new String[rows];
											for (int i = 0; i < rows; i++) {
												JSONObject obj =
														array.getJSONObject(i);
												province[i][0] =
														obj.getString("ORG_CODE");
												province[i][1] =
														province_name[i] =
																obj.getString("ORG_NAME");
											}

											dialogHandler.sendEmptyMessage(1);
										}
									} else {
										notice =
												"省份信息获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									// Any network or JSON exception leaves province null without a
									// message, so the next tap tries the download again.
									e.printStackTrace();
									province = null;
								}

								// Second check for a cancel that arrives after the first one; the
								// results are discarded so the next tap downloads again.
								if (cancel_down_province) {
									province = null;
									cancel_down_province = false;
								}

								dialog.dismiss();					
							}
						}.start();
					}
				} else {
					mDialogHandler.sendEmptyMessage(com.baidu.navisdk.R.id.map_control_panel);
				}
			}
		});

		// Same download pattern as the province list, for cities of the chosen province; it needs
		// province_bcode, so a province must be picked first.
		tv_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (city == null) {
					if (province_bcode == null) {
						dialog("请选择省份.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(
									SetPjpAct.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setTitle("联网获取城市信息中, 请稍等 ...");
							dialog.setIndeterminate(false);
							dialog.setCancelable(false);
							dialog.setButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									dialog.cancel();
								}
							});
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									cancel_down_city = true;
									}
							});
							dialog.show();

							final Handler dialogHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case 0:
										dialog(notice);
										break;
									case 1:
										if (city != null && city.length > 0) {
											tv_city.setText(city_name[0]);
											// The first city becomes the selection; city_code, not
											// the name, is what the county request sends.
											city_code = city[0][0];
											mDialogHandler
													.sendEmptyMessage(com.baidu.navisdk.R.id.btn_pickpoint_back);
										}

										break;
									}
								}
							};

							new Thread() {
								public void run() {
									String url =
											Common.getMobileServletUrl(getBaseContext())
													+ "?type=area&dest=city"
													+ "&cascade=down&para_type=name&para=" + URLEncoder.encode(province_bcode);

									HttpDataHandlerImpl hc =
											new HttpDataHandlerImpl();
									try {
										String data =
												hc.doZipRequestGet(url);
										if (cancel_down_city) {
											dialog.dismiss();
											cancel_down_city = false;
											return;
										}

										if (!"error".equals(data)) {
											JSONObject json =
													new JSONObject(data);
											int rows = json.getInt("rows");
											if (rows != 0) {
												JSONArray array =
														json.getJSONArray("data");
												city = new String[rows][2];
												city_name = new String[rows];
												for (int i = 0; i < rows; i++) {
													JSONObject obj =
															array.getJSONObject(i);
													city[i][0] =
															obj.getString("ORG_CODE");
													city[i][1] =
															city_name[i] =
																	obj.getString("ORG_NAME");
												}
												dialogHandler.sendEmptyMessage(1);
											}
										} else {
											notice =
													"城市信息获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
										city = null;
									}

									if (cancel_down_city) {
										city = null;
										cancel_down_city = false;
									}

									dialog.dismiss();
								}
							}.start();
						}
					}
				} else {
					mDialogHandler.sendEmptyMessage(com.baidu.navisdk.R.id.btn_pickpoint_back);
				}
			}
		});

		// Same download pattern for the counties of city_code, which must be set first.
		tv_county.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (county == null) {
					if (city_code == null) {
						dialog("请选择地级市.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(
									SetPjpAct.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setTitle("联网区县城市信息中, 请稍等 ...");
							dialog.setIndeterminate(false);
							dialog.setCancelable(false);
							dialog.setButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									dialog.cancel();
								}
							});
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									cancel_down_county = true;
									}
							});
							dialog.show();

							final Handler dialogHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case 0:
										dialog(notice);
										break;
									case 1:
										if (county != null && county.length > 0) {
											tv_county.setText(county_name[0]);
											county_code = county[0][0];
											mDialogHandler
													.sendEmptyMessage(com.baidu.navisdk.R.id.btn_confirm_pickpoint);
										}

										break;
									}
								}
							};

							new Thread() {
								public void run() {
									String url =
											Common.getMobileServletUrl(getBaseContext())
													+ "?type=area&dest=county"
													+ "&cascade=down&para_type=code&para=" + city_code;

									HttpDataHandlerImpl hc =
											new HttpDataHandlerImpl();
									try {
										String data =
												hc.doZipRequestGet(url);
										if (cancel_down_county) {
											dialog.dismiss();
											cancel_down_county = false;
											return;
										}

										if (!"error".equals(data)) {
											JSONObject json =
													new JSONObject(data);
											int rows = json.getInt("rows");
											if (rows != 0) {
												JSONArray array =
														json.getJSONArray("data");
												county = new String[rows][2];
												county_name = new String[rows];
												for (int i = 0; i < rows; i++) {
													JSONObject obj =
															array.getJSONObject(i);
													county[i][0] =
															obj.getString("ORG_CODE");
													county[i][1] =
															county_name[i] =
																	obj.getString("ORG_NAME");
												}
												dialogHandler.sendEmptyMessage(1);
											}
										} else {
											notice =
													"区县信息获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
										county = null;
									}

									if (cancel_down_county) {
										county = null;
										cancel_down_county = false;
									}

									dialog.dismiss();
								}
							}.start();
						}
					}
				} else {
					mDialogHandler.sendEmptyMessage(com.baidu.navisdk.R.id.btn_confirm_pickpoint);
				}
			}
		});

		// Same download pattern for the towns of county_code, which must be set first.
		tv_town.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (town == null) {
					if (county_code == null) {
						dialog("请选择区县.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(
									SetPjpAct.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setTitle("联网获取乡镇信息中, 请稍等 ...");
							dialog.setIndeterminate(false);
							dialog.setCancelable(false);
							dialog.setButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									dialog.cancel();
								}
							});
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									cancel_down_town = true;
									}
							});
							dialog.show();

							final Handler dialogHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case 0:
										dialog(notice);
										break;
									case 1:
										if (town != null && town.length > 0) {
											tv_town.setText(town_name[0]);
											// Setting town_code switches later reloads to the
											// by-town queries, but the markers don't change until
											// something reloads them, such as search.
											town_code = town[0][0];
											mDialogHandler
													.sendEmptyMessage(com.baidu.navisdk.R.id.pickpoint_title_layout);
										}

										break;
									}
								}
							};

							new Thread() {
								public void run() {
									String url =
											Common.getMobileServletUrl(getBaseContext())
													+ "?type=area&dest=town"
													+ "&cascade=down&para_type=code&para=" + county_code;

									HttpDataHandlerImpl hc =
											new HttpDataHandlerImpl();
									try {
										String data =
												hc.doZipRequestGet(url);
										if (cancel_down_town) {
											dialog.dismiss();
											cancel_down_town = false;
											return;
										}

										if (!"error".equals(data)) {
											JSONObject json =
													new JSONObject(data);
											int rows = json.getInt("rows");
											if (rows != 0) {
												JSONArray array =
														json.getJSONArray("data");
												town = new String[rows][2];
												town_name = new String[rows];
												for (int i = 0; i < rows; i++) {
													JSONObject obj =
															array.getJSONObject(i);
													town[i][0] =
															obj.getString("ORG_CODE");
													town[i][1] =
															town_name[i] =
																	obj.getString("ORG_NAME");
												}
												dialogHandler.sendEmptyMessage(1);
											}
										} else {
											notice =
													"城市乡镇获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
										town = null;
									}

									if (cancel_down_town) {
										town = null;
										cancel_down_town = false;
									}

									dialog.dismiss();
								}
							}.start();
						}
					}
				} else {
					mDialogHandler.sendEmptyMessage(com.baidu.navisdk.R.id.pickpoint_title_layout);
				}
			}
		});


		// Applies the town filter: hides the popup, removes the polygon, clears the selection and
		// reloads the markers for the current mode with town_code.
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (town_code == null) {
					Toast.makeText(SetPjpAct.this, "请先选择乡镇", Toast.LENGTH_SHORT).show();
				} else {
					window.setVisibility(View.GONE);
					if (graphicsOverlay != null) {
						myMapView.getOverlays().remove(graphicsOverlay);
						myMapView.refresh();
					}
					deletePoints.clear();
					if (!tabFlag) {
						getDelPjpCustomerByTown();
					} else {
						getAddPjpCustomerByDateByTown(week, day);
					}
				}
			}
		});

		// Clears all four area levels back to their placeholder labels and reloads the markers for
		// the current mode without a town filter.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				province = null;
				province_bcode = null;
				province_which = 0;
				tv_province.setText("省份");

				city = null;
				city_code = null;
				city_which = 0;
				tv_city.setText("地级市");

				county = null;
				county_code = null;
				county_which = 0;
				tv_county.setText("区县");

				town = null;
				town_code = null;
				town_which = 0;
				tv_town.setText("乡镇");

				if (!tabFlag) {
					getDelPjpCustomer();
				} else {
					getAddPjpCustomerByDate(week, day);
				}
			}
		});

		// window must exist before the handlers that hide it run; the first marker load shows
		// delete mode, matching tabFlag's initial false.
		initPopview();
		getDelPjpCustomer();
	}

	/**
	 * Opens the single-choice picker for the level named by msg.what, which reuses the view id the
	 * matching area TextView was bound from. OK with a different index stores it, updates that
	 * level's code and label, and clears every lower level so its list is downloaded again for the
	 * new parent. Choosing the already selected index returns early; the dialog button closes the
	 * dialog anyway.
	 */
	private Handler mDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -1 marks that no item has been tapped yet, which the OK handlers below check.
			which = -1;

			switch (msg.what) {
			case com.baidu.navisdk.R.id.pickpoint_title_layout:
				new AlertDialog.Builder(SetPjpAct.this)
						.setTitle("选择乡镇")
						.setSingleChoiceItems(town_name, town_which,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										which = w;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										if (-1 != which) {
											if (town_which == which) {
												return;
											}
											
											town_which = which;
											// Town is the lowest level, so no other level is reset
											// here.
											town_code = town[which][0];
											tv_town.setText(town_name[which]);
										}
										dlg.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										dlg.dismiss();
									}
								}).create().show();
				break;
			case com.baidu.navisdk.R.id.btn_confirm_pickpoint:
				new AlertDialog.Builder(SetPjpAct.this)
						.setTitle("选择区县")
						.setSingleChoiceItems(county_name, county_which,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										which = w;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										if (-1 != which) {
											if (county_which == which) {
												return;
											}
											
											county_which = which;
											county_code = county[which][0];
											tv_county.setText(county_name[which]);

											// A new county invalidates the town list, so it is
											// dropped and downloaded again on the next town tap.
											town = null;
											town_code = null;
											town_which = 0;
											tv_town.setText("乡镇");
										}
										dlg.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										dlg.dismiss();
									}
								}).create().show();
				break;
			case com.baidu.navisdk.R.id.btn_pickpoint_back:
				new AlertDialog.Builder(SetPjpAct.this)
						.setTitle("选择地级市")
						.setSingleChoiceItems(city_name, city_which,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										which = w;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										if (-1 != which) {
											if (city_which == which) {
												return;
											}
											
											city_which = which;

											city_code = city[which][0];
											tv_city.setText(city_name[which]);

											// A new city invalidates both the county and the town
											// data.
											county = null;
											county_code = null;
											county_which = 0;
											tv_county.setText("区县");

											town = null;
											town_code = null;
											town_which = 0;
											tv_town.setText("乡镇");
										}
										dlg.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										dlg.dismiss();
									}
								}).create().show();
				break;
			case com.baidu.navisdk.R.id.map_control_panel:
				new AlertDialog.Builder(SetPjpAct.this)
						.setTitle("选择省份")
						.setSingleChoiceItems(province_name, province_which,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										which = w;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										if (-1 != which) {
											if (province_which == which) {
												return;
											}
											
											province_which = which;

											System.out.println(which);
											// Recomputed from the new name because the city
											// request identifies the province by this encoded name
											// rather than by code.
											province_bcode =
													new sun.misc.BASE64Encoder()
															.encode(province_name[which]
																	.getBytes());
											tv_province.setText(province_name[which]);

											city = null;
											city_code = null;
											city_which = 0;
											tv_city.setText("地级市");

											county = null;
											county_code = null;
											county_which = 0;
											tv_county.setText("区县");

											town = null;
											town_code = null;
											town_which = 0;
											tv_town.setText("乡镇");
										}
										dlg.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int w) {
										dlg.dismiss();
									}
								}).create().show();
				break;
			}
		}
	};

	/**
	 * Shows a message as the title of an alert with a single OK button.
	 */
	private void dialog(String title) {
		Dialog dialog =
				new AlertDialog.Builder(SetPjpAct.this).setTitle(title)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create();
		dialog.show();
	}


	/**
	 * Returns 0.0 for any unparsable or null string, because Double.parseDouble's exceptions are
	 * swallowed; such a store is drawn at coordinates 0, 0.
	 */
	double stringToDouble(String str) {
		double d = 0.0;
		try {
			d = Double.parseDouble(str);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Quotes a value as an SQL string literal: sqlEscapeString wraps it in single quotes and
	 * doubles inner quotes, so a'b becomes 'a''b'. String.valueOf turns null into the text null,
	 * so the result is 'null', not SQL NULL.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Removes one marker from the map without touching the database, taking the item out of the
	 * overlay and the same index out of customers and GeoList so the two lists stay aligned.
	 */
	public void removePoint(int position) {
		window.setVisibility(View.GONE);
		oIT.removeItem(GeoList.get(position));
		customers.remove(position);
		GeoList.remove(position);
		myMapView.refresh();
	}

	/**
	 * Marker overlay whose items are the shared GeoList. The constructor rebuilds GeoList from the
	 * given stores, so after each reload GeoList, customers and the overlay list the same stores
	 * in the same order, and a tap index addresses all three.
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		// 用MapView构造ItemizedOverlay

		private SetPjpAct mContext;

		public OverItemT(Drawable marker, MapView mapview,
				SetPjpAct context,
				ArrayList<PjpEntity> customer) {
			super(marker, mapview);
			mContext = context;
			GeoList.clear();
			for (int i = 0; i < customer.size(); i++) {
				// xx and yy are scaled by 1E6 and truncated to int as the GeoPoint's first and
				// second arguments, the latitude and longitude order onReceiveLocation also uses;
				// 31.2345678 becomes 31234567.
				GeoPoint p =
						new GeoPoint(
								(int) (stringToDouble(customer.get(i).getXx()) * 1E6),
								(int) (stringToDouble(customer.get(i).getYy()) * 1E6));
				// 创建OverlayItem
				GeoList.add(i, new OverlayItem(p, customer.get(i)
						.getStore_code(), customer.get(i).getStore_name()));
				// rational 'Y' (no NormalReport row) gives the blue marker, anything else red.
				if (customer.get(i).getRational()
						.equals("Y")) {
					GeoList.get(i).setMarker(marker_blue);
				} else {
					GeoList.get(i).setMarker(marker_red);
				}
			}
			addItem(GeoList);
		}

		/**
		 * Items come straight from GeoList by index, matching size() below.
		 */
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		/**
		 * Shows the popup for the tapped marker: moves window to the marker's point anchored at
		 * its bottom centre, pans there, fills the name and code, and rebinds the hide and
		 * deleteall buttons to this index. Returns true so the tap counts as handled.
		 */
		@Override
		public boolean onTap(int i) {
			GeoPoint pt = GeoList.get(i).getPoint();
			mContext.myMapView.updateViewLayout(window, new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.BOTTOM_CENTER));

			mContext.window.setVisibility(View.VISIBLE);

			myController.animateTo(pt);

			// Captured for the button listeners; rebinding on every tap keeps them pointing at the
			// marker tapped last.
			final int position = i;
			((TextView) mContext.findViewById(R.id.pop_name)).setText(customers
					.get(i).getStore_name());
			((TextView) mContext.findViewById(R.id.pop_into)).setText(customers
					.get(i).getStore_code());
			((Button) mContext.findViewById(R.id.hide))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hide removes the marker from the map only, then adjusts
							// deletePoints: indexes above position drop by one and an entry equal
							// to position is removed. Example: [5, 3, 1] after hiding index 3
							// becomes [4, 1].
							removePoint(position);
							for (int i = 0; i < deletePoints.size(); i++) {
								if (position < deletePoints.get(i)) {
									System.out.println("del set " + i + " - "
											+ (deletePoints.get(i) - 1));
									deletePoints.set(i, deletePoints.get(i) - 1);
								} else if (position == deletePoints.get(i)) {
									System.out.println("del re " + i + " - "
											+ deletePoints.get(i));
									deletePoints.remove(i);
								}
							}
						}
					});
			((Button) mContext.findViewById(R.id.deleteall))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Acts only in delete mode: returns every pjp_temp row of this store
							// to week '0', day '0' and reloads through getDelPjpCustomer, the
							// query without the town condition.
							if (!tabFlag) {
								DatabaseHelper db = new DatabaseHelper(
										SetPjpAct.this,
										1); 
								db.execSQL("update pjp_temp set week = '0',day='0' where store_code="
										+ sqlLiteral(customers.get(position)
												.getStore_code()));
								db.close();

								getDelPjpCustomer();
								window.setVisibility(View.GONE);
							}
						}
					});
			return true;
		}
	}

	/**
	 * Point-in-polygon test by counting crossings: it counts edges that span p's longitude and
	 * cross it at or below p's latitude, and an odd count means inside. Example with (lat, lon)
	 * corners (0,0), (0,2), (2,2), (2,0) and p (1,1): only the edge from (0,0) to (0,2) counts,
	 * num is 1 and the result is true.
	 */
	public static boolean isIntersect(ArrayList<GeoPoint> ps, GeoPoint p) {
		int num = 0;

		// Closes the ring by appending the first vertex to ps itself, so the caller's list gains
		// one element per call.
		ps.add(ps.get(0));
		for (int i = 0; i < ps.size() - 1; i++) {
			// Skips edges whose endpoints lie strictly on the same side of p's longitude; an
			// endpoint exactly on it still counts as spanning.
			if ((((ps.get(i).getLongitudeE6() / 1E6) - (p.getLongitudeE6() / 1E6)) * (ps
					.get(i + 1).getLongitudeE6() / 1E6 - p.getLongitudeE6() / 1E6)) > 0) {
				continue;
			}

			// An edge of constant latitude can't be solved with the slope below, so it counts
			// directly when it lies at or below p.
			if (ps.get(i).getLatitudeE6() == ps.get(i + 1).getLatitudeE6()) {
				if (ps.get(i).getLatitudeE6() <= p.getLatitudeE6()) {
					num++;
				}
				continue;
			}

			// Writes the edge as longitude = a * latitude + b, with a the change in longitude per
			// degree of latitude.
			double a = (ps.get(i).getLongitudeE6() / 1E6 - ps.get(i + 1)
					.getLongitudeE6() / 1E6)
					/ (ps.get(i).getLatitudeE6() / 1E6 - ps.get(i + 1)
							.getLatitudeE6() / 1E6);
			double b =
					(ps.get(i).getLongitudeE6() / 1E6 - (ps.get(i)
							.getLatitudeE6() * a / 1E6));

			// (lon_p - b) / a is the latitude where the edge crosses p's longitude; a crossing
			// above p doesn't count.
			if ((((p.getLongitudeE6() / 1E6) - b) / a) > p.getLatitudeE6() / 1E6) {
				continue;
			}
			num++;
		}

		// An odd number of crossings means p lies inside.
		if (num % 2 == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the marker popup once and adds it to the map view hidden with no geo point; onTap
	 * later supplies the position.
	 */
	private void initPopview() {
		window = super.getLayoutInflater().inflate(R.layout.pjppop, null);
		myMapView.addView(window, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));

		window.setVisibility(View.GONE);
	}

	/**
	 * In delete mode opens PjpDetailAct for the store whose code onTap put into pop_into; in add
	 * mode it only hides the popup.
	 */
	public void pjppopmsg(View v) {
		window.setVisibility(View.GONE);

		if (!tabFlag) {
			Intent intent = new Intent();
			intent.setClass(this, PjpDetailAct.class);
			String store_code = ((TextView) findViewById(R.id.pop_into))
					.getText().toString();
			intent.putExtra("store_code", store_code);
			startActivity(intent);
		}
	}

	/**
	 * Set in onResume and cleared in onDestroy; onReceiveLocation moves the location overlay only
	 * while it is true.
	 */
	private boolean isResumed = false;

	/**
	 * Destroys the map view and drops pjp_temp, so the working table is gone once the screen is
	 * destroyed; what back() copied into pjp_update remains.
	 */
	@Override
	protected void onDestroy() {
		isResumed = false;
		if (myMapView != null) {
			myMapView.destroy();
		}

		DatabaseHelper db = new DatabaseHelper(SetPjpAct.this, 1); 
		db.execSQL("drop table pjp_temp");
		db.close();
		super.onDestroy();
	}

	/**
	 * Forwards pause to the map view before the activity pauses.
	 */
	@Override
	protected void onPause() {
		if (myMapView != null) {
			myMapView.onPause();
		}
		super.onPause();
	}

	/**
	 * Marks the screen resumed and forwards resume to the map view.
	 */
	@Override
	protected void onResume() {
		isResumed = true;
		if (myMapView != null) {
			myMapView.onResume();
		}
		super.onResume();
	}

	/**
	 * Ignores a null result or coordinates equal to Double.MIN_VALUE, which this code treats as no
	 * position. The first usable position pans the map once; every later one moves the location
	 * overlay while isResumed is set.
	 */
	@Override
	public void onReceiveLocation(BDLocation arg0) {
		if (arg0 == null) {
			return;
		}

		if (arg0.getLatitude() == Double.MIN_VALUE
				|| arg0.getLongitude() == Double.MIN_VALUE) {
			return;
		}

		if (!hasCenteredOnLocation) {
			GeoPoint pt =
					new GeoPoint(
							(int) (arg0.getLatitude() * 1e6),
							(int) (arg0.getLongitude() * 1e6));
			myController.animateTo(pt);
			hasCenteredOnLocation = true;
		}

		if (isResumed) {
			locData.latitude = arg0.getLatitude();
			locData.longitude = arg0.getLongitude();
			myLocationOverlay.setData(locData);
			if (myMapView != null) {
				myMapView.refresh();
			}
		}
	}
}
