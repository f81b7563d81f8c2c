// Stand-in for the Baidu navigation SDK's BNMapController: there is no navigation map, so it reports no events and answers "no point".
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class BNMapController extends BNSubject {

	private static final BNMapController sInstance = new BNMapController();

	public static BNMapController getInstance() {
		return sInstance;
	}

	/** the SDK's native map handle; there is none */
	public Object getMapController() {
		return null;
	}

	/** there is no map, so an observer is never told anything */
	public void addObserver(BNMapObserver observer) {
	}

	public void deleteObserver(BNMapObserver observer) {
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint();
	}

	public void showLayer(int layer, boolean show) {
	}

	public void updateLayer(int layer) {
	}
}
