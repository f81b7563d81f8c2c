/*
 * Installs one shared object as the process-wide handler for uncaught exceptions. init must run
 * first: it records the context and the handler that was the default before. On a crash,
 * uncaughtException logs the time, thread name, device model, SDK level and stack trace. When a
 * context is set it also writes them to a timestamped text file in the developer directory, then
 * hands the same exception to the recorded handler.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序异常处理：把未捕获异常的堆栈写入开发者日志目录，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A second init call would otherwise record this object as its own predecessor, and
		// uncaughtException would call itself without end.
		if (mDefaultHandler == this) {
			mDefaultHandler = null;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while building or writing the report is only logged, so the exception still
		// reaches the previous handler below.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			Log.e("CrashHandler", "保存异常信息失败", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	// 异常信息写入文件 crash-yyyyMMddHHmmss.txt
	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pw.println("thread=" + thread.getName());
		pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(pw);
		pw.close();
		Log.e("CrashHandler", sw.toString());
		// Without a context the report goes only to the log; the file path needs the context for
		// the developer directory.
		if (mContext == null) {
			return;
		}
		String path = Common.getDeveloperDir(mContext) + "/crash-"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Common.writeFile(path, sw.toString());
	}
}
