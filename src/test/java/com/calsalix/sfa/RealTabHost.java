package com.calsalix.sfa;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The phone's own TabHost: Robolectric's TabHost shadow keeps the tabs in a list with no tab bar, so a tap on a
 *  tab changes nothing; this shadow replaces nothing and lets the real TabHost and TabWidget run. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** the real TabSpec, for the same reason */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
