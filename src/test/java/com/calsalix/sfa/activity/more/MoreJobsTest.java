/*
 * Exercises the entries of the More menu and the background service: version check and update
 * download, attendance history, feedback, password change, logout and exit, warehouse and
 * base-point capture, database backup and restore, the partner app launch and the keep-alive
 * notification. Most tests start through more(), which logs in S001 on a plain day and opens the
 * menu. Results are read from toasts, intents the driver caught leaving the app, the driver's
 * activity stack, and both databases after a sync.
 */
package com.calsalix.sfa.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.calsalix.sfa.Driver;
import com.calsalix.sfa.JobTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The "more" menu: version and guide, attendance, feedback, password, logout and exit. */
public class MoreJobsTest extends JobTest {

	/**
	 * Shared start; the assert stops a test early if the menu didn't open.
	 */
	private void more() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"更多功能\"");
		assertEquals("MoreMainAct", topName());
	}

	@Test
	public void versionCheckAndGuideReplay() throws Exception {
		more();
		d.run("click \"版本信息\"");
		assertEquals("1.0", ((android.widget.TextView) d.view("moremain_vinfo_tv_publiccode")).getText().toString());
		// Replaying the guide and paging past it returns to the version screen, not to login.
		d.run("click moremain_vinfo_btn_guide", "page - 1");
		assertEquals("VersionInfoAct", topName());
		// While the server holds the same version, the check finds nothing new.
		d.run("click moremain_vinfo_btn_update", "wait 10");
		assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());

		// Raising the server's version and placing a 30000-byte package makes the same button
		// download it and end in an install intent.
		server.execute("update AppVersion set version='2'");
		File apk = new File(server.getFileDir(), "apk/sfa.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[30000]);
		d.run("click moremain_vinfo_btn_update", "wait 20");
		Intent install = d.outside.get(d.outside.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void attendanceRecordsComeFromTheServer() {
		// Two attendance rows for S001 are put on the server; the screen fetches them from there,
		// so the list shows two.
		server.execute("insert into WorkAttendance(dsr_code, check_type, remark, check_time) values"
				+ " ('S001', '02', '', '2026-12-01 08:30:00'), ('S001', '03', '看病', '2026-12-02 08:40:00')");
		more();
		d.run("click \"考勤\"", "wait 10");
		assertEquals("WorkAttendaceAct", topName());
		assertEquals(2, ((ListView) d.view("items")).getCount());
	}

	@Test
	public void feedbackIsSavedAndUploaded() {
		more();
		// Saving with both fields empty is refused, since phone number and content are both
		// required.
		d.run("click \"意见反馈\"", "click viewback_tv_save");
		assertEquals("电话号码和意见内容不能为空", ShadowToast.getTextOfLatestToast());
		d.run("type viewback_et_view 订单界面希望能按品牌筛选", "type viewback_et_phone 13912345678", "click viewback_tv_save");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("订单界面希望能按品牌筛选", phone("select content from ProposalFeedback"));
		// After the sync the feedback is on the server and the local table is emptied.
		d.run("back", "back", "click \"数据同步\"", "click btn_sync_upload", "wait 60");
		assertEquals("订单界面希望能按品牌筛选", server("select content from ProposalFeedback"));
		assertEquals("0", phone("select count() from ProposalFeedback"));
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndHoldsOnTheServer() {
		more();
		// The three fields, named as they stand, take the old, the new and the repeated new
		// password; a wrong old one is refused.
		d.run("click \"修改密码\"", "type confirm_networking_tv 111111", "type dl_offline_data_tv 888888",
				"type network_cancle_tv 888888", "click \"确认\"");
		assertEquals("密码验证失败", ShadowToast.getTextOfLatestToast());
		d.run("type confirm_networking_tv 123456", "click \"确认\"", "wait 10");
		assertEquals("密码更新成功", ShadowToast.getTextOfLatestToast());
		// A restart shows the change held: the old password now fails at login and the new one
		// reaches the menu.
		d = new Driver(server).start();
		d.login("S001", "123456");
		assertEquals("LoginAct", topName());
		d.run("click \"确定\"");
		d.login("S001", "888888");
		assertEquals("MainAct", topName());
	}

	@Test
	public void logoutWipesLocalDataButHistoryAndExitClosesAll() {
		more();
		// Logout empties local business tables such as Customer and UserAccnt but keeps
		// LocalPara's HOMEHOST entry.
		d.run("click \"注销\"", "click \"确认\"", "wait 10");
		assertEquals("LoginAct", topName());
		assertEquals("0", phone("select count() from Customer"));
		assertEquals("0", phone("select count() from UserAccnt"));
		assertEquals(phone("select count() from LocalPara where code='HOMEHOST'"), "1");

		d.login("S001", "123456");
		// Exiting closes every activity, which leaves the driver's stack empty.
		d.run("click \"更多功能\"", "click \"退出\"", "click \"确定\"");
		assertEquals(0, d.stack.size());
	}

	@Test
	public void warehouseAndBasePointAreCapturedAtMyPosition() {
		plainDay();
		// The position is set before login, so the missing-warehouse prompt appears and both
		// captures take these coordinates.
		d.location(31.2301, 121.4801);
		d.login("V001", "123456");
		assertTrue(d.show().contains("您的仓库位置还未采集"));
		d.run("click \"现在采集\"", "wait 3");
		assertEquals("StoreHouseCollectAct", topName());
		// The first view, named as it stands, takes the name, and the second saves the capture.
		d.run("type nsdk_rg_space_search_layout_service_area 一号仓库", "click nsdk_rg_space_search_layout_toilet");
		assertEquals("仓库信息采集成功", ShadowToast.getTextOfLatestToast());
		assertEquals("31.2301|121.4801|一号仓库", phone("select xx||'|'||yy||'|'||gps_name from store_house_collect"));
		d.run("click \"更多功能\"", "click \"基点采集\"", "wait 3",
				"type nsdk_rg_space_search_layout_service_area 南京路基点", "click nsdk_rg_space_search_layout_toilet");
		assertEquals("基点信息采集成功", ShadowToast.getTextOfLatestToast());
		assertEquals("31.2301|121.4801", phone("select xx||'|'||yy from BasePointCollect where bp_name='南京路基点'"));
		// A sync sends both captures to the server under V001.
		d.run("back", "back", "click \"数据同步\"", "click btn_sync_upload", "wait 60");
		assertEquals("一号仓库", server("select gps_name from store_house_collect where dsr_code='V001'"));
		assertEquals("1", server("select count(*) from BasePointCollect where bp_name='南京路基点'"));
	}

	@Test
	public void databaseIsBackedUpListedAndRestored() {
		more();
		String customers = phone("select count() from Customer");
		// Backing up uploads the database file, so one file is listed and one server row exists
		// for S001.
		d.run("click \"数据导出\"", "wait 10", "click backup", "wait 30");
		android.widget.ListView list = (android.widget.ListView) d.view("listfile");
		assertEquals(1, list.getCount());
		assertEquals("1", server("select count(*) from UserDatabaseFile where dsr_code='S001'"));
		d.db("select 1");
		com.calsalix.sfa.dao.db.DatabaseHelper db = new com.calsalix.sfa.dao.db.DatabaseHelper(
				org.robolectric.RuntimeEnvironment.getApplication(), 1);
		// Deleting customers outside the app and then restoring brings the count back to the
		// figure taken before the backup.
		db.execSQL("delete from Customer");
		db.close();
		assertEquals("0", phone("select count() from Customer"));
		d.run("click restore", "click \"确定\"", "wait 30");
		assertEquals(customers, phone("select count() from Customer"));
	}

	@Test
	public void refusedBackupAndMissingRestoreFileSayTheyFailed() throws Exception {
		// a plain file where the server keeps S001's backups: it refuses the upload and has no file to restore
		File dir = new File(server.getFileDir(), "DatabaseFile/S001");
		// A zero-byte file takes the directory's path, while a listed backup row points at a file
		// under it.
		dir.getParentFile().mkdirs();
		Files.write(dir.toPath(), new byte[0]);
		server.execute("insert into UserDatabaseFile values('S001', 'S001_20260101120000.zip', 100, '2026-01-01 12:00:00')");
		more();
		// Both operations fail with toasts, and the upload progress dialog is no longer showing.
		d.run("click \"数据导出\"", "wait 10", "click backup", "wait 30");
		assertEquals("上传数据失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!d.show().contains("正在上传数据"));
		d.run("click restore", "click \"确定\"", "wait 30");
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void partnerAppIsLaunchedOrOfferedForDownload() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"DSR之家\"");
		// With no partner app installed, tapping asks whether to download it; answering no leaves
		// the app as it is.
		assertTrue(d.show().contains("手机上没有安装DSR之家,是否下载?"));
		d.run("click \"否\"");

		// Registering a launcher activity for the partner package makes the next tap start it,
		// seen as the last outgoing intent.
		android.content.ComponentName partner = new android.content.ComponentName("com.myverydz", "com.myverydz.Main");
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(
				org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(partner);
		pm.addIntentFilterForActivity(partner, launcher);
		d.run("click \"DSR之家\"");
		assertEquals("com.myverydz", d.outside.get(d.outside.size() - 1).getComponent().getPackageName());
	}

	@Test
	public void notificationBringsTheAppBackFromBehindAnotherApp() throws Exception {
		plainDay();
		d.login("S001", "123456");
		// Sending the app home leaves the service to notice it is in the background and post one
		// notification.
		d.home();
		Thread.sleep(1500); // the service looks every half second
		android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		java.util.List<android.app.Notification> shown = org.robolectric.Shadows.shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		int screens = d.stack.size();
		// Firing the notification's intent adds a main screen on top and removes the notification.
		shown.get(0).contentIntent.send();
		d.settle();
		Thread.sleep(1500);
		assertEquals(screens + 1, d.stack.size());
		assertEquals("MainAct", topName());
		assertEquals(0, org.robolectric.Shadows.shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void theWatcherStopsWithTheService() throws Exception {
		org.robolectric.android.controller.ServiceController<com.calsalix.sfa.service.KeepService> service =
				org.robolectric.Robolectric.buildService(com.calsalix.sfa.service.KeepService.class).create();
		// The service's field is read by reflection before destroy, so its thread can still be
		// watched after the service is gone.
		java.lang.reflect.Field t = com.calsalix.sfa.service.KeepService.class.getDeclaredField("t");
		t.setAccessible(true);
		Thread watcher = (Thread) t.get(service.get());
		try {
			service.destroy();
		} catch (IllegalArgumentException e) {
			// this host refuses onDestroy's restart by action, which the manifest's SDK 17 allows
		}
		// not join(): the watcher holds its own monitor while it runs
		for (int i = 0; i < 20 && watcher.isAlive(); i++) {
			Thread.sleep(100);
		}
		assertFalse(watcher.isAlive());
	}
}
