/*
 * Drives a signed-in sales user through manual upload, the sync logs, the KPI report and the
 * perfect-store drill-down, then checks the results on the screens, in the phone database and on
 * the server. visitAt writes a finished visit straight into the phone database, so each upload
 * test starts from known rows. The view helpers read what a list or dialog shows by rendering
 * adapter rows and walking view trees. The test that stops the server starts it again on the same
 * port before it ends.
 */
package com.calsalix.sfa.activity.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.JobTest;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.stub.server.SfaServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Manual sync and its logs, KPI achievement, perfect-store reports.
 * The visit and its collects are put in place with the very statements VisitSinaAct (check-in), the collect screens
 * (CollectStyleMain3, SecondDispalyMain) and VisitMainHomeAct (leaving the store) run.
 */
public class SyncReportJobsTest extends JobTest {

	/** a finished visit of S001 at C0001 today, optionally with OSA answers and a second-display line */
	private String visitAt(boolean collects) {
		// The id comes from Common.getAutoNum for S001, and one timestamp string serves as start,
		// update and stop time, so every row of the visit carries the same time.
		String id = Common.getAutoNum("V", "S001"), now = Common.getSysDate();
		List<String> sqls = new ArrayList<String>();
		// The visit is written to both Visit and HistoryVisit under one id, and every later update
		// filters on that id, so the statements touch only this visit.
		sqls.add("insert into Visit(visit_id,dsr_code,start_time,dms_id,cust_code,update_user,update_time,flag,gps_flag,xx,yy,"
				+ "inline,valid,distance) values ('" + id + "','S001','" + now + "','D001','C0001','S001','" + now
				+ "','','',121.4808,31.2364,'Y','Y','12')");
		sqls.add("insert into HistoryVisit(visit_id,dsr_code,start_time,dms_id,cust_code,update_user,update_time,gps_flag,xx,"
				+ "yy,exit_flag,inline,valid,distance) values ('" + id + "','S001','" + now + "','D001','C0001','S001','"
				+ now + "','',121.4808,31.2364,'','Y','Y','12')");
		if (collects) {
			// Each triple is detail id, feedback_content and category_code: three answers under
			// head DC001, which is why the upload test later counts 3 rows on the server.
			String[][] osa = { { "DD0101", "0", "P0001" }, { "DD0102", "1", "P0003" }, { "DD0103", "0", "P0005" } };
			for (String[] a : osa) {
				// One values clause serves two inserts; putting either table name in front of it
				// keeps the live and history rows identical.
				String values = "(dc_head_id,dc_detail_id,dsr_code,cust_code,visit_id,feedback_content,dc_detail_type,"
						+ "update_user,update_time,category_code,pic_feedback,xx,yy,photo_valid) values ('DC001','" + a[0]
						+ "','S001','C0001','" + id + "','" + a[1] + "','6','S001','" + now + "','" + a[2]
						+ "','','121.4808','31.2364','')";
				sqls.add("insert into DisplayCollectFeedback" + values);
				sqls.add("insert into HistoryDisplayCollectFeedback" + values);
			}
			// One second-display line under head DC004 with area 2.5; photo_name only names a
			// file, and no file is written here.
			String second = "(photo_valid,xx,yy,dc_head_id,auto_num,dsr_code,cust_code,visit_id,type,place,photo_name,"
					+ "update_user,update_time,sub_auto_num,category_code,sub_category_code,brand_code,sub_brand_code,area)"
					+ " values ('Y','121.4808','31.2364','DC004','1','S001','C0001','" + id + "','DT01','LT01','S001_"
					+ id + ".jpg','S001','" + now + "','0','CAT1','SC1','BR1','SB1','2.5')";
			sqls.add("insert into SecondDisplayCollectFeedback" + second);
			sqls.add("insert into HistorySecondDisplayCollectFeedback" + second);
		}
		// leaving the store (no order: flag N)
		sqls.add("UPDATE Visit SET stop_time='" + now + "',update_time='" + now + "',flag='N' where visit_id='" + id + "'");
		// HistoryVisit records the leave in exit_flag, while Visit uses flag.
		sqls.add("UPDATE HistoryVisit SET stop_time='" + now + "',update_time='" + now + "',exit_flag='N' where visit_id='"
				+ id + "'");
		// These four updates mark the collects done; when collects is false they match no rows and
		// change nothing.
		sqls.add("UPDATE DisplayCollectFeedback set flag='Y',update_time='" + now + "' where visit_id='" + id + "'");
		sqls.add("UPDATE HistoryDisplayCollectFeedback set flag='Y',update_time='" + now + "' where visit_id='" + id + "'");
		sqls.add("UPDATE SecondDisplayCollectFeedback set flag='Y',update_time='" + now + "' where visit_id='" + id + "'");
		sqls.add("UPDATE HistorySecondDisplayCollectFeedback set flag='Y',update_time='" + now + "' where visit_id='" + id
				+ "'");
		// All statements go through one execSQL call whose result must be true, so a failing
		// insert stops the test before any screen is opened.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 1);
		assertTrue(db.execSQL(sqls));
		db.close();
		return id;
	}

	/**
	 * Reads the current text of the named TextView.
	 */
	private String text(String id) {
		return ((TextView) d.view(id)).getText().toString();
	}

	/** the texts of the open dialog */
	private String dialogText() {
		// Only the latest dialog is read; a missing or dismissed one gives an empty string, so the
		// contains() checks fail and print that empty text as their message.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	/**
	 * A depth-first walk that emits one line per TextView in child order, so the title and message
	 * come out in the order the layout holds them.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** row n of list ID as the screen draws it */
	private View row(String id, int n) {
		ListView list = (ListView) d.view(id);
		// Asking the adapter for a fresh view with nothing to reuse renders row n whether or not
		// it is on screen; when the list has headers, getAdapter wraps them and position 0 is the
		// first header.
		return list.getAdapter().getView(n, null, list);
	}

	private static String rowText(View row, String id) {
		// The id name is resolved at run time in the app's package, which lets the tests pass
		// resource names as strings.
		int rid = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		return ((TextView) row.findViewById(rid)).getText().toString();
	}

	private int rows(String id) {
		ListView list = (ListView) d.view(id);
		// Counts data rows only: a list showing 30 stores plus a load-more footer has getCount 31
		// and gives 30.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void manualSyncUploadsTheVisitAndListsIt() {
		plainDay();
		d.login("S001", "123456");
		String visit = visitAt(false);
		// The server's actual value is changed before syncing, so the 70000 later read on the
		// phone can only have come from this sync's download.
		server.execute("update KpiAchievement set hpcsale_actual='70000' where srv_dsr_code='S001'");
		d.run("click \"数据同步\"");
		assertEquals("SyncMainAct", topName());
		// visitAt(false) adds no second-display photo, so the prompt reports one visit and zero
		// photos.
		assertEquals("1", text("syncnum"));
		assertEquals("只上传当天的数据,有1条拜访数据和0张照片未上传。", text("labelmsg"));

		// After the wait the dialog must report success; the visit is then on the server with the
		// flag N set on leaving, it is gone from the phone, and one SyncTime entry is logged.
		d.run("click btn_sync_upload", "wait 90");
		assertTrue(dialogText(), dialogText().contains("同步成功"));
		assertEquals("1", server("select count(*) from Visit where visit_id='" + visit + "' and flag='N'"));
		assertEquals("0", phone("select count() from Visit"));
		assertEquals("70000", phone("select hpcsale_actual from KpiAchievement"));
		assertEquals("1", phone("select count() from OperLog where log_type='SyncTime'"));

		d.run("click \"确定\"", "click sync_main_gotoLog");
		assertEquals("SyncLogAct", topName());
		String log = text("sync_log_tv_describe");
		assertTrue(log, log.startsWith("同步地址 - 127.0.0.1:" + server.getPort() + "\n同步开始 - "));
		assertTrue(log, log.contains("上传 - Visit 表") && log.contains("下载 - KpiAchievement 表"));

		d.run("back", "click btn_sync_synclog");
		assertEquals("SyncLog2", topName());
		assertEquals(1, rows("custlist"));
		// The store-name cell is found through an id from the navisdk resource class, and its
		// expected text colour is black.
		TextView name = (TextView) row("custlist", 0).findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_dist);
		assertEquals("联华超市(南京东路店)", name.getText().toString());
		assertEquals(Color.BLACK, name.getCurrentTextColor());

		// the server is down: the progress dialog's title says so and the log keeps the network error
		int port = server.getPort();
		// A second finished visit is added and the server is stopped, with its port kept; the
		// failed upload must leave that visit on the phone and log exactly one network error.
		visitAt(false);
		server.stop();
		d.run("back", "click btn_sync_upload", "wait 60");
		assertTrue(dialogText(), dialogText().contains("HOME端 - 同步超时"));
		d.run("click \"取消\"");
		assertEquals("1", phone("select count() from OperLog where log_type='SyncLog' and log_desc='HOME同步 - 网络错误'"));
		assertEquals("1", phone("select count() from Visit"));
		// Restarts on the kept port, which matches the address the phone has saved.
		server = SfaServer.start(port);
	}

	@Test
	public void kpiAchievementShowsTargetsActualsAndRates() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"工作报表\"");
		assertEquals("ReportingMainAct", topName());
		// The report lists eleven rows; rows 0, 5 and 10 are checked as samples of a
		// target-and-rate row, a rate-only row and the last row.
		assertEquals(11, rows("reporting_list"));
		View hpc = row("reporting_list", 0);
		assertEquals("HPC销量", rowText(hpc, "title"));
		assertEquals("90000", rowText(hpc, "target"));
		// The rate cell shows one number followed by a two-decimal percentage in brackets; the
		// date cell shows yesterday in yyyy-MM-dd form, as LocalDate.toString writes it.
		assertEquals("60900(67.70%)", rowText(hpc, "rate"));
		assertEquals(java.time.LocalDate.now().minusDays(1).toString(), rowText(hpc, "date"));
		View achieve = row("reporting_list", 5);
		assertEquals("完美门店达成率", rowText(achieve, "title"));
		// The achievement row has no target, so its target cell is empty and its rate is a bare
		// percentage.
		assertEquals("", rowText(achieve, "target"));
		assertEquals("64.30%", rowText(achieve, "rate"));
		View food = row("reporting_list", 10);
		assertEquals("食品", rowText(food, "title"));
		assertEquals("17200(43.00%)", rowText(food, "rate"));
	}

	@Test
	public void perfectStoreReportDrillsDownToTheUploadedCollects() {
		plainDay();
		d.login("S001", "123456");
		String visit = visitAt(true);
		// The visit is uploaded first, because the report is read from the server and the three
		// OSA answers must be there before the drill-down.
		d.run("click \"数据同步\"", "click btn_sync_upload", "wait 90", "click \"确定\"", "back");
		assertEquals("3", server("select count(*) from DisplayCollectFeedback where visit_id='" + visit + "'"));

		d.run("click \"完美门店\"", "click choose");
		assertEquals("ChooseAct", topName());
		// today's period, everyone, the OSA kind
		d.run("click \"货架可见度(OSA)\"", "click \"OSA货架检查\"", "click bnav_rg_btn_speed_set", "wait 10");
		assertEquals("ReprotMainAct", topName());
		// Only the one uploaded visit matches today, everyone and the OSA kind, so the report has
		// a single row.
		assertEquals(1, rows("bnav_rg_assist_top1_progressbar"));
		View v = row("bnav_rg_assist_top1_progressbar", 0);
		assertEquals("OSA货架检查", rowText(v, "bnav_rg_btn_location"));
		assertEquals("C0001", rowText(v, "cust_code"));
		assertEquals("超市", rowText(v, "cust_type"));

		d.run("item bnav_rg_assist_top1_progressbar 0", "wait 10");
		assertEquals("CollectKindAct", topName());
		View head = row("bnav_rg_assist_top1_progressbar", 0);
		assertEquals("OSA必备品货架检查", rowText(head, "bnav_rg_btn_location"));
		// The head row shows the visit's 3 answers beside the number of DC001 detail items the
		// server holds.
		assertEquals("3", rowText(head, "bnav_rg_enlargeroadmap_info_layout"));
		assertEquals(server("select count(*) from DisplayCollectDetail where dc_head_id='DC001'"),
				rowText(head, "bnav_rg_virtual_image"));
		d.run("item bnav_rg_assist_top1_progressbar 0", "wait 10");
		assertEquals("CollectDetailAct", topName());
		// One row for each OSA answer written by visitAt.
		assertEquals(3, rows("bnav_rg_assist_top1_progressbar"));
		View item = row("bnav_rg_assist_top1_progressbar", 1);
		assertEquals("多芬沐浴乳730ml是否在架", rowText(item, "bnav_rg_assistguide_layout"));
		assertEquals("缺货", rowText(item, "bnav_rg_assist_top0_progressbar"));

		// the second display of the same visit
		d.run("back", "back", "click choose", "click \"OSA货架检查\"", "click \"二次陈列\"", "click bnav_rg_btn_speed_set",
				"wait 10", "item bnav_rg_assist_top1_progressbar 0", "wait 10", "item bnav_rg_assist_top1_progressbar 0",
				"wait 10");
		// Two backs return to the report, where the kind is switched to second display and its
		// first visit and then its first line are opened.
		assertEquals("CollectDetail2Act", topName());
		View line = row("bnav_rg_assist_top1_progressbar", 0);
		assertEquals("端架", rowText(line, "bnav_rg_assist_top2_progressbar"));
		assertEquals("主通道", rowText(line, "bnav_rg_main_auxiliary_switch"));
		assertEquals("洗发护发", rowText(line, "bnav_rg_hud_enter"));
		assertEquals("清扬", rowText(line, "bnav_rg_turn_info_panel"));
		// 2.5 is the area that visitAt stored for the line.
		assertEquals("2.5", rowText(line, "bnav_rg_enlargeroadmap_progress"));

		// the KPI-access view of the store
		// the KPI-access view of the store: the reporter (re-downloads Subordinate), the store (re-downloads
		// SubordinateStore) and the kind
		d.run("back", "back", "click tab2", "click choose", "click \"\"", "wait 10", "click \"张伟\"", "click \"所有门店\"",
				"wait 10", "click \"联华超市(南京东路店)\"", "click \"\"", "click \"OSA货架检查\"",
				"click bnav_rg_btn_speed_set", "wait 10");
		// The KPI-access path reaches the same report through the tab2 filter, choosing the
		// reporter first and then the store.
		assertEquals("ReprotMainAct", topName());
		assertEquals(4, rows("bnav_rg_assist_top1_progressbar"));
		View kpi = row("bnav_rg_assist_top1_progressbar", 1);
		assertEquals("沐浴清洁", rowText(kpi, "store_code"));
		assertEquals("多芬", rowText(kpi, "bnav_rg_remain_dist"));
		// Each KPI row shows done over required; 1/1 pairs with complete and 0/1 with not
		// complete.
		assertEquals("1/1", rowText(kpi, "bnav_rg_location_layout"));
		assertEquals("完成", rowText(kpi, "submit_status"));
		kpi = row("bnav_rg_assist_top1_progressbar", 3);
		assertEquals("家乐", rowText(kpi, "bnav_rg_remain_dist"));
		assertEquals("0/1", rowText(kpi, "bnav_rg_location_layout"));
		assertEquals("未完成", rowText(kpi, "submit_status"));
	}

	@Test
	public void perfectStoreReportLoadsTheNextPageForTheSameUser() {
		plainDay();
		// Seeds 32 feedback rows on the server, each with its own visit: numbers 1 to 31 under
		// DC001 and only 32 under DC002.
		server.execute("insert into DisplayCollectFeedback(visit_id, cust_code, dsr_code, dc_head_id, update_time)"
				+ " select 'V' || X, 'C0001', 'S001', case when X > 31 then 'DC002' else 'DC001' end,"
				+ " FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss') from SYSTEM_RANGE(1, 32)");
		d.login("S001", "123456");
		// a kind with one row first: the next query's pages load all the same
		d.run("click \"完美门店\"", "click choose", "click \"货架可见度(OSA)\"", "click \"分销检查\"",
				"click bnav_rg_btn_speed_set", "wait 10", "click choose", "click \"分销检查\"", "click \"OSA货架检查\"",
				"click bnav_rg_btn_speed_set", "wait 10");
		// The first page holds 30 of the 31 DC001 rows; the load-more footer is item 30, and
		// opening it brings in the last row.
		assertEquals(30, rows("bnav_rg_assist_top1_progressbar"));
		d.run("item bnav_rg_assist_top1_progressbar 30 \"加载更多\"", "wait 10");
		assertEquals(31, rows("bnav_rg_assist_top1_progressbar"));
		// The server logs each request; the one ending in page=1 is the next-page query, and it
		// must still carry S001 as account_code.
		String page1 = server("select query from RequestLog where query like 'type=visitReport%page=1'");
		assertTrue(page1, page1.contains("&account_code=S001&"));
	}
}
