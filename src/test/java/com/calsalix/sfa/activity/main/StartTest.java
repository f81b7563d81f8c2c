/*
 * Covers start-up from a fresh install to the main menu: the one-time guide, online and offline
 * login, a forced update, and the screens login leads to. Starting a new Driver on the same server
 * acts as a restart that keeps what the phone stored. Seeding or emptying server tables before
 * login decides which screen login lands on.
 */
package com.calsalix.sfa.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calsalix.sfa.Driver;
import com.calsalix.sfa.JobTest;
import com.calsalix.sfa.common.CrashApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: guide, login (online, offline, forced update), the login-time screens and the main menu. */
public class StartTest extends JobTest {

	@Test
	public void firstStartShowsTheGuideOnce() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
		assertEquals("GuideAct", topName());
		d.run("page - 1");
		assertEquals("LoginAct", topName());
		// After the restart login shows directly, so the guide's seen state survived.
		d = new Driver(server).start();
		assertEquals("LoginAct", topName());
	}

	@Test
	public void onlineLoginChecksTheUserThenSyncsAndRoutes() {
		// Submitting with no user name is stopped with a toast and the screen stays on login.
		d.run("page - 1", "click login_btn_sumbit");
		assertEquals("LoginAct", topName());
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		d.login("S001", "654321");
		assertEquals("LoginAct", topName());
		assertTrue(d.show().contains("你输入的用户名或密码不正确"));
		// the password is posted, not put in the address
		assertEquals("0", server("select count(*) from RequestLog where query like '%pwd=%'"));
		d.run("click \"确定\"");
		d.login("S001", "123456");
		// check-in types are set and there is no check-in today
		assertEquals("Checking", topName());
		// After the login sync, the phone's product count equals the server's.
		assertEquals(server("select count(*) from Product"), phone("select count() from Product"));
	}

	@Test
	public void mainMenuFiguresMatchTheSyncedData() {
		plainDay();
		d.login("S001", "123456");
		assertEquals("MainAct", topName());
		// The planned figure is the server's route rows for S001 whose date starts with today's
		// date string.
		String planned = server("select count(*) from UserRouteCust where dsr_code='S001' and route_date like '"
				+ com.calsalix.sfa.common.Common.getNowDateStr() + "%'");
		assertEquals(planned, text("tv_visitinfo_plancount"));
		assertEquals("0", text("tv_visitinfo_aucount"));
		assertEquals("您好！张伟(S001)", text("tv_information"));
	}

	/**
	 * Returns the text untrimmed, so checks must match it exactly, including the full-width
	 * punctuation in the greeting.
	 */
	private String text(String id) {
		return ((android.widget.TextView) d.view(id)).getText().toString();
	}

	@Test
	public void offlineLoginUsesTheLocalAccount() {
		plainDay();
		d.login("S001", "123456");
		// no network on the phone now
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the app logs in offline; the server is stopped as well, so no
		// request can reach it.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		// The port is kept so the server can be started again on the same port once the offline
		// checks are done.
		int port = server.getPort();
		server.stop();
		d = new Driver(server).start();
		d.login("S001", "654321");
		assertTrue(d.show().contains("你输入的用户名或密码不正确"));
		d.run("click \"确定\"", "click login_btn_sumbit", "wait 30");
		// the password box keeps what was typed: log in again with the right one
		d.run("type login_et_pwd 123456", "click login_btn_sumbit", "wait 30");
		assertEquals("MainAct", topName());
		server = com.calsalix.stub.server.SfaServer.start(port);
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// A server version of 2 is above the app's, so login downloads the 40000-byte package and
		// hands it to the installer.
		server.execute("update AppVersion set version='2'");
		File apk = new File(server.getFileDir(), "apk/sfa.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[40000]);
		d.login("S001", "123456");
		d.run("wait 10");
		// The last intent the driver caught leaving the app is the install request; its file's
		// length shows the whole package was written.
		Intent install = d.outside.get(d.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(40000, new File(install.getData().getPath()).length());
	}

	@Test
	public void checkInWithARemarkAtLogin() {
		// With no announcements and no questions, login stops on the check-in list.
		server.execute("delete from Announcement");
		server.execute("delete from Question");
		d.login("S001", "123456");
		// Row 2 of the list records check type 03, with the remark typed into the dialog.
		d.run("item status_list 2", "type - 病假半天", "click \"确定\"");
		assertEquals("MainAct", topName());
		assertEquals("03|病假半天", phone("select check_type||'|'||remark from WorkAttendance"));
		// One history row is dated today in local time.
		assertEquals("1", phone("select count() from HistoryWorkAttendance where date(check_time)=date('now','localtime')"));
	}

	@Test
	public void announcementsAreReadThenTheMenu() {
		server.execute("delete from AttendanceType");
		server.execute("delete from Question");
		d.login("S001", "123456");
		// Login opens the announcement screen, and leaving it early is refused with a toast.
		assertEquals("InfomationNotice2Act", topName());
		d.run("click collect_back");
		assertEquals("请先看完公告", ShadowToast.getTextOfLatestToast());
		// Only after paging through to the last page does it return to the menu, with one feedback
		// row per announcement, two, both locally and in history.
		d.run("page vPager 1", "wait 5", "page vPager 0", "wait 5", "page vPager 1", "wait 5", "page vPager 2");
		assertEquals("MainAct", topName());
		assertEquals("2", phone("select count() from AnnouncementFeedback"));
		assertEquals("2", phone("select count() from HistoryAnnouncementFeedback"));
	}

	@Test
	public void auditAndRetexSeeTheirOwnMenu() {
		plainDay();
		d.login("A001", "123456");
		assertEquals("MainAct", topName());
		// The user A001 gets a different first menu entry; order and customer management only show
		// a not-yet-open toast.
		assertEquals("审计管理", text("main_tv_1"));
		d.run("click \"订单管理\"");
		assertEquals("该功能尚未开放", ShadowToast.getTextOfLatestToast());
		d.run("click \"客户管理\"");
		assertEquals("该功能尚未开放", ShadowToast.getTextOfLatestToast());
		d.run("click \"知识库\"");
		assertEquals("InformationMainAct", topName());

		// A new driver logs in as R001, whose menu carries the group-purchase collection entry
		// that opens its own screen.
		d = new Driver(server).start();
		d.login("R001", "123456");
		assertEquals("团购数据采集", text("main_tv_pjp"));
		d.run("click \"团购数据采集\"");
		assertEquals("TuangCollectMainAct", topName());
	}
}
