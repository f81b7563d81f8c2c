/*
 * Converts GPS coordinates between decimal degrees and the EXIF rational text
 * "degrees/1,minutes/1,seconds/1000", and reads or writes them in a JPEG's EXIF tags. It also
 * builds the app-private folders photos are kept in, creating them on first use. getPositionString
 * and getPosition are the two directions of the same format.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class PhotoInformation {

	/**
	 * 获取照片拍摄位置
	 *
	 * @param path
	 *            照片文件路径
	 * @param name
	 *            照片文件名称
	 * @return XY坐标值
	 */
	public static double[] getPhotoPosition(String path, String name) {
		double[] position = new double[2];
		String sFileName = path + "/" + name;
		try {
			ExifInterface exif = new ExifInterface(sFileName);
			String s_xx = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String s_yy = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

			// A missing tag or any read or parse error yields 0 for that axis, so callers get
			// zeros rather than an exception.
			if (s_xx == null)
				position[0] = 0;
			else
				position[0] = getPosition(s_xx);
			if (s_yy == null)
				position[1] = 0;
			else
				position[1] = getPosition(s_yy);

		} catch (Exception e) {
			position[0] = 0;
			position[1] = 0;
		}

		return position;
	}

	public static String getPath(Context context) {
		// Creates the folder under the app's files directory if needed; the returned path has no
		// trailing slash, so callers append "/name".
		if (!(new File(context.getFilesDir() + "/image/takephoto/").exists())) {
			new File(context.getFilesDir() + "/image/takephoto/").mkdirs();
		}
		return context.getFilesDir() + "/image/takephoto";
	}

	public static String getPath2(Context context) {
		if (!(new File(context.getFilesDir() + "/image/photos/").exists())) {
			new File(context.getFilesDir() + "/image/photos/").mkdirs();
		}
		return context.getFilesDir() + "/image/photos";
	}

	/**
	 * 设置照片拍摄位置
	 */
	public static void setPhotoPosition(String fileName, double x, double y) {
		try {
			ExifInterface exif = new ExifInterface(fileName);
			String s_xx = getPositionString(x);
			String s_yy = getPositionString(y);
			// The references are always N and E, so only the magnitudes of x and y are stored.
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, s_xx);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, s_yy);

			// 保存到本身
			try {
				// A failed save is only logged.
				exif.saveAttributes();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 重新读取写入的坐标
			ExifInterface exif_b = new ExifInterface(fileName);
			String s_xx_b = exif_b
					.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String s_yy_b = exif_b
					.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将GPS 经度或者纬度值转换为系统可以识别的字符串
	 */
	public static String getPositionString(double gpsPositon) {

		// 取出度的值
		String s = String.valueOf(gpsPositon);
		s = new StringBuilder(s).toString();
		// Each part is truncated by cutting its decimal text at the point. Example: 31.2345 gives
		// 31 degrees, 0.2345*60 = 14.07 gives 14 minutes, and 0.07*60000 = 4200 gives
		// "31/1,14/1,4200/1000"; floating rounding can shift the last digit.
		int nDu = Integer.parseInt(s.substring(0, s.indexOf(".")));
		String sPosition = String.valueOf(nDu);
		sPosition += "/1,";

		// 取出分的值
		double d = gpsPositon - nDu;
		d = d * 60;
		s = String.valueOf(d);
		s = new StringBuilder(s).toString();
		nDu = Integer.parseInt(s.substring(0, s.indexOf(".")));
		sPosition += String.valueOf(nDu);
		sPosition += "/1,";

		// 取出秒的值
		d = d - nDu;
		// Scaling by 60000 gives seconds in thousandths, matching the /1000 denominator.
		d = d * 60000;
		s = String.valueOf(d);
		s = new StringBuilder(s).toString();
		nDu = Integer.parseInt(s.substring(0, s.indexOf(".")));
		sPosition += String.valueOf(nDu);
		sPosition += "/1000";

		return sPosition;
	}

	/**
	 * 将图片属性值转换为传图站点坐标(GPS)
	 */
	public static double getPosition(String exifPosition) {
		double position;
		String[] cloumes = exifPosition.split(",");

		// Each comma part is numerator/denominator, and three parts are required. Example:
		// "31/1,14/1,4200/1000" gives 31 + 14/60 + 4.2/3600 = 31.2345.
		String[] dms = cloumes[0].split("/");
		double degree = Double.parseDouble(dms[0]) / Double.parseDouble(dms[1]);

		dms = cloumes[1].split("/");
		double minute = Double.parseDouble(dms[0]) / Double.parseDouble(dms[1]);

		dms = cloumes[2].split("/");
		double second = Double.parseDouble(dms[0])
				/ Double.parseDouble(dms[1]);

		position = degree + (minute / 60) + (second / 3600);

		return position;
	}

}
