// Stand-in for the Baidu navigation SDK's BNRoutePlaner: no route is planned.
package com.baidu.navisdk.comapi.routeplan;

public class BNRoutePlaner {

	private static final BNRoutePlaner sInstance = new BNRoutePlaner();

	public static BNRoutePlaner getInstance() {
		return sInstance;
	}

	public void zoomToRouteBound() {
	}
}
