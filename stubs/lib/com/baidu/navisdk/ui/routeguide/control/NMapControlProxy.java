// Stand-in for the Baidu navigation SDK's NMapControlProxy: keeps the navigation map's zoom level (3-19) and status; there is no map to show layers on.
package com.baidu.navisdk.ui.routeguide.control;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.basestruct.MapStatus;

public class NMapControlProxy {

	private static final NMapControlProxy sInstance = new NMapControlProxy();

	private static final int MIN_LEVEL = 3;
	private static final int MAX_LEVEL = 19;

	private MapStatus mStatus = new MapStatus();

	public static NMapControlProxy getInstance() {
		return sInstance;
	}

	public void zoomIn() {
		mStatus._Level = Math.min(MAX_LEVEL, getZoomLevel() + 1);
	}

	public void zoomOut() {
		mStatus._Level = Math.max(MIN_LEVEL, getZoomLevel() - 1);
	}

	public int getZoomLevel() {
		return (int) mStatus._Level;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void animateTo(MapStatus status, int durationMs) {
		if (status != null) {
			mStatus = status;
		}
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint();
	}

	public void setLayerMode(int mode) {
	}

	public void showLayer(int layer, boolean show) {
	}

	public void updateLayer(int layer) {
	}
}
