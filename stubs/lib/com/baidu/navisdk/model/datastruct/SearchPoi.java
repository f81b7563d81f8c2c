// Stand-in for the Baidu navigation SDK's SearchPoi: one POI found by a search (name and point).
package com.baidu.navisdk.model.datastruct;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class SearchPoi {

	public String mName = "";
	public GeoPoint mViewPoint = new GeoPoint();
}
