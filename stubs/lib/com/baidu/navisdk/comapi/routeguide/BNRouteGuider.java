// Stand-in for the Baidu navigation SDK's BNRouteGuider: no route is guided.
package com.baidu.navisdk.comapi.routeguide;

public class BNRouteGuider {

	private static final BNRouteGuider sInstance = new BNRouteGuider();

	public static BNRouteGuider getInstance() {
		return sInstance;
	}

	public void setUserMapScale(int level) {
	}
}
