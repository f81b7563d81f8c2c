/*
 * Walks a sales user, and once an audit user, through picking a store, checking in by GPS, using
 * the visit hub and leaving, then checks the rows the phone and the server keep. openVisit
 * prepares the day, a two-store route and the position, then opens the visit list.
 * restartAndCarryOver restarts the phone with a visit still open and checks that the visit resumes
 * under the same id. The location step each test passes decides whether check-in lands at the
 * store or far from it.
 */
package com.calsalix.sfa.activity.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsalix.sfa.Driver;
import com.calsalix.sfa.JobTest;

import org.junit.Test;

/** Customer visits: choose the store, GPS check-in, the visit hub, leaving; audit and off-route search. */
public class VisitJobsTest extends JobTest {

	/** C0001 联华超市(南京东路店), first of today's route (row 0 is today's date header) */
	private static final String AT_STORE = "location 31.2364 121.4808";

	private String text(String id) {
		return ((android.widget.TextView) d.view(id)).getText().toString();
	}

	/** sales user S001 on the menu, standing where the step says, with the visit list open */
	private void openVisit(String where) {
		// The location step runs before the visit list opens.
		plainDay();
		// today's route: C0001, then C0004 with no photo
		routeToday("S001", "S0001", "S0004");
		d.login("S001", "123456");
		d.run(where, "click \"拜访管理\"", "wait 10");
	}

	@Test
	public void checkInAtARouteStoreOpensTheHub() {
		openVisit(AT_STORE);
		assertEquals("VisitMainAct", topName());
		android.widget.ListView nei = (android.widget.ListView) d.view("visitmain_list_nei");
		// Item 0 of the in-route list is today's date header and item 1 is the first store, which
		// is why the tests open row 1.
		assertEquals(com.calsalix.sfa.common.Common.getNowDateStr(),
				((java.util.Map<?, ?>) nei.getAdapter().getItem(0)).get("route_date"));
		assertEquals("C0001", ((java.util.Map<?, ?>) nei.getAdapter().getItem(1)).get("cust_code"));
		d.run("item visitmain_list_nei 1", "wait 8");
		assertEquals("VisitSinaAct", topName());
		d.run("click sina_qiandao", "wait 5");
		assertEquals("VisitMainHomeAct", topName());
		// A check-in at the store's position is recorded as in route and valid, with the given
		// latitude and longitude.
		assertEquals("C0001|Y|Y|31.2364|121.4808", phone("select cust_code||'|'||inline||'|'||valid||'|'||xx||'|'||yy from Visit"));
		assertTrue(Integer.parseInt(phone("select distance from HistoryVisit where cust_code='C0001'")) < 50);
		// The hub's target line is built from the server's hpcsale_target for S001.
		assertEquals("本月目标: " + server("select hpcsale_target from KpiAchievement where srv_dsr_code='S001'") + " 元",
				text("tv_hpc_target"));
		assertEquals("OSA:需求 2 个SKU", text("tv_osa"));
	}

	@Test
	public void checkInFromAMapPinUsesThatStore() {
		// the map's first off-route pin: C0002 好德便利(福州路店), a few metres away
		openVisit("location 31.2340 121.4761");
		d.run("click \"地图\"", "wait 5", "item map_View 0", "click pop_ll", "wait 8", "click sina_qiandao", "wait 5");
		assertEquals("VisitMainHomeAct", topName());
		assertEquals("C0002|Y", phone("select cust_code||'|'||valid from Visit"));
		assertTrue(Integer.parseInt(phone("select distance from HistoryVisit")) < 50);
		// its OSA, assortment and second-display plans
		d.run("click llmenu_import", "wait 10");
		assertEquals(3, ((android.widget.ListView) d.view("bnav_rg_enlargeroadmap_remain_dist")).getCount());
	}

	@Test
	public void tooFarAwayRetryStaysGoOnChecksInAsInvalid() {
		// 31.2814 is 0.045 degrees north of the store; at about 111.32 km per degree that is
		// roughly 5 km, which is why the recorded distance later exceeds 4000.
		openVisit("location 31.2814 121.4808");
		d.run("item visitmain_list_nei 1", "wait 8", "click sina_qiandao");
		assertTrue(d.show().contains("签到失败"));
		// Retrying keeps the check-in screen and writes no visit; checking in again and going on
		// records the visit with valid N.
		d.run("click \"重新签到\"");
		assertEquals("VisitSinaAct", topName());
		assertEquals("0", phone("select count() from Visit"));
		d.run("click sina_qiandao", "click \"返回主页\"", "wait 3");
		assertEquals("VisitMainHomeAct", topName());
		assertEquals("N", phone("select valid from Visit where cust_code='C0001'"));
		assertTrue(Integer.parseInt(phone("select distance from HistoryVisit where cust_code='C0001'")) > 4000);
	}

	@Test
	public void storeWithoutPhotoOpensThePhotoPromptAndSkipCloses() {
		openVisit(AT_STORE);
		// row 2: C0004 老王杂货店 has no photo
		d.run("item visitmain_list_nei 2", "wait 2");
		assertEquals("CustPicDialog", topName());
		// Skipping the photo closes the prompt without starting a visit.
		d.run("click custpic_btn_bucaiji");
		assertEquals("VisitMainAct", topName());
		assertEquals("0", phone("select count() from Visit"));
	}

	@Test
	public void hubShowsHistoryVisitsAndStoreDetails() {
		openVisit(AT_STORE);
		d.run("item visitmain_list_nei 1", "wait 8", "click sina_qiandao", "wait 5");
		d.run("click llmenu_more", "click \"历史拜访\"", "wait 3");
		assertEquals("HistoryVisitViewAct", topName());
		assertEquals(1, ((android.widget.ListView) d.view("lv_historyvisit")).getCount());
		assertEquals("C0001", text("tv_historyvisit_code"));
		d.run("back", "click llmenu_more", "click \"门店资料\"", "wait 3");
		assertEquals("CustomerDetailAct", topName());
		assertEquals("联华超市(南京东路店)", text("tv_custdetail_name"));
	}

	@Test
	public void leavingClosesTheVisitAndUploadsIt() {
		openVisit(AT_STORE);
		d.run("item visitmain_list_nei 1", "wait 8", "click sina_qiandao", "wait 5", "click llmenu_shop");
		// The leave summary shows the start time cut to yyyy-MM-dd HH:mm, its first 16 characters.
		assertTrue(d.show().contains("开始时间:" + phone("select start_time from HistoryVisit").substring(0, 16)));
		d.run("click \"离店\"", "wait 30");
		assertTrue(d.show().contains("同步成功"));
		d.run("click \"确定\"");
		assertEquals("VisitMainAct", topName());
		// Leaving sets stop_time and exit_flag N and logs one LeaveTime entry, and the upload puts
		// the row on the server with flag N and the check-in values.
		assertEquals("N", phone("select exit_flag from HistoryVisit where stop_time is not null"));
		assertEquals("1", phone("select count() from OperLog where log_type='LeaveTime'"));
		assertEquals("C0001|N|Y|31.2364|121.4808",
				server("select cust_code||'|'||flag||'|'||valid||'|'||xx||'|'||yy from Visit where stop_time is not null"));
		// The visit list must open again after leaving.
		d.run("back", "click \"拜访管理\"", "wait 5");
		assertEquals("VisitMainAct", topName());
	}

	@Test
	public void openVisitFromEarlierIsCarriedOverWithItsId() {
		openVisit(AT_STORE);
		d.run("item visitmain_list_nei 1", "wait 8", "click sina_qiandao", "wait 5");
		restartAndCarryOver("S001", AT_STORE, "click \"拜访管理\"");
	}

	/** the phone is restarted with the visit still open: signing in at the store again carries it over with its id */
	private void restartAndCarryOver(String user, String... toTheVisits) {
		// The id is read before the restart so the resumed session can be compared with it.
		String visitId = phone("select visit_id from Visit");
		d = new Driver(server).start();
		d.login(user, "123456");
		d.run(toTheVisits);
		d.run("wait 10");
		assertEquals("VisitMainAct2", topName());
		// Row 0 of the list shown after the restart is the store with the open visit; checking in
		// there brings up the prompt about not leaving properly last time.
		d.run("item listVist 0", "wait 8", "click sina_qiandao");
		assertTrue(d.show().contains("您上次没有正确离店"));
		d.run("click \"确定\"", "wait 10");
		assertEquals("VisitMainHomeAct", topName());
		assertEquals(visitId, com.calsalix.sfa.common.DataSource.getValue(top(), "VISITID",
				com.calsalix.sfa.common.DataSource.VISITID_VALUE));
		// Carrying over reuses the visit, so HistoryVisit still has one row.
		assertEquals("1", phone("select count() from HistoryVisit"));
	}

	@Test
	public void offRouteSearchByNameAndEmptySearchListsAll() {
		openVisit(AT_STORE);
		d.run("click \"线外门店\"", "wait 5", "type visit_main_et_search 静安寺", "wait 3");
		android.widget.ListView wai = (android.widget.ListView) d.view("visitmain_list_wai");
		assertEquals(1, wai.getCount());
		assertEquals("C0007", ((java.util.Map<?, ?>) wai.getAdapter().getItem(0)).get("cust_code"));
		// Typing nothing clears the search; the list must then hold every customer with a class3
		// value that is not on today's route, and there are more than one.
		d.run("type visit_main_et_search ", "wait 3");
		assertEquals(phone("select count() from Customer where ifnull(class3,'')<>'' and code not in"
				+ " (select cust_code from UserRouteCust where date(route_date)=date('now','localtime'))"),
				String.valueOf(wai.getCount()));
		assertTrue(wai.getCount() > 1);
	}

	@Test
	public void auditUserLoadsARegionsStoresAndVisitsOne() {
		plainDay();
		d.login("A001", "123456");
		// C0015 华联吉买盛(外滩店): outside every PJP, in 上海市 黄浦区 外滩街道
		d.run("location 31.2370 121.4920", "click \"审计管理\"", "wait 10",
				"click map_control_panel", "wait 5", "click \"上海市\"", "click \"确定\"",
				"click btn_pickpoint_back", "wait 5", "click \"确定\"",
				"click btn_confirm_pickpoint", "wait 5", "click \"黄浦区\"", "click \"确定\"",
				"click pickpoint_title_layout", "wait 5", "click \"外滩街道\"", "click \"确定\"",
				"click tv_start_navi", "wait 10", "click \"线外门店\"", "wait 3");
		android.widget.ListView wai = (android.widget.ListView) d.view("visitmain_list_wai");
		// The loop keeps the last matching row, or -1 if C0015 is absent, which the next assertion
		// rejects.
		int row = -1;
		for (int i = 0; i < wai.getCount(); i++) {
			if ("C0015".equals(((java.util.Map<?, ?>) wai.getAdapter().getItem(i)).get("cust_code"))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		d.run("item visitmain_list_wai " + row, "wait 8", "click sina_qiandao", "wait 10");
		assertEquals("VisitMainHomeAct", topName());
		// The store is on no route, so inline is N while the check-in is still valid.
		assertEquals("C0015|N|Y", phone("select cust_code||'|'||inline||'|'||valid from Visit"));
		// the audit user carries an open visit over too
		restartAndCarryOver("A001", "location 31.2370 121.4920", "click \"审计管理\"");
	}
}
