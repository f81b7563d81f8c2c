// Stand-in for the Baidu navigation SDK's BNavConfig: the route-guide settings (locate mode 1 = GPS, 2 = simulated).
package com.baidu.navisdk.ui.routeguide;

public class BNavConfig {

	public static int pRGLocateMode = 1;
}
