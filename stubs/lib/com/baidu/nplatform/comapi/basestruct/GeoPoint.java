// Stand-in for the Baidu navigation SDK's GeoPoint: longitude/latitude in hundred-thousandths of a degree (the "E6" getters hold 1E5 values, as its callers divide by 100000); (0,0) is "no point".
package com.baidu.nplatform.comapi.basestruct;

public class GeoPoint {

	private int mLongitudeE5;
	private int mLatitudeE5;

	public GeoPoint() {
	}

	public GeoPoint(int longitudeE5, int latitudeE5) {
		mLongitudeE5 = longitudeE5;
		mLatitudeE5 = latitudeE5;
	}

	public boolean isValid() {
		return mLongitudeE5 != 0 || mLatitudeE5 != 0;
	}

	public int getLatitudeE6() {
		return mLatitudeE5;
	}

	public int getLongitudeE6() {
		return mLongitudeE5;
	}

	@Override
	public String toString() {
		return "(" + mLongitudeE5 / 1E5 + ", " + mLatitudeE5 / 1E5 + ")";
	}
}
