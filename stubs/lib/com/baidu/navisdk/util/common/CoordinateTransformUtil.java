// Stand-in for the Baidu navigation SDK's CoordinateTransformUtil: BD09 -> GCJ02 (the published formula) and longitude/latitude -> Mercator metres.
package com.baidu.navisdk.util.common;

import android.os.Bundle;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class CoordinateTransformUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double EARTH_RADIUS = 6378137.0;

	public static GeoPoint transferBD09ToGCJ02(double lon, double lat) {
		double x = lon - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new GeoPoint((int) Math.round(z * Math.cos(theta) * 1E5), (int) Math.round(z * Math.sin(theta) * 1E5));
	}

	/** spherical Mercator metres of (lon, lat) in the keys "MCx", "MCy" */
	public static Bundle LL2MC(double lon, double lat) {
		double x = Math.toRadians(lon) * EARTH_RADIUS;
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
		Bundle b = new Bundle();
		b.putInt("MCx", (int) Math.round(x));
		b.putInt("MCy", (int) Math.round(y));
		return b;
	}
}
