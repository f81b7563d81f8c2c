// Stand-in for the Baidu navigation SDK's BNPoiSearcherObserver: told of POI search results (SearchArg).
package com.baidu.navisdk.comapi.poisearch;

import java.util.ArrayList;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.model.datastruct.SearchPoi;

public interface BNPoiSearcherObserver {

	void update(BNSubject subject, int type, int event, Object arg);

	class SearchArg {

		public int mNetMode;
		public ArrayList<SearchPoi> mPoiList = new ArrayList<SearchPoi>();
	}
}
