// Stand-in for the Baidu navigation SDK's BNPoiSearcher: there is no POI data here, so no search can be started.
package com.baidu.navisdk.comapi.poisearch;

import java.util.ArrayList;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.model.datastruct.SearchCircle;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class BNPoiSearcher extends BNSubject {

	private static final BNPoiSearcher sInstance = new BNPoiSearcher();

	public static BNPoiSearcher getInstance() {
		return sInstance;
	}

	/** false: the search was not started */
	public boolean asynSpaceSearchByCatalog(int catalogId, SearchCircle circle, int maxCount, int netMode) {
		return false;
	}

	/** no search runs, so the observer is never told anything */
	public void setObserver(BNPoiSearcherObserver observer) {
	}

	public void deleteObserver(BNPoiSearcherObserver observer) {
	}

	public void cancelQuery() {
	}

	/** whether the offline search engine exists: it does not */
	public boolean isCreateSuccess(int netMode) {
		return false;
	}

	public void updateBkgCache(ArrayList<GeoPoint> points, int catalogIndex) {
	}

	public void clearBkgCache() {
	}
}
