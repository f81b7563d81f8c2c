/*
 * Static helpers used across the app for dates and ids, app-private folders, file and process I/O,
 * bitmap scaling, server URLs and parameters, device and network queries, toasts, logs and hashes.
 * Several of them chain: the URL builders read the HOME or DMS host from the LocalPara table
 * through readLocalPara, and the download and report helpers build on those URLs, so a host must
 * be stored with writeLocalPara before any request can reach a server. The day-based checks go
 * through dayNumber, and both SQL writers escape their values through quote. In-memory state is
 * the public static fields and the AUTO_NUM counter, which last only as long as the process.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.sync.ZipUtils;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * 公共工具类：日期、文件目录、图片、服务器地址、参数、设备信息、提示与日志
 */
public class Common {

	/** 百度导航引擎是否初始化成功（MainAct 置位，VisitSinaAct 读取） */
	public static boolean mIsEngineInitSuccess = false;

	/** 团购记录提交地址：TuangAddAct、TuangUpdateAct、TuangCollectMainAct 向它 POST 团购记录 */
	public static String tuangou_submit_url = "";

	/** 本机参数里的 HOME / DMS 服务器地址（host:port），由登录页的服务器设置写入 */
	private static final String HOMEHOST = "HOMEHOST";
	private static final String DMSHOST = "DMSHOST";

	/** 上传时间戳（time_p / time_c）所在的 SharedPreferences */
	private static final String PREFERENCE_TIME = "preferencetime";

	/**
	 * Starts at zero in each process and is incremented atomically, so calls from different
	 * threads in one run get different ids; %04d pads to four digits but does not cut off longer
	 * numbers.
	 */
	private static final AtomicInteger AUTO_NUM = new AtomicInteger();

	/**
	 * Eleven digits in all: a 1, then a digit from 3 to 9, then nine more.
	 */
	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Seven entries, picked by the day offset modulo 7 in getColorPosition.
	 */
	private static final int[] ROUTE_COLORS = { R.color.c0, R.color.c1, R.color.c2, R.color.c3, R.color.c4,
			R.color.c5, R.color.c6 };

	// ---------------------------------------------------------------- 日期 / 编号

	private static String format(Date date, String pattern) {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe; the
		// device's default time zone applies.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getSysDate() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** 今天 yyyy-MM-dd */
	public static String getNowDateStr() {
		return format(new Date(), "yyyy-MM-dd");
	}

	/** 今天 yyyyMMdd */
	public static String getNowDateStr2() {
		return format(new Date(), "yyyyMMdd");
	}

	/** 今天加 day 天 yyyy-MM-dd */
	public static String getDate(int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/** 时间戳 yyyyMMddHHmmssSSS（用于文件名） */
	public static String getTimestampStr() {
		return format(new Date(), "yyyyMMddHHmmssSSS");
	}

	/** 日期串（取前 10 位 yyyy-MM-dd）换算成天序号 */
	private static long dayNumber(String date) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf.setLenient(false);
		// Parsing in UTC with lenient off makes getTime an exact multiple of a day, so the
		// division gives a whole day index, and an impossible date throws instead of rolling over.
		// A string shorter than ten characters throws as well, which callers turn into false or
		// the default colour.
		return sdf.parse(date.trim().substring(0, 10)).getTime() / 86400000L;
	}

	/** 今天是否在 [start, end] 之内（按 format 解析，含首尾两天） */
	public static boolean dcb2(String start, String end, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			// Formatting now and parsing it back drops anything finer than the pattern, so with a
			// date-only pattern both end days count in full.
			Date today = sdf.parse(sdf.format(new Date()));
			return !today.before(sdf.parse(start)) && !today.after(sdf.parse(end));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 采集周期判断：从 start 起每 periodDays 天（1 日、7 周、30 月）为一期，
	 * lastDone（上次采集时间，可为 ""）落在今天所在的这一期内时返回 true
	 */
	public static boolean dcb2(String start, String lastDone, int periodDays) {
		try {
			long begin = dayNumber(start);
			long today = dayNumber(getNowDateStr());
			long done = dayNumber(lastDone);
			// A non-positive period would divide by zero below, and before the start day there is
			// no period yet.
			if (periodDays <= 0 || today < begin) {
				return false;
			}
			// Integer division floors to the first day of the current period. With begin 100,
			// today 117 and period 7, 17 / 7 = 2, so the period is days 114 to 120: a lastDone on
			// day 115 gives true and one on day 113 gives false. An empty lastDone throws in
			// dayNumber and gives false.
			long periodStart = begin + (today - begin) / periodDays * periodDays;
			return done >= periodStart && done < periodStart + periodDays;
		} catch (Exception e) {
			return false;
		}
	}

	/** 生成唯一编号：前缀 + 时间戳 + 业代编码 + 序号 */
	public static String getAutoNum(String prefix, String dsrCode) {
		// The timestamp has millisecond resolution; the counter keeps calls within the same
		// millisecond apart.
		return prefix + getTimestampStr() + dsrCode + String.format(Locale.CHINA, "%04d", AUTO_NUM.incrementAndGet());
	}

	/** 路线日期的背景色（颜色资源 id）：按距今天的天数取 c0…c6 */
	public static int getColorPosition(String routeDate) {
		try {
			long d = dayNumber(routeDate) - dayNumber(getNowDateStr());
			// In Java d % 7 is negative for past dates, so adding 7 and taking the remainder again
			// keeps the index in 0 to 6: d = -1 gives 6 and d = 8 gives 1.
			return ROUTE_COLORS[(int) (((d % 7) + 7) % 7)];
		} catch (Exception e) {
			return R.color.c0;
		}
	}

	// ---------------------------------------------------------------- 文件 / 目录

	private static File imageDir(Context context, String name) {
		// Lives under the app's internal files directory; mkdirs does nothing when the folder
		// already exists.
		File dir = new File(context.getFilesDir(), "image/" + name);
		dir.mkdirs();
		return dir;
	}

	/** 采集图片缓存目录（拍照、下载的参考图） */
	public static File getCacheDir(Context context) {
		return imageDir(context, "cache");
	}

	/** 采集图片待上传目录（同步时以 flag=2 上传） */
	public static File getCollectPictureUploadDir(Context context) {
		return imageDir(context, "collect");
	}

	/** 图片根目录，以 "/" 结尾 */
	public static String getImageFolderPath(Context context) {
		File dir = new File(context.getFilesDir(), "image");
		dir.mkdirs();
		// The trailing slash lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	/** 其他图片待上传目录（image/upload，同步时以 flag=1 上传） */
	public static String getOtherPictureUploadDir(Context context) {
		return imageDir(context, "upload").getAbsolutePath();
	}

	/** 开发日志目录 */
	public static String getDeveloperDir(Context context) {
		File dir = new File(context.getFilesDir(), "developer");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 把内容写入文件（覆盖），父目录不存在时创建 */
	public static void writeFile(String path, String content) {
		try {
			File file = new File(path);
			// A bare file name has no parent folder, so there is nothing to create.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			// A null content is written as the text null; any failure is only printed, and the
			// caller is not told.
			w.write(String.valueOf(content));
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 复制文件，成功返回 true */
	public static boolean copyFile(File src, File dst) {
		try {
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buff = new byte[8192];
				int len;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 创建目录（含上级目录） */
	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}

	/** 删除文件夹及其全部内容 */
	public static void deleteFolder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, which ends the recursion; children are deleted
		// first because File.delete does not remove a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		file.delete();
	}

	/** 把文件或目录压缩为 zip，成功返回 true */
	public static boolean zip(String src, String dstZip) {
		try {
			ZipUtils.zip(src, dstZip);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 执行系统命令，返回其输出 */
	public static String exec(String[] args) {
		StringBuilder result = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(args);
			// Standard output is read to the end before standard error, and both go into one
			// string. An exception's text is appended the same way, so the result alone does not
			// show whether the command ran.
			readAll(process.getInputStream(), result);
			readAll(process.getErrorStream(), result);
			process.waitFor();
		} catch (Exception e) {
			result.append(e.toString());
		}
		return result.toString();
	}

	private static void readAll(InputStream in, StringBuilder out) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		while ((len = in.read(buff)) != -1) {
			bos.write(buff, 0, len);
		}
		in.close();
		// Decoding once, after the whole stream is read, keeps multi-byte UTF-8 characters from
		// being split across the 1024-byte reads.
		out.append(bos.toString("UTF-8"));
	}

	/** 按文件名从 HOME 服务器下载文件，返回 "1" 成功 / "error" 失败 */
	public static String downloadFileByName(Context context, String fileName, File dest) {
		return download(getMobileServletUrl(context) + "?type=downloadFileByName&fileName=" + encode(fileName), dest);
	}

	/** 按 Mongo id 从 HOME 服务器下载文件，返回 "1" 成功 / "error" 失败 */
	public static String downloadFileById(Context context, String mongoId, String destPath) {
		return download(getMobileServletUrl(context) + "?type=downloadFileById&mongoId=" + encode(mongoId),
				new File(destPath));
	}

	private static String download(String url, File dest) {
		try {
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			// Parent folders are created first, and any exception is mapped to the same error
			// string as a failed download.
			return new HttpDataHandlerImpl().doGetFile(url, dest);
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty parameter. UTF-8 is always supported, so the
			// fallback to the raw value is not reached in practice.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	// ---------------------------------------------------------------- 图片

	/** 计算 BitmapFactory 的 inSampleSize（Android 常用算法） */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Small factors round up to a power of two and larger ones to a multiple of 8: 3 becomes
		// 4, 5 becomes 8, 13 becomes 16 and 17 becomes 24.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// A value of -1 turns either limit off. lowerBound is the smallest factor that keeps
		// width×height within maxNumOfPixels, and upperBound is the largest factor that keeps the
		// shorter side at least minSideLength, or 128 when there is no side limit. When the two
		// bounds conflict, the pixel budget wins.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/** 把图片缩放为 width×height */
	public static Bitmap makeImg(int width, int height, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 把图片按比例 sx、sy 缩放 */
	public static Bitmap makeImg2(float sx, float sy, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// postScale applies sx and sy to the whole source, and filter true smooths the scaled
		// pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 图片转为 JPEG 输入流 */
	public static InputStream Bitmap2IS(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The whole encoded image is held in memory at quality 100 before the stream is returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return new ByteArrayInputStream(bos.toByteArray());
	}

	/** 取图片文件的缩略图（kind 作为 ThumbnailUtils 的 options 传入） */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height, int kind) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// The smaller ratio keeps the decoded image at least as large as the target on one side.
		// For 4000×3000 into 200×200, min(20, 15) = 15 gives about 266×200, which extractThumbnail
		// then crops to 200×200. An unreadable file decodes to null, and the overload then returns
		// null.
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		return getImageThumbnail(BitmapFactory.decodeFile(imagePath, options), width, height, kind);
	}

	/** 取图片的缩略图 */
	public static Bitmap getImageThumbnail(Bitmap bitmap, int width, int height, int kind) {
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, kind);
	}

	/** 按不超过 maxWidth×maxHeight 的大小读取图片文件 */
	public static Bitmap readBitmapAutoSize(String filePath, int maxWidth, int maxHeight, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			// The ceiling of the larger ratio makes both sides fit: 3000×2000 into 800×600 gives
			// ceil(max(3.75, 3.33)) = 4. A zero or negative limit leaves the sample at 1, so the
			// image decodes at full size.
			sample = (int) Math.ceil(Math.max((double) options.outWidth / maxWidth, (double) options.outHeight / maxHeight));
		}
		options.inSampleSize = sample < 1 ? 1 : sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 在地图标注图上写上序号 */
	public static Drawable getMapmark(Context context, Drawable marker, int count) {
		float density = context.getResources().getDisplayMetrics().density;
		// A drawable with no size of its own reports -1 and falls back to 32 dp.
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : (int) (32 * density);
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : (int) (32 * density);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		marker.setBounds(0, 0, w, h);
		marker.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(w, h) / 2f);
		paint.setFakeBoldText(true);
		// drawText takes y as the baseline, so moving it down by a third of the text size roughly
		// centres the digits vertically.
		canvas.drawText(String.valueOf(count), w / 2f, h / 2f + paint.getTextSize() / 3f, paint);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, w, h);
		return drawable;
	}

	// ---------------------------------------------------------------- 服务器地址 / 参数

	/** HOME 服务器 host:port */
	public static String getHomeHost(Context context) {
		// Each call queries the LocalPara table; when no row exists the host part of every HOME
		// URL is empty.
		return readLocalPara(HOMEHOST, "", context);
	}

	/** DMS 服务器 host:port */
	public static String getDmsHost(Context context) {
		return readLocalPara(DMSHOST, "", context);
	}

	/** HOME 数据接口 */
	public static String getMobileServletUrl(Context context) {
		// The URL is rebuilt from the stored host on every call, so a changed host applies to the
		// next request.
		return "http://" + getHomeHost(context) + "/sfa/MobileServlet";
	}

	/** HOME 上传接口 */
	public static String getMobileUploadServletUrl(Context context) {
		return "http://" + getHomeHost(context) + "/sfa/MobileUploadServlet";
	}

	/** DMS 同步文件目录 */
	public static String getDMSMobileServletUrl(Context context) {
		return "http://" + getDmsHost(context) + "/MobileSyncDataFiles";
	}

	/** DMS WebService（SOAP） */
	public static String getDMSWebServiceUrl(Context context) {
		return "http://" + getDmsHost(context) + "/MobileSyncService.asmx";
	}

	/** SQL 字符串常量（单引号加倍），null 为 NULL */
	private static String quote(String value) {
		// Doubling the quotes keeps a value such as a'b inside one literal as 'a''b'.
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	/** 读参数表 table(code,value) 中 code 的值，没有该行时为 null */
	private static String readPara(String table, String code, Context context) {
		String value = null;
		DatabaseHelper db = new DatabaseHelper(context, 1);
		try {
			// Only the code is bound as a parameter; the table name is pasted in and comes from
			// the two constants passed by readSysPara and readLocalPara.
			Cursor cursor = db.rawQuery("select value from " + table + " where code=?", new String[] { code });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Errors are only printed and leave value null, so the public readers return their
			// default.
			e.printStackTrace();
		} finally {
			db.close();
		}
		return value;
	}

	/** 读服务器下发的系统参数（SysPara），没有或为空时返回 def */
	public static String readSysPara(String code, String def, Context context) {
		String value = readPara("SysPara", code, context);
		// A blank system value counts as missing.
		return (value == null || value.trim().length() == 0) ? def : value;
	}

	/** 读本机参数（LocalPara），没有时返回 def */
	public static String readLocalPara(String code, String def, Context context) {
		String value = readPara("LocalPara", code, context);
		// Unlike readSysPara, an empty stored value is returned as it is; only a missing row gives
		// def.
		return value == null ? def : value;
	}

	/** 写本机参数（LocalPara） */
	public static void writeLocalPara(String code, String value, Context context) {
		DatabaseHelper db = new DatabaseHelper(context, 1);
		// Deleting first and then inserting keeps one row per code instead of adding a duplicate.
		db.execSQL("delete from LocalPara where code=" + quote(code));
		db.execSQL("insert into LocalPara(code,value) values(" + quote(code) + "," + quote(value) + ")");
		db.close();
	}

	/** 保存上传时间戳（time_p 商品、time_c 采集） */
	public static void save2preferencetime(Context context, String key, String value) {
		// commit writes to storage before returning.
		context.getSharedPreferences(PREFERENCE_TIME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 取上传时间戳，没有时为 "" */
	public static String getFromPreferencetime(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE_TIME, Context.MODE_PRIVATE).getString(key, "");
	}

	/** 清除上传时间戳 */
	public static void clearPreferencetime(Context context) {
		context.getSharedPreferences(PREFERENCE_TIME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	// ---------------------------------------------------------------- 设备信息 / 网络

	/** 手机 IMEI，取不到时为 "" */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The catch also covers the SecurityException thrown when the phone-state permission
			// is missing.
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** 本机号码，取不到时为 "" */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	/** 应用版本名 */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only an active network that reports itself connected counts; one that is still
		// connecting gives false.
		return info != null && info.isConnected();
	}

	/** 向 HOME 服务器报告版本号（后台线程，不等结果） */
	public static void upLoadVersion(Context context) {
		report(getMobileServletUrl(context) + "?type=upVersion&dsr_code="
				+ encode(DataSource.getValue(context, DataSource.DSRCODE, DataSource.DSRCODE_VALUE))
				+ "&version=" + encode(getVersion(context)));
	}

	/** 向 HOME 服务器报告本机号码（后台线程，不等结果） */
	public static void upPhoneNumber(Context context) {
		report(getMobileServletUrl(context) + "?type=upPhone&dsr_code="
				+ encode(DataSource.getValue(context, DataSource.DSRCODE, DataSource.DSRCODE_VALUE))
				+ "&phone=" + encode(getPhoneNumber(context)));
	}

	private static void report(final String url) {
		// Each call starts its own thread, and neither the response nor an error reaches the
		// caller.
		new Thread() {
			@Override
			public void run() {
				try {
					new HttpDataHandlerImpl().doRequestGet(url, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// ---------------------------------------------------------------- 提示 / 日志 / 字符串

	/** 显示提示，可在任意线程调用（投递到主线程） */
	public static void toast(final Context context, final String msg) {
		// Toast needs a thread with a Looper, so calls from other threads are posted to the main
		// looper; the context is kept until the post runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 查询无结果提示 */
	public static void toastSearchResult0info(Context context) {
		toast(context, "没有查询到相关结果");
	}

	/** 写操作日志（OperLog） */
	public static void addLog(String type, String info, Context context) {
		String user = DataSource.getValue(context, DataSource.DSRCODE, DataSource.DSRCODE_VALUE);
		DatabaseHelper db = new DatabaseHelper(context, 1);
		// Every value goes through quote, so quotes inside info cannot break the statement.
		db.execSQL("insert into OperLog(log_date,log_type,log_desc,update_user) values(" + quote(getSysDate()) + ","
				+ quote(type) + "," + quote(info) + "," + quote(user) + ")");
		db.close();
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and using %02x keep leading zeros, so each digest is exactly
				// 32 hex characters; a null input is hashed as an empty string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available, so this only turns checked exceptions into an
			// unchecked one.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 密码摘要：UTF-8 字节的 MD5，十六进制大写。
	 * 服务器 UserAccnt.password 存的是同一摘要（登录、验证、修改密码都用它）。
	 */
	public static String encrpt(String password) {
		// Locale.US fixes the case mapping so the digest does not depend on the device language.
		return md5(password).toUpperCase(Locale.US);
	}

	/** MD5，十六进制小写（团购接口 token） */
	public static String md5str(String s) {
		// The same digest as encrpt, kept in lower case.
		return md5(s);
	}

	/** null 转为 "" */
	public static String nullToString(Object o) {
		// Unlike the adapter's o2s, the literal text null is kept as it is.
		return o == null ? "" : o.toString();
	}

	/** 是否为中国大陆 11 位手机号 */
	public static boolean isMobileNo(String mobile) {
		// Surrounding spaces are trimmed before matching.
		return mobile != null && MOBILE_NO.matcher(mobile.trim()).matches();
	}

	/**
	 * 两点间距离，单位：公里（调用方按公里用：*1000 显示米、超过 1 即超出 1 公里）。
	 * 参数顺序 (纬度1, 纬度2, 经度1, 经度2)，半正矢公式，地球半径 6378137 米。
	 */
	public static double getDistatce(double lat1, double lat2, double lon1, double lon2) {
		double r = 6378137.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Math.min caps sqrt(a) at 1 so that rounding cannot push asin out of range and give NaN;
		// dividing the metres by 1000 gives kilometres. One degree of latitude along a meridian is
		// 6378137 × 0.017453 ≈ 111319 m, which returns about 111.32.
		return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a))) / 1000.0;
	}
}
