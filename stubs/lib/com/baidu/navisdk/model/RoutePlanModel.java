// Stand-in for the Baidu navigation SDK's RoutePlanModel: the nodes of the route being navigated and the node being picked.
package com.baidu.navisdk.model;

import java.util.ArrayList;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class RoutePlanModel {

	public static ArrayList<RoutePlanNode> sNavNodeList = new ArrayList<RoutePlanNode>();

	private final RoutePlanNode mPointSelectNode = new RoutePlanNode();

	public RoutePlanNode getPointSelectNode() {
		return mPointSelectNode;
	}
}
