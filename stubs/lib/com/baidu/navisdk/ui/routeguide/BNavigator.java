// Stand-in for the Baidu navigation SDK's BNavigator: only its zoom delay constant is named.
package com.baidu.navisdk.ui.routeguide;

public class BNavigator {

	/** milliseconds between a zoom button press and reading the new zoom level */
	public static final int MAP_ZOOM_DELAY = 300;
}
