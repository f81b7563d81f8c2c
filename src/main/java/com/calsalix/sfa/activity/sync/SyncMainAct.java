/*
 * Runs the sync screen: it shows how many of today's visit records and pending image files still
 * wait for upload, and runs a SyncManager upload on a background thread behind a horizontal
 * progress dialog. A click on the upload button calls progressDialog, which builds an anonymous
 * SyncManager. Its inform callbacks write the shared message field and post codes 0 or 1 to
 * handler. On the main thread, handler updates the dialog title, or closes the dialog and shows a
 * summary built from OperLog. The worker thread then records a SyncTime row. The fields message,
 * mProgress and syncid are shared between the sync callbacks and the UI.
 */
package com.calsalix.sfa.activity.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.sync.SyncManager;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SyncMainAct extends BaseActivity{
	private Button btn_sync_back, btn_sync_upload = null,btn_sync_synclog=null,btn_subordinate_sync_synclog=null;
	private TextView tv=null;
	private ProgressDialog mProgress;
	private Handler handler;
	private String message;
	private RelativeLayout upload_re;
	
	/**
	 * Mode codes for progressDialog. Both read the task total from getSyncNum, but only
	 * INIT_PROGRESS_DIALOG also runs initDatabase before execute. The button listener shown passes
	 * only the upload code.
	 */
	private final int UPLOAD_PROGRESS_DIALOG = 2;
	private final int INIT_PROGRESS_DIALOG = 3;
	String dmsid = null;
	String dsrcode = null;
	BtnListener btnListener = new BtnListener();
	/**
	 * Counts inform(String) calls in the current run. It drives the progress bar and is reset to 0
	 * each time progressDialog starts.
	 */
	int syncid = 0;
	private TextView label;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.syncmain);
		upload_re=(RelativeLayout) findViewById(R.id.syncmain_upload);
		btn_sync_back = (Button) findViewById(R.id.btn_sync_back);
		btn_sync_upload = (Button) findViewById(R.id.btn_sync_upload);
		btn_sync_synclog=(Button) findViewById(R.id.btn_sync_synclog);
		tv=(TextView) findViewById(R.id.sync_main_gotoLog);
		label=(TextView) findViewById(R.id.labelmsg);
		btn_sync_back.setOnClickListener(btnListener);
		btn_sync_upload.setOnClickListener(btnListener);
		dsrcode = DataSource.getValue(SyncMainAct.this, "DSRCODE", DataSource.DSRCODE_VALUE);
		dmsid = DataSource.getValue(SyncMainAct.this, "DMSID", DataSource.DMSID_VALUE);
		tv.setText("查看同步日志");
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					startActivity(new Intent(SyncMainAct.this,SyncLogAct.class));
				
				
			}
		});
		//重载handle实现主线程更新UI
		handler = new Handler() {
			// Code 0 puts the latest message in the dialog title, cut to 15 characters plus an
			// ellipsis, so a 20-character message shows its first 15. Code 1 means every task has
			// executed.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (message.length() > 15)
						message = message.substring(0, 15) + "...";
					mProgress.setTitle(message);
					break;
				case 1:
					mProgress.dismiss();
					// 显示信息
					DatabaseHelper dbHelper = new DatabaseHelper(SyncMainAct.this, 0);
					
					// Picks sync log entries that contain the keywords for error, failure, timeout
					// or not downloaded. Any match replaces the default success text in the final
					// dialog.
					String sql = "select log_desc from OperLog where log_type='SyncLog' and (log_desc like '%错误%' or log_desc like '%失败%' or log_desc like '%超时%' or log_desc like '%没有下载%')";
					String[] err = dbHelper.query_array(sql);
					
					int number=0;
					//来判断是否有应该上传的数据，现在只是检测当天的数据。
					String[][] ishave = dbHelper
							.query("select visit_id from Visit where date(start_time)='"
									+ Common.getSysDate().substring(0, 10)+"'" + "  and flag != ''",new String[] { "visit_id"});
					// Visits that started today, matched on the first 10 characters of the system
					// date, and whose flag is not empty count as not yet uploaded.
					if (ishave != null) 
					{
						number = ishave.length;
						//显示出有多少条没有上传
						((TextView) findViewById(R.id.syncnum)).setText(""+number);
						((TextView) findViewById(R.id.syncnum)).setVisibility(View.VISIBLE);
						label.setText("只上传当天的数据,请检查手机时间是否正确。");
						label.setTextColor(Color.RED);
					}else{
						label.setText("先上传所有未上传状态的数据,然后下载服务器端数据。");
						label.setTextColor(getResources().getColor(R.color.defaultfonttitle_color));
						((TextView) findViewById(R.id.syncnum)).setVisibility(View.GONE);
					}
					dbHelper.close();
					String downmsg = "同步成功";
					if (err != null && err.length > 0) {
						downmsg = "";
						for (int i = 0; i < err.length; i++) {
							// The not-downloaded message gets an explanation appended. Each entry
							// goes on its own line of the summary.
							String temp=err[i].replaceAll("没有下载到同步列表", "没有下载到同步列表,数据包无法上传下载");
							downmsg += "\n" +temp;
						}
					}
					new AlertDialog.Builder(SyncMainAct.this)
							.setTitle("同步完成").setMessage(downmsg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}).create().show();
					break;
				}
			}
		};
		btn_sync_synclog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SyncMainAct.this, SyncLog2.class));
			}
		});
		
		
	}

	@Override
	protected void onResume() {
		// Recomputes the pending badge each time the screen becomes visible. It adds today's
		// unsent visits to the file count of four image directories.
		super.onResume();
		// 显示信息
		DatabaseHelper dbHelper = new DatabaseHelper(SyncMainAct.this, 0);
		int number=0;
		//来判断是否有应该上传的数据，现在只是检测当天的数据。
		String[][] ishave = dbHelper.query("select visit_id from Visit where date(start_time)='"
						+ Common.getSysDate().substring(0, 10)+"'" + " and flag != ''",new String[] { "visit_id"});
		
		//统计工作重点、上传图片、采集图片、问卷目录中有多少张文件未上传
		int num=0;
		// A set, so a directory path that appears twice is counted only once.
		Set<String> fpaths=new HashSet<String>();
		fpaths.add(getFilesDir()+"/image/workfocus");
		fpaths.add(getFilesDir()+"/image/upload");
		
		fpaths.add(Common.getCollectPictureUploadDir(getBaseContext()).getAbsolutePath());
		fpaths.add(getFilesDir()+"/image/question");
		for(String fpath : fpaths)
		{
			File f=new File(fpath);
			// A directory that does not exist adds nothing to the photo count.
			if(f.exists())
			{
				num+=f.listFiles().length;
			};
		}
		// Whatever this branch writes is then overwritten by the result check below, which sets
		// the final badge and label.
		if (ishave != null) 
		{
			number = ishave.length;
			//显示出有多少条没有上传
			((TextView) findViewById(R.id.syncnum)).setText(""+number);
			((TextView) findViewById(R.id.syncnum)).setVisibility(View.VISIBLE);
			label.setTextColor(Color.RED);
		}else{
			label.setText("先上传所有未上传状态的数据,然后下载服务器端数据。");
			label.setTextColor(getResources().getColor(R.color.defaultfonttitle_color));
			((TextView) findViewById(R.id.syncnum)).setVisibility(View.GONE);
		}
		// Example: 3 pending visits and 5 image files give a badge of 8 and a label naming 3
		// visits and 5 photos. A total of 0 hides the badge.
		int result=num+number;
		
		if(result>0){
			((TextView) findViewById(R.id.syncnum)).setText(""+result);
			((TextView) findViewById(R.id.syncnum)).setVisibility(View.VISIBLE);
			label.setText("只上传当天的数据,有"+number+"条拜访数据和"+num+"张照片未上传。");
			label.setTextColor(Color.RED);
		}else{
			label.setText("先上传所有未上传状态的数据,然后下载服务器端数据。");
			label.setTextColor(getResources().getColor(R.color.defaultfonttitle_color));
			((TextView) findViewById(R.id.syncnum)).setVisibility(View.GONE);
		}
		dbHelper.close();
	}

	/**
	 * 创建进度对话框
	 */
	private void progressDialog(int msg) {
		//记录已经执行完的同步任务数
		syncid = 0;
		// The overridden callbacks are invoked while execute runs on the worker thread. Title
		// updates are posted to handler instead of being set directly.
		final SyncManager sync = new SyncManager(this) {
			@Override
			public boolean inform(boolean hasError, int id, String errInfo) {
				SyncMainAct.this.message = errInfo;
				SyncMainAct.this.handler.sendEmptyMessage(0);
				// Once the executed task id equals the task total, the bar is filled to its
				// maximum and code 1 triggers the summary.
				if (getExecuteTaskId() == getExecuteTaskNum()) {
					//说明同步已完成
					SyncMainAct.this.mProgress.setProgress(SyncMainAct.this.mProgress.getMax());
					SyncMainAct.this.message = "同步完成";
					SyncMainAct.this.handler.sendEmptyMessage(1);
				}
				return super.inform(hasError, id, errInfo);
			}

			@Override
			public void inform(String message) {
				super.inform(message);
				SyncMainAct.this.message = message;
				//设置进度
				Log.d("SyncMainAct", "getExecuteTaskId="+ getExecuteTaskId()+";getExecuteTaskNum="+ getExecuteTaskNum());
				SyncMainAct.this.syncid++;
				int process;
				//对同步点数的显示显示永不等于同步总数（同步在一个总数范围内有可能会再增加）
				if(SyncMainAct.this.syncid>=SyncMainAct.this.mProgress.getMax())
				{
					process= SyncMainAct.this.mProgress.getMax()-1;
				}else
					process=SyncMainAct.this.syncid;
				SyncMainAct.this.mProgress.setProgress(process);

				SyncMainAct.this.handler.sendEmptyMessage(0);
				try {
					// A 50 ms pause after each message.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		// Any mode other than the two codes leaves the bar maximum at 0.
		int syncnum=0;
		//获取同步的总数
		switch (msg){
		case UPLOAD_PROGRESS_DIALOG:
			//上传数据
			syncnum=sync.getSyncNum();
			break;
		case INIT_PROGRESS_DIALOG:
			//更新数据
			syncnum=sync.getSyncNum();
			break;
		}
		mProgress = new ProgressDialog(SyncMainAct.this);
		// The dialog cannot be dismissed by back or by an outside touch. Only the Cancel button
		// closes it, and that button first calls sync.stop().
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setIcon(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
		mProgress.setTitle("正在连接服务器,请稍后...");
		mProgress.setMax(syncnum);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setButton2("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				sync.stop();
				mProgress.dismiss();
			}
		});
		mProgress.show();
		Log.d("SyncMainAct","syncid:"+syncid+";syncnum:"+syncnum);
		// Sync runs off the main thread so that the dialog keeps updating. The handler posts are
		// what carry results back to the UI.
		new Thread() {
			public void run() {
				switch (msg) {
				case INIT_PROGRESS_DIALOG:
					sync.initDatabase();
					break;
				}
				// 销售执行
				if (DataSource.getValue(SyncMainAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales"))
				{
					// Accounts whose ACCOUNTTYPE is "sales" pass the extra argument 21 to execute.
					sync.execute(1, 10, 21);
				}else{
					sync.execute(1, 10);
				}


				DatabaseHelper mdbHelper = new DatabaseHelper(SyncMainAct.this, 1);
				// Earlier SyncTime rows are deleted before the insert, so the log keeps only the
				// start and stop times of the latest run that reached this point.
				mdbHelper.execSQL("delete from OperLog where log_type = 'SyncTime'");
				mdbHelper.execSQL("insert into OperLog("
						+ "log_date,log_type,log_desc,"
						+ "version,phone_number,update_user,"
						+ "model,imei,starttime,stoptime) values("
						+ "'"
						+ Common.getSysDate()
						+ "',"
						+ "'SyncTime', "
						+ "'"
						+ sync.getSyncTime()
						+ "',"
						+ "'"
						+ Common.getVersion(SyncMainAct.this)
						+ "',"
						+ "'"
						+ Common.getPhoneNumber(SyncMainAct.this)
						+ "',"
						+ "'"
						+ DataSource.getValue(SyncMainAct.this,
								"DSRCODE",
								DataSource.DSRCODE_VALUE)
						+ "',"
						+ "'"
						+ Common.getPhoneModel()
						+ "',"
						+ "'"
						+ Common.getIMEI(SyncMainAct.this)
						+ "',"
						+ "'"
						+ sync.getStarttime() + "'," + "'" + sync.getStoptime()
						+ "')");
				mdbHelper.close();

			};
		}.start();
	}

	/**
	 * Handles the upload and back buttons by view id. Upload starts a sync run, and back closes
	 * the activity.
	 */
	private class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_sync_upload) {
				// 上传所有离线数据
				progressDialog(UPLOAD_PROGRESS_DIALOG);
			}
			else if (v.getId() == R.id.btn_sync_back) {
				finish();
			}
		}
	}
}
