/*
 * An Android screen for finding customers to visit. The user drills down through province, city,
 * county and town lists fetched from the mobile servlet, then searches by town and keyword. The
 * search downloads the server's listed tables into the local database and reloads the list from
 * the local Customer table; tapping a row stores that customer in DataSource and opens
 * VisitSinaAct. The region levels share their arrays, codes and selected indexes. Choosing a
 * higher level clears every level below it, so the levels must be chosen top-down. Network work
 * runs on background threads, and results return to the UI thread through Handler messages.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivityGroup;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sun.misc.BASE64Encoder;

public class AuditMainAct extends LocationBaseActivityGroup {
	private ListView listaudit;
	private AuditAdapter auditAdapter;
	/**
	 * Each row is keyed by the column aliases of the query in getData (cust_code, name,
	 * visit_status, xx, yy, type, src_code, photo_name); the list is refilled only inside a
	 * runOnUiThread block.
	 */
	private ArrayList<HashMap<String, String>> auditData;
	String dmsid = null;
	/**
	 * Overwritten by the download thread for each table entry it processes, and reused in the
	 * error log file name when that table fails.
	 */
	String tableName = null;
	DatabaseHelper dbHelper = null;
	HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
	private Button auditSelectbtn;
	private EditText audit_main_et_search;
	private String contentString;
	private Button back;
	/**
	 * Holds latitude then longitude; it starts as 0.0, 0.0 so the adapter has two entries before
	 * the first location fix arrives.
	 */
	private ArrayList<Double> coordinates;
	/**
	 * Each row is {ORG_CODE, ORG_NAME} from the server. Null means not loaded or discarded, and
	 * the click handlers test exactly that to decide whether to fetch again or just reopen the
	 * picker.
	 */
	private String[][] province;
	private String[][] city;
	private String[][] county;
	private String[][] town;
	/**
	 * Names parallel to the rows of the matching two-column array; these are what the
	 * single-choice pickers display.
	 */
	private String[] province_name;
	private String[] city_name;
	private String[] county_name;
	private String[] town_name;
	/**
	 * The row pre-checked when a picker opens; a change at a higher level resets the lower ones to
	 * 0.
	 */
	private int province_which;
	private int city_which;
	private int county_which;
	private int town_which;
	/**
	 * Scratch index shared by all four pickers: mDialogHandler sets it to -1 before building a
	 * picker, so -1 on confirm means no row was tapped.
	 */
	private int which;
	/**
	 * Base64 of the chosen province name, sent as the city query parameter. It is set only when
	 * the province picker is confirmed, and the city click refuses to fetch until it is non-null.
	 */
	private String province_bcode;
	/**
	 * These codes gate the next level's fetch and end with town_code, which the search requires;
	 * each is nulled whenever a level above it changes.
	 */
	private String city_code;
	private String county_code;
	private String town_code;
	/**
	 * Written by a worker thread just before it posts what=0, so the UI handler shows the matching
	 * failure text.
	 */
	private String notice;
	/**
	 * Set by a progress dialog's cancel listener and read by the worker only after its request
	 * returns, so cancelling cannot abort a request already in flight; it only discards the
	 * result.
	 */
	private boolean cancel_down_province;
	private boolean cancel_down_city;
	private boolean cancel_down_county;
	private boolean cancel_down_town;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_county;
	private TextView tv_town;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Wires every listener here; the location client, list data and coordinates must exist
		// before onResume calls getData.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.nsdk_layout_rg_main_layout);

		contentString = "";
		listaudit = (ListView) findViewById(R.id.nsdk_rg_space_search_resume_navi);
		coordinates = new ArrayList<Double>();

		auditData = new ArrayList<HashMap<String, String>>();

		coordinates.add(0.0);
		coordinates.add(0.0);
		auditData.clear();
		// The adapter gets the same coordinates list object that onReceiveLocation later clears
		// and refills.
		auditAdapter = new AuditAdapter(this, auditData, coordinates);
		listaudit.setAdapter(auditAdapter);
		dmsid = DataSource.getValue(AuditMainAct.this,
				"DMSID", DataSource.DMSID_VALUE);
		// Handed to the base class; location fixes come back through onReceiveLocation below.
		setLocClient(new LocationClient(this));
		
		back = (Button) findViewById(R.id.end_image);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuditMainAct.this.finish();
			}
		});
		// These four labels act as the province, city, county and town buttons, and each label's
		// text shows the current choice at that level.
		tv_province=(TextView) findViewById(R.id.map_control_panel);
		tv_city = (TextView) findViewById(R.id.btn_pickpoint_back);
		tv_county = (TextView) findViewById(R.id.btn_confirm_pickpoint);
		tv_town = (TextView) findViewById(R.id.pickpoint_title_layout);
		
		// region 选择省份
		tv_province.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				// The province list is fetched once; later clicks skip the network and reopen the
				// picker with the cached names.
				if (null == AuditMainAct.this.province) {
					if (!Common.isNetworkAvailable(getBaseContext())) {
						dialog("当前网络无法使用, 请稍后再试...");
					} else {
						final ProgressDialog dialog = new ProgressDialog(AuditMainAct.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网获取省份信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						// With setCancelable(false) the back key cannot close the spinner; only
						// its button can, and that goes through cancel() so the cancel listener
						// sets the flag.
						dialog.setCancelable(false);
						dialog.setButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								dialog.cancel();
							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								AuditMainAct.this.cancel_down_province = true;
							}
						});
						
						dialog.show();
						
						// Created inside the click on the UI thread, so messages posted by the
						// worker are handled there. what=1 only shows the first name and opens the
						// picker; province_bcode stays null until the user confirms.
						final Handler dialogHandler = new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case 0:	// 显示错误消息
										AuditMainAct.this.dialog(AuditMainAct.this.notice);
										break;
									case 1:	// 初始化省份显示
										if (null != AuditMainAct.this.province && AuditMainAct.this.province.length > 0) {
											AuditMainAct.this.tv_province.setText(province_name[0]);
											AuditMainAct.this.mDialogHandler
													.sendEmptyMessage(R.id.map_control_panel);
										}
										break;
								}
							}
						};

						new Thread() {
							public void run() {
								String url = Common
										.getMobileServletUrl(AuditMainAct.this
												.getBaseContext())
										+ "?type=area&dest=province";

								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

								String data;
								try {
									data = hc.doZipRequestGet(url);

									// A cancel during the request drops the response, clears the
									// flag for the next attempt and closes the spinner.
									if (cancel_down_province) {
										dialog.dismiss();
										cancel_down_province = false;
										return;
									} else {
										// doZipRequestGet reports failure with the literal string
										// "error", which is checked before any JSON parsing.
										if (!"error".equals(data)) {
											JSONObject json = new JSONObject(data);
											int rows = json.getInt("rows");
											// A reply with rows 0 posts nothing: the array stays
											// null, the spinner closes silently and the next click
											// fetches again.
											if (rows != 0) {
												JSONArray array = json.getJSONArray("data");
												// With rows = 3 this builds a 3x2 array plus 3
												// names; a data array shorter than rows makes
												// getJSONObject throw, which lands in the catch
												// below.
												province = new String[rows][2];
												province_name = new String[rows];
												for (int i = 0; i < rows; i++) {
													JSONObject obj = array.getJSONObject(i);
													province[i][0] = obj.getString("ORG_CODE");
													province[i][1] = obj.getString("ORG_NAME");
													province_name[i] = province[i][1];
												}
												dialogHandler.sendEmptyMessage(1);
											}
										} else {
											notice = "省份信息获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// On any exception the array is nulled and the spinner closes,
									// but no message is shown to the user.
									province = null;
								}

								// Catches a cancel that arrived while parsing. The list is nulled
								// even if what=1 was already posted, and the UI handler's null
								// check then suppresses the picker.
								if (cancel_down_province) {
									province = null;
									cancel_down_province = false;
								}
								dialog.dismiss();
							}
						}.start();
					}
				} else {
					// The list is already cached, so the picker opens directly.
					mDialogHandler.sendEmptyMessage(R.id.map_control_panel);
				}
			}
		});
		// endregion
	
		// region 选择地级市
		
		tv_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (null == city) {
					if (null == province_bcode) {
						// The city list is requested by province name, so the province must have
						// been confirmed first.
						dialog("请选择省份.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(AuditMainAct.this);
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
								public void onCancel(DialogInterface arg0) {
									AuditMainAct.this.cancel_down_city  = true;
								}
							});
							
							dialog.show();
							
							final Handler dialogHandler = new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
										case 0:	// 显示错误消息
											AuditMainAct.this.dialog(AuditMainAct.this.notice);
											break;
										case 1:	// 初始化城市显示
											if (null != AuditMainAct.this.city && AuditMainAct.this.city.length > 0) {
												AuditMainAct.this.tv_city.setText(city_name[0]);
												// Loading preselects row 0 and takes its code, so
												// the county can be fetched without ever confirming
												// a city; this matches city_which being 0 after a
												// reset.
												AuditMainAct.this.city_code = city[0][0];
												AuditMainAct.this.mDialogHandler
														.sendEmptyMessage(R.id.btn_pickpoint_back);
											} 
											break;
									}
								}
							};

							new Thread() {
								public void run() {
									String url = Common
											.getMobileServletUrl(AuditMainAct.this
													.getBaseContext())
											+ "?type=area&dest=city&cascade=down&para_type=name&para="
											+ URLEncoder.encode(province_bcode);

									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									String data;
									try {
										data = hc.doZipRequestGet(url);

										if (cancel_down_city) {
											dialog.dismiss();
											cancel_down_city = false;
											return;
										} else {
											if (!"error".equals(data)) {
												JSONObject json = new JSONObject(data);
												int rows = json.getInt("rows");
												if (rows != 0) {
													JSONArray array = json.getJSONArray("data");
													city = new String[rows][2];
													city_name = new String[rows];
													for (int i = 0; i < rows; i++) {
														JSONObject obj = array.getJSONObject(i);
														city[i][0] = obj.getString("ORG_CODE");
														city[i][1] = obj.getString("ORG_NAME");
														city_name[i] = city[i][1];
													}
													dialogHandler.sendEmptyMessage(1);
												}
											} else {
												notice = "城市信息获取失败, 请稍后再试...";
												dialogHandler.sendEmptyMessage(0);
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
							}.start();
						}
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.btn_pickpoint_back);
				}
			}
		});
		
		// endregion
	
		// region 获取区县
	
		tv_county.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (null == county) {
					if (null == city_code) {
						// Counties and towns are requested by code rather than by name, so they
						// need city_code and county_code respectively.
						dialog("请选择地级市.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(AuditMainAct.this);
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
								public void onCancel(DialogInterface arg0) {
									AuditMainAct.this.cancel_down_county = true;
								}
							});
							
							dialog.show();
							
							final Handler dialogHandler = new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
										case 0:	// 显示错误消息
											AuditMainAct.this.dialog(AuditMainAct.this.notice);
											break;
										case 1:	// 初始化区县显示
											if (null != AuditMainAct.this.county && AuditMainAct.this.county.length > 0) {
												AuditMainAct.this.tv_county.setText(county_name[0]);
												// As with cities, the first county's code is taken
												// at load time so towns can be fetched at once.
												AuditMainAct.this.county_code = county[0][0];
												AuditMainAct.this.mDialogHandler
														.sendEmptyMessage(R.id.btn_confirm_pickpoint);
											} 
											break;
									}
								}
							};

							new Thread() {
								public void run() {
									String url = Common
											.getMobileServletUrl(AuditMainAct.this
													.getBaseContext())
											+ "?type=area&dest=county&cascade=down&para_type=code&para="
											+ city_code;

									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									String data;
									try {
										data = hc.doZipRequestGet(url);

										if (cancel_down_county) {
											dialog.dismiss();
											cancel_down_county = false;
											return;
										} else {
											if (!"error".equals(data)) {
												JSONObject json = new JSONObject(data);
												int rows = json.getInt("rows");
												if (rows != 0) {
													JSONArray array = json.getJSONArray("data");
													county = new String[rows][2];
													county_name = new String[rows];
													for (int i = 0; i < rows; i++) {
														JSONObject obj = array.getJSONObject(i);
														county[i][0] = obj.getString("ORG_CODE");
														county[i][1] = obj.getString("ORG_NAME");
														county_name[i] = county[i][1];
													}
													dialogHandler.sendEmptyMessage(1);
												}
											} else {
												notice = "区县信息获取失败, 请稍后再试...";
												dialogHandler.sendEmptyMessage(0);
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
							}.start();
						}
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.btn_confirm_pickpoint);
				}
			}
		});
		
		// endregion
	
		// region 获取乡镇
		
		tv_town.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (null == town) {
					if (null == county_code) {
						dialog("请选择区县.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(AuditMainAct.this);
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
								public void onCancel(DialogInterface arg0) {
									AuditMainAct.this.cancel_down_town = true;
								}
							});
							
							dialog.show();
							
							final Handler dialogHandler = new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
										case 0:	// 显示错误消息
											AuditMainAct.this.dialog(AuditMainAct.this.notice);
											break;
										case 1:	// 初始化乡镇显示
											if (null != AuditMainAct.this.town && AuditMainAct.this.town.length > 0) {
												AuditMainAct.this.tv_town.setText(town_name[0]);
												// The first town's code is taken on load, which on
												// its own is enough to unlock the search button.
												AuditMainAct.this.town_code = town[0][0];
												AuditMainAct.this.mDialogHandler
														.sendEmptyMessage(R.id.pickpoint_title_layout);
											} 
											break;
									}
								}
							};

							new Thread() {
								public void run() {
									String url = Common
											.getMobileServletUrl(AuditMainAct.this
													.getBaseContext())
											+ "?type=area&dest=town&cascade=down&para_type=code&para="
											+ county_code;

									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									String data;
									try {
										data = hc.doZipRequestGet(url);

										if (cancel_down_town) {
											dialog.dismiss();
											cancel_down_town = false;
											return;
										} else {
											if (!"error".equals(data)) {
												JSONObject json = new JSONObject(data);
												int rows = json.getInt("rows");
												if (rows != 0) {
													JSONArray array = json.getJSONArray("data");
													town = new String[rows][2];
													town_name = new String[rows];
													for (int i = 0; i < rows; i++) {
														JSONObject obj = array.getJSONObject(i);
														town[i][0] = obj.getString("ORG_CODE");
														town[i][1] = obj.getString("ORG_NAME");
														town_name[i] = town[i][1];
													}
													dialogHandler.sendEmptyMessage(1);
												}
											} else {
												notice = "城市乡镇获取失败, 请稍后再试...";
												dialogHandler.sendEmptyMessage(0);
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
							}.start();
						}
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.pickpoint_title_layout);
				}
			}
		});
		// endregion
	
		File destDir = new File(Common.getImageFolderPath(AuditMainAct.this)
				+ "customer/");
		// Ensures the customer image folder exists under the app image path before any customer
		// screen uses it.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// 设置listview单击业务
		listaudit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				DataSource.setValue(AuditMainAct.this,
						"CUSTCODE", DataSource.CUSTCODE_VALUE,
						auditData.get(position).get("cust_code"));
				DataSource.setValue(AuditMainAct.this,
						"CUSTNAME", DataSource.CUSTNAME_VALUE,
						auditData.get(position).get("name"));
				DataSource.setValue(AuditMainAct.this,
						"CUSTTYPE", DataSource.CUSTTYPE_VALUE,
						auditData.get(position).get("type"));
				DataSource.setValue(AuditMainAct.this,
						"SRCCODE", DataSource.SRCCODE_VALUE,
						auditData.get(position).get("src_code"));
				DataSource.setValue(AuditMainAct.this,
						"COMPANY", DataSource.COMPANY_VALUE,
						auditData.get(position).get("class3"));
				Double custxx = 0.0;
				Double custyy = 0.0;
				// A missing or non-numeric xx or yy makes parseDouble throw.
				try {
					custxx = Double.parseDouble(auditData.get(position).get(
							"xx"));
					custyy = Double.parseDouble(auditData.get(position).get(
							"yy"));
				} catch (Exception e) {
					// The return inside catch does not skip the finally block: the raw xx and yy
					// strings are still stored and the visit screen still opens, so custxx and
					// custyy themselves are never used.
					custxx = 0.0;
					custyy = 0.0;
					// 未获取到坐标信息
					return;
				} finally {
					// 保存坐标信息到DataSource
					DataSource.setValue(AuditMainAct.this,
							"CUSTXX", DataSource.CUSTXX_VALUE,
							auditData.get(position).get("xx"));
					DataSource.setValue(AuditMainAct.this,
							"CUSTYY", DataSource.CUSTXX_VALUE,
							auditData.get(position).get("yy"));
					intent.setClass(AuditMainAct.this, VisitSinaAct.class);
					startActivity(intent);
				}
			}
		});
		// 搜索关键字输入
		audit_main_et_search = (EditText) findViewById(R.id.nsdk_rg_space_search_btn_back);
		audit_main_et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the latest keyword in a field, but the search reads the EditText directly.
				contentString = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Drawable dbEtLeft = getResources()
						.getDrawable(
								R.drawable.nsdk_drawable_rg_bg_assist_progress);
				Drawable dbEtRight = getResources()
						.getDrawable(
								R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
				// The right-hand icon appears only while the field has text; the left icon is
				// always set.
				if (s.length() != 0)
					audit_main_et_search.setCompoundDrawablesWithIntrinsicBounds(
							dbEtLeft, null, dbEtRight, null);
				else
					audit_main_et_search.setCompoundDrawablesWithIntrinsicBounds(
							dbEtLeft, null, null, null);
			}
		});
		auditSelectbtn = (Button) findViewById(R.id.tv_start_navi);
		auditSelectbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search needs a town: with no town_code the user gets a toast whether or not
				// a keyword was typed. Example: town chosen and keyword empty, so the search runs
				// with an empty store_code.
				String edsearchString = audit_main_et_search.getText().toString();

				if (null == town_code && edsearchString.equals("")) {
					Toast.makeText(AuditMainAct.this, "请输入查询条件！", 100).show();
				} else if (!edsearchString.equals("") && null == town_code) {
					Toast.makeText(AuditMainAct.this,"请输入省份、地级市、区县、乡镇信息！", 100).show();
				} else {
					audithandlerserach.sendEmptyMessage(1);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Reset on every message so that a confirm with no tap can be told apart from a tap on
			// row 0.
			which = -1;
			switch (msg.what) {
				case R.id.map_control_panel:
					new AlertDialog.Builder(AuditMainAct.this)
					.setTitle("选择省份")
					.setSingleChoiceItems(province_name, province_which,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									which = w;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									// Unlike the lower levels, the province picker treats no tap
									// as row 0, not as the pre-checked row. Example:
									// province_which 2 and the user confirms straight away, so row
									// 0 is chosen.
									if (-1 == which) {
										which = 0;
									}
									province_which = which;
									
									// The name is encoded from its bytes in the platform default
									// charset, and the Base64 text becomes the city request
									// parameter.
									province_bcode = (new BASE64Encoder())
									.encode(province_name[which]
											.getBytes());
									
									tv_province.setText(province_name[which]);
									
									// Any province confirm, even of the same row, clears all three
									// lower levels and restores their placeholder label texts, so
									// the city list is fetched again for the new province.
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
									
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									dialog.dismiss();
								}
							}).create().show();
					break;
				case R.id.btn_pickpoint_back:
					new AlertDialog.Builder(AuditMainAct.this)
					.setTitle("选择地级市")
					.setSingleChoiceItems(city_name, city_which,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									which = w;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									// For city, county and town, confirming with no tap changes
									// nothing and just closes the picker.
									if (-1 != which) {
										// Re-choosing the current row returns early so the lower
										// levels keep their lists and codes; a button set through
										// the Builder still closes the dialog by itself.
										if (city_which == which) {
											return;
										}
										
										city_which = which;
										
										// Example: the cities are loaded and the user taps row 2,
										// so city_which becomes 2, city_code becomes city[2][0],
										// and county and town are cleared for a fresh fetch.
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
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									dialog.dismiss();
								}
							}).create().show();
					break;
				case R.id.btn_confirm_pickpoint:
					new AlertDialog.Builder(AuditMainAct.this)
					.setTitle("选择区县")
					.setSingleChoiceItems(county_name, county_which,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									which = w;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									if (-1 != which) {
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
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									dialog.dismiss();
								}
							}).create().show();
					break;
				case R.id.pickpoint_title_layout:
					new AlertDialog.Builder(AuditMainAct.this)
					.setTitle("选择乡镇")
					.setSingleChoiceItems(town_name, town_which,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									which = w;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									if (-1 != which) {
										if (town_which == which) {
											return;
										}
										
										town_which = which;
										
										// Town is the last level, so there is nothing below it to
										// reset.
										town_code = town[which][0];
										
										tv_town.setText(town_name[which]);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int w) {
									dialog.dismiss();
								}
							}).create().show();
					break;
			}
		};
	};

	// 提示框
	private void dialog(String title) {
		// Shows a title-only alert whose single button closes it; the workers' failure messages
		// and the prerequisite warnings all go through here.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();
	}
	
	/**
	 * what 1 refreshes the list view and what 2 opens the shared progress dialog with id 1.
	 * Posting here from another thread still runs the work on the UI thread, because the handler
	 * was created on it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					auditAdapter.notifyDataSetChanged();
					break;
				case 2:
					showDialog(1);// loading
					break;
			}
		}
	};

	/**
	 * Drives the search. what 1 starts the download on a worker thread, and what 2 to 6 are the
	 * outcomes that worker posts back. Each outcome refreshes the list, closes progress dialog 1
	 * and shows a toast.
	 */
	private Handler audithandlerserach = new Handler() {
		// This private copy belongs to the anonymous handler, so the call in case 1 uses it rather
		// than the activity's method. It also closes any previous helper before replacing the
		// shared dbHelper.
		private DatabaseHelper createDatabaseHelper() {
			closeDatabaseHelper();// 先尝试关闭上一个对象实例
			return dbHelper = new DatabaseHelper(getBaseContext(), 1);
		}

		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					dbHelper = createDatabaseHelper();
					if (Common.isNetworkAvailable(AuditMainAct.this)) {
						// The spinner is built once by onCreateDialog(1) and reused; each outcome
						// message dismisses it.
						showDialog(1);

						new Thread() {

							@Override
							public void run() {
								// First asks the server which tables to download for style AS and
								// the account type, then downloads and stores each listed table in
								// turn.
								try {
									String servet_url = Common
											.getMobileServletUrl(getBaseContext());
									String url;
									String style = "AS";
									url = servet_url + "?type=detail&style="
											+ style + "&account_type="
											+ DataSource.getValue(getBaseContext(),
													"ACCOUNTTYPE",
													DataSource.ACCOUNTTYPE_VALUE);

									log2console("[url :]" + url);
									String data = httpClient
											.doZipRequestGet(url);
									log2console("[data:]" + data);
									// "error" posts 4 (server query failed); an empty reply posts
									// 6.
									if (!"error".equals(data)) {
										if (!"".equals(data)) {
											JSONObject json = new JSONObject(
													data);
											JSONArray array = json
													.getJSONArray("data");
											int length = array.length();
											// One message is posted per table, so a list of
											// several tables can produce several outcome toasts in
											// a single search.
											for (int i = 0; i < length; i++) {
												JSONObject obj = array
														.getJSONObject(i);
												tableName = obj
														.getString("SYNC_TABLE_NAME");

												String status = obj
														.getString("STATUS");

												String preSql = obj
														.getString("SYNC_DEL_SQL");
												String delSql = "";
												if ("".equals(preSql)) {
													delSql = "delete from "
															+ tableName;
												}
												// flag 增量更新标志
												boolean flag = obj.get(
														"SYNC_INCREMENT_FLAG")
														.equals("Y");

												// 用来实现日志上的提示
												String msg = tableName;

												try {

													// The keyword is URL-encoded twice. Example: "a b"
													// becomes "a+b" and then "a%2Bb".
													String downurl = servet_url
															+ "?type=downloadASC"
															+ "&town_code="
															+ town_code
															+ "&store_code="
															+ URLEncoder
																	.encode(URLEncoder
																	.encode(audit_main_et_search
																			.getText()
																			.toString()
																			.toString(),
																			"UTF-8"),
																			"UTF-8")
															+ "&dsr_code="
															+ DataSource.getValue(AuditMainAct.this,
																	"DSRCODE",
																	DataSource.DSRCODE_VALUE)
															+ "&class="
															+ tableName
															+ "&status="
															+ status;

													log2console("[url :]"
															+ downurl);
													String downloaddata = httpClient
															.doZipRequestGet(downurl);

													log2console("[data:]"
															+ downloaddata);
													if (!"error"
															.equals(downloaddata)) {
														if (!"".equals(downloaddata)) {
															JSONObject json2 = new JSONObject(
																	downloaddata);
															System.gc();
															JSONArray downloadArray = json2
																	.getJSONArray("data");

															// When SYNC_INCREMENT_FLAG is not "Y", the local
															// table is emptied first. A failed delete posts 5,
															// but the insert below is still attempted.
															if (!flag)// 非增量，先删除本地数据
																if (!dbHelper
																		.delete(tableName))
																	audithandlerserach
																			.sendEmptyMessage(5);// 删除本地数据失败

															int downloadRows = json2
																	.getInt("rows");
															log2console(msg
																	+ " 下载记录数:"
																	+ downloadRows);
															// A reply with rows 0 clears the on-screen list and
															// posts 3. Otherwise a successful insert reloads the
															// list from the database through getData and posts
															// 2; a failed insert posts nothing for that table.
															if (downloadRows != 0) {
																boolean insertResult = dbHelper
																		.insertForJSON(
																				tableName,
																				downloadArray);
																if (insertResult) {
																	getData();
																	audithandlerserach
																			.sendEmptyMessage(2);
																}
															} else {
																runOnUiThread(new Runnable() {
																	public void run() {
																		auditData.clear();
																		auditAdapter.notifyDataSetChanged();
																	}
																});
																audithandlerserach
																		.sendEmptyMessage(3);// 没有数据更新
															}
														} else
															audithandlerserach
																	.sendEmptyMessage(6);// 服务器无数据
													} else {
														audithandlerserach
																.sendEmptyMessage(6);
													}
												} catch (Exception e) {
													e.printStackTrace();

													// The exception text goes to a per-table file in the
													// developer directory, named with the table and the
													// system date, and then 6 is posted.
													Common.writeFile(
															Common
																	.getDeveloperDir(getBaseContext())
																	+ "/le-home-"
																	+ tableName
																	+ "-"
																	+ Common.getSysDate()
																	+ ".txt",
															e.getMessage());
													audithandlerserach
															.sendEmptyMessage(6);// 下载过程异常
												}
											}
										} else
											audithandlerserach
													.sendEmptyMessage(6);// 服务器无数据
									} else
										audithandlerserach
												.sendEmptyMessage(4);// 查询服务器失败
								} catch (Exception e) {
									e.printStackTrace();
									// Failures outside the per-table loop, such as bad JSON in the
									// table list, are logged to a file without the table name and
									// also post 6.
									Common.writeFile(Common
											.getDeveloperDir(getBaseContext())
											+ "/le-home-"
											+ Common.getSysDate() + ".txt", e
											.getMessage());
									audithandlerserach.sendEmptyMessage(6);// 下载过程异常
								}
							}
						}.start();
					} else
						Toast.makeText(AuditMainAct.this, "网络无法访问,请稍后再试。。。", 100)
								.show();
					break;
				// These outcome cases share their first two steps and differ only in the toast
				// text.
				case 2:
					handler.sendEmptyMessage(1);
					dismissDialog(1);
					Toast.makeText(AuditMainAct.this, "查询成功！", 100).show();
					break;
				case 3:
					handler.sendEmptyMessage(1);
					dismissDialog(1);
					Toast.makeText(AuditMainAct.this, "在所选条件下没有数据...", 100)
							.show();
					break;
				case 4:
					handler.sendEmptyMessage(1);
					dismissDialog(1);
					Toast.makeText(AuditMainAct.this, "查询服务器失败！", 100).show();
					break;
				case 5:
					handler.sendEmptyMessage(1);
					dismissDialog(1);
					Toast.makeText(AuditMainAct.this, "清空数据失败！", 100).show();
					break;
				case 6:
					handler.sendEmptyMessage(1);
					dismissDialog(1);
					Toast.makeText(AuditMainAct.this, "服务器错误！", 100).show();
					break;
			}
		}
	};

	private void getData() {
		// Lists every customer with a non-empty class3. A left join on today's HistoryVisit rows
		// for the current DSR labels each one visited or not visited. DISTINCT stops customers
		// with several visits today from appearing more than once. The DSR code and date are
		// spliced directly into the SQL text.
		String sql_query_audit = "select distinct a.code as cust_code,a.name,"
				+ "(case when b.visit_id is null then '未拜访' else '已拜访' end) visit_status,"
				+ "a.xx,a.yy ,a.type,a.src_code,ifnull(a.photo_name,'') photo_name  from Customer a "
				+ " left join HistoryVisit b on a.code=b.cust_code and b.dsr_code='"
				+ DataSource.getValue(AuditMainAct.this,
						"DSRCODE", DataSource.DSRCODE_VALUE)
				+ "' and date(b.start_time)=date('" + Common.getSysDate() + "') "
				+ " where  ifnull(a.class3,'') <> '' ";
		// The query runs on the caller's thread, either the UI thread from onResume or the
		// download worker. Only the swap of the rows into auditData is posted to the UI thread.
		dbHelper = createDatabaseHelper();
		final ArrayList<HashMap<String, String>> rows = dbHelper.query_maplist2(sql_query_audit);
		// the search fills the list from its thread: the rows change hands on the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				auditData.clear();
				auditData.addAll(rows);
				auditAdapter.notifyDataSetChanged();
			}
		});
	}

	// 创建数据库访问接口对象
	public DatabaseHelper createDatabaseHelper() {
		// Only one helper is kept open at a time; the old one is closed before the shared field is
		// replaced.
		closeDatabaseHelper();// 先尝试关闭上一个对象实例
		return dbHelper = new DatabaseHelper(AuditMainAct.this, 1);
	}

	// 关闭访问数据库对象实例
	public void closeDatabaseHelper() {
		// Close errors are only printed, and the field is left set when close throws.
		try {
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void log2console(String mess) {
		Log.d("SyncManager", mess);
	}

	// 下载进度
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 is defined, as a spinner the user cannot cancel; any other id returns null.
		ProgressDialog checkUpdateIng = null;
		switch (id) {
			case 1:
				checkUpdateIng = new ProgressDialog(this);
				checkUpdateIng.setTitle("正在下载数据");
				checkUpdateIng.setMessage("请稍候...");
				checkUpdateIng.setCancelable(false);
				// 转圈形式，不是分步进度条
				checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				break;
		}
		return checkUpdateIng;
	}

	@Override
	protected void onResume() {
		// Each time the screen returns to the front, the list is rebuilt from the local database,
		// which picks up visit status changes made on the visit screen.
		super.onResume();
		getData();
		handler.sendEmptyMessage(1);// 更新listView
	}

	@Override
	public void onReceiveLocation(BDLocation arg0) {
		try {
			// The contents are replaced in place rather than a new list being created, keeping the
			// latitude-then-longitude order, and the list is redrawn. A failure leaves the list as
			// it was at the point of the exception.
			coordinates.clear();
			coordinates.add(arg0.getLatitude());
			coordinates.add(arg0.getLongitude());
			handler.sendEmptyMessage(1);// 更新listView
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
