// Stand-in for the Baidu map SDK's LocationData: the position MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	/** metres */
	public float accuracy;
	/** degrees */
	public float direction;
}
