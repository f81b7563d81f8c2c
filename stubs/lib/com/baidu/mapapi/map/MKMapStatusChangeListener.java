// Stand-in for the Baidu map SDK: told by MapView when its zoom or centre changes.
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {

	void onMapStatusChange(MKMapStatus status);
}
