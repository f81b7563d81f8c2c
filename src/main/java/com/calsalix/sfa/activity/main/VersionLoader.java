/*
 * Downloads an APK from the URL passed in the launching intent and hands it to the system
 * installer. onCreate works out the target file, shows the horizontal progress dialog and starts
 * downloadApk. The worker thread in downloadApk streams the response into that file and posts
 * DOWN_UPDATE, DOWN_OVER or DOWN_CANCEL to mHandler. The handler then moves the progress bar,
 * calls installApk or closes the activity. The worker also reads the shared progress and cancel
 * fields, and the UI thread sets cancel through the confirmation dialog.
 */
package com.calsalix.sfa.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.calsalix.sfa.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 */
public class VersionLoader extends BaseActivity {

	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* 取消下载 */
	private static final int DOWN_CANCEL = 3;

	private ProgressDialog progressDialog;
	/* 下载保存路径 */
	private String savePath;
	/* 保存文件名 */
	private String saveName;
	/* 远程下载文件路径 */
	private String apkUrl;
	/* 下载进度 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancel;
	private String tag = "VersionLoader";
	/**
	 * 线程间通信，显示自定义进度条的进度
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressDialog.setProgress(progress);
				break;

			case DOWN_OVER:
				installApk();
				break;

			case DOWN_CANCEL:
				finish();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 创建提示框、下载对话框
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The message codes double as dialog ids: DOWN_UPDATE builds the cancel-confirmation box
		// and DOWN_OVER builds the progress dialog. The confirm button only sets cancel, and the
		// worker thread notices it at its next read.
		switch (id) {
		/* 是否取消下载 */
		case DOWN_UPDATE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("是否取消下载");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cancel = true;
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			dialog = builder.create();
			break;
		case DOWN_OVER:
			/* 下载文件 */
			progressDialog = new ProgressDialog(this);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载文件...");
			// Not cancelable, so Back cannot dismiss it; the key listener below turns Back into
			// the confirmation prompt instead.
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						showDialog(DOWN_UPDATE);
					}
					return false;
				}
			});
			dialog = progressDialog;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View mView = new View(this);
		mView.setBackgroundResource(R.drawable.defaultbg);
		setContentView(mView);
		savePath = getFilesDir() + "/update/";

		Intent intent = getIntent();
		String version = intent.getStringExtra("version");
		String location = intent.getStringExtra("location");
		String others = intent.getStringExtra("others");

		apkUrl = location;
		if (others != null) {
			// An others extra of v2 yields <filesDir>/update/v2.apk; without the extra the name
			// falls back to sfa.apk.
			saveName = savePath + others + ".apk";
		} else {
			saveName = savePath + "sfa.apk";
		}

		// The progress dialog must exist before the thread starts, because each DOWN_UPDATE
		// message calls setProgress on it.
		showDialog(DOWN_OVER);
		downloadApk();
	}

	/**
	 * 从服务器下载最新版本
	 */
	public void downloadApk() {

		Thread t = new Thread() {
			public void run() {
				Log.i(tag, "downloadApk - run(下载中) - saveTo:" + saveName);
				try {
					URL url = new URL(apkUrl);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					Log.i(tag, "url connected");
					int length = conn.getContentLength();

					Log.i(tag, "length=" + length + "byte");
					InputStream is = conn.getInputStream();
					File file = new File(savePath);

					if (!file.exists()) {

						file.mkdir();
					}

					String apkFile = saveName;
					File apkFileObj = new File(apkFile);
					FileOutputStream fos = new FileOutputStream(apkFileObj);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						// Checking cancel between reads stops the download within one 1024-byte
						// chunk after the user confirms.
						if (numread == -1 || cancel) {
							break;
						}

						count += numread;
						// Percentage of the reported content length, for example 512 of 2048 bytes
						// gives 25.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						fos.write(buf, 0, numread);
					}
					is.close();
					fos.close();
					conn.disconnect();

					if (cancel) {
						mHandler.sendEmptyMessage(DOWN_CANCEL);
					} else {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (Exception e) {
					// Any failure, such as a malformed URL or a dropped connection, is reported as
					// a cancel, which closes the activity.
					Log.e(tag, "Exception - " + e.getMessage());
					mHandler.sendEmptyMessage(DOWN_CANCEL);
				}
			}
		};
		t.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once a cancel has been confirmed, further key presses no longer reopen the prompt.
		if (!cancel) {
			showDialog(DOWN_UPDATE);
		}
		return false;
	}

	private void installApk() {

		SharedPreferences myPreferences = getSharedPreferences("GuideInfo",
				Context.MODE_PRIVATE);
		// Empties every entry in the GuideInfo preferences before the install starts.
		myPreferences.edit().clear().commit();

		Log.i(tag, "installApk");
		String[] chmodDirArgs = new String[] { "chmod", "705", savePath };
		Log.i(tag, Common.exec(chmodDirArgs));

		String[] chmodFileArgs = new String[] { "chmod", "604", saveName };
		Log.e(tag, Common.exec(chmodFileArgs));

		File apkfile = new File(saveName);
		// If the file is missing, the method returns with the progress dialog still shown and the
		// activity open.
		if (!apkfile.exists()) {
			return;
		}
		Log.i(tag, "file://" + apkfile.toString());

		dismissDialog(DOWN_OVER);

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);

		finish();

	}

}
