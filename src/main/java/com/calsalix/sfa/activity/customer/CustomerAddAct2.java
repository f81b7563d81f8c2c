/*
 * Shows one store record, lets the user edit it, and saves the result locally before starting a
 * sync upload. The record is read from SQLite. querySql picks the Customer table or the
 * HistoryCustomerAdd request history, and onCreate and init map the row's positional columns onto
 * views and fields. The screen starts read-only until the modify button enables editing. Region
 * (province, city, county, town) and chain-store lists are downloaded on worker threads into
 * shared array fields, and the pickers are raised through the main-thread handler mDialogHandler.
 * Each photo is stamped with the location fix current at capture. Commit checks the photos and
 * then every field in a fixed order, writes JPEG files and SQL rows on a worker thread, and then
 * runs SyncManager while the confirm dialog stays open as a progress view.
 */
package com.calsalix.sfa.activity.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.navisdk.R;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.activity.visit.VisitSinaAct;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CrashApplication;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.common.PhotoAct;
import com.calsalix.sfa.common.sync.SyncManager;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import sun.misc.BASE64Encoder;

/**
 * Location fixes reach this activity through the onReceiveLocation override, which feeds latitude
 * and longitude. Every photo and the reverse-geocoded province depend on those two values.
 */
public class CustomerAddAct2 extends LocationBaseActivity {

	private Button btn_top_modify;
	/**
	 * Starts from the intent, falls back to cust_code when empty, and is replaced by the stored
	 * value (column 22) when a record loads. It keys the server channel-change query and the
	 * history insert.
	 */
	private String src_code;
	private String visit_pjp_plan;
	/**
	 * Also passed to the visit-rate screen and replaced by that screen's result.
	 */
	private String channel_type_succ;// 成功提交的渠道类型
	private TextView btn_top_back;
	private String img_h_url;
	private ImageView iv_head;
	private ImageView iv_silver;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_county;
	private TextView tv_town;
	private TextView tv_linkage;
	private TextView tv_linkage_cust;
	private TextView tv_channel_type;
	private TextView tv_business_type;
	private TextView tv_visit_rate;
	private TextView tv_cancel;
	private TextView tv_commit;
	private EditText et_add;
	private EditText et_name;
	private EditText et_area;
	private EditText et_connect;
	private EditText et_phone;
	/**
	 * Text for toastHandler. Worker threads assign it before sending the empty message, and the
	 * handler reads it on the UI thread.
	 */
	private String result;
	/**
	 * Text for the error dialogs raised by the download handlers, and for the progress line in the
	 * commit dialog. Worker threads write it before posting.
	 */
	private String notice;

	/**
	 * Channel code of the record as loaded. In edit mode, comparing it with channel_type_code
	 * tells whether the user changed the channel, and that decides whether the visit rate may
	 * change.
	 */
	private String channelType;
	private String cust_code;
	private String update_time;
	private String name;
	private String img_c_url;
	/**
	 * Parallel to channel_type by index: entry i holds row i's name (column 1) and description
	 * (column 2).
	 */
	private String channel_type_name[];
	private String channel_type_desc[];
	/**
	 * Labels shown by the chain-store choice dialog. Index 0 is yes and index 1 is no, matching
	 * the rows of linkage below.
	 */
	private String linkage_name[] = { "是", "否" };
	/**
	 * Business types have no separate code: the chosen label itself is stored as
	 * business_type_code.
	 */
	private String business_type_name[] = { "HPC", "FOODS", "MIXED" };
	/**
	 * Rows of [code, name, description] from the Channel table, ordered by numeric sequence.
	 */
	private String[][] channel_type;
	private String visit_rate_name;
	/**
	 * Scaled previews set in onActivityResult. On commit they are compressed to JPEG only when the
	 * matching photo was retaken.
	 */
	private Bitmap bitmapH;
	private Bitmap bitmapS;
	private String channel_type_code;
	/**
	 * Original visit-rate code from the record. It is restored when the user picks the original
	 * channel again.
	 */
	private String visitrateType;
	private String visit_rate_code;
	private String[][] linkage = { { "Y", "是" }, { "N", "否" } };
	private String business_type_code;
	private String headImage;
	private String silverImage;
	private String linkage_code;
	/**
	 * Last valid location fix. A value of 0 means no fix yet, and taking or accepting a photo is
	 * refused while either coordinate is 0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Coordinates stamped when each photo was taken; the values come from latitude and longitude
	 * respectively. Commit requires the head pair to be non-zero and copies it into the silver
	 * pair when that pair is zero.
	 */
	private double xxHead;
	private double yyHead;
	private double xxSilver;
	private double yySilver;
	private String collection_type;// 1新增 , 2修改
	private String save_jump;// Y: 保存后进入拜访
	/**
	 * Set only after the local SQL batch succeeds. finish() reads it to decide whether to open the
	 * visit screen.
	 */
	private boolean saved;
	private String town_code;
	/**
	 * Reverse geocoder that turns a location fix into an address. Results arrive in
	 * CustomSearchListener.
	 */
	private MKSearch mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, otherwise Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(com.calsalix.sfa.activity.main.R.layout.customermain_add);

		Intent intent = getIntent();
		// object2string maps both null and the literal text "null" to "", so every later check
		// compares against "" instead of null.
		update_time = object2string(intent.getStringExtra("time"));
		name = object2string(intent.getStringExtra("name"));
		collection_type = object2string(intent.getStringExtra("collection_type"));
		// 门店编码(cust_code,src_code)及保存后是否进入拜访(save_jump)
		cust_code = object2string(intent.getStringExtra("cust_code"));
		src_code = object2string(intent.getStringExtra("src_code"));
		save_jump = object2string(intent.getStringExtra("save_jump"));
		// A new store (collection_type "1") with no code gets a random key such as "Unaudited_"
		// followed by a UUID. That key is written as code, cust_code and src_code of the new rows.
		if ("1".equals(collection_type) && "".equals(cust_code))
			cust_code = "Unaudited_" + UUID.randomUUID().toString();
		// src_code falls back to cust_code when no separate source code is given.
		if ("".equals(src_code))
			src_code = cust_code;

		iv_head = (ImageView) findViewById(com.calsalix.sfa.activity.main.R.id.iv_head);
		iv_silver = (ImageView) findViewById(com.calsalix.sfa.activity.main.R.id.iv_silver);
		TextView tv_msg = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.customermain_showrefusedmsg);
		tv_msg.setVisibility(View.GONE);

		// These four region labels use ids from the imported navigation R class. The same ids are
		// used as message codes for mDialogHandler, so a changed id changes which picker opens.
		tv_province = (TextView) findViewById(R.id.map_control_panel);
		tv_city = (TextView) findViewById(R.id.btn_pickpoint_back);
		tv_county = (TextView) findViewById(R.id.btn_confirm_pickpoint);
		tv_town = (TextView) findViewById(R.id.pickpoint_title_layout);
		tv_linkage = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_linkage);
		tv_linkage_cust = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_linkage_cust);
		tv_channel_type = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_channel_type);
		tv_business_type = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_business_type);
		tv_visit_rate = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_visit_rate);
		tv_cancel = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_cancel);
		tv_commit = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_commit);
		et_add = (EditText) findViewById(com.calsalix.sfa.activity.main.R.id.et_add);
		et_name = (EditText) findViewById(com.calsalix.sfa.activity.main.R.id.et_name);
		et_area = (EditText) findViewById(com.calsalix.sfa.activity.main.R.id.et_area);
		et_connect = (EditText) findViewById(com.calsalix.sfa.activity.main.R.id.et_connect);
		et_phone = (EditText) findViewById(com.calsalix.sfa.activity.main.R.id.et_phone);
		et_cash_number = (EditText) findViewById(com.calsalix.sfa.activity.main.R.id.et_cash);
		btn_top_modify = (Button) findViewById(com.calsalix.sfa.activity.main.R.id.customermain_add_modify);
		btn_top_back = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.customermain_add_back);

		// Read-only layout: commit and cancel are hidden, and back and modify are shown.
		tv_commit.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.GONE);
		btn_top_back.setVisibility(View.VISIBLE);
		btn_top_modify.setVisibility(View.VISIBLE);

		// Modify switches to edit mode. It swaps the button sets and enables inputs with editable
		// backgrounds (setEnable type 2). tv_commit tests et_area's enabled state to detect this
		// mode.
		btn_top_modify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_commit.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.VISIBLE);
				btn_top_back.setVisibility(View.GONE);
				btn_top_modify.setVisibility(View.GONE);
				setEnable(true, 2);
			}
		});
		btn_top_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Starts read-only with transparent field backgrounds.
		setEnable(false, 1);
		// The location client is handed to the base class. Fixes then arrive in onReceiveLocation.
		setLocClient(new LocationClient(this));
		mSearch = new MKSearch();
		CrashApplication app = CrashApplication.getInstance();
		// Registers the listener whose onGetAddrResult receives reverse-geocode answers for
		// mSearch.reverseGeocode.
		mSearch.init(app.mBMapManager, new CustomSearchListener());

		DatabaseHelper db = new DatabaseHelper(this, 0);

		// ifnull turns a missing description into '', so channel_type_desc never holds null from
		// this query.
		String sql = "select distinct code,name,ifnull(channel_desc,'') from Channel" + " order by cast(sequence as int)";
		channel_type = db.query_array2d(sql);
		channel_type_name = new String[channel_type.length];
		channel_type_desc = new String[channel_type.length];
		// Splits the query rows into the name and description arrays used by the channel picker
		// list.
		for (int i = 0; i < channel_type.length; i++) {
			channel_type_name[i] = channel_type[i][1];
			channel_type_desc[i] = channel_type[i][2];
		}

		// querySql returns rows in a shared column layout: 0 type, 1 contact, 2 address, 3 phone,
		// 4 Y/N chain flag, 5 and 6 image names, 10 pjp plan, 11 visit rate, 12 to 15 coordinates,
		// 16 town code, 17 business type, 18 code, 20 chain customer code, 21 area, 22 src_code,
		// 23 cash number.
		sql = querySql();
		// Shows the intent's name first. Only the Customer query returns a 25th column (the store
		// name), so only then does the res[0].length > 24 test replace it.
		et_name.setText(name);
		res = db.query_array2d(sql);
		if (res != null && res.length > 0) {
			if (res[0].length > 24)
				et_name.setText(res[0][24]);
			// Looks up the stored channel code among the Channel rows. With no match,
			// channel_type_code and channelType stay unset and the label keeps its layout text.
			String channel_type_1 = res[0][0];
			for (int i = 0; i < channel_type.length; i++) {
				if (channel_type_1.equals(channel_type[i][0])) {
					channel_type_code = channel_type_1;
					// channel_type_code1 is set only here, from the loaded record. The channel
					// picker uses it to hide GT entries when the original channel is MT.
					channel_type_code1 = channel_type_code;
					channelType = channel_type_1;
					tv_channel_type.setText(channel_type[i][1]);
					break;
				}
			}

			// Column 18 is cust_code from the history table or code from Customer. It overrides
			// any generated key.
			cust_code = object2string(res[0][18]);
			et_connect.setText(res[0][1]);
			et_add.setText(res[0][2]);
			et_phone.setText(res[0][3]);
			// The Customer query derives this flag: 'Y' when linkage_customer_code is non-empty,
			// 'N' otherwise.
			if (res[0][4].equals("Y")) {
				tv_linkage.setText("是");
				linkage_code = "Y";
			} else {
				tv_linkage.setText("否");
				linkage_code = "N";
				tv_linkage_cust.setText("");
			}

			// Stored image file names. setImg resolves them under files/image/customer, and commit
			// compares them with the current photo names to decide whether to write new files.
			img_h_url = res[0][5];
			img_c_url = res[0][6];

			// Column 10 is a constant '' in the Customer query, so the pjp plan is empty for
			// records opened from store data.
			visit_pjp_plan = res[0][10];
			visit_rate_code = res[0][11];
			// The visit-rate screen receives the channel that last had a confirmed visit rate,
			// starting with the loaded one.
			channel_type_succ = channel_type_code;

			visit_rate_name = changeVisitRate(res[0][11]);

			// Shown as stored. The business type view is disabled below, so this value is what
			// gets saved.
			business_type_code = res[0][17];
			tv_business_type.setText(business_type_code);

			tv_visit_rate.setText(visit_rate_name);
			et_area.setText(res[0][21]);
			visitrateType = res[0][11];
			src_code = res[0][22];
			et_cash_number.setText(res[0][23]);

			// parseDouble throws on empty text. The Customer query guards against that with
			// ifnull(nullif(x,''),0), turning '' into 0, and reuses the same xx/yy pair for both
			// the head and the cashier coordinates.
			xxHead = Double.parseDouble(res[0][12]);
			yyHead = Double.parseDouble(res[0][13]);
			xxSilver = Double.parseDouble(res[0][14]);
			yySilver = Double.parseDouble(res[0][15]);
			// Only a record with a town code triggers the upward region lookup, which fills the
			// city, county and town labels and codes.
			if (res[0][16] != null && !"".equals(res[0][16])) {
				town_code = res[0][16];
				// Created on the UI thread, so handleMessage can touch views even though the
				// message comes from the download thread.
				final Handler dialogHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle b = msg.getData();
						tv_city.setText(b.getString("city_name"));
						tv_county.setText(b.getString("county_name"));
						tv_town.setText(b.getString("town_name"));
						tv_linkage_cust.setText(b.getString("linkage_cust_name"));
					}
				};
				Thread down = new Thread() {
					public void run() {
						// Offline, nothing is fetched and the region labels keep their layout
						// text.
						if (Common.isNetworkAvailable(CustomerAddAct2.this)) {
							String servlet = Common.getMobileServletUrl(getBaseContext());
							// cascade=up asks for the chain above the town code. para2 carries the
							// chain customer code from column 20.
							String url = servlet + "?type=area&dest=city_county&cascade=up" + "&para_type=code&para=" + town_code + "&para2="
								+ object2string(res[0][20]);
							HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
							try {
								String data = hc.doZipRequestGet(url);
								if (!"error".equals(data)) {
									JSONObject json = new JSONObject(data);
									int rows = json.getInt("rows");
									// Rows are read by position: 0 is the city, 1 the county, 2
									// the town, and an optional fourth row is the chain store. The
									// codes are assigned here on the worker thread, and the names
									// go to the UI in one Bundle.
									if (rows > 1) {
										JSONArray array = json.getJSONArray("data");
										JSONObject obj = array.getJSONObject(0);
										Message m = new Message();
										Bundle b = new Bundle();
										city_code = obj.getString("ORG_CODE");
										b.putString("city_name", obj.getString("ORG_NAME"));
										obj = array.getJSONObject(1);
										county_code = obj.getString("ORG_CODE");
										b.putString("county_name", obj.getString("ORG_NAME"));
										obj = array.getJSONObject(2);
										town_code = obj.getString("ORG_CODE");
										b.putString("town_name", obj.getString("ORG_NAME"));
										if (rows > 3) {
											obj = array.getJSONObject(3);
											linkage_cust_code = obj.getString("ORG_CODE");
											b.putString("linkage_cust_name", obj.getString("ORG_NAME"));
										}
										m.setData(b);
										dialogHandler.sendMessage(m);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				down.start();
			}
		}

		// The business type stays locked in both modes, even after setEnable(true, 2) runs. Its
		// title is painted red.
		tv_business_type.setEnabled(false);
		TextView textView = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_business_type_title);
		textView.setTextColor(Color.RED);

		// Closed only after every read for the screen, including the second query, is done.
		db.close();

		// 拍摄门头
		iv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A storefront photo needs a location fix before the camera opens.
				// onActivityResult checks again for both photos, because the cashier button does
				// not check.
				if (latitude == 0 || longitude == 0) {
					dialog("当前坐标无法获取, 请稍后再试...");
				} else {
					Intent intent = new Intent(CustomerAddAct2.this,
							PhotoAct.class);
					// Request codes used by onActivityResult: 1 storefront, 2 cashier, 3 visit
					// rate.
					startActivityForResult(intent, 1);
				}
			}
		});
		iv_silver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerAddAct2.this,
						PhotoAct.class);
				startActivityForResult(intent, 2);
			}
		});

		tv_province.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The province list is downloaded once and cached in province. Later taps go
				// straight to the picker.
				if (province == null) {
					if (!Common.isNetworkAvailable(getBaseContext())) {
						dialog("当前网络无法使用, 请稍后再试...");
					} else {
						final ProgressDialog dialog = new ProgressDialog(CustomerAddAct2.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网获取省份信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						// Back cannot close the progress dialog. Only the cancel button can, and
						// its cancel() fires the listener that raises the flag.
						dialog.setCancelable(false);
						dialog.setButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								dialog.cancel();
							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// The flag cannot abort the HTTP call. The worker checks it once
								// the response arrives and throws the result away.
								cancel_down_province = true;
							}
						});
						dialog.show();
						final Handler dialogHandler = new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									dialog(notice);
									break;
								case 1:
									// The first province is shown at once, then the picker opens
									// through mDialogHandler with this view's id as the message
									// code.
									if (province != null && province.length > 0) {
										tv_province.setText(province_name[0]);
										mDialogHandler.sendEmptyMessage(R.id.map_control_panel);
									}
									break;
								}
							}
						};
						Thread down = new Thread() {
							public void run() {
								String servlet = Common.getMobileServletUrl(getBaseContext());
								String url = servlet + "?type=area&dest=province";
								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
								try {
									String data = hc.doZipRequestGet(url);
									// Cancel during the request: close the spinner, reset the
									// flag, and leave province null so the next tap downloads
									// again.
									if (cancel_down_province) {
										dialog.dismiss();
										cancel_down_province = false;
										return;
									}
									if ("error".equals(data)) {
										notice = "省份信息获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);
									} else {
										JSONObject json = new JSONObject(data);
										int rows = json.getInt("rows");
										// With zero rows, province stays null and no message is
										// sent, so the spinner just closes and nothing is shown.
										if (rows != 0) {
											JSONArray array = json.getJSONArray("data");
											// Each row keeps [ORG_CODE, ORG_NAME], and the names
											// are copied into province_name for the single-choice
											// list. For example, 3 rows give 3 entries, each
											// addressed by the same index.
											province = new String[rows][2];
											province_name = new String[rows];
											for (int i = 0; i < rows; i++) {
												JSONObject obj = array.getJSONObject(i);
												province[i][0] = obj.getString("ORG_CODE");
												province_name[i] = province[i][1] = obj.getString("ORG_NAME");
											}
											dialogHandler.sendEmptyMessage(1);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A parse or network exception clears the cache so that the
									// next tap retries.
									province = null;
								}
								// Cancel pressed while parsing also discards the list. The flag is
								// reset here so the next download is not skipped.
								if (cancel_down_province) {
									province = null;
									cancel_down_province = false;
								}
								dialog.dismiss();
							}
						};
						down.start();
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.map_control_panel);
				}
			}
		});
		tv_city.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The city list is downloaded once per province. The province picker sets city
				// back to null whenever the province changes.
				if (city == null) {
					// province_bcode is set only by the province picker or by parseadd2province
					// from a geocoded address. Without it the city query has no parameter.
					if (province_bcode == null) {
						dialog("请选择省份.");
					} else if (!Common.isNetworkAvailable(getBaseContext())) {
						dialog("当前网络无法使用, 请稍后再试...");
					} else {
						final ProgressDialog dialog = new ProgressDialog(CustomerAddAct2.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网获取城市信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.setButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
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
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									dialog(notice);
									break;
								case 1:
									if (city != null && city.length > 0) {
										tv_city.setText(city_name[0]);
										// The first city becomes city_code as soon as the list
										// arrives, before the user confirms. Example: with
										// city_name ["A","B"], the label shows A and city_code
										// holds A's code. Confirming index 0 (the default
										// city_which) then leaves these values as they are.
										city_code = city[0][0];
										mDialogHandler.sendEmptyMessage(R.id.btn_pickpoint_back);
									}
									break;
								}
							}
						};
						Thread down = new Thread() {
							public void run() {
								String servlet = Common.getMobileServletUrl(getBaseContext());
								// The parameter is the Base64-encoded province name, URL-encoded
								// again for the query string.
								String url = servlet + "?type=area&dest=city" + "&cascade=down&para_type=name" + "&para=" + URLEncoder.encode(province_bcode);
								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
								try {
									String data = hc.doZipRequestGet(url);
									if (cancel_down_city) {
										dialog.dismiss();
										cancel_down_city = false;
										return;
									}
									if ("error".equals(data)) {
										notice = "城市信息获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);
									} else {
										JSONObject json = new JSONObject(data);
										int rows = json.getInt("rows");
										if (rows != 0) {
											JSONArray array = json.getJSONArray("data");
											city = new String[rows][2];
											city_name = new String[rows];
											for (int i = 0; i < rows; i++) {
												JSONObject obj = array.getJSONObject(i);
												city[i][0] = obj.getString("ORG_CODE");
												city_name[i] = city[i][1] = obj.getString("ORG_NAME");
											}
											dialogHandler.sendEmptyMessage(1);
										}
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
						};
						down.start();
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.btn_pickpoint_back);
				}
			}
		});
		tv_county.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (county == null) {
					// The county list requires city_code, which comes from the city picker, from
					// the auto-selection above, or from the upward lookup in onCreate and init.
					if (city_code == null) {
						dialog("请选择地级市.");
					} else if (!Common.isNetworkAvailable(getBaseContext())) {
						dialog("当前网络无法使用, 请稍后再试...");
					} else {
						final ProgressDialog dialog = new ProgressDialog(CustomerAddAct2.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网区县城市信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.setButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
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
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									dialog(notice);
									break;
								case 1:
									if (county != null && county.length > 0) {
										tv_county.setText(county_name[0]);
										// As with cities, the first county's code is kept
										// immediately.
										county_code = county[0][0];
										mDialogHandler.sendEmptyMessage(R.id.btn_confirm_pickpoint);
									}
									break;
								}
							}
						};
						Thread down = new Thread() {
							public void run() {
								String servlet = Common.getMobileServletUrl(getBaseContext());
								String url = servlet + "?type=area&dest=county&cascade=down"
										+ "&para_type=code&para=" + city_code;
								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
								try {
									String data = hc.doZipRequestGet(url);
									if (cancel_down_county) {
										dialog.dismiss();
										cancel_down_county = false;
										return;
									}
									if ("error".equals(data)) {
										notice = "区县信息获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);
									} else {
										JSONObject json = new JSONObject(data);
										int rows = json.getInt("rows");
										if (rows != 0) {
											JSONArray array = json.getJSONArray("data");
											county = new String[rows][2];
											county_name = new String[rows];
											for (int i = 0; i < rows; i++) {
												JSONObject obj = array.getJSONObject(i);
												county[i][0] = obj.getString("ORG_CODE");
												county_name[i] = county[i][1] = obj.getString("ORG_NAME");
											}
											dialogHandler.sendEmptyMessage(1);
										}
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
						};
						down.start();
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.btn_confirm_pickpoint);
				}
			}
		});
		tv_town.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (town == null) {
					// The town list requires county_code from a county choice or from the upward
					// lookup.
					if (county_code == null) {
						dialog("请选择区县.");
					} else if (!Common.isNetworkAvailable(getBaseContext())) {
						dialog("当前网络无法使用, 请稍后再试...");
					} else {
						final ProgressDialog dialog = new ProgressDialog(CustomerAddAct2.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网获取乡镇信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.setButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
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
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									dialog(notice);
									break;
								case 1:
									if (town != null && town.length > 0) {
										tv_town.setText(town_name[0]);
										// The first town's code is kept immediately. Commit
										// validates the town label, not this code.
										town_code = town[0][0];
										mDialogHandler.sendEmptyMessage(R.id.pickpoint_title_layout);
									}
									break;
								}
							}
						};
						Thread down = new Thread() {
							public void run() {
								String servlet = Common.getMobileServletUrl(getBaseContext());
								String url = servlet + "?type=area&dest=town&cascade=down"
										+ "&para_type=code&para=" + county_code;
								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
								try {
									String data = hc.doZipRequestGet(url);
									if (cancel_down_town) {
										dialog.dismiss();
										cancel_down_town = false;
										return;
									}
									if ("error".equals(data)) {
										notice = "城市乡镇获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);
									} else {
										JSONObject json = new JSONObject(data);
										int rows = json.getInt("rows");
										if (rows != 0) {
											JSONArray array = json.getJSONArray("data");
											town = new String[rows][2];
											town_name = new String[rows];
											for (int i = 0; i < rows; i++) {
												JSONObject obj = array.getJSONObject(i);
												town[i][0] = obj.getString("ORG_CODE");
												town_name[i] = town[i][1] = obj.getString("ORG_NAME");
											}
											dialogHandler.sendEmptyMessage(1);
										}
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
						};
						down.start();
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.pickpoint_title_layout);
				}
			}
		});

		tv_linkage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(com.calsalix.sfa.activity.main.R.id.tv_linkage);
			}
		});
		tv_linkage_cust.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chain-store list is fetched only when the chain flag is Y. Otherwise the tap
				// reopens the picker with whatever list is already loaded.
				if ("Y".equals(linkage_code)) {
					if (!Common.isNetworkAvailable(getBaseContext())) {
						dialog("当前网络无法使用, 请稍后再试...");
					} else {
						final ProgressDialog dialog = new ProgressDialog(CustomerAddAct2.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网获取连锁门店信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.setButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								dialog.cancel();
							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								cancel_down_customer = true;
							}
						});
						dialog.show();
						final Handler dialogHandler = new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 0:
									dialog(notice);
									break;
								case 1:
									if (linkage_cust != null && linkage_cust.length > 0) {
										tv_linkage_cust.setText(linkage_cust_name[0]);
										mDialogHandler.sendEmptyMessage(com.calsalix.sfa.activity.main.R.id.tv_linkage_cust);
									}
									break;
								}
							}
						};
						Thread down = new Thread() {
							public void run() {
								String servlet = Common.getMobileServletUrl(getBaseContext());
								// The chain-store list is scoped by the DMSID value from
								// DataSource.
								String url = servlet + "?type=linkageCustomer&dmsid="
										+ DataSource.getValue(CustomerAddAct2.this, "DMSID",
												DataSource.DMSID_VALUE);
								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
								try {
									String data = hc.doZipRequestGet(url);
									if (cancel_down_customer) {
										dialog.dismiss();
										cancel_down_customer = false;
										return;
									}
									Log.i("xyh", data);
									if ("error".equals(data)) {
										notice = "连锁门店信息获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);
									} else {
										JSONObject json = new JSONObject(data);
										int rows = json.getInt("rows");
										if (rows != 0) {
											JSONArray array = json.getJSONArray("data");
											linkage_cust = new String[rows][2];
											linkage_cust_name = new String[rows];
											for (int i = 0; i < rows; i++) {
												JSONObject obj = array.getJSONObject(i);
												// Rows carry CUSTOMER_CODE and CUSTOMER_NAME and are
												// stored as [code, name] pairs, like the region
												// lists.
												linkage_cust[i][0] = obj.getString("CUSTOMER_CODE");
												linkage_cust_name[i] = linkage_cust[i][1] = obj.getString("CUSTOMER_NAME");
											}
											dialogHandler.sendEmptyMessage(1);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									linkage_cust = null;
								}
								if (cancel_down_customer) {
									linkage_cust = null;
									cancel_down_customer = false;
								}
								dialog.dismiss();
							}
						};
						down.start();
					}
				} else {
					mDialogHandler.sendEmptyMessage(com.calsalix.sfa.activity.main.R.id.tv_linkage_cust);
				}
			}
		});
		tv_channel_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to stop repeated taps. Every mDialogHandler channel outcome re-enables
				// it, and so does the offline branch here.
				tv_channel_type.setEnabled(false);
				if (!Common.isNetworkAvailable(getBaseContext())) {
					tv_channel_type.setEnabled(true);
					dialog("当前网络无法使用, 请稍后再试...");
				} else {
					// Shows the managed progress dialog built in onCreateDialog. Each channel case
					// in mDialogHandler dismisses it by the same id.
					showDialog(CHANNEL_DIALOG);
					
					if (collection_type.equals("1")) { // 新增

						/* 不限制修改渠道的时间范围 */
						mDialogHandler.sendEmptyMessage(CHANNEL_DIALOG);
					} else { // 修改
						new Thread() {
							public void run() {
								String servlet = Common.getMobileServletUrl(getBaseContext());
								// In edit mode the server decides whether the channel may change,
								// keyed by src_code.
								String url = servlet + "?type=custChannel&src_code=" + src_code;
								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
								try {
									String data = hc.doZipRequestGet(url);
									JSONObject json = new JSONObject(data);
									int rows = json.getInt("rows");
									JSONArray array = json.getJSONArray("data");
									HashMap<String, String> map = new HashMap<String, String>();
									// Each row replaces map, so only the last row's status and
									// dates count. With zero rows map stays empty,
									// map.get("status") is null, and the resulting
									// NullPointerException ends in the catch, which reports
									// CHANNEL_ERROR.
									for (int i = 0; i < rows; i++) {
										map = new HashMap<String, String>();
										JSONObject obj = array.getJSONObject(i);
										map.put("status", obj.get("STATUS").toString());
										map.put("channel_code", obj.get("CHANNEL_DATE").toString());
										map.put("next_channel_code", obj.get("NEXT_CHANNEL_DATE").toString());
									}									
									// Status Y opens the picker. N sends CHANNEL_TIME with the
									// map, whose two dates appear in the toast. Any other value is
									// treated as a failed lookup.
									if (map.get("status").equals("Y")) { // Y 可以修改渠道
										mDialogHandler.sendEmptyMessage(CHANNEL_DIALOG);
										return;
									} else if (map.get("status").equals("N")) { // N 不能修改渠道
										Message msg = new Message();
										msg.what = CHANNEL_TIME;
										msg.obj = map;
										mDialogHandler.sendMessage(msg);
										return;
									} else { // 其他状态视为查询异常
										mDialogHandler.sendEmptyMessage(CHANNEL_ERROR);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
									mDialogHandler.sendEmptyMessage(CHANNEL_ERROR);
								}
							}
						}.start();
					}
				}
			}
		});
		tv_business_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(com.calsalix.sfa.activity.main.R.id.tv_business_type);
			}
		});
		tv_visit_rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// In edit mode the visit rate may change only after the channel differs from
					// the loaded one. When channelType or collection_type is null, the
					// NullPointerException is swallowed below and the tap does nothing.
					if (!collection_type.equals("1")) {// 修改
						if (channelType.equals(channel_type_code)) {//渠道没变,不能修改拜访频率				
							Common.toast(CustomerAddAct2.this, "渠道没更改,不能更改拜访频率");
							return;
						}
					}
					// In add mode a channel must be chosen first, because the visit-rate screen is
					// driven by it.
					if (channel_type_code == null) {
						dialog("请选择渠道类型");
					} else {

						Log.i("xyh", "visit_rate_code-----" + visit_pjp_plan);

						// The current codes go to CustomerAddVisitAct. The chosen rate, pjp plan
						// and channel come back with request code 3.
						Intent intent = new Intent(CustomerAddAct2.this, CustomerAddVisitAct.class);
						intent.putExtra("channel_type_code", object2string(channel_type_code));
						intent.putExtra("visit_rate_code", object2string(visit_rate_code));
						intent.putExtra("visit_pjp_plan", object2string(visit_pjp_plan));
						intent.putExtra("channel_type_succ", object2string(channel_type_succ));
						startActivityForResult(intent, 3);
					}
				}catch (NullPointerException e){
					
				}
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog builder = new AlertDialog.Builder(CustomerAddAct2.this).setMessage("数据未保存,是否取消...").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// init() reloads the stored record and returns the screen to
								// read-only, which discards unsaved edits to the fields it
								// reloads.
								init();
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				builder.show();
			}
		});
		tv_commit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// et_area is enabled only in edit mode, so its state tells whether modify was
				// pressed.
				if (!et_area.isEnabled()) {
					Common.toast(CustomerAddAct2.this, "尚未编辑,不能提交");
					return;
				}
				// In add mode the chain flag and chain store must also be chosen. In edit mode
				// those two checks are skipped.
				boolean isCustAddMode = "1".equals(collection_type);
				// Checks run in this order and stop at the first failure: storefront photo,
				// storefront coordinates, cashier photo, then the text fields. headImage and
				// silverImage become non-null only when a photo is taken or setImg finds the
				// stored file.
				if (headImage == null) {
					dialog("门头图片未拍摄");
				} else if (xxHead == 0 || yyHead == 0) {
					dialog("门头坐标为空, 请重新拍摄");
				} else if (silverImage == null) {
					dialog("收银台图片未拍摄");
				} else {
					// 收银台坐标为空时使用门头坐标
					if (xxSilver == 0 || yySilver == 0) {
						xxSilver = xxHead;
						yySilver = yyHead;
					}
					// The labels are compared with their placeholder texts (the same texts that
					// the picker resets write). Changing either side without the other breaks
					// these checks.
					if ("乡镇".equals(tv_town.getText().toString().trim())) {
						dialog("请选择所在乡镇");
					} else if ("".equals(et_add.getText().toString().trim())) {
						dialog("请输入门店地址");
					} else if (isCustAddMode && "请选择是否连锁门店"
									.equals(tv_linkage.getText().toString().trim())) {
						dialog("请选择是否连锁门店");
					} else if (isCustAddMode && "Y".equals(linkage_code)
							&& "请选择连锁门店".equals(tv_linkage_cust.getText().toString().trim())) {
						dialog("请选择连锁门店");
					} else if ("请选择渠道类型".equals(tv_channel_type.getText().toString().trim())) {
						dialog("请选择渠道类型");
					} else if ("请选择业务类型".equals(tv_business_type.getText().toString().trim())) {
						dialog("请选择业务类型");
					} else if ("请选择拜访频率".equals(tv_visit_rate.getText().toString().trim())) {
						dialog("请选择拜访频率");
					} else if ("".equals(et_name.getText().toString().replace("&", "").trim())) {
						dialog("请输入门店名称");
					} else if ("".equals(et_area.getText().toString().trim())) {
						dialog("请输入门店面积");
					} else if ("".equals(et_connect.getText().toString().trim())) {
						dialog("请输入门店联系人");
					} else if ("".equals(et_phone.getText().toString().trim())) {
						dialog("请输入门店联系电话");
					} else if ((et_cash_number.getText() == null) || (et_cash_number.getText().toString().equals(""))) {
						dialog("收银台数量没填写");
					} else {
						// Common.getDistatce receives both first coordinates, then both second
						// coordinates. A result above 1000, which the message describes as metres,
						// blocks the upload before any dialog or file work.
						if (Common.getDistatce(xxHead, xxSilver, yyHead, yySilver) > 1000) {
							dialog("门头和收银台坐标间隔距离大于1000米, 无法上传");
							return;
						}

						// The confirm dialog embeds a progress view whose content area stays
						// hidden until expandHandler shows it, once the local save succeeds.
						final View myView = getLayoutInflater().inflate(R.layout.nsdk_layout_common_progress_dialog_animation, null);
						final View myLayout = myView.findViewById(R.id.content);
						final TextView myTextView = (TextView) myView.findViewById(R.id.text_view);
						// Three handlers let the worker thread update the progress text, show a
						// toast, and reveal the progress area, all on the UI thread.
						final Handler noticeHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								myTextView.setText(notice);
							}
						};
						final Handler toastHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								Common.toast(CustomerAddAct2.this, result);
							}
						};
						final Handler expandHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								myLayout.setVisibility(View.VISIBLE);
							}
						};
						// Cleared for each new confirm dialog. Once set, both buttons only toast a
						// wait message, so a second upload cannot start.
						updating = false;
						final AlertDialog.Builder builder = new AlertDialog.Builder(CustomerAddAct2.this);
						builder.setMessage("提交后数据无法修改,确认提交吗？");
						builder.setView(myView);
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int arg1) {
								if (updating) {
									result = "数据上传中, 请稍等...";
									toastHandler.sendEmptyMessage(0);
								} else {
									updating = true;
									// keepDialog must run before this click returns, so that the
									// framework's automatic dismiss after a button click leaves
									// the dialog open for progress. Every exit path later calls
									// distoryDialog before dismiss() so that the dialog really
									// closes.
									keepDialog(dialog);
									// Progress callbacks from SyncManager update the notice text.
									// When the executed task id reaches the task count the upload
									// is complete: close, report success, finish. A stop signal
									// also closes and finishes, without the success toast.
									final SyncManager sync = new SyncManager(CustomerAddAct2.this) {
										@Override
										public boolean inform(boolean stop, int taskid, String message) {
											notice = message;
											noticeHandler.sendEmptyMessage(0);
											if (getExecuteTaskId() == getExecuteTaskNum()) {
												distoryDialog(dialog);
												dialog.dismiss();
												result = "上传成功";
												toastHandler.sendEmptyMessage(0);
												finish();
											} else if (stop) {
												distoryDialog(dialog);
												dialog.dismiss();
												finish();
											}
											return super.inform(stop, taskid, message);
										}

										@Override
										public void inform(String message) {
											notice = message;
											noticeHandler.sendEmptyMessage(0);
											super.inform(message);
										}
									};
									Thread upload = new Thread() {
										@Override
										public void run() {
											// Everything below runs off the UI thread. The dialog
											// and toasts are touched only through the handlers or
											// through dismiss.
											notice = "保存数据中...";
											noticeHandler.sendEmptyMessage(0);
											String dms_id = DataSource.getValue(CustomerAddAct2.this, "DMSID", DataSource.DMSID_VALUE);

											// Photos go to two places under the app files
											// directory: image/upload and image/customer. Both
											// directories are created when missing.
											File imageDir = new File(getFilesDir(), "image");
											File uploadDir = new File(imageDir, "upload");
											if (!uploadDir.exists()) {
												uploadDir.mkdirs();
											}

											File customerDir = new File(imageDir, "customer");
											if (!customerDir.exists()) {
												customerDir.mkdirs();
											}

											// A photo is written only when its current name
											// differs from the stored one, which means it was
											// retaken. Example: stored "a.jpg" and no retake gives
											// headImage "a.jpg", so nothing is written. A retake
											// gives a name built from DSRCODE and a timestamp, so
											// bitmapH is saved as JPEG at quality 90 to both
											// directories.
											try {
												File headFile = new File(customerDir, headImage);
												String imgHName = headFile.getName();
												String realHName = img_h_url;
												if (!imgHName.equals(realHName)) {
													BufferedOutputStream bosH = new BufferedOutputStream(new FileOutputStream(new File(uploadDir, headImage)));
													bitmapH.compress(CompressFormat.JPEG, 90, bosH);
													bosH.flush();
													bosH.close();

													BufferedOutputStream bosH1 = new BufferedOutputStream(new FileOutputStream(new File(customerDir, headImage)));
													bitmapH.compress(CompressFormat.JPEG, 90, bosH1);
													bosH1.flush();
													bosH1.close();
												} else {
													headImage = img_h_url;
												}

												File silverFile = new File(customerDir, silverImage);
												String imgSName = silverFile.getName();
												String realSName = img_c_url;
												if (!imgSName.equals(realSName)) {
													BufferedOutputStream bosC = new BufferedOutputStream(new FileOutputStream(new File(uploadDir, silverImage)));
													bitmapS.compress(CompressFormat.JPEG, 90, bosC);
													bosC.flush();
													bosC.close();

													BufferedOutputStream bosC1 = new BufferedOutputStream(new FileOutputStream(new File(customerDir, silverImage)));
													bitmapS.compress(CompressFormat.JPEG, 90, bosC1);
													bosC1.flush();
													bosC1.close();
												} else {
													silverImage = img_c_url;
												}

											} catch (Exception e) {
												e.printStackTrace();
												result = "图片保存失败";
												toastHandler.sendEmptyMessage(0);
												distoryDialog(dialog);
												dialog.dismiss();
												return;
											}

											String dsr_code = DataSource.getValue(CustomerAddAct2.this,
													"DSRCODE", DataSource.DSRCODE_VALUE);
											String upt_time = Common.getSysDate();
											// All text values pass through escapeSql, which
											// doubles single quotes so that a name like O'Neil
											// stays inside its literal. Coordinates are
											// concatenated as Java double text.
											String INSERT_ADD = "insert into CustomerAdd("
													+ "dms_id,name,type,area,contact_person,address,phone,linkage,"
													+ "image_name_h,image_name_c,dsr_code,pjp_plan,visit_rate,h_xx,h_yy,c_xx,c_yy,"
													+ "town_code,company,cust_code,collect_type,"
													+ "linkage_customer_code,update_user,update_time,cash_number"
													+ ") values('" 
													+ escapeSql(dms_id) + "','" 
													+ escapeSql(et_name.getText().toString().replace("&", "")) + "','" 
													+ escapeSql(channel_type_code) + "','" 
													+ escapeSql(et_area.getText().toString()) + "','" 
													+ escapeSql(et_connect.getText().toString()) + "','" 
													+ escapeSql(et_add.getText().toString()) + "','" 
													+ escapeSql(et_phone.getText().toString()) + "','"
													+ escapeSql(object2string(linkage_code)) + "','" 
													+ escapeSql(headImage) + "','" 
													+ escapeSql(silverImage) + "','"
													+ escapeSql(dsr_code) + "','" 
													+ escapeSql(object2string(visit_pjp_plan)) + "','" 
													+ escapeSql(object2string(visit_rate_code)) + "','"
													+ xxHead + "','" 
													+ yyHead + "','" 
													+ xxSilver + "','"
													+ yySilver + "','" 
													+ escapeSql(town_code) + "','"
													+ escapeSql(object2string(business_type_code)) + "','"
													+ escapeSql(cust_code) + "','" 
													+ escapeSql(collection_type) + "','"
													+ escapeSql(object2string(linkage_cust_code)) + "','"
													+ escapeSql(dsr_code) + "','" 
													+ upt_time + "','"
													+ escapeSql(et_cash_number.getText().toString()) + "')";
											// The history row repeats the request values and adds
											// flag '0' and src_code. querySql later reads this
											// table by name and update time.
											String INSERT_ADD_BACK = "insert into HistoryCustomerAdd(" 
													+ "dms_id,name,type,area,contact_person,address,phone,linkage,"
													+ "image_name_h,image_name_c,dsr_code,pjp_plan,visit_rate,h_xx,h_yy,c_xx,c_yy,"
													+ "town_code,company,cust_code,collect_type,"
													+ "linkage_customer_code,update_user,update_time,flag,cash_number,src_code"
													+ ") values('" 
													+ escapeSql(dms_id) + "','"
													+ escapeSql(et_name.getText().toString().replace("&", "")) + "','" 
													+ escapeSql(channel_type_code) + "','" 
													+ escapeSql(et_area.getText().toString()) + "','" 
													+ escapeSql(et_connect.getText().toString()) + "','" 
													+ escapeSql(et_add.getText().toString()) + "','" 
													+ escapeSql(et_phone.getText().toString()) + "','"
													+ escapeSql(object2string(linkage_code)) + "','" 
													+ escapeSql(headImage) + "','" 
													+ escapeSql(silverImage) + "','"
													+ escapeSql(dsr_code) + "','" 
													+ escapeSql(object2string(visit_pjp_plan)) + "','" 
													+ escapeSql(object2string(visit_rate_code)) + "','"
													+ xxHead + "','" 
													+ yyHead + "','" 
													+ xxSilver + "','"
													+ yySilver + "','" 
													+ escapeSql(town_code) + "','"
													+ escapeSql(object2string(business_type_code)) + "','"
													+ escapeSql(object2string(cust_code)) + "','" 
													+ escapeSql(collection_type) + "','"
													+ escapeSql(object2string(linkage_cust_code)) + "','"
													+ escapeSql(dsr_code) + "','" 
													+ upt_time + "','0',"
													+ "'" + escapeSql(et_cash_number.getText().toString()) + "','"
													+ escapeSql(object2string(src_code)) + "')";
											List<String> sqls = new ArrayList<String>();
											sqls.add(INSERT_ADD);
											sqls.add(INSERT_ADD_BACK);
											// A new store (type "1") also gets a Customer row with
											// valid 'Y' and pjp_flag 'N'. class1 to class3 all
											// hold the business type label. The town name comes
											// from the downloaded list when one exists, otherwise
											// from column 7 of the loaded row, otherwise "".
											if ("1".equals(collection_type)) {
												sqls.add("insert into Customer(dms_id,code,name,"
													+ "type,class1,class2,class3,valid,contact_person,address1,"
													+ "phone1,town_code,town_name,visit_rate,province_code,"
													+ "xx,yy,linkage_customer_code,photo_name,src_code,area,cash_number,pjp_flag,cash_name"
													+ ") values ('" + escapeSql(dms_id) + "','" 
													+ escapeSql(cust_code) + "','" 
													+ escapeSql(et_name.getText().toString().replace("&", "")) + "','"
													+ escapeSql(channel_type_code) + "','"
													+ escapeSql(object2string(tv_business_type.getText().toString())) + "','"// class1															
													+ escapeSql(object2string(tv_business_type.getText().toString())) + "','"// class2
													+ escapeSql(object2string(tv_business_type.getText().toString())) + "','Y','"// class3
													+ escapeSql(et_connect.getText().toString()) + "','" 
													+ escapeSql(et_add.getText().toString()) + "','"
													+ escapeSql(et_phone.getText().toString()) + "','" 
													+ escapeSql(town_code) + "','"
													+ escapeSql(object2string(town_name == null ? (res == null || res.length == 0 ? "" : res[0][7]) : town_name[town_which])) + "','"
													+ escapeSql(object2string(visit_rate_code)) + "','"
													+ escapeSql(province_bcode) + "','"
													+ xxHead + "','" + yyHead + "','"
													+ escapeSql(object2string(linkage_cust_code)) + "','"
													+ escapeSql(headImage) + "','" + escapeSql(cust_code) + "','"
													+ escapeSql(et_area.getText().toString()) + "','" 
													+ escapeSql(et_cash_number.getText().toString()) + "','N','" + escapeSql(silverImage)																					
													+ "')");
											} else if ("2".equals(collection_type)) {
												// An edit (type "2") changes only the Customer row's
												// channel and storefront coordinates. The other
												// edits exist only in the request and history rows.
												sqls.add("update Customer set type = '" 
													+ escapeSql(channel_type_code) + "',xx= '" 
													+ object2string(xxHead) + "',yy= '" + object2string(yyHead)
													+ "' where dms_id = '" + escapeSql(dms_id) + "' and code = '"
													+ escapeSql(cust_code) + "'");
											}

											// execSQL receives every statement in one list. saved
											// turns true only when it reports success.
											DatabaseHelper db = new DatabaseHelper(CustomerAddAct2.this, 1);
											if (db.execSQL(sqls)) {
												saved = true;
												db.close();
												// Online: reveal the progress area and start
												// SyncManager, whose inform callbacks finish the
												// activity. Offline: the rows stay saved locally and
												// the activity finishes at once.
												if (Common.isNetworkAvailable(CustomerAddAct2.this)) {
													expandHandler.sendEmptyMessage(0);
													sync.execute(2, 11);
												} else {
													result = "当前网络不可用, 数据已保存";
													toastHandler.sendEmptyMessage(0);
													distoryDialog(dialog);
													dialog.dismiss();
													finish();
												}
											} else {
												result = "保存数据失败";
												toastHandler.sendEmptyMessage(0);
												db.close();
												distoryDialog(dialog);
												dialog.dismiss();
											}
										}
									};
									upload.start();
								}
							}
						});
						// Closing is refused while an upload runs. Otherwise the dialog is
						// released, because the dialog must be marked as showing again before
						// dismiss() can close it.
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (updating) {
									result = "数据上传中, 请稍等...";
									toastHandler.sendEmptyMessage(0);
								} else {
									distoryDialog(dialog);
									dialog.dismiss();
								}
							}
						});
						builder.create().show();
					}
				}
			}
		});
		// Starts loading the stored photos. This is what sets headImage and silverImage for an
		// existing record.
		setImg();
		// 新增门店及拜访前的照片采集直接进入编辑状态
		if (res == null || res.length == 0 || "Y".equals(save_jump))
			btn_top_modify.performClick();
	}

	// 由门店资料打开(cust_code)时读取Customer, 否则读取门店申请记录(name, time)
	private String querySql() {
		// Opening from store data (empty name, non-empty code) reads Customer. Its columns are
		// padded so that they line up with the history layout: '' at 8 to 10, xx/yy repeated for
		// both photo pairs, and '2' as the collect type. A generated Unaudited_ code matches no
		// Customer row, so a new store loads empty.
		if ("".equals(name) && !"".equals(object2string(cust_code)))
			return "select ifnull(type,''),contact_person,address1,phone1,"
				+ "(case when ifnull(linkage_customer_code,'')='' then 'N' else 'Y' end),photo_name,"
				+ "cash_name,town_name,'','','',visit_rate,ifnull(nullif(xx,''),0),ifnull(nullif(yy,''),0),"
				+ "ifnull(nullif(xx,''),0),ifnull(nullif(yy,''),0),town_code,class3,code,'2',"
				+ "linkage_customer_code,area,src_code,cash_number,name from Customer where code='"
				+ escapeSql(cust_code) + "'";
		// The history row is matched by exact name and by an update_time that contains the passed
		// time text, because of the '%' on both sides of the LIKE.
		return "select type,contact_person,address,phone,linkage,image_name_h,"
			+ "image_name_c,dsr_code,flag,refuse_reason,pjp_plan,visit_rate,"
			+ "h_xx,h_yy,c_xx,c_yy,town_code,company,cust_code,collect_type,"
			+ "linkage_customer_code,area,src_code,cash_number from HistoryCustomerAdd where name='"
			+ escapeSql(name) + "' and update_time like '%" + escapeSql(update_time) + "%'";
	}

	// 保存成功后(save_jump=Y)继续进入拜访
	@Override
	public void finish() {
		// saved is cleared before starting the visit so a second finish() cannot start it again.
		// The storefront coordinates are stored in DataSource as CUSTXX and CUSTYY for the visit
		// screen.
		if (saved && "Y".equals(save_jump)) {
			saved = false;
			DataSource.setValue(this, "CUSTXX", DataSource.CUSTXX_VALUE, "" + xxHead);
			DataSource.setValue(this, "CUSTYY", DataSource.CUSTYY_VALUE, "" + yyHead);
			startActivity(new Intent(this, VisitSinaAct.class));
		}
		super.finish();
	}

	public void setImg() {
		// If either stored name is empty, no download happens and both views get placeholder
		// drawables through message 6.
		if (object2string(img_h_url).equals("") || object2string(img_c_url).equals("")) {
			handler.sendEmptyMessage(6);
			return;
		}

		final File imageDir = new File(getFilesDir(), "image");
		final String imageHPath = new File(imageDir, "customer").toString() + "/" + img_h_url;
		final String imageCPath = new File(imageDir, "customer").toString() + "/" + img_c_url;
		final File imageH = new File(imageHPath);
		final File imageC = new File(imageCPath);
		// A worker thread checks each file and downloads it when missing, then posts the path.
		// headImage or silverImage is assigned only when the file exists or downloads, so a failed
		// download leaves commit reporting that photo as not taken.
		new Thread() {
			public void run() {
				// 目录不存在时创建

				if (!new File(getFilesDir().toString() + "/image" + "/customer/").exists()) {
					new File(getFilesDir().toString() + "/image" + "/customer/").mkdirs();
				}
				// 门头
				if (!imageH.exists()) {
					// Message 0 (or 1 for the cashier photo) shows a waiting drawable while
					// Common.downloadFileByName runs. The text "error" as its result means
					// failure, and failure sends message 4 or 5.
					handler.sendEmptyMessage(0);
					boolean success = false;
					if (!"error".equals(Common.downloadFileByName(CustomerAddAct2.this, imageH.getName(), imageH))) {
						success = true;
						Message msg = new Message();
						msg.what = 2;
						msg.obj = imageH.toString();
						headImage = img_h_url;
						handler.sendMessage(msg);
					}
					if (!success) {
						handler.sendEmptyMessage(4);
					}
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = imageH.toString();
					headImage = img_h_url;
					handler.sendMessage(msg);
				}
				// 收银台

				if (!imageC.exists()) {
					handler.sendEmptyMessage(1);
					boolean success = false;
					if (!"error".equals(Common.downloadFileByName(CustomerAddAct2.this, imageC.getName(), imageC))) {
						success = true;
						Message msg = new Message();
						msg.what = 3;
						msg.obj = imageC.toString();
						silverImage = img_c_url;
						handler.sendMessage(msg);
					}
					if (!success) {
						handler.sendEmptyMessage(5);
					}
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = imageC.toString();
					silverImage = img_c_url;
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Indices of the last confirmed choice in each picker, used as its preselected row. Changing a
	 * higher level resets the lower ones to 0.
	 */
	private int city_which;
	private int county_which;
	private int town_which;
	private String city_code;
	private String county_code;
	/**
	 * Base64 text of the chosen province name's bytes. It is the parameter for the city download
	 * and is stored as province_code for new stores.
	 */
	private String province_bcode;
	private String[] province_name;
	private String[][] province;
	/**
	 * Rows returned by querySql, kept as a field because the download threads and the commit
	 * insert read columns from them later.
	 */
	private String[][] res;
	private String[] city_name;
	private String[][] city;
	private String[] town_name;
	private String[][] town;
	private String[] county_name;
	private String[][] county;
	private EditText et_cash_number;

	/**
	 * Cancel flags, one per download. The progress dialog's cancel listener sets each flag, and
	 * its worker clears it after discarding the result.
	 */
	private boolean cancel_down_customer;
	private String[] linkage_cust_name;
	private String[][] linkage_cust;
	private String linkage_cust_code;

	private boolean cancel_down_province;
	private boolean cancel_down_town;
	private boolean cancel_down_county;
	private boolean cancel_down_city;
	/**
	 * Set when the confirm button starts an upload, so repeated taps only toast a wait message.
	 */
	private boolean updating;
	private int province_which;
	/**
	 * Row picked in the currently open picker. mDialogHandler resets it to -1 for each message,
	 * and the positive buttons act only when a row was tapped.
	 */
	private int which;
	private String channel_type_code1;

	/**
	 * Image messages from setImg: 0 and 1 show waiting drawables, 2 and 3 load the file path held
	 * in msg.obj, 4 and 5 are for failed downloads, and 6 sets both placeholders.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				iv_head.setImageDrawable(getResources().getDrawable(
						R.drawable.nsdk_drawable_rg_fullview_prj_right_selector));
				break;
			case 1:
				iv_silver.setImageDrawable(getResources().getDrawable(
						R.drawable.nsdk_drawable_rg_fullview_prj_right_selector));
				break;
			case 2:
				iv_head.setImageURI(Uri.parse(msg.obj.toString()));
				break;
			case 3:
				iv_silver.setImageURI(Uri.parse(msg.obj.toString()));
				break;
			case 4:
				iv_head.setImageDrawable(getResources().getDrawable(
						R.drawable.nsdk_drawable_rg_ic_space_search_night));
			case 5:
				iv_silver.setImageDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_speed_0));
			case 6:
				iv_head.setImageDrawable(getResources().getDrawable(
						R.drawable.nsdk_drawable_rg_ic_space_search_night));
				iv_silver.setImageDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_speed_0));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message codes for the channel lookup outcome. CHANNEL_DIALOG is also the managed dialog id
	 * for the lookup spinner.
	 */
	private static final int CHANNEL_ERROR = 997;
	private static final int CHANNEL_TIME = 998;
	private static final int CHANNEL_DIALOG = 999;

	/**
	 * Single UI-thread dispatcher. Channel outcomes use the constants above, while the region and
	 * chain pickers use the id of the view that asked for them.
	 */
	private Handler mDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			which = -1;
			switch (msg.what) {
			case CHANNEL_ERROR:// 查询异常，无法编辑渠道
				// Channel outcomes dismiss the spinner that tv_channel_type showed, then re-enable
				// that view.
				dismissDialog(CHANNEL_DIALOG);
				tv_channel_type.setEnabled(true);
				Toast.makeText(CustomerAddAct2.this, "获取信息失败,无法修改", 100).show();
				break;
			case CHANNEL_TIME://不允许修改的状态

				dismissDialog(CHANNEL_DIALOG);
				tv_channel_type.setEnabled(true);
				Toast.makeText(
						CustomerAddAct2.this,
						"渠道一年内已修改过一次,不能再次修改" +
								"\n上次修改时间为:" + ((HashMap) msg.obj).get("channel_code")
						 +  "\n下次修改时间为:" + ((HashMap) msg.obj).get("next_channel_code"),
						100).show();
				break;
			case CHANNEL_DIALOG:// 修改渠道弹框 
				dismissDialog(CHANNEL_DIALOG);
				tv_channel_type.setEnabled(true);
				//新建一个布局显示
				View mLayout = LinearLayout.inflate(CustomerAddAct2.this,
						com.calsalix.sfa.activity.main.R.layout.channel_desc_dialog, null);
				ListView lv = (ListView) mLayout.findViewById(R.id.bnav_rg_zoom_and_fullview_panel);
				final ArrayList<HashMap<String, String>> listitem = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map1;
				// In edit mode, a record loaded with channel MT gets a list without GT rows. List
				// positions then stop matching channel_type indexes, so the click handler reads
				// the code from listitem.
				for (int i = 0; i < channel_type_name.length; i++) {
					if (collection_type.equals("2")// 修改时MT渠道不显示GT
							&& (channel_type_code1.equals("MT") && channel_type[i][0].equals("GT")))
						continue;
					map1 = new HashMap<String, String>();
					map1.put("code", channel_type[i][0]);
					map1.put("name", channel_type_name[i]);
					map1.put("desc", channel_type_desc[i]);
					listitem.add(map1);
				}
				SimpleAdapter sp = new SimpleAdapter(CustomerAddAct2.this, listitem,
						com.calsalix.sfa.activity.main.R.layout.channel_desc_item, new String[] { "name", "desc" },
						new int[] { R.id.bnav_rg_btn_zoom_in, R.id.bnav_rg_btn_zoom_out });
				lv.setAdapter(sp);
				final Dialog dialog1 = new AlertDialog.Builder(CustomerAddAct2.this)
						.setTitle("选择渠道类型").setView(mLayout).create();
				dialog1.show();
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						channel_type_code = listitem.get(arg2).get("code");
						tv_channel_type.setText(listitem.get(arg2).get("name"));
						// In edit mode, choosing the original channel again restores the original
						// visit rate. Any other channel clears the rate so that it must be chosen
						// anew before commit passes. The pjp plan is cleared either way.
						if (!collection_type.equals("1")) {
							if (channelType.equals(channel_type_code)) {
								tv_visit_rate.setText(changeVisitRate(visitrateType));
								visit_pjp_plan = null;
								visit_rate_code = visitrateType;
							} else {
								tv_visit_rate.setText("请选择拜访频率");
								visit_pjp_plan = null;
								visit_rate_code = null;
							}
						}
						dialog1.dismiss();
					}
				});
				break;
			case R.id.map_control_panel:
				new AlertDialog.Builder(CustomerAddAct2.this).setTitle("选择省份")
						.setSingleChoiceItems(province_name, province_which, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								if (-1 != which) {
									// Confirming the same province when a key already exists
									// changes nothing, so the lower levels and their cached lists
									// survive.
									if (province_which == which && province_bcode != null) {
										return;
									}
									province_which = which;
									// getBytes uses the platform default charset, so the key
									// depends on that charset.
									province_bcode = new BASE64Encoder().encode(province_name[which].getBytes());
									tv_province.setText(province_name[which]);
									// A new province empties the lower caches so that each level
									// downloads again for the new parent, and writes the
									// placeholder labels back, which commit validation rejects.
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
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.btn_pickpoint_back:
				new AlertDialog.Builder(CustomerAddAct2.this).setTitle("选择地级市")
						.setSingleChoiceItems(city_name, city_which, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								if (-1 != which) {
									// Re-confirming the current city keeps the county and town.
									// Choosing a different city resets both.
									if (city_which == which) {
										return;
									}
									city_which = which;
									city_code = city[which][0];
									tv_city.setText(city_name[which]);
									county = null;
									county_code = null;
									county_which = 0;
									tv_county.setText("区县");
									town = null;
									town_code = null;
									town_which = 0;
									tv_town.setText("乡镇");
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.btn_confirm_pickpoint:
				new AlertDialog.Builder(CustomerAddAct2.this).setTitle("选择区县")
						.setSingleChoiceItems(county_name, county_which, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								if (-1 != which) {
									// Re-confirming the current county keeps the town. Choosing a
									// different county resets it.
									if (county_which == which) {
										return;
									}
									county_which = which;
									county_code = county[which][0];
									tv_county.setText(county_name[which]);
									town = null;
									town_code = null;
									town_which = 0;
									tv_town.setText("乡镇");
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.pickpoint_title_layout:
				new AlertDialog.Builder(CustomerAddAct2.this).setTitle("选择乡镇")
						.setSingleChoiceItems(town_name, town_which, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								if (-1 != which) {
									if (town_which == which) {
										return;
									}
									town_which = which;
									town_code = town[which][0];
									tv_town.setText(town_name[which]);
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case com.calsalix.sfa.activity.main.R.id.tv_linkage_cust:
				new AlertDialog.Builder(CustomerAddAct2.this).setTitle("选择连锁门店")
						.setSingleChoiceItems(linkage_cust_name, -1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								which = w;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								if (-1 != which) {
									linkage_cust_code = linkage_cust[which][0];
									tv_linkage_cust.setText(linkage_cust_name[which]);
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int w) {
								dialog.dismiss();
							}
						}).create().show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Bitmap bitmap = null;
			// A fresh file name, built from DSRCODE and a timestamp, is made on every result.
			// Commit relies on it differing from the stored name.
			String cacheImage = DataSource.getValue(CustomerAddAct2.this, "DSRCODE",
					DataSource.DSRCODE_VALUE)
					+ Common.getTimestampStr() + ".jpg";
			if (resultCode == RESULT_OK) {
				// The visit-rate screen returns codes only, with no image. Its display name
				// replaces the label.
				if (requestCode == 3) {// 拜访频率
					visit_rate_code = data.getStringExtra("visit_rate_code");
					visit_rate_name = data.getStringExtra("visit_rate_name");
					visit_pjp_plan = data.getStringExtra("visit_pjp_plan");
					channel_type_succ = data.getStringExtra("channel_type_succ");
					tv_visit_rate.setText(visit_rate_name);
					return;
				}
				File uploadDir = getCacheDir();
				InputStream is = null;
				// The picture is read from the returned content URI when possible, otherwise from
				// the Bitmap in the "data" extra.
				try {
					is = getContentResolver().openInputStream(data.getData());
				} catch (Exception e) {
					is = Common.Bitmap2IS((Bitmap) data.getExtras().get("data"));
				}

				// The picture is copied in 1024-byte chunks into the app cache directory under the
				// fresh name before decoding.
				String cacheImageFile = uploadDir + "/" + cacheImage;
				OutputStream os = new FileOutputStream(cacheImageFile);

				int bytesRead = 0;
				byte[] buffer = new byte[1024];
				while ((bytesRead = is.read(buffer)) != -1)
					os.write(buffer, 0, bytesRead);
				os.close();
				is.close();

				// The first decode reads only the dimensions. Common.computeSampleSize then picks
				// a subsample factor, passing 256 * 256 as its pixel argument, so the second
				// decode loads a smaller bitmap.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(cacheImageFile, options);
				options.inSampleSize = Common.computeSampleSize(options, -1, 256 * 256);
				options.inJustDecodeBounds = false;
				try {
					bitmap = BitmapFactory.decodeFile(cacheImageFile, options);
				} catch (OutOfMemoryError e) {
				}
				bitmap = Common.makeImg(260, 215, bitmap);
			}
			// A cancelled result leaves bitmap null, so nothing changes. A photo taken with no
			// location fix is discarded and the user is asked to retake it.
			if (bitmap != null) {
				if (latitude == 0 || longitude == 0) {
					dialog("拍照时坐标未正常获取, 请重新拍照..");
				} else {
					switch (requestCode) {
					case 1:// 拍摄门头

						bitmapH = Common.makeImg(260, 215, bitmap);
						iv_head.setImageBitmap(bitmapH);
						headImage = cacheImage;
						// The photo's coordinates are the fix at the moment the result arrives,
						// not the moment the shutter fired.
						xxHead = latitude;
						yyHead = longitude;
						break;
					case 2:// 拍照收银台					
						bitmapS = Common.makeImg(260, 215, bitmap);
						iv_silver.setImageBitmap(bitmapS);
						silverImage = cacheImage;
						xxSilver = latitude;
						yySilver = longitude;
						break;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips super.onKeyDown, so the screen is left through the top back button or
		// through commit and cancel flows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String object2string(Object obj) {
		// Example: null gives "", the text "null" gives "", and a boxed 31.2 gives "31.2".
		return (obj == null || obj.equals("null")) ? "" : obj.toString();
	}

	// SQL字符串中的单引号转义
	private String escapeSql(String str) {
		// null is passed through, so callers that may hold null wrap the value in object2string
		// first.
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * The message goes in the dialog title, with a single button that closes it.
	 */
	private void dialog(String title) {
		final Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CHANNEL_DIALOG:
			ProgressDialog d = new ProgressDialog(this);
			d.setTitle("正在查询数据");
			d.setMessage("请稍候...");
			d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = d;
			break;
		case com.calsalix.sfa.activity.main.R.id.tv_linkage:
			dialog = new AlertDialog.Builder(this).setTitle("选择是否连锁").setSingleChoiceItems(
					linkage_name, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Choosing yes enables the chain-store field and sets the placeholder
							// that commit checks in add mode. Choosing no disables it and clears
							// the text.
							linkage_code = linkage[which][0];
							tv_linkage.setText(linkage_name[which]);
							if ("Y".equals(linkage_code)) {
								tv_linkage_cust.setEnabled(true);// 连锁门店
								tv_linkage_cust.setText("请选择连锁门店");
							} else {
								tv_linkage_cust.setEnabled(false);// 连锁门店
								tv_linkage_cust.setText("");
							}
							dialog.dismiss();
						}
					}).create();
			break;
		case com.calsalix.sfa.activity.main.R.id.tv_channel_type:
			dialog = new AlertDialog.Builder(this).setTitle("选择渠道类型").setSingleChoiceItems(
					channel_type_name, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							channel_type_code = channel_type[which][0];
							tv_channel_type.setText(channel_type_name[which]);
							dialog.dismiss();
						}
					}).create();
			break;
		case com.calsalix.sfa.activity.main.R.id.tv_business_type:
			dialog = new AlertDialog.Builder(this).setTitle("选择业务类型").setSingleChoiceItems(
					business_type_name, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The label itself is stored as the business type code.
							business_type_code = business_type_name[which];
							tv_business_type.setText(business_type_name[which]);
							dialog.dismiss();
						}
					}).create();
			break;
		case com.calsalix.sfa.activity.main.R.id.tv_cancel:
			dialog = new AlertDialog.Builder(this).setTitle("数据未保存,是否退出?").setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * type 1.非编辑状态,2编辑状态
	 * set iv et tv enable
	 * 
	 * @param b
	 */
	public void setEnable(boolean b, int type) {
		iv_head.setEnabled(b);
		iv_silver.setEnabled(b);
		tv_province.setEnabled(b);
		tv_city.setEnabled(b);
		tv_county.setEnabled(b);
		tv_town.setEnabled(b);
		et_add.setEnabled(b);
		tv_linkage.setEnabled(b);
		tv_linkage_cust.setEnabled(b);
		tv_channel_type.setEnabled(b);
		tv_business_type.setEnabled(b);
		tv_visit_rate.setEnabled(b);
		et_name.setEnabled(b);
		et_area.setEnabled(b);
		et_connect.setEnabled(b);
		et_phone.setEnabled(b);

		// Type 1 paints the text fields with a flat color resource. Type 2 gives them the editable
		// drawable background. Any other value only toggles the enabled state.
		if (type == 1) {// 非编辑状态

			et_add.setBackgroundColor(getResources().getColor(com.calsalix.sfa.activity.main.R.color.et_touming));
			et_name.setBackgroundColor(getResources().getColor(com.calsalix.sfa.activity.main.R.color.et_touming));
			et_area.setBackgroundColor(getResources().getColor(com.calsalix.sfa.activity.main.R.color.et_touming));
			et_connect.setBackgroundColor(getResources().getColor(com.calsalix.sfa.activity.main.R.color.et_touming));
			et_phone.setBackgroundColor(getResources().getColor(com.calsalix.sfa.activity.main.R.color.et_touming));
			et_cash_number.setBackgroundColor(getResources().getColor(com.calsalix.sfa.activity.main.R.color.et_touming));
		} else if (type == 2) {// 编辑状态
			et_add.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_ar);
			et_name.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_ar);
			et_area.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_ar);
			et_connect.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_ar);
			et_phone.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_ar);
			et_cash_number.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_ar);
		}
	}

	/*
	 * 取消恢复为非编辑状态，数据恢复最后一次保存提交的数据
	 */
	public void init() {
		tv_commit.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.GONE);
		btn_top_back.setVisibility(View.VISIBLE);
		btn_top_modify.setVisibility(View.VISIBLE);
		setEnable(false, 1);

		// Repeats the onCreate load against the same querySql row, so field edits and picker
		// choices are replaced by stored values. This Channel query reads only code and name, so
		// channel_type_desc keeps the values from onCreate.
		DatabaseHelper db = new DatabaseHelper(this, 0);

		String sql = "select distinct code,name from Channel" + " order by cast(sequence as int)";
		channel_type = db.query_array2d(sql);
		channel_type_name = new String[channel_type.length];
		for (int i = 0; i < channel_type.length; i++) {
			channel_type_name[i] = channel_type[i][1];
		}

		sql = querySql();
		et_name.setText(name);
		res = db.query_array2d(sql);
		if (res != null && res.length > 0) {
			if (res[0].length > 24)
				et_name.setText(res[0][24]);
			String channel_type_1 = res[0][0];
			for (int i = 0; i < channel_type.length; i++) {
				if (channel_type_1.equals(channel_type[i][0])) {
					channel_type_code = channel_type_1;
					channelType = channel_type_1;
					tv_channel_type.setText(channel_type[i][1]);
					break;
				}
			}

			cust_code = object2string(res[0][18]);
			et_connect.setText(res[0][1]);
			et_add.setText(res[0][2]);
			et_phone.setText(res[0][3]);
			if (res[0][4].equals("Y")) {
				tv_linkage.setText("是");
				linkage_code = "Y";
			} else {
				tv_linkage.setText("否");
				linkage_code = "N";
				tv_linkage_cust.setText("");
			}

			img_h_url = res[0][5];
			img_c_url = res[0][6];

			visit_pjp_plan = res[0][10];
			visit_rate_code = res[0][11];
			channel_type_succ = channel_type_code;

			visit_rate_name = changeVisitRate(res[0][11]);

			business_type_code = res[0][17];
			tv_business_type.setText(business_type_code);

			tv_visit_rate.setText(visit_rate_name);
			et_area.setText(res[0][21]);
			visitrateType = res[0][11];

			xxHead = Double.parseDouble(res[0][12]);
			yyHead = Double.parseDouble(res[0][13]);
			xxSilver = Double.parseDouble(res[0][14]);
			yySilver = Double.parseDouble(res[0][15]);
			// Like onCreate, the region labels and codes are restored only when the record has a
			// town code, through the same upward lookup on a worker thread.
			if (res[0][16] != null && !"".equals(res[0][16])) {
				town_code = res[0][16];
				final Handler dialogHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle b = msg.getData();
						tv_city.setText(b.getString("city_name"));
						tv_county.setText(b.getString("county_name"));
						tv_town.setText(b.getString("town_name"));
						tv_linkage_cust.setText(b.getString("linkage_cust_name"));
					}
				};
				Thread down = new Thread() {
					public void run() {
						if (Common.isNetworkAvailable(CustomerAddAct2.this)) {
							String servlet = Common.getMobileServletUrl(getBaseContext());
							String url = servlet + "?type=area&dest=city_county&cascade=up" + "&para_type=code&para=" + town_code + "&para2="
								+ object2string(res[0][20]);
							HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
							try {
								String data = hc.doZipRequestGet(url);
								if (!"error".equals(data)) {
									JSONObject json = new JSONObject(data);
									int rows = json.getInt("rows");
									if (rows > 1) {
										JSONArray array = json.getJSONArray("data");
										JSONObject obj = array.getJSONObject(0);
										Message m = new Message();
										Bundle b = new Bundle();
										city_code = obj.getString("ORG_CODE");
										b.putString("city_name", obj.getString("ORG_NAME"));
										obj = array.getJSONObject(1);
										county_code = obj.getString("ORG_CODE");
										b.putString("county_name", obj.getString("ORG_NAME"));
										obj = array.getJSONObject(2);
										town_code = obj.getString("ORG_CODE");
										b.putString("town_name", obj.getString("ORG_NAME"));
										if (rows > 3) {
											obj = array.getJSONObject(3);
											linkage_cust_code = obj.getString("ORG_CODE");
											b.putString("linkage_cust_name", obj.getString("ORG_NAME"));
										}
										m.setData(b);
										dialogHandler.sendMessage(m);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				down.start();
			}
		}

		tv_business_type.setEnabled(false);
		TextView textView = (TextView) findViewById(com.calsalix.sfa.activity.main.R.id.tv_business_type_title);
		textView.setTextColor(Color.RED);

		db.close();

	}

	private String changeVisitRate(String str) {

		// Only a one-character code gets an "F" prefix, so "4" becomes "F4". null, "" or longer
		// codes give the placeholder label, which commit rejects until a rate is chosen.
		if (str != null && (str.length() > 0) && (str.length() < 2)) {
			return "F" + str;
		} else {
			return "请选择拜访频率";
		}
	}

	public void keepDialog(DialogInterface dialog) {
		try {
			// Setting the superclass's private mShowing field to false makes the dismiss the
			// framework performs after a button click skip closing the window. Reflection failures
			// are only logged, and then the dialog closes as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void distoryDialog(DialogInterface dialog) {
		try {
			// Sets mShowing back to true so that the next dismiss() actually closes the window.
			// Every exit from an upload calls it before dismissing.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过正则表达式从地址中得到省份
	 */
	 private void parseadd2province(String add) {
		 // The lazy prefix stops at the first occurrence of 省, 自治区 or 市, so for text of the form
		 // A省B市C the match is A省. Text without any of them leaves the province unchanged.
		 Pattern p = Pattern.compile("^.*?(省|自治区|市)");
		 Matcher m = p.matcher(add);
		 if (m.find()) {
			 String province = m.group();
			 // Sets the same Base64 key as the province picker, which lets the city download
			 // proceed without a manual province choice.
			 province_bcode = new BASE64Encoder().encode(province.getBytes());
			 tv_province.setText(province);
		 }
    }

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Fixes carrying Double.MIN_VALUE are ignored, so the last valid coordinates stay in
			// place.
			if (location.getLatitude() == Double.MIN_VALUE
					|| location.getLongitude() == Double.MIN_VALUE)
				return;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Reverse geocoding is requested on each fix while the address is empty or the
			// province label still shows its placeholder. GeoPoint takes integer microdegrees, so
			// 31.2 becomes 31200000.
			if ("".equals(et_add.getText().toString().trim()) ||
					"省份".equals(tv_province.getText().toString().trim()))
				mSearch.reverseGeocode(new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6)));
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/**
	 * Only the address result is used. Every other search callback is left empty.
	 */
	private class CustomSearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {
			if (addrInfo != null) {
				String add = addrInfo.strAddr;
				// The province is filled from the address only while its label is still the
				// placeholder, so a province the user chose is never overwritten.
				if ("省份".equals(tv_province.getText().toString().trim()))
					parseadd2province(add);
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	}
}
