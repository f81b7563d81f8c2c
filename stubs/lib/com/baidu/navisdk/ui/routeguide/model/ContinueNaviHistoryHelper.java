// Stand-in for the Baidu navigation SDK's ContinueNaviHistoryHelper: the route nodes kept to continue a navigation (in memory).
package com.baidu.navisdk.ui.routeguide.model;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class ContinueNaviHistoryHelper {

	private static ContinueNaviHistoryHelper sInstance;

	private final List<RoutePlanNode> mHistories = new ArrayList<RoutePlanNode>();

	public static synchronized ContinueNaviHistoryHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ContinueNaviHistoryHelper();
		}
		return sInstance;
	}

	public synchronized void clearAllHistories() {
		mHistories.clear();
	}

	public synchronized void addHistory(RoutePlanNode node) {
		mHistories.add(node);
	}
}
