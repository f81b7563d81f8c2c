// Stand-in for the Baidu navigation SDK's RoutePlanNode: one node (start, via or end point) of a route plan.
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {

	/** how the node was chosen (4 = picked on the map) */
	private int mFrom;

	public void setFrom(int from) {
		mFrom = from;
	}
}
