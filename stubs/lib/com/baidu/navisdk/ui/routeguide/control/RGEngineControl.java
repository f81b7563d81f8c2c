// Stand-in for the Baidu navigation SDK's RGEngineControl: there is no engine, so there is no car position and no route is recalculated.
package com.baidu.navisdk.ui.routeguide.control;

import com.baidu.navisdk.model.datastruct.SearchPoi;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class RGEngineControl {

	private static final RGEngineControl sInstance = new RGEngineControl();

	public static RGEngineControl getInstance() {
		return sInstance;
	}

	public GeoPoint getCarGeoPoint() {
		return new GeoPoint();
	}

	public boolean addViaPtToCalcRoute(SearchPoi poi) {
		return false;
	}

	public boolean addViaPtToCalcRoute(GeoPoint point) {
		return false;
	}

	public boolean setEndPtToCalcRoute(GeoPoint point) {
		return false;
	}
}
