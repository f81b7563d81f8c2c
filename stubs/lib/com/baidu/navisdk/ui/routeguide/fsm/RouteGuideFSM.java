// Stand-in for the Baidu navigation SDK's RouteGuideFSM: the route-guide state machine; with nothing navigated it stays in its first state.
package com.baidu.navisdk.ui.routeguide.fsm;

import android.util.Log;

public class RouteGuideFSM {

	private static final RouteGuideFSM sInstance = new RouteGuideFSM();

	private final String mCurrentState = "Car3D";

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public void run(String event) {
		Log.d("RouteGuideFSM", "event " + event + " in state " + mCurrentState);
	}

	public String getCurrentState() {
		return mCurrentState;
	}
}
