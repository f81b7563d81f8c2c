// Stand-in for the Baidu location SDK: the callback that LocationClient calls with each position.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
