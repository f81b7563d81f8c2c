// Stand-in for the Baidu map SDK's MKMapStatus: the map's state as passed to MKMapStatusChangeListener (its zoom level).
package com.baidu.mapapi.map;

public class MKMapStatus {

	public float zoom;
}
