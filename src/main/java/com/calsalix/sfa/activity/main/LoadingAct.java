/*
 * Runs the loading sequence after login as numbered steps that a main-thread Handler receives: 0
 * checks the account online and falls back to the local UserAccnt table, 1 checks for a newer
 * version, 2 removes old images and old records, 3 downloads base data through SyncManager, and 4
 * or 5 choose the next screen. Steps 0 to 3 each start a background thread. On success that thread
 * posts the next step number, so the steps run one after another. Failures go through back(),
 * which hands a message to the caller and finishes. The fields cur, max, stop and quit are shared
 * between the worker threads, both handlers and the back key.
 */
package com.calsalix.sfa.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.sync.SyncManager;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载系统资料
 * 
 */
public class LoadingAct extends BaseActivity {
	
	/**
	 * Last step number the handler received (0 to 6); it is static, so it outlives this instance.
	 */
	public static int recordStep = 0; // 当前加载步骤
	
	private TextView tv_content;
	/**
	 * Used only by the login thread; synData creates its own client.
	 */
	private HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
	/**
	 * Toast text shown when loading completes; forward() replaces it with the offline-login text.
	 */
	private String message = "欢迎使用";
	/**
	 * The first back press only warns and clears this flag; a later press stops the sync.
	 */
	private boolean alert = true;
	/**
	 * Failure log lines joined with newlines by synData and shown in the step-5 dialog.
	 */
	private String downmsg = "";

	private Handler handler;
	/**
	 * Only refreshes the progress text; the content of the message it receives is ignored.
	 */
	private Handler syncHandler;

	private SyncManager sync;
	/**
	 * cur counts the SyncManager progress callbacks, and max is the total from getSyncNum; they
	 * are shown as "(cur/max)".
	 */
	private int cur = 0;
	private int max = 0;
	/**
	 * Set by the second back press; synData then skips the sync-control request and posts no
	 * further step.
	 */
	private boolean stop = false;
	/**
	 * Set when SyncManager reports a default-action failure; back() has already finished the
	 * screen by then, so synData does nothing more.
	 */
	private boolean quit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.loading);

		tv_content = (TextView) findViewById(R.id.loding_tv_message);

		// 清理关于拜访记录及任务无用数据
		DatabaseHelper db = new DatabaseHelper(this, 1);
		// Deletes feedback rows whose update_time is more than two months old, using SQLite date
		// modifiers; this runs on every onCreate, on the UI thread.
		db.execSQL("DELETE FROM HistoryDisplayCollectFeedback WHERE update_time<date('now','-2 month')");
		db.execSQL("DELETE FROM HistorySecondDisplayCollectFeedback WHERE update_time<date('now','-2 month')");
		db.close();

		// 啟動自帶的Handler，接收子線程回馈的訊息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 处理消息
				recordStep = msg.what;
				// Cases 0 to 3 start a worker thread, which posts the following number back here;
				// 4 and 5 end the flow and 6 only shows a toast.
				switch (msg.what) {
				case 0:
					tv_content.setText("用户账户验证...\n");
					login();
					break;

				case 1:
					tv_content.setText("最新版本检测... \n");
					// 检查最新的版本
					checkNewVersion();
					break;

				case 2:
					tv_content.setText("历史数据清理... \n");
					// 清理历史数据
					clearHistory();
					break;

				case 3:
					tv_content.setText("数据读取中...\n");
					// 读取基础资料
					synData();
					break;

				case 4:
					tv_content.setText("数据读取完成\n");
					Common.toast(LoadingAct.this, message);
					Intent intent = null;
					// Next-screen rule: if AttendanceType yields more than one row and no
					// HistoryWorkAttendance row falls on today (first 10 characters of
					// getSysDate), go to Checking. Otherwise any Announcement row leads to the
					// notice screen, then unanswered Question rows lead to the survey, else
					// MainAct. Example: types are set, already checked in today, no announcements
					// and 2 unanswered questions gives the survey.
					DatabaseHelper db = new DatabaseHelper(LoadingAct.this, 1);
					// 若今日第一次登录且已设定签到类型，跳转至签到页面
					String [][] tmp = db.query("select check_type,remark from AttendanceType", new String[]{"check_type", "remark"});
					//有不为空时代表正确设定签到设定
					if(tmp!=null&&tmp.length>1) {
						//查询有无今日签到记录，有则进入首页，无则进入签到画面
						tmp = db.query("select * from HistoryWorkAttendance where Date(check_time)='"+Common.getSysDate().substring(0, 10)+"'"
								, new String[]{"max(check_time)"});
						//读取签到记录不为空时代表今日已签到
						if(tmp!=null&&tmp.length>0) {
							//若有公告跳转至公告页面，没有再看问卷有没有问卷，无问卷则进入主页面
							intent = new Intent(LoadingAct.this, MainAct.class);
							// queryCloume returns text, so any count other than the string "0"
							// counts as present.
							if(!db.queryCloume("select count() from Announcement").equals("0")) {
								intent = new Intent(LoadingAct.this, InfomationNotice2Act.class);
							}else if(!db.queryCloume("select count() from Question  where code not in (select code from HistoryQuestionFeedback)  order by answer_type").equals("0")) {
								intent = new Intent(LoadingAct.this, InformationSurvey2Act.class);
							}
						}else {
							//如果之前没有签到过则跳转签到页面
							intent = new Intent(LoadingAct.this, Checking.class);
						}
					}else {
						//没有签到类型，若有公告跳转至公告页面，若有问卷页面，都无则直接跳转至主页面
						intent = new Intent(LoadingAct.this, MainAct.class);
						if(!db.queryCloume("select count() from Announcement").equals("0")) {
							intent = new Intent(LoadingAct.this, InfomationNotice2Act.class);
						}else if(!db.queryCloume("select count() from Question  where code not in (select code from HistoryQuestionFeedback)  order by answer_type").equals("0")) {
							intent = new Intent(LoadingAct.this, InformationSurvey2Act.class);
						}
					}
					// The database is closed before navigating; finish() takes this screen off the
					// back stack.
					db.close();
					startActivity(intent);
					finish();
					// 关闭登录页面
					try {
						// Any exception here, including a null static instance, is swallowed so
						// that navigation still completes.
						LoginAct.instance.finish();
					} catch (Exception e) {

					}
					break;

				case 5:
					// Shows the download failures collected in downmsg. The step-4 routing runs
					// only after OK is pressed, here with a DatabaseHelper opened with 0 instead
					// of 1.
					new AlertDialog.Builder(LoadingAct.this)
							.setTitle("提示!")
							.setMessage(downmsg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											Common.toast(LoadingAct.this,message);
											Intent intent = null;
											DatabaseHelper db = new DatabaseHelper(LoadingAct.this, 0);
											// 若今日第一次登录且已设定签到类型，跳转至签到页面
											String [][] tmp = db.query("select check_type,remark from AttendanceType", new String[]{"check_type", "remark"});
											//有设定签到类型时代表正确设定签到设定
											if(tmp!=null&&tmp.length>1) {
												//查询有无今日签到记录，有则进入首页，无则进入签到画面
												tmp = db.query("select * from HistoryWorkAttendance where Date(check_time)='"+Common.getSysDate().substring(0, 10)+"'"
														, new String[]{"max(check_time)"});
												if(tmp!=null&&tmp.length>0) {
													//若有公告跳转至公告页面，没有再看问卷有没有问卷，无问卷则进入主页面
													intent = new Intent(LoadingAct.this, MainAct.class);
													if(!db.queryCloume("select count() from Announcement").equals("0")) {
														intent = new Intent(LoadingAct.this, InfomationNotice2Act.class);
													}else if(!db.queryCloume("select count() from Question  where code not in (select code from HistoryQuestionFeedback)  order by answer_type").equals("0")) {
														intent = new Intent(LoadingAct.this, InformationSurvey2Act.class);
													}
												}else {
													//如果之前没有签到过则跳转签到页面
													intent = new Intent(LoadingAct.this, Checking.class);
												}
											}else {
												//没有签到类型，若有公告跳转至公告页面，若有问卷页面，都无则直接跳转至主页面
												intent = new Intent(LoadingAct.this, MainAct.class);
												if(!db.queryCloume("select count() from Announcement").equals("0")) {
													intent = new Intent(LoadingAct.this, InfomationNotice2Act.class);
												}else if(!db.queryCloume("select count() from Question  where code not in (select code from HistoryQuestionFeedback)  order by answer_type").equals("0")) {
													intent = new Intent(LoadingAct.this, InformationSurvey2Act.class);
												}
											}
											db.close();
											startActivity(intent);
											finish();
											// 关闭登录页面
											try {
												LoginAct.instance.finish();
											} catch (Exception e) {

											}
											dialog.dismiss();

										}
									}).create().show();
					break;
					
				//若讀取資料為空無法維護時
				case 6:
					// Only informs the user; synData still posts step 4 or 5 afterwards.
					Common.toast(LoadingAct.this, "没有下载到数据包,离线登录...");
					break;
				}
			}
		};
		// This message is handled only after onCreate returns, so syncHandler below is already
		// assigned when any step runs.
		handler.sendEmptyMessage(0);

		syncHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Reads cur and max while the sync thread is writing them.
				tv_content.setText("数据读取中,请稍候...\n(" + cur + "/" + max + ")");
			}
		};

	}

	// 登入系统
	private void login() {
		// Credentials arrive as the "usr" and "pwd" extras.
		Intent intent = this.getIntent();
		final String dsr_code = intent.getStringExtra("usr");
		final String password = intent.getStringExtra("pwd");
		// 新启一个子线程
		Thread t = new Thread() {
			@Override
			public void run() {
				// A missing credential ends the thread without posting a step or calling back(),
				// so the screen stays at step 0.
				if ((dsr_code == null) || (password == null))
					 return;					
					String SyncUrl = Common.getMobileServletUrl(LoadingAct.this) + "?type=login";
					Map<String, String> loginData = new HashMap<String, String>();
					loginData.put("usr", dsr_code);
					loginData.put("pwd", password);
					Cursor cursor;
					try {
						// Reply handling: "error" shows the address error when the network is up
						// and otherwise tries offline login. An empty string also goes to offline
						// login. "-1" means wrong credentials. Other replies are parsed as JSON,
						// and a rows value of 0 gives the server-unreachable message.
						String data = httpClient.doRequestPost(SyncUrl, loginData);
						if (!"error".equals(data)) {
							if (!"".equals(data)) {
								if (!"-1".equals(data)) {
									JSONObject json = new JSONObject(data);
									if (json.getInt("rows") != 0) {
										System.out.println("vvv");
										DatabaseHelper dbHelper = new DatabaseHelper(LoadingAct.this, 1);

										// 清理本地非本人的本地数据
										dbHelper.delete("TempData");
										dbHelper.execSQL("delete from HistoryDisplayCollectFeedback where UPPER(dsr_code) !='"	+ dsr_code.toUpperCase().replace("'", "''") + "'");
										dbHelper.execSQL("delete from HistoryOrderDetail where UPPER(update_user) !='"	+ dsr_code.toUpperCase().replace("'", "''") + "'");
										dbHelper.execSQL("delete from HistoryOrderHead where UPPER(update_user) !='"	+ dsr_code.toUpperCase().replace("'", "''") + "'");
										dbHelper.execSQL("delete from HistorySecondDisplayCollectFeedback where UPPER(dsr_code) !='"	+ dsr_code.toUpperCase().replace("'", "''") + "'");
										dbHelper.execSQL("delete from HistoryVisit where UPPER(dsr_code) !='"	+ dsr_code.toUpperCase().replace("'", "''") + "'");
										dbHelper.execSQL("delete from HistoryAnnouncementFeedback where UPPER(dsr_code) !='"	+ dsr_code.toUpperCase().replace("'", "''") + "'");
										dbHelper.execSQL("delete from HistoryQuestionFeedback where UPPER(dsr_code) !='"	+ dsr_code.toUpperCase().replace("'", "''") + "'");
										// 验证当前手机机主和登录者如果不一致，表示手机发生了一次变更
										cursor = dbHelper.rawQuery(
												"select code,dsr_type,storage from UserAccnt", null);
										if (cursor != null) {
											if (cursor.moveToFirst()) {
												if (!cursor.getString(0).toUpperCase()
														.equals(dsr_code.toUpperCase())) {
													System.out.println("手机持有者发生变更");
													Common.clearPreferencetime(LoadingAct.this);
													// 清空所有的表
													String sql = "SELECT name FROM sqlite_master WHERE type='table' ";
													String[] tabs = dbHelper.query_array(sql);
													for (String tab : tabs) {
														if (tab.equalsIgnoreCase("LocalPara"))
															dbHelper.execSQL("delete from LocalPara where code='LASTSYNCTIME' or code='LASTDMSSYNCTIME'");
														else
															dbHelper.execSQL("delete from " + tab);
													}
												} else {
													// 设置系统此处手机的手机持有者大区
													DataSource.setValue(LoadingAct.this, "DSRSTORAGE",DataSource.DSRSTORAGE_VALUE, cursor.getString(2));
												}
											}
											cursor.close();
										}
										dbHelper.close();

										// 解析json数据
										JSONArray array = json.getJSONArray("data");
										// Only the first element of the data array is used.
										JSONObject obj = array.getJSONObject(0);
										// Any missing field aborts with the incomplete-data
										// message, and no further step is posted.
										try {
											// 设置当前用户信息
											DataSource.setValue(LoadingAct.this, "DSRTYPE",
													DataSource.DSRTYPE_VALUE, obj.getString("DSR_TYPE"));
											DataSource.setValue(LoadingAct.this, "ACCOUNTTYPE",
													DataSource.ACCOUNTTYPE_VALUE, obj.getString("ACCOUNT_TYPE"));
											DataSource.setValue(LoadingAct.this, "DSRCODE",
													DataSource.DSRCODE_VALUE, obj.getString("STAFF_CODE"));
											DataSource.setValue(LoadingAct.this, "DSRNAME",
													DataSource.DSRNAME_VALUE, obj.getString("STAFF_NAME"));
											DataSource.setValue(LoadingAct.this, "DSRPASSWORD",
													DataSource.DSRPASSWORD_VALUE, obj.getString("PASSWORD"));
											DataSource.setValue(LoadingAct.this, "DMSID",
													DataSource.DMSID_VALUE, obj.getString("DMS_ID"));
											DataSource.setValue(LoadingAct.this, "DMSNAME",
													DataSource.DMSNAME_VALUE, obj.getString("DMS_NAME"));
											DataSource.setValue(LoadingAct.this, "DMSREGION",
													DataSource.DMSREGION_VALUE, obj.getString("DMS_REGION"));
										} catch (JSONException e) {
											back("用户基础数据不完整,请联系相关人员进行维护");
											return;
										}
										// Online login succeeded; continue with the version check.
										handler.sendMessage(handler.obtainMessage(1));
									} else
										back("HOME端服务器无法访问,请稍后再试");
								} else
									back("你输入的用户名或密码不正确");
								return;
							}
						} else {
							if (Common.isNetworkAvailable(LoadingAct.this)) {
								back("HOME端服务器无法访问,请检查您的同步地址是否正确");
								return;
							}
						}
					} catch (Exception e) {
						// Network and parsing exceptions are printed, and the code then falls
						// through to offline login.
						e.printStackTrace();
					}

					// 离线登录
					DatabaseHelper dbHelper = new DatabaseHelper(LoadingAct.this, 0);
					cursor = dbHelper.query("UserAccnt");
					if (cursor != null) {
						if (!cursor.moveToFirst()) {
							back("系统初次使用,必须要连接网络;请确保您的网络畅通");
							dbHelper.close();
							return;
						}
						cursor.close();
					}
					// 验证用户名和密码
					String[][] data = dbHelper.query("select ?,?,?,?,?,?,? from UserAccnt "
					+ " where UPPER(code) = '" + dsr_code.toUpperCase().replace("'", "''")	+ "'"
					+ " and password ='" + password.replace("'", "''") + "'", new String[] { "code", "dms_id", "name",
									"password", "dsr_type", "storage", "account_type" });					
					dbHelper.close();
					// Each matching row saves its values in the order of the column array (code,
					// dms_id, name, password, dsr_type, storage, account_type) and calls
					// forward(), which jumps to step 4 and skips the version check, cleanup and
					// sync. A null result means wrong credentials.
					if (data != null) {
						for (int i = 0; i < data.length; i++) {
							DataSource.setValue(LoadingAct.this, "DSRCODE",
									DataSource.DSRCODE_VALUE, data[i][0]);
							DataSource.setValue(LoadingAct.this, "DMSID",
									DataSource.DMSID_VALUE, data[i][1]);
							DataSource.setValue(LoadingAct.this, "DSRNAME",
									DataSource.DSRNAME_VALUE, data[i][2]);
							DataSource.setValue(LoadingAct.this, "DSRPASSWORD",
									DataSource.DSRPASSWORD_VALUE, data[i][3]);
							DataSource.setValue(LoadingAct.this, "DSRTYPE",
									DataSource.DSRTYPE_VALUE, data[i][4]);
							DataSource.setValue(LoadingAct.this, "DSRSTORAGE",
									DataSource.DSRSTORAGE_VALUE, data[i][5]);
							DataSource.setValue(LoadingAct.this, "ACCOUNTTYPE",
									DataSource.ACCOUNTTYPE_VALUE, data[i][6]);
							forward("离线登录");
						}
					} else {
						back("你输入的用户名或密码不正确");
						return;
					}
				
			}
		};
		t.start();
	}

	private void checkNewVersion() {
		// 新启一个子线程
		Thread t = new Thread() {
			@Override
			public void run() {
				// 检出新版本
				VersionChecker vc = new VersionChecker(LoadingAct.this);
				// When a newer version exists, VersionLoader receives the version and location and
				// this screen finishes, which ends the chain; otherwise cleanup follows.
				if (vc.check()) {
					Intent intent = new Intent(LoadingAct.this, VersionLoader.class);
					intent.putExtra("version", vc.getVersion());
					intent.putExtra("location", vc.getLocation());
					startActivity(intent);
					finish();
				} else
					handler.sendMessage(handler.obtainMessage(2));
			}
		};
		t.start();
	}

	private void clearHistory() {
		// 新启一个子线程
		Thread t = new Thread() {
			@Override
			public void run() {
				
				// 根据文件的大小来清理历史的图片资源
				try {
					String maxLength = "150";
					File imageFile = new File(Common.getImageFolderPath(LoadingAct.this));
					if(imageFile.exists()){
						// Size in units of 1,000,000 bytes, divided as integers. For example,
						// 150,900,000 bytes gives 150, which is not above the limit of 150.
						// 151,000,000 gives 151, which deletes the product, customer and takephoto
						// folders and the cache directory.
						String curLength = (calculateFolderLength(imageFile)/1000000) + "";
						// 如果文件夹大小超过了最大的存储空间
						if(Long.parseLong(curLength) > Long.parseLong(maxLength)){
							File productImageFile = new File(Common.getImageFolderPath(LoadingAct.this)+"product");
							if(productImageFile.exists() & productImageFile.isDirectory())
								Common.deleteFolder(productImageFile);
							
							File customerImageFile = new File(Common.getImageFolderPath(LoadingAct.this)+"customer");
							if(customerImageFile.exists() & customerImageFile.isDirectory())
								Common.deleteFolder(customerImageFile);
							
							File mainImageFile = new File(Common.getImageFolderPath(LoadingAct.this)+"takephoto");
							if(mainImageFile.exists() & mainImageFile.isDirectory())
								Common.deleteFolder(mainImageFile);	
							
							File commonImageFile = Common.getCacheDir(LoadingAct.this);
							if(commonImageFile.exists() & commonImageFile.isDirectory())
								Common.deleteFolder(commonImageFile);
							
						}
					}
				} catch (Exception e) {
					
				}
								
				// 清理历史拜访及订单记录
				DatabaseHelper dbHelper = new DatabaseHelper(LoadingAct.this, 1);
				// Retention days come from system parameters, defaulting to 30 for visits and 90
				// for orders. With 90, the cutoff is datetime(date(),'-90 day'), which is midnight
				// 90 days before today.
				String chvt = Common.readSysPara("CLEANHISTVISITDATE", "30",LoadingAct.this);// 拜访前一个月
				String chot = Common.readSysPara("CLEANHISTORYORDERDATE", "90",LoadingAct.this);// 订单前三个月
				String sql = "delete from HistoryVisit where start_time < datetime(date(),'-" + chvt +" day')";
				dbHelper.execSQL(sql);
				// Details are deleted first because they are selected through their
				// HistoryOrderHead rows; deleting the heads first would leave those details
				// unmatched.
				sql = "delete from HistoryOrderDetail where order_id in (select order_id from HistoryOrderHead where order_date < datetime(date(),'-"+ chot +" day'))";
				dbHelper.execSQL(sql);
				sql = "delete from HistoryOrderHead where order_date < datetime(date(),'-"	+ chot + " day')";
				dbHelper.execSQL(sql);
				dbHelper.close();
				// Cleanup errors on images are swallowed, so the chain always reaches the sync
				// step.
				handler.sendMessage(handler.obtainMessage(3));
			}
		};
		t.start();
	}

	private void synData() {
		// 新启一个子线程
		Thread t = new Thread() {
			@Override
			public void run() {
				// Reset on each run so that progress starts from zero.
				cur = 0;
				// The tag/msg callback counts one finished unit and refreshes the progress text.
				// The boolean callback, when defaultaction is true, marks quit and returns the
				// message to the caller before delegating to super.
				sync = new SyncManager(LoadingAct.this) {
					@Override
					public void inform(String tag, String msg) {
						super.inform(tag, msg);
						cur++;
						syncHandler.sendMessage(handler.obtainMessage(5));
					}

					@Override
					public boolean inform(boolean defaultaction, int taskid, String message) {
						if (defaultaction) {
							quit = true;
							back(message);
						}
						return super.inform(defaultaction, taskid, message);
					}
				};
				// Read after the SyncManager is built; it is the denominator of the progress text.
				max = sync.getSyncNum();
				quit = false;
				// Sales accounts also run task 21 in addition to 1 and 10. The code below reads
				// the sync results as soon as execute returns.
				if (DataSource.getValue(LoadingAct.this, "ACCOUNTTYPE",
						DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
					// 销售人员建议先下载商品资料
					sync.execute(new int[] { 1, 10, 21 });
				} else
					sync.execute(new int[] { 1, 10 });
				if (!quit) {
					if (!stop) {
						// 读取服务器的同步控制时间
						String _url = Common.getMobileUploadServletUrl(LoadingAct.this)+ "?type=syncControl" +"&dsr_code="+DataSource.getValue(LoadingAct.this, "DSRCODE", DataSource.DSRCODE_VALUE);
						HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();						
						System.out.println("[URL]" + _url);
						try {
							String	result = httpClient.doRequestGet(_url, null);
							System.out.println(" result 754 ... " + result);
							// A reply of "1" skips this. Otherwise the product and collect
							// entries' PARAM_DATE values are saved as time_p and time_c after
							// every ".0" is removed and the space is replaced by 't'.
							if (!"1".equals(result)) {
									JSONObject json = new JSONObject(result);
									JSONArray array = json.getJSONArray("data");
									int length = array.length();
									for (int i = 0; i < length; i++) {
										if (array.getJSONObject(i).getString("PARAM_TYPE").equals("product")) {
											String timee = array.getJSONObject(i).getString("PARAM_DATE").replace(".0", "").replace(' ', 't');
										Common.save2preferencetime(LoadingAct.this, "time_p", timee);
										System.out.println("[timeep]--" + timee);
									} else if (array.getJSONObject(i).getString("PARAM_TYPE").equals("collect")) {
										String timee = array.getJSONObject(i).getString("PARAM_DATE").replace(".0", "").replace(' ', 't');
											Common.save2preferencetime(LoadingAct.this, "time_c", timee);
											System.out.println("[timeec]--" + timee);
									} 
							}
						}						
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
					// A LoadingTime row is logged with the sync timings, even when stop is set.
					DatabaseHelper dbHelper = new DatabaseHelper(LoadingAct.this, 1);
					// 登录记录
					dbHelper.execSQL("insert into OperLog(log_date,log_type,log_desc,version," + "phone_number,update_user,model,imei,starttime,stoptime)" + " values('" + Common.getSysDate()
							+ "','LoadingTime', '" + sync.getSyncTime() + "','" + Common.getVersion(LoadingAct.this) + "','" + Common.getPhoneNumber(LoadingAct.this) + "','"
							+ DataSource.getValue(LoadingAct.this, "DSRCODE", DataSource.DSRCODE_VALUE) + "','" + Common.getPhoneModel() + "','" + Common.getIMEI(LoadingAct.this) + "','"
							+ sync.getStarttime() + "','" + sync.getStoptime() + "')");
					// When stopped, no further step is posted; the back press's default handling
					// closes the screen.
					if (!stop) {
						if (DataSource.getValue(LoadingAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
							// 该建议商品提前下载
							Cursor c = dbHelper.rawQuery("select * from Product", null);
							// A sales account with an empty Product table is sent back to log in
							// again.
							if (!c.moveToFirst()) {
								c.close();
								dbHelper.close();
								back("商品资料不全,请重新登录");
								return;
							} else
								c.close();
						}

						// 检查数据是否下载全
						String[] failTable = dbHelper.query_array("select log_desc from OperLog where log_type='SyncLog' and (log_desc like '%错误%' or log_desc like '%失败%' or log_desc like '%超时%')");
						// 提示没有下载到的数据
						String msg = dbHelper.queryCloume("select log_desc from OperLog where log_type='SyncLog' and log_desc like '%没有下载%'");
						// Only shows a toast through step 6; the flow continues below.
						if (msg.indexOf("没有下载") > -1)
							handler.sendMessage(handler.obtainMessage(6));
						dbHelper.close();
						// Any failure lines lead to the step-5 dialog; none, or a null result,
						// leads straight to step 4.
						if (failTable != null) {
							if (failTable.length > 0) {
								downmsg = "";
								for (int i = 0; i < failTable.length; i++)
									downmsg = downmsg + "\n" + failTable[i];
								handler.sendMessage(handler.obtainMessage(5));
							} else
								handler.sendMessage(handler.obtainMessage(4));
						} else
							handler.sendMessage(handler.obtainMessage(4));
					}
				}
			}
		};
		t.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false after the warning. Later presses stop the sync if one
		// was created, then the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (alert) {
				alert = false;
				Common.toast(this, "警告：数据同步中！确认退出请再点击一次");
				return false;
			}
			if (sync != null) {
				stop = true;
				sync.stop();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses RESULT_OK for every outcome and carries the text in the "msg" extra; it is also called
	 * from worker threads.
	 */
	private void back(String message) {
		Intent intent = new Intent();
		intent.putExtra("msg", message);
		LoadingAct.this.setResult(RESULT_OK, intent);
		LoadingAct.this.finish();
	}

	/**
	 * Posts step 4 before logging, so routing may begin on the UI thread while this insert still
	 * runs; the log records duration "0" with the current time as start and stop.
	 */
	private void forward(String message) {
		this.message = message;
		handler.sendMessage(handler.obtainMessage(4));
		DatabaseHelper db = new DatabaseHelper(this, 1);
		db.execSQL("insert into OperLog(log_date,log_type,log_desc,version,phone_number,update_user,model,imei,starttime,stoptime)"
				+ " values('" + Common.getSysDate() + "','LoadingTime', '0','" 
				+ Common.getVersion(LoadingAct.this) + "','"
				+ Common.getPhoneNumber(LoadingAct.this) + "','" 
				+ DataSource.getValue(LoadingAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+ "','"
				+ Common.getPhoneModel() + "','" + Common.getIMEI(LoadingAct.this) + "','" 
				+ Common.getSysDate() + "','" + Common.getSysDate() + "')");
		db.close();
	}
	/**
	 * Thin wrapper around the recursive sum below.
	 */
	private long calculateFolderLength(File file){
		long length = __calculateFolderLength(file);
		return length;
	}
	
	/**
	 * Adds up the sizes of all files in every nested subdirectory; directory entries themselves
	 * add nothing.
	 */
	public long __calculateFolderLength(File file) {
		long length = 0;
		File[] files = file.listFiles();
		for (File tf : files) {
			if(tf.isFile()){
				length += tf.length();
			}else{
				length += __calculateFolderLength(tf);
			}
		}
		return length;
	}
	
	/**
	 * 日志记录(不做任何处理)
	 */ 
	public void log(String message) {
	}
}
