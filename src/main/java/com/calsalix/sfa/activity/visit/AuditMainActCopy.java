/*
 * Shows the customers stored in the local database and lets the user refresh them from the server,
 * filtered by a province, city, county and town plus optional store search text. Tapping a
 * location label either downloads that level's areas on a worker thread behind a cancellable
 * spinner or, once they are loaded, posts to mDialogHandler, which shows a single-choice dialog
 * and clears every lower level when a new pick is confirmed. The query button posts to
 * audithandlerserach, whose worker thread downloads each listed table into the database and
 * reports back with message codes 2 to 6. Those result cases reload auditData through getData and
 * ask handler to refresh the adapter. Tapping a row stores that customer's fields through
 * DataSource and opens VisitSinaAct, and location fixes replace the coordinates list that the
 * adapter also holds.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AuditMainActCopy extends LocationBaseActivityGroup {
	private ListView listaudit;
	private AuditAdapter auditAdapter;
	/**
	 * The same list object is handed to the adapter in onCreate, so getData and case 3 clear and
	 * refill it in place; the adapter only redraws after handler receives message 1.
	 */
	private ArrayList<HashMap<String, String>> auditData;
	private EditText audit_main_et_search;
	private Button auditSelectbtn;
	private String contentString;
	/**
	 * Holds latitude at index 0 and longitude at index 1, and is shared by reference with the
	 * adapter, so onReceiveLocation mutates it rather than replacing it.
	 */
	private ArrayList<Double> coordinates;
	String dmsid = null;
	/**
	 * Written by the download thread once per table in the sync list, then used in that table's
	 * download URL, its delete and insert calls, and its error file name.
	 */
	String tableName = null;
	/**
	 * Stays null until a town list loads or a town is confirmed; the query button refuses to
	 * search while it is null.
	 */
	private String town_code;
	/**
	 * Replaced on every createDatabaseHelper call, which closes the previous helper first.
	 */
	DatabaseHelper dbHelper = null;
	HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();

	private Button back;

	/**
	 * Set by a download thread just before it posts message 0, and read by that request's
	 * dialogHandler on the main thread.
	 */
	private String notice;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_main_layout);
		// Kept in step with the search box by afterTextChanged.
		contentString = "";

		this.listaudit = (ListView) findViewById(R.id.nsdk_rg_space_search_resume_navi);
		this.coordinates = new ArrayList<Double>();
		this.auditData = new ArrayList<HashMap<String, String>>();

		// Two zero entries give the list its latitude and longitude slots before the first
		// location fix arrives.
		coordinates.add(Double.valueOf(0.0D));
		coordinates.add(Double.valueOf(0.0D));
		this.auditData.clear();
		this.auditAdapter = new AuditAdapter(this, this.auditData,
				this.coordinates);
		this.listaudit.setAdapter(this.auditAdapter);

		this.dmsid = DataSource.getValue(this, "DMSID",
				DataSource.DMSID_VALUE);
		// Hands a new location client to the base activity group; fixes are delivered to
		// onReceiveLocation below.
		setLocClient(new LocationClient(this));

		back = (Button) findViewById(R.id.end_image);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		/**
		 * 选择地点
		 */
		tv_province = (TextView) findViewById(R.id.map_control_panel);
		tv_city = (TextView) findViewById(R.id.btn_pickpoint_back);
		tv_county = (TextView) findViewById(R.id.btn_confirm_pickpoint);
		tv_town = (TextView) findViewById(R.id.pickpoint_title_layout);

		// The first tap downloads the province list; once it is loaded, later taps open the
		// chooser straight away without going back to the network.
		this.tv_province.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (province == null) {
					if (!Common.isNetworkAvailable(getBaseContext())) {

						dialog("当前网络无法使用, 请稍后再试...");
					} else {

						// Because the spinner is not cancelable, the back key cannot close it;
						// only its cancel button can, and that calls cancel(), which fires the
						// OnCancelListener that raises cancel_down_province.
						final ProgressDialog dialog = new ProgressDialog(
								AuditMainActCopy.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setTitle("联网获取省份信息中, 请稍等 ...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(false);

						dialog.setButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});

						dialog.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancel_down_province = true;
							}
						});

						dialog.show();

						// Built inside the click callback on the main thread, so handleMessage
						// runs there: what 0 shows notice, and what 1 previews the first province
						// and opens the chooser.
						final Handler dialogHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								switch (msg.what) {
								case 0:
									dialog(notice);
									break;

								case 1:
									// Only the label is set here; province_bcode stays unset until
									// the user confirms a choice, so the city tap still asks for a
									// province.
									if (province != null && province.length > 0) {
										tv_province.setText(province_name[0]);
										mDialogHandler
												.sendEmptyMessage(R.id.map_control_panel);
									}
									break;

								default:
									break;
								}
							}
						};

						// The request runs off the main thread, and results come back only through
						// dialogHandler messages.
						new Thread() {
							@Override
							public void run() {
								String url = Common.getMobileServletUrl(getBaseContext())
										+ "?type=area&dest=province";

								HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

								try {
									String data = hc.doZipRequestGet(url);

									// The flag is checked only after the response has arrived, so
									// the request itself is never interrupted; resetting the flag
									// lets the next attempt start clean.
									if (cancel_down_province) {
										// 取消本次操作
										dialog.dismiss();
										cancel_down_province = false;
										return;
									}

									// The literal "error" is how doZipRequestGet reports a failed
									// request in this code.
									if ("error".equals(data)) {
										notice = "省份信息获取失败, 请稍后再试...";
										dialogHandler.sendEmptyMessage(0);

									} else {
										JSONObject json = new JSONObject(data);
										int rows = json.getInt("rows");
										// With rows 0 nothing is posted and province keeps its old
										// value, so the spinner just closes and the next tap tries
										// the download again.
										if (rows != 0) {
											JSONArray array = json
													.getJSONArray("data");
											// The arrays are sized from the "rows" field rather
											// than from the array length; with rows = 3, province
											// becomes 3 pairs of [ORG_CODE, ORG_NAME] and
											// province_name gets the 3 names for the dialog.
											province = new String[rows][2];
											province_name = new String[rows];
											for (int i = 0; i < rows; i++) {
												JSONObject obj = array
														.getJSONObject(i);
												province[i][0] = obj
														.getString("ORG_CODE");
												province[i][1] = obj
														.getString("ORG_NAME");
												province_name[i] = province[i][1];
											}
											dialogHandler.sendEmptyMessage(1);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A network or JSON failure leaves province null, so the next
									// tap downloads again.
									province = null;
								}

								// A cancel that lands while the response is being parsed discards
								// the list. If message 1 is handled after this point, its null
								// check skips the chooser.
								if (cancel_down_province) {
									province = null;
									cancel_down_province = false;
								}

								dialog.dismiss();
							}
						}.start();
					}
				} else {
					mDialogHandler.sendEmptyMessage(R.id.map_control_panel);
				}
			}
		});

		// The city request needs a confirmed province, because province_bcode is set only by the
		// province chooser's OK button.
		this.tv_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (city == null) {
					if (province_bcode == null) {
						dialog("请选择省份.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(
									AuditMainActCopy.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setTitle("联网获取城市信息中, 请稍等 ...");
							dialog.setIndeterminate(false);
							dialog.setCancelable(false);

							dialog.setButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});

							dialog.setOnCancelListener(new OnCancelListener() {
								@Override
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
											// Loading a city list also selects its first city,
											// matching city_which 0, so the county level can be
											// fetched without an explicit confirm.
											city_code = city[0][0];
											mDialogHandler
													.sendEmptyMessage(R.id.btn_pickpoint_back);
										}
										break;

									default:
										break;
									}
								}
							};

							new Thread() {
								@Override
								public void run() {
									// Cities are looked up by the province name, which is sent
									// Base64-encoded and then URL-encoded with para_type=name; the
									// county and town levels pass a raw code instead.
									String url = Common.getMobileServletUrl(getBaseContext())
											+ "?type=area&dest=city&cascade=down"
											+ "&para_type=name"
											+ "&para="
											+ URLEncoder.encode(province_bcode);

									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									try {
										String data = hc.doZipRequestGet(url);

										if (cancel_down_city) {
											// 取消本次操作
											dialog.dismiss();
											cancel_down_city = false;
											return;
										}

										if ("error".equals(data)) {
											notice = "城市信息获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);

										} else {
											JSONObject json = new JSONObject(
													data);

											int rows = json.getInt("rows");
											if (rows != 0) {
												JSONArray array = json
														.getJSONArray("data");
												city = new String[rows][2];
												city_name = new String[rows];
												for (int i = 0; i < rows; i++) {
													JSONObject obj = array
															.getJSONObject(i);
													city[i][0] = obj
															.getString("ORG_CODE");
													city[i][1] = obj
															.getString("ORG_NAME");
													city_name[i] = city[i][1];
												}
												dialogHandler
														.sendEmptyMessage(1);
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

		this.tv_county.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (county == null) {
					// city_code becomes non-null either when a city list loads or when a city is
					// confirmed.
					if (city_code == null) {
						dialog("请选择地级市.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(
									AuditMainActCopy.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setTitle("联网区县城市信息中, 请稍等 ...");
							dialog.setIndeterminate(false);
							dialog.setCancelable(false);

							dialog.setButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});

							dialog.setOnCancelListener(new OnCancelListener() {
								@Override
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
											// The first county becomes the current one at once,
											// which unlocks the town level.
											county_code = county[0][0];
											mDialogHandler
													.sendEmptyMessage(R.id.btn_confirm_pickpoint);
										}
										break;

									default:
										break;
									}
								}
							};

							new Thread() {
								@Override
								public void run() {
									// The code is appended without URL encoding, unlike the city
									// request's parameter.
									String url = Common.getMobileServletUrl(getBaseContext())
											+ "?type=area&dest=county&cascade=down"
											+ "&para_type=code"
											+ "&para="
											+ city_code;

									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									try {
										String data = hc.doZipRequestGet(url);

										if (cancel_down_county) {
											// 取消本次操作
											dialog.dismiss();
											cancel_down_county = false;
											return;
										}

										if ("error".equals(data)) {
											notice = "区县信息获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);

										} else {
											JSONObject json = new JSONObject(
													data);
											int rows = json.getInt("rows");
											if (rows != 0) {
												JSONArray array = json
														.getJSONArray("data");
												county = new String[rows][2];
												county_name = new String[rows];
												for (int i = 0; i < rows; i++) {
													JSONObject obj = array
															.getJSONObject(i);
													county[i][0] = obj
															.getString("ORG_CODE");
													county[i][1] = obj
															.getString("ORG_NAME");
													county_name[i] = county[i][1];
												}
												dialogHandler
														.sendEmptyMessage(1);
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

		this.tv_town.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (town == null) {
					// county_code is set by a county list load or by a county confirm.
					if (county_code == null) {
						dialog("请选择区县.");
					} else {
						if (!Common.isNetworkAvailable(getBaseContext())) {
							dialog("当前网络无法使用, 请稍后再试...");
						} else {
							final ProgressDialog dialog = new ProgressDialog(
									AuditMainActCopy.this);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setTitle("联网获取乡镇信息中, 请稍等 ...");
							dialog.setIndeterminate(false);
							dialog.setCancelable(false);

							dialog.setButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});

							dialog.setOnCancelListener(new OnCancelListener() {
								@Override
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
											// Setting town_code here alone is enough to enable the
											// query button, even if the user never opens the town
											// chooser.
											town_code = town[0][0];
											mDialogHandler
													.sendEmptyMessage(R.id.pickpoint_title_layout);
										}
										break;

									default:
										break;
									}
								}
							};

							new Thread() {
								@Override
								public void run() {
									String url = Common.getMobileServletUrl(getBaseContext())
											+ "?type=area&dest=town&cascade=down"
											+ "&para_type=code"
											+ "&para="
											+ county_code;

									HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

									try {
										String data = hc.doZipRequestGet(url);

										if (cancel_down_town) {
											// 取消本次操作
											dialog.dismiss();
											cancel_down_town = false;
											return;
										}

										if ("error".equals(data)) {
											notice = "城市乡镇获取失败, 请稍后再试...";
											dialogHandler.sendEmptyMessage(0);

										} else {
											JSONObject json = new JSONObject(
													data);
											int rows = json.getInt("rows");
											if (rows != 0) {
												JSONArray array = json
														.getJSONArray("data");
												town = new String[rows][2];
												town_name = new String[rows];
												for (int i = 0; i < rows; i++) {
													JSONObject obj = array
															.getJSONObject(i);
													town[i][0] = obj
															.getString("ORG_CODE");
													town[i][1] = obj
															.getString("ORG_NAME");
													town_name[i] = town[i][1];
												}
												dialogHandler
														.sendEmptyMessage(1);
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

		// Creates the customer photo folder under the image folder on every start if it is
		// missing; mkdirs also creates any missing parents.
		File customerPhotoDir = new File(Common.getImageFolderPath(AuditMainActCopy.this) + "customer/");
		if (!customerPhotoDir.exists())
			customerPhotoDir.mkdirs();

		this.listaudit
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();

						// Copies the tapped row's code, name, type, source code and class3 into
						// DataSource, where the visit screen can read them by key.
						DataSource.setValue(AuditMainActCopy.this,
								"CUSTCODE", DataSource.CUSTCODE_VALUE,
								(String) ((HashMap) AuditMainActCopy.this.auditData
										.get(position)).get("cust_code"));
						DataSource.setValue(AuditMainActCopy.this,
								"CUSTNAME", DataSource.CUSTNAME_VALUE,
								(String) ((HashMap) AuditMainActCopy.this.auditData
										.get(position)).get("name"));
						DataSource.setValue(AuditMainActCopy.this,
								"CUSTTYPE", DataSource.CUSTTYPE_VALUE,
								(String) ((HashMap) AuditMainActCopy.this.auditData
										.get(position)).get("type"));
						DataSource.setValue(AuditMainActCopy.this,
								"SRCCODE", DataSource.SRCCODE_VALUE,
								(String) ((HashMap) AuditMainActCopy.this.auditData
										.get(position)).get("src_code"));
						DataSource.setValue(AuditMainActCopy.this,
								"COMPANY", DataSource.COMPANY_VALUE,
								(String) ((HashMap) AuditMainActCopy.this.auditData
										.get(position)).get("class3"));

						Double customerXX = Double.valueOf(0.0D);
						Double customerYY = Double.valueOf(0.0D);
						// If xx or yy is not a number, the catch resets both values and returns,
						// but the finally block still runs. So the raw xx and yy strings are
						// always stored and VisitSinaAct is always started.
						try {
							customerXX = Double.valueOf(Double
									.parseDouble((String) ((HashMap) AuditMainActCopy.this.auditData
											.get(position)).get("xx")));
							customerYY = Double.valueOf(Double
									.parseDouble((String) ((HashMap) AuditMainActCopy.this.auditData
											.get(position)).get("yy")));
						} catch (Exception e) {
							customerXX = Double.valueOf(0.0D);
							customerYY = Double.valueOf(0.0D);
							return;
						} finally {
							DataSource.setValue(AuditMainActCopy.this,
									"CUSTXX", DataSource.CUSTXX_VALUE,
									(String) ((HashMap) AuditMainActCopy.this.auditData
											.get(position)).get("xx"));
							DataSource.setValue(AuditMainActCopy.this,
									"CUSTYY", DataSource.CUSTXX_VALUE,
									(String) ((HashMap) AuditMainActCopy.this.auditData
											.get(position)).get("yy"));

							intent.setClass(AuditMainActCopy.this, VisitSinaAct.class);
							AuditMainActCopy.this.startActivity(intent);
						}
					}
				});
		/**
		 * 文字输入状态监听
		 * 
		 */
		this.audit_main_et_search = ((EditText) findViewById(R.id.nsdk_rg_space_search_btn_back));
		this.audit_main_et_search
				.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {
						// Mirrors the box text into contentString after every edit; the download
						// itself reads the EditText directly.
						AuditMainActCopy.this.contentString = s.toString();
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						Drawable dbEtLeft = AuditMainActCopy.this
								.getResources()
								.getDrawable(
										R.drawable.nsdk_drawable_rg_bg_assist_progress);
						Drawable dbEtRight = AuditMainActCopy.this
								.getResources()
								.getDrawable(
										R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
						// The right-hand drawable is shown only while the box holds text; the left
						// one is always shown.
						if (s.length() == 0) {
							AuditMainActCopy.this.audit_main_et_search
									.setCompoundDrawablesWithIntrinsicBounds(
											dbEtLeft, null, null, null);
						} else {
							AuditMainActCopy.this.audit_main_et_search
									.setCompoundDrawablesWithIntrinsicBounds(
											dbEtLeft, null, dbEtRight, null);
						}
					}
				});
		
		/**
		 * 查询按钮
		 */
		this.auditSelectbtn = (Button) findViewById(R.id.tv_start_navi);
		// A town is required and the search text is optional. With both empty, or with text but no
		// town, a toast asks for input; with a town set, message 1 starts the download.
		this.auditSelectbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String edsearchString = AuditMainActCopy.this.audit_main_et_search
						.getText().toString();
				if ((town_code == null) && (edsearchString.equals(""))) {
					Toast.makeText(AuditMainActCopy.this, "请输入查询条件！", 100)
							.show();
				} else if ((!edsearchString.equals("")) && (town_code == null)) {
					Toast.makeText(AuditMainActCopy.this,
							"请输入省份、地级市、区县、乡镇信息！", 100).show();
				} else {
					AuditMainActCopy.this.audithandlerserach
							.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Shows a plain alert whose only button dismisses it; it must be called on the main thread, as
	 * all its callers are.
	 */
	private void dialog(String title) {
		Dialog dialog = new AlertDialog.Builder(AuditMainActCopy.this)
				.setTitle(title)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();
	}

	/**
	 * Rebuilds auditData from the local Customer table. Each customer is left-joined to today's
	 * HistoryVisit rows for the current DSR code, which yields a visited or not-visited status,
	 * and only customers with a non-empty class3 are kept. The town and search filters act only on
	 * the download, so this reads every such customer stored locally.
	 */
	private void getData() {
		auditData.clear();
		String audit_sql = "select distinct a.code as cust_code,a.name,(case when b.visit_id is null then '未拜访' else '已拜访' end) visit_status,a.xx,a.yy "
				+ ",a.type,a.src_code,ifnull(a.photo_name,'') photo_name  "
				+ "from Customer a  "
				+ "left join HistoryVisit b on a.code=b.cust_code and b.dsr_code="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(DataSource.getValue(this,
						"DSRCODE", DataSource.DSRCODE_VALUE)))
				+ " and date(b.start_time)=date('"
				+ Common.getSysDate()
				+ "') "
				+ " where "
				+ " ifnull(a.class3,'') <> '' ";

		 // Each reload closes the previous helper and opens a fresh one before running the query.
		 dbHelper = createDatabaseHelper();
		 auditData.addAll(this.dbHelper.query_maplist2(audit_sql));
	}

	/**
	 * Closes any open helper first, so at most one helper is held in dbHelper at a time.
	 */
	public DatabaseHelper createDatabaseHelper() {
		closeDatabaseHelper();
		this.dbHelper = new DatabaseHelper(AuditMainActCopy.this, 1);
		return this.dbHelper;
	}

	/**
	 * Can be called repeatedly: after a close the field is null, and any exception from close is
	 * only printed.
	 */
	public void closeDatabaseHelper() {
		try {
			if (this.dbHelper != null) {
				this.dbHelper.close();
				this.dbHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void log2console(String message) {
		Log.d("SyncManager", message);
	}

	/**
	 * Id 1 is the spinner shown by showDialog(1) when a download starts and closed by
	 * dismissDialog(1) in each result case; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog checkUpdateIng = null;

		switch (id) {
		case 1:
			checkUpdateIng = new ProgressDialog(this);
			checkUpdateIng.setTitle("正在下载数据");
			checkUpdateIng.setMessage("请稍候...");
			checkUpdateIng.setCancelable(false);
			checkUpdateIng.setProgressStyle(0);
			break;
		}

		return checkUpdateIng;
	}

	/**
	 * Runs on the main thread. What 1 starts the server download; 2 to 6 are the results, each of
	 * which refreshes the list and closes dialog 1 before showing its toast.
	 */
	private Handler audithandlerserach = new Handler() {
		// Does the same as the activity's own createDatabaseHelper, but builds the helper from the
		// base context.
		private DatabaseHelper createDatabaseHelper() {
			AuditMainActCopy.this.closeDatabaseHelper();
			AuditMainActCopy.this.dbHelper = new DatabaseHelper(
					getBaseContext(), 1);
			return AuditMainActCopy.this.dbHelper;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The helper is opened here on the main thread before the worker thread uses it
				// for deletes and inserts.
				dbHelper = createDatabaseHelper();
				if (Common.isNetworkAvailable(AuditMainActCopy.this)) {
					showDialog(1);

					new Thread() {
						public void run() {
							String json = "";
							try {
								String mobileUrl = Common.getMobileServletUrl(getBaseContext());

								// The first request returns the list of tables to sync; each entry
								// names a table, a status and an increment flag.
								String url = mobileUrl + "?type=detail&style=AS"
										+ "&account_type="
										+ DataSource.getValue(getBaseContext(),
												"ACCOUNTTYPE",
												DataSource.ACCOUNTTYPE_VALUE);

								log2console("[url :]" + url);
								json = httpClient.doZipRequestGet(url);
								log2console("[data:]" + json);

								// "error" maps to message 4 and an empty body to message 6; any
								// other body is parsed as the table list.
								if ("error".equals(json)) {
									audithandlerserach.sendEmptyMessage(4);
								} else if (!"".equals(json)) {
									JSONObject rootJson = new JSONObject(json);
									JSONArray detailArray = rootJson.getJSONArray("data");
									int length = detailArray.length();
									for (int i = 0; i < length; i++) {
										JSONObject curDetailJson = detailArray
												.getJSONObject(i);
										tableName = curDetailJson
												.getString("SYNC_TABLE_NAME");

										String status = curDetailJson
												.getString("STATUS");

										String sql = curDetailJson
												.getString("SYNC_DEL_SQL");
										if ("".equals(sql)) {
											sql = "delete from " + tableName;
										}
										// When SYNC_INCREMENT_FLAG is "Y" the table keeps its
										// existing rows; otherwise it is emptied through
										// dbHelper.delete before the new rows are inserted.
										boolean incrementFlag = curDetailJson
												.get("SYNC_INCREMENT_FLAG")
												.equals("Y");

										String curTableName = tableName;
										try {
											// The search text is URL-encoded twice with UTF-8, so
											// a space becomes "+" and then "%2B"; town_code, the
											// DSR code, the table name and the status are appended
											// raw.
											url = mobileUrl
													+ "?type=downloadASC"
													+ "&town_code="
													+ town_code
													+ "&store_code="
													+ URLEncoder.encode(
															URLEncoder.encode(
																	audit_main_et_search
																			.getText()
																			.toString()
																			.toString(),
																	"UTF-8"),
															"UTF-8")
													+ "&dsr_code="
													+ DataSource.getValue(
															AuditMainActCopy.this,
															"DSRCODE",
															DataSource.DSRCODE_VALUE)
													+ "&class="
													+ tableName
													+ "&status=" + status;

											log2console("[url :]" + url);
											json = httpClient
													.doZipRequestGet(url);
											log2console("[data:]" + json);

											if (!"error".equals(json)
													&& !"".equals(json)) {
												JSONObject jsonObject = new JSONObject(
														json);
												System.gc();
												JSONArray jsonArray = jsonObject
														.getJSONArray("data");

												// A failed delete posts message 5, but the code
												// still goes on to insert the downloaded rows.
												if (!incrementFlag
														&& !dbHelper
																.delete(tableName)) {
													audithandlerserach
															.sendEmptyMessage(5);
												}
												int rows = jsonObject
														.getInt("rows");

												log2console(curTableName + " 下载记录数:"
														+ rows);

												// Every table posts exactly one result message: 2
												// after a successful insert, 6 after a failed one,
												// and 3 when the server returned no rows. With
												// several tables, several results arrive one after
												// another.
												if (rows != 0) {
													if (dbHelper
															.insertForJSON(
																	tableName,
																	jsonArray)) {
														audithandlerserach
																.sendEmptyMessage(2);
													} else {
														audithandlerserach
																.sendEmptyMessage(6);
													}
												} else {
													audithandlerserach
															.sendEmptyMessage(3);
												}
											} else if ("".equals(json)) {
												audithandlerserach
														.sendEmptyMessage(6);
											} else {
												audithandlerserach
														.sendEmptyMessage(6);
											}
										} catch (Exception e) {
											e.printStackTrace();

											Common.writeFile(Common.getDeveloperDir(getBaseContext())
													+ "/le-home-" + tableName
													+ "-" + Common.getSysDate()
													+ ".txt", e.getMessage());
											audithandlerserach
													.sendEmptyMessage(6);
										}
									}
								} else {
									audithandlerserach.sendEmptyMessage(6);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Common.writeFile(Common.getDeveloperDir(getBaseContext()) + "/le-home-" + Common.getSysDate()
										+ ".txt", e.getMessage());
								audithandlerserach.sendEmptyMessage(6);
							}
						}
					}.start();
				} else {
					Toast.makeText(
							AuditMainActCopy.this,
							"网络无法访问,请稍后再试。。。",
							100).show();
				}

				break;
			case 2:
				// Reloads the list from the freshly written tables before the adapter is
				// refreshed.
				getData();
				handler.sendEmptyMessage(1);
				AuditMainActCopy.this.dismissDialog(1);
				Toast.makeText(AuditMainActCopy.this, "查询成功！", 100).show();
				break;
			case 3:
				// Empties the list in place without reading the database.
				auditData.clear();
				handler.sendEmptyMessage(1);
				AuditMainActCopy.this.dismissDialog(1);

				Toast.makeText(AuditMainActCopy.this, "在所选条件下没有数据...",
						100).show();
				break;
			case 4:
				handler.sendEmptyMessage(1);
				AuditMainActCopy.this.dismissDialog(1);
				Toast.makeText(AuditMainActCopy.this, "查询服务器失败！",
						100).show();
				break;

			case 5:
				handler.sendEmptyMessage(1);
				AuditMainActCopy.this.dismissDialog(1);
				Toast.makeText(AuditMainActCopy.this, "清空数据失败！", 100)
						.show();
				break;

			case 6:
				handler.sendEmptyMessage(1);
				AuditMainActCopy.this.dismissDialog(1);
				Toast.makeText(AuditMainActCopy.this, "服务器错误！", 100).show();
				break;
			}
		}
	};
	/**
	 * Main-thread helper used by other threads and handlers: what 1 redraws the adapter from
	 * auditData and coordinates, and what 2 shows the spinner.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				AuditMainActCopy.this.auditAdapter.notifyDataSetChanged();
				break;
			case 2:
				AuditMainActCopy.this.showDialog(1);
			}
		}
	};

	/**
	 * Reloads on every return to the screen, for example after VisitSinaAct, so a visit recorded
	 * today shows up in the visit status.
	 */
	protected void onResume() {
		super.onResume();
		getData();

		handler.sendEmptyMessage(1);
	}

	/**
	 * Replaces both coordinates with the new fix, latitude first and then longitude, and posts
	 * message 1 so the adapter redraws on the main thread.
	 */
	@Override
	public void onReceiveLocation(BDLocation arg0) {
		try {
			coordinates.clear();
			coordinates.add(Double.valueOf(arg0.getLatitude()));
			coordinates.add(Double.valueOf(arg0.getLongitude()));

			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地点清单
	 */
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_county;
	private TextView tv_town;

	/**
	 * Each row is [ORG_CODE, ORG_NAME]; province_name holds the same names in the same order for
	 * the chooser. The city, county and town arrays follow the same layout.
	 */
	private String[][] province;
	private String[] province_name;
	private String[][] city;
	private String[] city_name;
	private String[][] county;
	private String[] county_name;
	private String[][] town;
	private String[] town_name;

	/**
	 * Set only when a province is confirmed, to the Base64 of that name's bytes in the default
	 * charset; the city request needs it.
	 */
	private String province_bcode;
	private String city_code;
	private String county_code;

	/**
	 * The item tapped in the chooser that is open. It is reset to -1 for each new chooser, and -1
	 * means nothing has been tapped yet.
	 */
	private int which;
	/**
	 * Indexes that are pre-checked when each chooser opens; a new pick at a higher level resets
	 * the lower ones to 0.
	 */
	private int province_which;
	private int city_which;
	private int county_which;
	private int town_which;

	/**
	 * Raised on the main thread by a spinner's cancel button, then read and cleared by that
	 * level's download thread.
	 */
	private boolean cancel_down_province;
	private boolean cancel_down_city;
	private boolean cancel_down_county;
	private boolean cancel_down_town;

	/**
	 * Message codes are the ids of the four location labels; they are posted by the label taps and
	 * by each level's load handler.
	 */
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			which = -1;

			switch (msg.what) {
			case R.id.map_control_panel: // 选择省份
				new AlertDialog.Builder(AuditMainActCopy.this)
						.setTitle("选择省份")
						.setSingleChoiceItems(
								province_name,
								province_which,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										which = item;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										// Pressing OK without tapping an item closes the dialog if
										// a province is already confirmed. Otherwise the
										// pre-checked index counts: on the first open,
										// province_which is 0, so the first province is taken.
										if (-1 == which) {
											if (province_bcode != null) {
												dialog.dismiss();
												return;
											}
											which = province_which;
										}
										province_which = which;

										province_bcode = new BASE64Encoder()
												.encode(province_name[which]
														.getBytes());

										tv_province
												.setText(province_name[which]);

										// A new province invalidates everything below it, so those
										// lists are dropped and fetched again for the new parent.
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
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										dialog.dismiss();
									}
								}).create().show();

				break;

			case R.id.btn_pickpoint_back: // 地级市地址信息
				new AlertDialog.Builder(AuditMainActCopy.this)
						.setTitle("选择地级市")
						.setSingleChoiceItems(
								city_name,
								city_which,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										which = item;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										// Pressing OK without tapping changes nothing, and tapping
										// the item already confirmed keeps the lower levels as
										// they are.
										if (-1 != which) {
											if (city_which == which) {
												return;
											}
											city_which = which;

											// The city's code, rather than its name, becomes the
											// parameter for the county request.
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
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										dialog.dismiss();
									}
								}).create().show();

				break;

			case R.id.btn_confirm_pickpoint: // 区县地址信息
				new AlertDialog.Builder(AuditMainActCopy.this)
						.setTitle("选择区县")
						.setSingleChoiceItems(
								county_name,
								county_which,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										which = item;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										// Works like the city chooser, but only the town level is
										// cleared below it.
										if (-1 != which) {
											if (county_which == which) {
												return;
											}
											county_which = which;

											county_code = county[which][0];

											tv_county
													.setText(county_name[which]);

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
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										dialog.dismiss();
									}
								}).create().show();

				break;

			case R.id.pickpoint_title_layout: // 乡镇地址信息
				new AlertDialog.Builder(AuditMainActCopy.this)
						.setTitle("选择乡镇")
						.setSingleChoiceItems(
								town_name,
								town_which,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										which = item;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										if (-1 != which) {
											if (town_which == which) {
												return;
											}
											town_which = which;

											// A confirmed town supplies the town_code that the
											// query button and the download URL need.
											town_code = town[which][0];

											tv_town.setText(town_name[which]);
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										dialog.dismiss();
									}
								}).create().show();

				break;
			default:
				break;
			}
		}
	};
}
