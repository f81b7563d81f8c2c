// Stand-in for the Baidu navigation SDK's PoiSearchModel: the POIs of the last search (none, as nothing is searched).
package com.baidu.navisdk.model;

import java.util.ArrayList;

import com.baidu.navisdk.model.datastruct.SearchPoi;

public class PoiSearchModel {

	private final ArrayList<SearchPoi> mPoiList = new ArrayList<SearchPoi>();

	public ArrayList<SearchPoi> getPoiList() {
		return mPoiList;
	}
}
