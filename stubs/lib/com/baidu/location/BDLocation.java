// Stand-in for the Baidu location SDK: one position report (61 = GPS fix, 62 = no fix, latitude/longitude Double.MIN_VALUE).
package com.baidu.location;

public class BDLocation {

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float derect;

	BDLocation(int locType, double latitude, double longitude, float radius, float derect) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** accuracy in metres */
	public float getRadius() {
		return radius;
	}

	/** direction of travel in degrees (the SDK spells it "derect") */
	public float getDerect() {
		return derect;
	}
}
