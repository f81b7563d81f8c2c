// Stand-in for the Baidu navigation SDK's RGCacheStatus: route-guide values shared between views.
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {

	public static int sMapScaleLevelByUser;
	/** 1: picking a via point, 2: picking the end point */
	public static int sPickPointType;
}
