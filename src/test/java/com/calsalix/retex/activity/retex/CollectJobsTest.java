/*
 * Drives a whole store visit through the Driver's step language, then checks the phone's SQLite
 * tables and the stub server's tables. Every test starts with atTheStore, which logs in, checks in
 * with a simulated GPS fix and opens the collect list. collectOrdinaryPlan is shared so that
 * leaving the store can be checked against the same four answers. Order matters: a "photo" step
 * only sets the file that the outside camera or gallery hands back, so it must come before the
 * click that opens the camera.
 */
package com.calsalix.retex.activity.retex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsalix.sfa.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Display collection during a visit: ordinary and OSA plans, second display, and what reaches the server. */
public class CollectJobsTest extends JobTest {

	/**
	 * The path is relative to the working directory; the Driver copies this file into the camera's
	 * output file or passes it as the gallery's pick.
	 */
	private static final String PHOTO = "src/test/resources/shelf.jpg";

	/** S001 logs in, runs the steps first, checks in at C0001 (today on the route) and opens the hub's collect list */
	private void atTheStore(String... first) {
		plainDay();
		routeToday("S001", "S0001");
		d.login("S001", "123456");
		// Runs after login but before check-in, so recordASecondDisplay can shoot its gallery
		// photo here; with no arguments nothing runs.
		d.run(first);
		// The location step comes before the check-in click because the Driver idles the clock
		// 1100 ms so that the fix is reported first.
		d.run("click \"拜访管理\"", "wait 10", "item visitmain_list_nei 1", "wait 5", "location 31.2364 121.4808",
				"wait 8", "click sina_qiandao", "wait 10");
		assertEquals("VisitMainHomeAct", topName());
		d.run("click llmenu_import", "wait 10");
	}

	/** the ordinary plan (DC003): an option, a photo and a number, a text */
	private void collectOrdinaryPlan() {
		// The quoted text makes this a tap on the button with that text in row 2, not on the row
		// itself.
		d.run("item bnav_rg_enlargeroadmap_remain_dist 2 \"采集\"", "wait 5");
		assertEquals("CollectStyleMain3", topName());
		d.run("item collectstylemain3 0", "wait 5", "click showname", "click \"价签缺失\"", "click \"确定\"",
				"click \"返回\"", "click \"是\"", "wait 3");
		d.run("item collectstylemain3 1", "wait 5", "type collectstyleshow2 12");
		// the photo is required
		d.run("click \"返回\"", "click \"是\"", "click tts_downloading_percent_tv", "wait 2");
		assertEquals("CollectStyleMain3", topName());
		assertEquals("有2个产品未提交", ShadowToast.getTextOfLatestToast());
		d.run("item collectstylemain3 1", "wait 5", "click collectstyleshow4", "wait 3", "photo " + PHOTO,
				"click btn_cust_add", "wait 3", "click visitmain_tv_titleback", "wait 5", "click \"返回\"",
				"click \"是\"", "wait 3");
		d.run("item collectstylemain3 2", "wait 5", "type collectstyleshow3 主通道端架旁", "click \"返回\"", "click \"是\"",
				"wait 3", "click tts_downloading_percent_tv", "wait 5");
		assertEquals("VisitMainHomeAct", topName());
	}

	@Test
	public void collectAnOrdinaryPlan() {
		atTheStore();
		collectOrdinaryPlan();
		// Type '4' rows add only their id, since their content is a generated file name; the
		// others add id:content. Ordering the subquery keeps the string in id order.
		assertEquals("DD0301|DD0302:1|DD0303:主通道端架旁|DD0304:12", phone("select group_concat(dc_detail_id"
				+ " || case dc_detail_type when '4' then '' else ':' || feedback_content end, '|') from (select * from"
				+ " DisplayCollectFeedback where dc_head_id='DC003' order by dc_detail_id)"));
		assertEquals("4", phone("select count() from HistoryDisplayCollectFeedback where dc_head_id='DC003'"));
		assertEquals("1", phone("select photo_valid from DisplayCollectFeedback where dc_detail_id='DD0301'"));
		// Reopening and backing out with the negative answer must keep the plan marked as
		// collected.
		d.run("item bnav_rg_enlargeroadmap_remain_dist 2 \"重新采集\"", "wait 5", "click \"返回\"", "click \"否\"",
				"wait 3");
		assertTrue(d.show().contains("-已采集-"));
	}

	@Test
	public void leavingSendsTheFeedbackAndPhotos() {
		atTheStore();
		collectOrdinaryPlan();
		// Read before leaving, because leaving empties the phone's table, as the last assertion
		// checks.
		String photo = phone("select feedback_content from DisplayCollectFeedback where dc_detail_id='DD0301'");
		// 120 s is only an upper bound: waitIdle returns after three quiet rounds with no busy app
		// thread and an idle main looper.
		d.run("click llmenu_shop", "click \"离店\"", "wait 120");
		assertEquals("4", server("select count(*) from DisplayCollectFeedback where dc_head_id='DC003' and flag='Y'"));
		assertEquals("12", server("select feedback_content from DisplayCollectFeedback where dc_detail_id='DD0304'"));
		assertEquals("2", server("select flag from UploadedFile where file_name='" + photo + "'"));
		assertEquals("0", phone("select count() from DisplayCollectFeedback"));
	}

	@Test
	public void collectAnOsaPlanWithTwoPhotos() {
		atTheStore();
		d.run("item bnav_rg_enlargeroadmap_remain_dist 0 \"采集\"", "wait 5", "item collectstylemain3 1", "wait 5");
		assertEquals("CollectStyleMainShow3OSA", topName());
		// Split on | and reused: run twice it takes two photos, one is deleted, and the rerun
		// brings the count back to two.
		String shoot = "click btn|wait 3|click btn_cust_add|wait 2|click visitmain_tv_titleback|wait 3";
		d.run(("click \"活力运动薄荷\"|wait 3|photo " + PHOTO + "|" + shoot + "|" + shoot).split("\\|"));
		assertEquals("OSAPicureAct", topName());
		d.run("item list 0 \"删除\"", "wait 2");
		d.run(shoot.split("\\|"));
		d.run("click back", "wait 3", "click \"返回\"", "click \"是\"", "wait 3");
		// Category 1 was done above; the other three are opened and closed before submitting.
		for (int category : new int[] { 0, 2, 3 }) {
			d.run("item collectstylemain3 " + category, "wait 3", "click \"返回\"", "click \"是\"", "wait 3");
		}
		d.run("click tts_downloading_percent_tv", "wait 5");
		assertEquals("VisitMainHomeAct", topName());
		String photos = phone("select feedback_content from DisplayCollectFeedback where dc_detail_id='DD0105'");
		// Photo names are joined with $, so two names give two parts.
		assertEquals(2, photos.split("\\$").length);
		assertEquals("1", phone("select photo_valid from HistoryDisplayCollectFeedback where dc_detail_id='DD0105'"));
		assertEquals("4", phone("select count() from DisplayCollectFeedback where dc_head_id='DC001' and feedback_content='0'"));
	}

	@Test
	public void recordASecondDisplay() {
		// a shelf photo taken beforehand from the menu's camera is in the app's gallery
		atTheStore("click \"陈列拍照\"", "location 31.2364 121.4808", "photo " + PHOTO, "click btn_cust_add", "wait 5",
				"click visitmain_tv_titleback", "wait 2");
		d.run("item bnav_rg_enlargeroadmap_remain_dist 3 \"采集\"", "wait 5");
		assertEquals("SecondDispalyMain", topName());
		d.run("click seconddisplaymain_type", "click \"端架\"", "click seconddisplaymain_position", "click \"主通道\"",
				"photo " + PHOTO, "click btn_paizhao", "click \"拍照\"", "wait 3", "click btn_cust_add", "wait 2",
				"click visitmain_tv_titleback", "wait 3", "click btn_paizhao", "click \"从相册中获取\"", "wait 3",
				"click itemimage", "click submit", "wait 3");
		// One photo comes from the camera and one from the gallery pick of the photo taken in
		// atTheStore.
		assertEquals(2, SecondDispalyMain.photo_name.split("\\$").length);
		// one detail row from the category tree, one by scanning a product's barcode
		d.run("click btn_addminor", "wait 3", "click seconddisplaymain_choose1", "click \"洗发护发\"",
				"click seconddisplaymain_choose2", "click \"清扬\"", "click seconddisplaymain_choose3", "click \"清扬男士\"",
				"click seconddisplaymain_choose4", "click \"男士洗发露\"", "type seconddisplaymain_area 2.5",
				"click tts_downloading_percent_tv", "wait 2");
		// The scan step draws the text as a CODE_128 barcode into the next preview frame of the
		// screen's camera.
		d.run("click btn_addminor", "wait 3", "click seconddisplaymain_barcode", "wait 2", "scan 6902088700035", "wait 3",
				"type seconddisplaymain_area 1.2", "click tts_downloading_percent_tv", "wait 2");
		assertEquals(2, ((android.widget.ListView) d.view("lv_minor")).getCount());
		d.run("click \"提交\"", "wait 5");
		// "is not 'Y'" also keeps rows whose virtual_data is NULL, which != would drop.
		assertEquals("CAT1:2.5|CAT2:1.2", phone("select group_concat(category_code || ':' || area, '|') from (select * from"
				+ " SecondDisplayCollectFeedback where virtual_data is not 'Y' order by category_code)"));
		assertEquals("2", phone("select count() from HistorySecondDisplayCollectFeedback where virtual_data is not 'Y'"));
		// opened again, the entry is listed; ticked and deleted, it is gone
		d.run("click bnav_rg_scale_title", "wait 5", "click yes", "click \"确认\"", "wait 2", "click bnav_rg_scale_title", "wait 5", "item bnav_rg_enlargeroadmap_remain_dist 3 \"重新采集\"", "wait 5",
				"click seconddisplayitem_ckb", "click seconddisplay_btn_del", "wait 2");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", phone("select count() from HistorySecondDisplayCollectFeedback where virtual_data is not 'Y'"));
	}
}
