package com.calsalix.sfa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Common 的规则：采集日期窗口与周期、距离、编号、服务器地址
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	private static String day(int offset) {
		return Common.getDate(offset);
	}

	@Test
	public void dateWindowContainsTodayInclusive() {
		String f = "yyyy-MM-dd";
		// The window includes both ends and today.
		assertTrue(Common.dcb2(day(-1), day(1), f));
		assertTrue(Common.dcb2(day(0), day(0), f));
		// Strings with a time part still count by their date.
		assertTrue(Common.dcb2(day(-3) + " 00:00:00", day(0) + " 00:00:00", f));
		assertFalse(Common.dcb2(day(1), day(5), f));
		assertFalse(Common.dcb2(day(-5), day(-1), f));
		// An empty start gives false rather than an error.
		assertFalse(Common.dcb2("", day(1), f));
	}

	@Test
	public void dailyPeriodIsToday() {
		String start = day(-10);
		// Period 1 accepts only times that fall on today.
		assertTrue(Common.dcb2(start, day(0) + " 09:30:00", 1));
		assertFalse(Common.dcb2(start, day(-1) + " 23:59:59", 1));
		assertFalse(Common.dcb2(start, "", 1));
	}

	@Test
	public void weeklyPeriodCountsFromStart() {
		// start 9 days ago: the current week began 2 days ago
		String start = day(-9);
		// Weeks run from the start: -9 and -2 begin periods, so -2 and today are in the current
		// week and -3 is not.
		assertTrue(Common.dcb2(start, day(-2) + " 08:00:00", 7));
		assertTrue(Common.dcb2(start, day(0), 7));
		assertFalse(Common.dcb2(start, day(-3), 7));
		// plan not started yet
		assertFalse(Common.dcb2(day(1), day(0), 7));
	}

	@Test
	public void monthlyPeriodIsThirtyDaysFromStart() {
		// start 35 days ago: the current period began 5 days ago
		String start = day(-35);
		// Thirty-day periods from -35 start again at -5, so -6 falls in the one before.
		assertTrue(Common.dcb2(start, day(-5), 30));
		assertFalse(Common.dcb2(start, day(-6), 30));
		// A plan that starts today is in its first period.
		assertTrue(Common.dcb2(day(0), day(0), 30));
	}

	@Test
	public void distanceIsKilometresWithLatitudesFirst() {
		// one degree along a meridian: 6378137 * PI / 180 m
		assertEquals(111.3195, Common.getDistatce(30, 31, 120, 120), 0.001);
		// one degree of longitude at 60N is about half that: args are (lat1, lat2, lon1, lon2)
		assertEquals(55.66, Common.getDistatce(60, 60, 10, 11), 0.01);
		// a visit check-in: about 111 m apart is inside the 1 km radius the callers use
		assertEquals(0.1113, Common.getDistatce(31.2304, 31.2314, 121.4737, 121.4737), 0.0005);
		// The same point gives zero.
		assertEquals(0.0, Common.getDistatce(31.2304, 31.2304, 121.4737, 121.4737), 1e-9);
	}

	@Test
	public void autoNumIsUnique() {
		Set<String> ids = new HashSet<String>();
		// Twenty thousand calls made back to back must all be distinct.
		for (int i = 0; i < 20000; i++) {
			String id = Common.getAutoNum("V", "DSR01");
			// VisitMainHomeAct.getTime reads the start time from the 14 digits after the prefix
			assertTrue(id.startsWith("V" + Common.getTimestampStr().substring(0, 8)) && id.contains("DSR01"));
			ids.add(id);
		}
		assertEquals(20000, ids.size());
	}

	@Test
	public void urlsAreBuiltFromSavedHosts() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A key that was never written returns the given default.
		assertEquals("dflt", Common.readLocalPara("HOMEHOST", "dflt", ctx));

		Common.writeLocalPara("HOMEHOST", "10.1.2.3:8080", ctx);
		// Writing the same key again replaces the earlier value.
		Common.writeLocalPara("HOMEHOST", "127.0.0.1:18080", ctx);
		Common.writeLocalPara("DMSHOST", "127.0.0.1:18081", ctx);

		assertEquals("127.0.0.1:18080", Common.getHomeHost(ctx));
		assertEquals("127.0.0.1:18081", Common.getDmsHost(ctx));
		assertEquals("http://127.0.0.1:18080/sfa/MobileServlet", Common.getMobileServletUrl(ctx));
		assertEquals("http://127.0.0.1:18080/sfa/MobileUploadServlet", Common.getMobileUploadServletUrl(ctx));
		assertEquals("http://127.0.0.1:18081/MobileSyncDataFiles", Common.getDMSMobileServletUrl(ctx));
		assertEquals("http://127.0.0.1:18081/MobileSyncService.asmx", Common.getDMSWebServiceUrl(ctx));

		// quotes survive the SQL round trip; absent system parameters fall back to the default
		Common.writeLocalPara("NOTE", "it's", ctx);
		assertEquals("it's", Common.readLocalPara("NOTE", "", ctx));
		assertEquals("1200", Common.readSysPara("TIMEOUTSECOND", "1200", ctx));
	}
}
