// Stand-in for the Baidu navigation SDK's NaviDataEngine: hands out the navigation data models by name.
package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

public class NaviDataEngine {

	private static final NaviDataEngine sInstance = new NaviDataEngine();

	private final Map<String, Object> mModels = new HashMap<String, Object>();

	private NaviDataEngine() {
		mModels.put("PoiSearchModel", new PoiSearchModel());
		mModels.put("RoutePlanModel", new RoutePlanModel());
	}

	public static NaviDataEngine getInstance() {
		return sInstance;
	}

	public Object getModel(String name) {
		return mModels.get(name);
	}
}
