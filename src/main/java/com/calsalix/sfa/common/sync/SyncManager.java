/*
 * Runs a data synchronization session against two servers, a HOME servlet and a DMS host, moving
 * table rows and image files between them and the local database. execute takes a list of task
 * codes and runs them in order through home, image or dms, stopping at the first one that returns
 * true, which those methods do on a stop request or a fatal error. The three methods share the
 * instance's database helper, error flag, stop flag and the order routing flags, and rely on
 * execute having set them first. Progress goes to the SyncLog table and Logcat, and each run
 * stores table counts in the LoadingInfo preferences that getSyncNum and its siblings read back.
 */
package com.calsalix.sfa.common.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.KsoapUtil;
import com.calsalix.sfa.common.URLUtil;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 数据同步管理器
 */
public class SyncManager {
	// 首页同步消息代码
	public static final int HOME_DOWNLOAD = 0;
	/**
	 * Codes below 10 call home with the same number as its type: 0 download only, 1 download and
	 * upload, 2 upload only, 3 order tables only.
	 */
	public static final int HOME_SYNC = 1;
	public static final int HOME_UPLAOD = 2;
	public static final int HOME_UPLOAD_ORDER = 3;
	/**
	 * Image codes call image(0) and image(1); the partial variant leaves out the question folder.
	 */
	public static final int HOME_UPLAOD_IMAGE = 10; // 全部内容
	public static final int HOME_UPLAOD_IMAGE_PART = 11; // 部分内容
	// DMS系统同步消息代码
	public static final int DMS_DOWNLOAD = 20;
	/**
	 * DMS codes call dms(code - 20), with the same meaning of types 0 to 3 as for HOME.
	 */
	public static final int DMS_SYNC = 21;
	public static final int DMS_UPLAOD = 22;
	public static final int DMS_UPLOAD_ORDER = 23;
	// 内部成员
	private Context mContext;
	/**
	 * One-based position of the task currently running in execute; 0 before the first task starts.
	 */
	private int executetaskid;
	private int executetasknum;
	/**
	 * The array passed to execute, kept so getExecuteTaskCode can map the position back to a code.
	 */
	private int[] executetaskoptions;
	/**
	 * llt holds the LASTSYNCTIME value read at the start of execute and is sent for incremental
	 * HOME downloads; the other two hold Common.getSysDate() at start and end of a run.
	 */
	private String starttime, stoptime, llt;
	/**
	 * Set by stop and checked between steps; no shown code clears it, so a stopped instance stays
	 * stopped, while getInstance hands out a new one on each call.
	 */
	private boolean tstop = false;
	/**
	 * Each table step resets and sets it, so after a run it reflects the last step that touched
	 * it, not necessarily every earlier error.
	 */
	private boolean errorflag = false;
	/**
	 * Exactly one is true; together they decide whether order tables go to HOME or to DMS.
	 */
	private boolean order2home, order2dms;
	/**
	 * Duration of the last execute call in whole seconds.
	 */
	private long syncTime = 0;

	HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
	DatabaseHelper dbHelper = null;

	private String url;
	private boolean ALL_LOAD_MODEL = false;

	/**
	 * Status shared with the image upload thread: "0" pending, "1" finished, "2" failed or timed
	 * out.
	 */
	private String isContinue = "0";
	/**
	 * Seconds the image loop waits for one file before giving up.
	 */
	private int uploadTime = 30;

	public boolean downPackageFail = false;

	// 初始化
	public SyncManager(Context context) {
		mContext = context;
	}

	// 获取实例
	public static SyncManager getInstance(Context context) {
		return new SyncManager(context);
	}

	// 获取当前子任务Code
	public int getExecuteTaskCode() {
		// executetaskid is one-based, so it is shifted down by one; the max keeps index 0 before
		// the first task, e.g. id 0 or 1 both give executetaskoptions[0] and id 3 gives [2].
		return executetaskoptions[Math.max(executetaskid - 1, 0)];
	}

	// 获取当前子任务id
	public int getExecuteTaskId() {
		return executetaskid;
	}

	// 获取任务总数
	public int getExecuteTaskNum() {
		return executetasknum;
	}

	// 错误标志
	public boolean getErrorFlag() {
		return errorflag;
	}

	// 获取同步耗时
	public long getSyncTime() {
		return syncTime;
	}

	/**
	 * 获取同步数量
	 */
	public int getSyncNum() {
		SharedPreferences sp = mContext.getSharedPreferences(
				"LoadingInfo", Context.MODE_PRIVATE);

		// Uses the list sizes home and dms saved on their last run, with fallbacks before any run;
		// with nothing saved this gives 38 + 14 + 3 = 55.
		return sp.getInt("homeSyncSum", 38)
				+ sp.getInt("dmsSyncSum", 14) + 3;
	}

	/**
	 * 获取上传数量
	 */
	public int getUploadNum() {
		SharedPreferences sp = mContext.getSharedPreferences(
				"LoadingInfo", Context.MODE_PRIVATE);

		// Same scheme for upload tables; with nothing saved this gives 11 + 3 + 3 = 17.
		return sp.getInt("homeUptSum", 11)
				+ sp.getInt("dmsUptSum", 3) + 3;
	}

	/**
	 * 获取下载数量
	 */
	public int getDownloadNum() {
		SharedPreferences sp = mContext.getSharedPreferences(
				"LoadingInfo", Context.MODE_PRIVATE);

		// Same scheme for download tables; with nothing saved this gives 27 + 9 + 2 = 38.
		return sp.getInt("homeDwnSum", 27)
				+ sp.getInt("dmsDwnSum", 9) + 2;
	}

	// 任务执行入口
	public void execute(int... tasks) {
		syncTime = 0;
		starttime = Common.getSysDate();
		stoptime = "";
		// When the configured POUPLOADHOME value equals the user's DSRTYPE, order tables are
		// uploaded to HOME, otherwise to DMS.
		String strHOMEPOUPLOADLIST = Common.readSysPara("POUPLOADHOME", "", mContext);
		String strDsrType = DataSource.getValue(mContext,
				"DSRTYPE",
				DataSource.DSRTYPE_VALUE);
		order2home = strDsrType.equals(strHOMEPOUPLOADLIST);
		order2dms = !order2home;
		executetasknum = tasks.length;
		executetaskoptions = tasks;
		executetaskid = 0;
		boolean flag = false;
		// Read once per run; the default is the earliest timestamp in the same yyyy-MM-dd_HH:mm:ss
		// form that home writes back.
		llt = Common.readLocalPara("LASTSYNCTIME",
				"0001-01-01_00:00:00", mContext);
		// 创建数据表对象
		createDatabaseHelper().execSQL(
				"delete from OperLog where log_type='SyncLog'");
		closeDatabaseHelper();

		// Old SyncLog rows were just deleted, so the log table only holds this run.
		log2db("同步开始 - " + Common.getSysDate() + " - ");
		long t = new Date().getTime();
		// Tasks run in the given order and a true result ends the loop; flag only changes when a
		// task runs, so an order task skipped by the routing flags keeps the false that let the
		// loop reach it.
		for (int i = 0; i < tasks.length; i++) {
			executetaskid = executetaskid + 1;
			Log.e("SYNC","options["+i+"]:"+tasks[i]);
			switch (tasks[i]) {
			case HOME_DOWNLOAD:
				flag = home(HOME_DOWNLOAD);
				break;
			case HOME_SYNC:
				flag = home(HOME_SYNC);
				break;
			case HOME_UPLAOD:
				flag = home(HOME_UPLAOD);
				break;
			case HOME_UPLOAD_ORDER:
				if (order2home)
					flag = home(3);
				break;
			case HOME_UPLAOD_IMAGE:
				flag = image(0);
				break;
			case HOME_UPLAOD_IMAGE_PART:
				flag = image(1);
				break;
			case DMS_DOWNLOAD:
				flag = dms(0);
				break;
			case DMS_SYNC:
				flag = dms(1);
				break;
			case DMS_UPLAOD:
				flag = dms(2);
				break;
			case DMS_UPLOAD_ORDER:
				if (order2dms)
					flag = dms(3);
				break;
			}
			if (flag)
				break;
		}

		closeDatabaseHelper();
		// Whole seconds by integer division, e.g. 2500 ms gives 2.
		t = new Date().getTime() - t;
		stoptime = Common.getSysDate();
		syncTime = t / 1000;
		log2db("同步结束 - " + Common.getSysDate() + " - ");
		log2db("同步耗时 - " + (t / 1000) + "秒 - ");

	}

	// 获取开始时间
	public String getStarttime() {
		// Falls back to the current time, and keeps it, when execute has not set a start time.
		if (starttime == null || starttime.equals("")) {
			starttime = Common.getSysDate();
		}
		return starttime;
	}

	// 获取完成时间
	public String getStoptime() {
		// Until execute finishes, stoptime is null or empty, so this returns and keeps the current
		// time.
		if (stoptime == null || stoptime.equals("")) {
			stoptime = Common.getSysDate();
		}
		return stoptime;
	}

	// 日志
	public void log2db(String info) {
		Common.addLog("SyncLog", info, mContext);
	}

	public void log2console(String info) {
		Log.d("SyncManager", info);
	}

	/**
	 * The table name is ignored; the message goes to Logcat and SyncLog like the one-argument
	 * form.
	 */
	public void inform(String tableName, String info) {
		inform(info);
	}

	public void inform(String info) {
		log2console(info);
		log2db(info);
	}

	/**
	 * Returns poststatus unchanged so callers can log and return in one statement; true ends the
	 * task loop in execute.
	 */
	public boolean inform(boolean poststatus, int taskid, String info) {
		inform(info);
		Log.d("SyncManager", "[" + getExecuteTaskId() + "/"
				+ getExecuteTaskNum() + "]taskid:" + taskid + ";message:"
				+ info);
		return poststatus;
	}

	// 终止
	public void stop() {
		log2console("#stop thread");
		tstop = true;
	}

	// 创建数据库帮助对象
	public DatabaseHelper createDatabaseHelper() {
		// Any helper still open is closed first, so the instance holds at most one.
		closeDatabaseHelper();
		dbHelper = new DatabaseHelper(mContext, 1);
		return dbHelper;

	}

	/**
	 * Resetting the field to null leaves nothing for the next create or close to close.
	 */
	public void closeDatabaseHelper() {
		try {
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing LASTSYNCTIME makes the next run read the default earliest time, and ALL_LOAD_MODEL
	 * makes home clear every downloaded table, incremental or not.
	 */
	public void initDatabase() {
		createDatabaseHelper().execSQL(
				"delete from LocalPara where code='LASTSYNCTIME'");
		closeDatabaseHelper();
		ALL_LOAD_MODEL = true;
	}

	/*
	 * HOME端业务数据同步管理器
	 */
	private boolean home(int type) {
		// The helper is closed in the finally block whatever path the method leaves by, including
		// the early returns on stop.
		dbHelper = createDatabaseHelper();
		String url, data, filepath;
		boolean uploadflag = true;
		boolean downloadfail = false;
		try {
			inform("HOME", "HOME端同步开始 - 获取同步列表 - ");
			// 获取同步控制列表
			String servletUrl = Common.getMobileServletUrl(mContext);
			String urlClass = Common.getMobileUploadServletUrl(mContext);
			String time_p = Common.getFromPreferencetime(mContext, "time_p");
			String time_c = Common.getFromPreferencetime(mContext, "time_c");
			// The first request returns the table list; each entry gives the table name, upload or
			// download flag, status, upload query, delete SQL and increment flag.
			url = servletUrl + "?type=detail&dms_id="
					+ DataSource.getValue(mContext, "DMSID",
							DataSource.DMSID_VALUE)
					+ "&account_type="
					+ DataSource.getValue(mContext, "ACCOUNTTYPE",
							DataSource.ACCOUNTTYPE_VALUE)
					+ "&dsr_code="
					+ DataSource.getValue(mContext, "DSRCODE",
							DataSource.DSRCODE_VALUE)+"&time_p="+time_p+"&time_c="+time_c;
			log2console("[url :]" + url);
			data = httpClient.doZipRequestGet(url);
			log2console("[data:]" + data);
			if (tstop)
				return true;
			// A network error here aborts the whole execute run, while an empty reply only ends
			// this task and lets the next task run.
			if ("error".equals(data)) {
				log2db("HOME同步 - 网络错误");
				errorflag = true;
				return inform(true, type, "HOME端 - 同步超时");
			}
			if ("".equals(data)) {
				log2db("HOME同步 - 服务器错误");
				errorflag = true;
				return inform(false, type, "HOME端同步完成 - ");
			}

			JSONObject dataObject = new JSONObject(data);
			JSONArray arraydata = dataObject.getJSONArray("data");
			int codetaskcount = arraydata.length();
			log2console("home sync list length : " + codetaskcount);
			JSONObject onetask;
			String tablename, sqlquery, sqlclear, status;
			int uptsum = 0;
			boolean sqlincrement;
			// 循环表同步任务
			for (int i = 0; i < codetaskcount; i++) {
				if (tstop)
					return true;
				onetask = arraydata.getJSONObject(i);
				tablename = onetask.getString("SYNC_TABLE_NAME");
				// uptsum counts every upload table whatever the type, since the saved totals
				// describe the list, not what ran.
				boolean isuptable = onetask.get("SYNC_FLAG").equals("U");
				status = onetask.getString("STATUS");
				sqlquery = onetask.getString("SYNC_SQL");

				sqlclear = onetask.getString("SYNC_DEL_SQL");
				// Without a delete SQL, the whole table is emptied after a successful upload.
				if ("".equals(sqlclear)) {
					sqlclear = "delete from " + tablename;
				}
				sqlincrement = onetask.get("SYNC_INCREMENT_FLAG").equals("Y");
				// 判断本次同步是否需要执行
				if (isuptable) {
					uptsum++;
					// Upload tables are skipped for type 0, and for every type once an earlier
					// upload step failed.
					if (type < 1 || !uploadflag)
						continue;
					filepath = "上传 - " + tablename + " 表 - ";
				} else {
					// Download tables only run for types 0 and 1.
					if (type > 1)
						continue;
					filepath = null;
					try {
						filepath = "下载 - " + tablename + " 表 -";
						inform(tablename, filepath);
						errorflag = false;
						// Incremental tables send llt so the server can return only newer rows;
						// others send the earliest time and get the full table.
						url = servletUrl + "?type=download"
								+ "&dsr_code="
								+ DataSource.getValue(mContext,
										"DSRCODE",
										DataSource.DSRCODE_VALUE)
								+ "&dms_id="
								+ DataSource.getValue(mContext,
										"DMSID",
										DataSource.DMSID_VALUE)
								+ "&dms_region="
								+ DataSource.getValue(mContext,
										"DMSREGION",
										DataSource.DMSREGION_VALUE)
								+ "&dsr_type="
								+ DataSource.getValue(mContext,
										"DSRTYPE",
										DataSource.DSRTYPE_VALUE)
								+ "&class=" + tablename + "&status=" + status
								+ "&llt="
								+ (sqlincrement ? llt : "0001-01-01_00:00:00");
						log2console("[url :]" + url);
						data = httpClient.doZipRequestGet(url);
						log2console("[data:]" + data);

						if (tstop)
							return true;
						// A failed table download is logged and the loop moves on; downloadfail
						// then keeps LASTSYNCTIME from advancing.
						if ("error".equals(data)) {
							log2db(filepath + "网络错误");
							downloadfail = true;
							errorflag = true;
							continue;
						}
						if ("".equals(data)) {
							log2db(filepath + "服务器错误");
							downloadfail = true;
							errorflag = true;
							continue;
						}
						// 下载表数据
						JSONObject o = new JSONObject(data);
						// The raw string is dropped before taking the array to free memory for
						// large tables.
						data = null;

						System.gc();
						JSONArray josndownload = o.getJSONArray("data");

						// 清空数据
						if (!sqlincrement || ALL_LOAD_MODEL) {
							// Full tables, and every table after initDatabase, are emptied before
							// insert so stale rows go; a failed delete is only logged.
							if (!dbHelper.delete(tablename)) {
								log2db(filepath + "清空数据 - 失败");
							}
						}

						// 插入数据
						int count = o.getInt("rows");
						log2console(filepath + " 下载记录数:" + count);
						// With zero rows nothing is inserted, so a full table stays empty after
						// the clear above.
						if (count != 0 && !dbHelper.insertForJSON(tablename, josndownload)) {
							log2db(filepath + "保存失败");
							downloadfail = true;
							errorflag = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An unexpected error during a download aborts the whole run and writes
						// the message to a per-table file in the developer folder.
						Common.writeFile(
								Common.getDeveloperDir(mContext) + "/le-home-"
										+ tablename + "-" + Common.getSysDate() + ".txt",
								e.getMessage());
						log2db(filepath + "未知错误");
						errorflag = true;
						return inform(true, type, "HOME端 - 同步超时");
					}

					// Download tables never reach the upload section or the error check below.
					continue;
				}

				// 上传
				try {
					// For types other than 3, every non-order table is uploaded and order tables
					// only when routed to HOME; type 3 uploads only order tables and only when
					// routed to HOME.
					boolean isorder = tablename.equalsIgnoreCase("OrderHead")
							|| tablename.equalsIgnoreCase("OrderDetail");
					if ((type != 3 && (!isorder || (isorder && order2home)))
							|| (type == 3 && isorder && order2home)) {
						inform(tablename, filepath);
						url = urlClass + "?type=upload" + "&dsr_code="
								+ DataSource.getValue(mContext,"DSRCODE",DataSource.DSRCODE_VALUE)
								+ "&class=" + tablename
								+ "&account_type="
								+ DataSource.getValue(mContext,
										"ACCOUNTTYPE",
										DataSource.ACCOUNTTYPE_VALUE);
						log2console("[url :]" + url);

						log2console("[sql :]" + sqlquery);
						// 执行查询
						data = dbHelper.queryForJSON(sqlquery);

						if (tstop)
							return true;
						errorflag = false;

						// queryForJSON reports failure as "error" and no rows as "empty"; only
						// other results are posted.
						if ("error".equals(data)) {
							log2db(filepath + "本地查询失败");
							errorflag = true;
						} else {
							log2console("[upload-json:]" + data);
							if (!"empty".equals(data)) {

								String post = httpClient.doZipRequestPost(url,(data).getBytes());
								log2console("[uplaod-res :]" + post);
								if (!"error".equals(post)) {
									// A reply of "0" means the server took the rows, and only then
									// is the delete SQL run so unsent rows stay local; any other
									// reply is logged without setting the error flag.
									if ("0".equals(post)) {
										log2console("[sql:]" + sqlclear);
										if (!dbHelper.execSQL(sqlclear)) {
											inform(filepath + "删除失败");
											errorflag = true;
										}
									} else {
										log2db(filepath + "上传失败");
									}
								} else {
									log2db(filepath + "上传表数据-失败-网络错误");
									errorflag = true;
								}
							} else {
								log2console(filepath + "表数据为空-上传终止");
							}
						}
						System.gc();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Common.writeFile(
							Common.getDeveloperDir(mContext) + "/le-home-"
									+ tablename + "-" + Common.getSysDate() + ".txt",
							e.getMessage());
					log2db(filepath + "未知异常");
					errorflag = true;
					return inform(true, type, "HOME端 - 同步超时");
				}

				// Upload tables reach this check even when skipped above, so a flag still set by
				// an earlier table also turns off uploads for the rest of the list; in type 3 it
				// ends the run.
				if (errorflag) {
					uploadflag = false;
					if (type == 3) {
						return inform(true, type, "HOME端 - 同步上传错误");
					}
				}
			}

			// The sync time only advances after a download run with no failed table, so the next
			// incremental request still covers rows missed this time.
			if (type <= 1 && !downloadfail) {
				// 更新最后同步时间
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd_HH:mm:ss");
				String currentReloadTime = format.format(new Date());

				Common.writeLocalPara("LASTSYNCTIME",
						currentReloadTime, mContext);
			}
			// These counts feed getSyncNum, getUploadNum and getDownloadNum on later calls.
			SharedPreferences.Editor e = mContext.getSharedPreferences(
					"LoadingInfo", Context.MODE_PRIVATE).edit();
			e.putInt("homeSyncSum", codetaskcount);
			e.putInt("homeUptSum", uptsum);
			e.putInt("homeDwnSum", (codetaskcount - uptsum));
			e.commit();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures outside a table step, such as parsing the list, abort the run.
			Common.writeFile(
					Common.getDeveloperDir(mContext) + "/le-home-"
							+ Common.getSysDate() + ".txt", e.getMessage());
			log2db("HOME同步 - 未知错误");
			errorflag = true;
			return inform(true, type, "HOME端数据同步超时 - ");
		} finally {
			closeDatabaseHelper();
		}
		return inform(false, type, "HOME端同步完成 - ");
	}

	// HOME端业务图片同步上传管理器
	private boolean image(int type) {
		String filepath;
		String homeimagedir = getImageFolderPath(mContext);
		// A set, so the folder order is not fixed; each entry is a folder whose files are
		// uploaded.
		Set<String> imageupload = new HashSet<String>();
		imageupload.add(Common.getCollectPictureUploadDir(mContext)
				.getAbsolutePath());
		imageupload.add(homeimagedir + "/workfocus/");
		imageupload.add(homeimagedir + "/upload/");
		// Type 1 leaves out the question folder.
		if(type != 1){
			imageupload.add(homeimagedir + "/question/");
		}
		inform("HOME", "HOME端图片上传 - ");
		for (String key : imageupload) {
			if (tstop)
				return true;
			// The log label takes the path from "image" onward.
			filepath = "上传图片 - ["
					+ key.substring(key.indexOf("image"), key.length()) + "] - ";
			File file = new File(key);
			if (!file.exists()) {
				continue;
			}

			// The collect picture folder uses flag=2; every other folder uses flag=1.
			if (!file.getAbsolutePath().equals(Common.getCollectPictureUploadDir(mContext)
					.getAbsolutePath())) {
				url = Common.getMobileServletUrl(mContext)
						+ "?type=uploadFile&flag=1";
			} else {
				url = Common.getMobileServletUrl(mContext)
						+ "?type=uploadFile&flag=2";
			}
			File[] listFiles = file.listFiles();
			for (final File fileitem : listFiles) {
				if (tstop)
					return true;
				if (!fileitem.isFile())
					continue;
				final String header = filepath;
				isContinue = "0";
				// Each file is posted on its own thread while this thread waits, so a hung upload
				// can be cut off after uploadTime seconds.
				Thread uploadPicThread = new Thread(){
					@Override
					public void run() {
						try{
							String purl = url + "&fnm=" +fileitem.getName();
							inform("[file:]" + fileitem.getName());
							// A file is deleted only after a successful post, so a failed one
							// stays for a later run; a false result still reports "1", so the loop
							// goes on to the next file.
							if (URLUtil.doPostFile(purl,fileitem.getAbsolutePath())) {
								
								fileitem.delete();
							} else {
								log2db(header + "上传图片失败 - " + fileitem.getName());
							}
							synchronized (isContinue) {
								isContinue = "1";
							}
						}catch(Exception e){
							e.printStackTrace();
							synchronized (isContinue) {
								isContinue = "2";
							}
						}
					}
				};
				uploadPicThread.start();
				
				// 每秒检查一次上传状态，超时则标记为失败
				int i = 1;
				// Checks once a second; e.g. with uploadTime 30, a file still pending at the 30th
				// check is marked "2" and the run stops.
				while(i <= uploadTime){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (isContinue) {
						if("0".equals(isContinue)){
							if(i == uploadTime){
								isContinue = "2";
								break;
							}
						}else{
							break;
						}
					}
					i++;
				}
				
				// Anything but "1", meaning an exception in the thread or the timeout, ends image
				// and the whole run.
				if(!"1".equals(isContinue)){
					return inform(true, type, "HOME端图片上传超时 - ");
				}
			}
		}
		return inform(false, type, "HOME端图片上传完成 - ");
	}

	/**
	 * DMS数据同步管理器
	 */
	private boolean dms(int type) {
		String dsrCode, posturl, url, web_host;
		boolean uploadflag = true;
		String fpath;
		File file, file_cur;
		// Makes the package check and download happen once, at the first download table.
		boolean isfirstdownload = true;
		// Decides whether LASTDMSSYNCTIME may advance at the end.
		boolean dmsfileok = true;

		web_host = Common.getDMSMobileServletUrl(mContext);
		dbHelper = createDatabaseHelper();

		String last_time = null;
		String cache_dir = mContext.getCacheDir().getAbsolutePath();
		log2console("DMS端同步 - 删除缓存文件");
		// The cache folder is emptied and rebuilt each run, so upload and download files come from
		// this run only.
		Common.deleteFolder(new File(cache_dir));
		Common.createDirectory(cache_dir);
		String dir_upload = cache_dir + "/upload";
		Common.createDirectory(dir_upload);
		String dir_download = cache_dir + "/download";
		Common.createDirectory(dir_download);
		dsrCode = DataSource.getValue(mContext,
				"DSRCODE",
				DataSource.DSRCODE_VALUE);
		try {
			inform("DMS", "DMS端同步开始 - 获取同步列表 - ");
			posturl = web_host;
			posturl = posturl + "/Downloads";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// The policy URL has the form host/Downloads/DMSID(yyyyMMdd)/MobileSyncPolicy.txt,
			// using today's date.
			posturl = posturl
					+ "/"
					+ DataSource.getValue(mContext,
							"DMSID",
							DataSource.DMSID_VALUE) + "("
					+ sdf.format(new Date()) + ")";
			posturl = posturl + "/MobileSyncPolicy.txt";
			log2console("[url]" + posturl);

			// 下载下来的字符串
			String data = null;

			file = new File(cache_dir + "/MobileSyncPolicy.txt");
			log2console("[fpath]" + file.getAbsolutePath());

			if (URLUtil.doGetFile(posturl, file.getAbsolutePath())) {
				data = readFileContent(file);
			} else {
				// If the file cannot be fetched, the list comes from the HOME servlet instead.
				posturl = Common.getMobileServletUrl(mContext) + "?type=dmsOrder";
				HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
				data = httpClient.doZipRequestGet(posturl);
			}

			log2console("[data]" + data);

			// A null list skips all table work and the saved counts.
			if (data != null) {
				JSONObject jsonObject = new JSONObject(data);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int length = jsonArray.length();

				log2console("dms sync list length : " + length);

				String tableName = null;
				String sqlQuery;
				String sqlHead;
				String sqlDel;
				// 同步对象是否为上传
				boolean flag;
				JSONObject jsonObjItem;
				int uplodsum = 0;
				List<String> list_alter_upload = new LinkedList<String>();
				for (int i = 0; i < length; i++) {
					if (tstop)
						return true;

					jsonObjItem = jsonArray.getJSONObject(i);
					tableName = jsonObjItem.getString("SYNC_TABLE_NAME");

					flag = jsonObjItem.get("SYNC_FLAG").equals("U");
					sqlQuery = jsonObjItem.getString("SYNC_SQL");
					sqlHead = jsonObjItem.getString("SYNC_COLUMN_NAMES");
					sqlDel = jsonObjItem.getString("SYNC_DEL_SQL");
					if ("".equals(sqlDel)) {
						sqlDel = "delete from " + tableName;
					}
					// 上传对象
					if (flag) {
						uplodsum++;
						if (type < 1)
							continue;
						boolean t = (tableName.equalsIgnoreCase("OrderHead") || tableName.equalsIgnoreCase("OrderDetail"));
						// Same routing as home, except that type 3 also needs no earlier upload
						// failure in this run.
						if ((type != 3 && (!t || (t && order2dms))) || ((type == 3) && t && order2dms && uploadflag)) {
							fpath = "上传 - " + tableName + " 表 - ";
							inform(tableName, fpath);
							errorflag = false;
							log2console("[head]" + sqlHead);
							log2console("[query]" + sqlQuery);

							boolean queryOk = false;

							// Each upload table's rows are written to its own file in the upload
							// folder; CustomerModified uses its own writer.
							if (tableName.equalsIgnoreCase("CustomerModified"))
								queryOk = dbHelper.queryCustomerModifiedIntoSQLFile(sqlHead,sqlQuery, dir_upload + "/" + tableName+ ".txt");
							else
								queryOk = dbHelper.queryIntoSQLFile(sqlHead,sqlQuery, dir_upload + "/" + tableName + ".txt");

							if (queryOk) {
								log2console(fpath + "查询数据到文件 - 成功 - " + tableName);
								// Delete statements are only queued here; they run after the whole
								// package is uploaded.
								list_alter_upload.add(sqlDel);
							} else {
								log2db(fpath + "查询数据到文件 - 失败 - " + tableName);
								errorflag = true;
								uploadflag = false;
							}
						}
					} else // 下载对象
					{
						if (type > 1)
							continue;
						if (isfirstdownload) {
							isfirstdownload = false;
							if (tstop)
								return true;
							log2console("DMS端同步 - 同步类型: " + type);
							// 判断是否需要下载DMS文件
							// 获取上次更新的时间刻度
							if (type == 1) {
								String currentReloadTime = Common.readLocalPara("LASTDMSSYNCTIME", "", mContext);
								last_time = gettFileCreationTime();
								if (!"".equals(currentReloadTime)
										&& last_time != null
										&& currentReloadTime.equals(last_time) && last_time.indexOf("1601") == -1) {

									// The stored DSRTYPE and DSRSTORAGE are written into
									// UserAccnt, so the read-back after the loop returns the same
									// values.
									String sql = "update UserAccnt set dsr_type ='"
											+ DataSource
													.getValue(
															mContext,
															"DSRTYPE",
															DataSource.DSRTYPE_VALUE)
											+ "', storage='"
											+ DataSource
													.getValue(
															mContext,
															"DSRSTORAGE",
															DataSource.DSRSTORAGE_VALUE)
											+ "'";
									dbHelper.execSQL(sql);

									log2db("DMS同步取消: 最新数据已下载 - ");
									// break leaves the whole table loop, so later tables, upload
									// ones included, are not handled in this run.
									break;
								}
							}
							if (tstop)
								return true;
							fpath = "下载表数据文件 - ";
							log2console(fpath);
							// 下载表数据
							url = web_host;
							url = url + "/Downloads";
							sdf = new SimpleDateFormat("yyyyMMdd");
							url = url
									+ "/"
									+ DataSource.getValue(mContext,
											"DMSID",
											DataSource.DMSID_VALUE) + "("
									+ sdf.format(new Date()) + ")";
							// The package for this user is dsrCode.zip in the same dated folder,
							// unpacked into the download folder.
							url = url + "/" + dsrCode + ".zip";
							log2console("[url]" + url);
							file_cur = new File(cache_dir + "/OLD_" + dsrCode
									+ ".zip");
							if (URLUtil.doGetFile(url, file_cur.getAbsolutePath())) {
								log2console(fpath + "下载成功 - 解压文件");
								if (!upzip(file_cur.getAbsolutePath(), dir_download)) {
									log2db(fpath + "解压失败");
									dmsfileok = false;
								}
							} else {
								// A failed download or unpack only clears dmsfileok; the per-table
								// steps below then find no file.
								Common.addLog("ErrorLog", "下载表数据文件 - 失败", mContext);
								log2db(fpath + "下载表数据文件 - 失败");
								dmsfileok = false;
							}

						}
						if (tstop)
							return true;
						errorflag = false;
						fpath = "下载 - " + tableName + " 表 - ";
						inform(tableName, fpath);
						file = new File(dir_download + "/" + tableName + ".txt");

						if (file.exists()) {
							// 写入之前 清理数据库
							if (!"UserAccnt".equals(tableName))
								if (!dbHelper.execSQL("delete from " + tableName)) {
									log2db(fpath + "写入前 清理数据库 失败");
								}

							// Every table but UserAccnt is emptied first and then filled from its
							// SQL file; UserAccnt keeps its rows.
							if (!dbHelper.executeSQLFile(file.getAbsolutePath())) {
								log2db(fpath + " 写入失败");
								dmsfileok = false;
								errorflag = true;
							} else {
								log2console(" 写入成功");
							}
						} else {
							// A missing file sets errorflag but leaves dmsfileok, so it does not
							// hold back the sync time.
							log2console(fpath + "文件缺省 - " + file);
							errorflag = true;
						}
					}
				}
				fpath = "DMS端上传文件  - ";
				File upload_dir = new File(dir_upload);
				// An empty upload folder, which every type 0 run has, sets errorflag.
				if (upload_dir.listFiles().length == 0) {
					log2console(fpath + "文件数目为零 - 上传终止");
					errorflag = true;
				} else {
					log2console(fpath);
					File db = new File(cache_dir + "/" + dsrCode + ".zip");
					log2console(fpath + "文件路径 - " + db);
					// The files are zipped to dsrCode.zip and sent with DMSUPLOADSOAP.upload; the
					// queued delete statements run only when it returns true.
					if (zip(dir_upload, db.getAbsolutePath())) {
						if (DMSUPLOADSOAP.upload(
								mContext,
								db.getAbsolutePath(),
								DataSource.getValue(mContext,
										"DMSID",
										DataSource.DMSID_VALUE), dsrCode + ".zip")) {
							if (dbHelper.execSQL(list_alter_upload)) {
								log2console("清理数据库 - 成功");
							} else {
								log2console("清理数据库 - 失败");
								errorflag = true;
							}
						} else {
							log2db(fpath + "上传失败");
							errorflag = true;
						}
					} else {
						log2db(fpath + "压缩失败");
						errorflag = true;
					}

				}
				// For types 0 and 1 the first UserAccnt row updates DSRTYPE and DSRSTORAGE in
				// DataSource.
				if (type <= 1) {
					log2console("更新用户基础数据");
					String sql = "select dsr_type,storage from UserAccnt";
					Cursor cursor = dbHelper.rawQuery(sql, null);
					if (cursor != null) {
						if (cursor.moveToNext()) {
							DataSource.setValue(mContext,
									"DSRTYPE",
									DataSource.DSRTYPE_VALUE,
									cursor.getString(0));
							DataSource.setValue(mContext,
									"DSRSTORAGE",
									DataSource.DSRSTORAGE_VALUE,
									cursor.getString(1));
						}
						cursor.close();
					}
				}
				SharedPreferences.Editor e = mContext.getSharedPreferences(
						"LoadingInfo", Context.MODE_PRIVATE).edit();
				e.putInt("dmsSyncSum", length);
				e.putInt("dmsUptSum", uplodsum);
				e.putInt("dmsDwnSum", (length - uplodsum));
				e.commit();
			}
		} catch (Exception e) {
			// Any exception aborts the run, writes the message to a file in the developer folder
			// and skips the sync time update.
			e.printStackTrace();
			Common.writeFile(Common.getDeveloperDir(mContext) + "/le-dms-" + Common.getSysDate() + ".txt", e.getMessage());
			log2console(e.getMessage());
			errorflag = true;
			return inform(true, type, "DMS端- 数据同步超时");

		} finally {
			closeDatabaseHelper();
		}
		// 更新本地DMS同步信息
		if (type == 1 && dmsfileok && last_time != null) {
			log2console("更新DMS最后同步时间为: " + last_time);
			Common.writeLocalPara("LASTDMSSYNCTIME",
					last_time, mContext);
		}
		return inform(false, type, "DMS端同步完成 - ");
	}

	/*
	 * 将字符串写入到文本文件中
	 */
	public boolean writeFileContent(File file, String content) {
		// Returns false instead of throwing on any error; the bytes use the platform default
		// charset.
		boolean bRet = true;
		try {
			OutputStream outStream = new FileOutputStream(file);
			byte[] data = content.getBytes();
			outStream.write(data);
			outStream.close();

		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 读取文件内容
	 */
	public String readFileContent(File file) {

		// Reads in 1024-byte chunks with the default charset and returns the trimmed text, or null
		// on an I/O error such as a missing file.
		try {
			String content = "";
			InputStream instream = new FileInputStream(file);
			StringBuffer sBuffer = new StringBuffer();
			if (instream != null) {
				byte[] buffer = new byte[1024];
				while (true) {
					int len = instream.read(buffer);
					if (len == -1) {
						break;
					}
					sBuffer.append(new String(buffer, 0, len));
				}
				instream.close();
				content = sBuffer.toString();
				content = content.trim();
			}
			return content;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return 获取图片文件目录
	 */
	public String getImageFolderPath(Context context) {
		// The folders image uploads from lie under this path.
		return context.getFilesDir() + "/image";
	}

	/**
	 * Turns any exception from ZipUtils.zip into false.
	 */
	public boolean zip(String srcDirPath, String dstFilePath) {
		boolean result;

		try {
			ZipUtils.zip(srcDirPath, dstFilePath);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Turns any exception from ZipUtils.upzip into false.
	 */
	public boolean upzip(String srcFilePath, String dstDirPath) {
		boolean result;

		try {
			ZipUtils.upzip(srcFilePath, dstDirPath);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Asks the DMS web service through KsoapUtil.call for the creation time of this user's
	 * DSRCODE.zip under the DMSID merchant; returns the first property as text, or null when there
	 * is none or the call throws.
	 */
	public String gettFileCreationTime() {
		String webserviceurl, namespace, methodName, time;
		SoapObject object = null;
		try {
			webserviceurl = Common.getDMSWebServiceUrl(mContext);
			namespace = "http://tempuri.org/";
			methodName = "GetFileCreationTime ";

			Map<String, Object> paramters = new HashMap<String, Object>();
			paramters.put(
					"merchant",
					DataSource.getValue(mContext, "DMSID",
							DataSource.DMSID_VALUE));
			paramters.put("fileName",
					DataSource.getValue(mContext, "DSRCODE",
							DataSource.DSRCODE_VALUE) + ".zip");

			object = KsoapUtil.call(webserviceurl, namespace, methodName,
					paramters);
			if (object != null && object.getPropertyCount() > 0) {
				time = object.getProperty(0).toString();
				return time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
