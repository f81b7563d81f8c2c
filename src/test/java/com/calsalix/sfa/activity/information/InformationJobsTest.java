/*
 * Walks the knowledge-base screens reached from the main menu: announcements with a downloaded
 * picture, questionnaires answered and committed, the password-guarded salary slip, and appeals
 * against its items. Tests change the stub server's tables before login to steer which screens
 * login shows, then compare lists, toasts and both databases. openSalary and group are shared
 * steps: the first logs in and opens the slip, and the second finds a salary item among the
 * expandable list's groups by name. Native graphics mode lets the announcement picture decode into
 * a bitmap the test can check.
 */
package com.calsalix.sfa.activity.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.JobTest;
import com.calsalix.stub.server.SfaServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Information (知识库) from MainAct's menu: announcements, questionnaires, salary slip and appeals. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationJobsTest extends JobTest {

	/**
	 * Month keys for one and two months back, as the server stub builds them, used to match
	 * DsrSalary and SalaryAppeal rows by month_code.
	 */
	private static final String LAST_MONTH = SfaServer.monthStart(-1), MONTH_BEFORE = SfaServer.monthStart(-2);

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Uses ListView.getCount, the adapter's item count, rather than the number of rows drawn.
	 */
	private int rows(String list) {
		return ((ListView) d.view(list)).getCount();
	}

	@Test
	public void readAnAnnouncement() {
		// Emptying the attendance types and questions keeps login from stopping on those screens,
		// so the announcements come up instead.
		server.execute("delete from AttendanceType");
		server.execute("delete from Question");
		d.login("S001", "123456");
		// the day's announcements are read at login, then the menu
		d.run("page vPager 1", "wait 5", "page vPager 0", "wait 5", "page vPager 1", "wait 5", "page vPager 2",
				"click \"知识库\"", "wait 5");
		assertEquals("InformationMainAct", topName());
		assertEquals(2, rows("infonotice_list"));
		d.run("item infonotice_list 0", "wait 10");
		assertEquals("InformationDetailAct", topName());
		// The earliest-updated announcement is taken to be the one opened at row 0; its picture is
		// expected in the cache under its id.
		String mongoId = server("select mongo_id from Announcement order by update_time limit 1");
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir() + mongoId).length() > 0);
		ImageView image = (ImageView) d.view("iv_infodetail_img");
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void answerAQuestionnaireThenCommit() {
		// the questionnaires are published after the login; a sync brings them
		server.execute("create table QuestionLater as select * from Question");
		plainDay();
		d.login("S001", "123456");
		server.execute("insert into Question select * from QuestionLater");
		// The sync after login is what brings the restored questionnaires to the phone; the list
		// then holds two.
		d.run("click \"数据同步\"", "click btn_sync_upload", "wait 60", "click btn_sync_back", "click \"知识库\"",
				"click \"问卷调查\"", "wait 2");
		assertEquals(2, rows("infosurvey_lv_survey"));
		d.run("item infosurvey_lv_survey 1", "wait 2");
		assertEquals("InformationSurveyDetailAct", topName());
		// Answers each question kind in turn: a single choice, a multi-choice dialog, text, a
		// number, and a picture taken from the gallery.
		d.run("click answerstyle6_tv_", "click \"有\"", "click answerstyle5_btn", "click \"特价\"", "click \"堆头\"",
				"click \"确定\"", "type answerstyle2_et 海飞丝去屑400ml", "type answerstyle3_et 29.9",
				"photo src/test/resources/shelf.jpg", "click answerstyle4_takephoto", "click \"从相册中获取\"", "wait 2",
				"click infosurvey_tv_save", "wait 2");
		assertEquals("保存成功", toast());
		// Answers are joined with '|' in code order; rows of answer_type 4 are left out, and the
		// photo's file name is read from the history table instead.
		assertEquals("0|0$2|海飞丝去屑400ml|29.9", phone("select group_concat(feedback_content,'|') from"
				+ " (select feedback_content from QuestionFeedback where answer_type<>'4' order by code)"));
		String photo = phone("select feedback_content from HistoryQuestionFeedback where code='Q0105'");
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "image/question/" + photo).length() > 0);
		// QN01 has left the unanswered list; committing from QN02 uploads the answers and the photo
		assertEquals("InformationMainAct", topName());
		assertEquals(1, rows("infosurvey_lv_survey"));
		// Committing from the remaining questionnaire uploads every saved answer, five for the Q01
		// codes, plus the photo, and empties the local feedback table.
		d.run("item infosurvey_lv_survey 0", "click infosurvey_tv_commit", "wait 60");
		assertEquals("上传成功", toast());
		assertEquals("5", server("select count(*) from QuestionFeedback where srv_dsr_code='S001' and code like 'Q01%'"));
		assertEquals("29.9", server("select feedback_content from QuestionFeedback where code='Q0104'"));
		assertEquals("1", server("select count(*) from UploadedFile where file_name='" + photo + "'"));
		assertEquals("0", phone("select count() from QuestionFeedback"));
	}

	/** 知识库 → 工资单 with the right password */
	private void openSalary() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"知识库\"", "click \"工资单\"", "type - 123456", "click \"确定\"", "wait 10");
	}

	/**
	 * Scans the groups in order by item_name. A missing name fails the test with an AssertionError
	 * that names it, instead of returning null.
	 */
	private Map<?, ?> group(String name) {
		ExpandableListAdapter a = ((android.widget.ExpandableListView) d.view("infosalary_exp_list"))
				.getExpandableListAdapter();
		for (int i = 0; i < a.getGroupCount(); i++) {
			if (name.equals(((Map<?, ?>) a.getGroup(i)).get("item_name"))) {
				return (Map<?, ?>) a.getGroup(i);
			}
		}
		throw new AssertionError("no group " + name);
	}

	@Test
	public void salarySlipOfAMonth() {
		// Gives the month before distinct figures, so switching months visibly replaces last
		// month's values, such as 4500 becoming 4300.
		server.execute("update DsrSalary set salary='4300', grass='7430', net='6111.5' where month_code='" + MONTH_BEFORE + "'");
		plainDay();
		d.login("S001", "123456");
		// A wrong password gives a toast and keeps the password dialog open; the right one then
		// loads the slip.
		d.run("click \"知识库\"", "click \"工资单\"", "type - 654321", "click \"确定\"");
		assertEquals("密码错误,请重新输入", toast());
		assertTrue(d.show().contains("请输入密码"));
		d.run("type - 123456", "click \"确定\"", "wait 10");
		// Two months of salary rows are stored on the phone, and the slip opens on last month.
		assertEquals("2", phone("select count() from DsrSalary"));
		assertEquals("4500", group("基本工资").get("salary_current"));
		assertEquals(LAST_MONTH, group("实发").get("month_code"));
		// Spinner position 1 is the month before, whose updated figures replace last month's.
		d.run("item infosalary_spinner 1", "wait 10");
		assertEquals("4300", group("基本工资").get("salary_current"));
		assertEquals("7430", group("应发工资").get("salary_current"));
		assertEquals("6111.5", group("实发").get("salary_current"));
		assertEquals("4300", ((TextView) d.view("infosalary_exp_list_tvright")).getText().toString());
	}

	@Test
	public void appealASalaryItem() {
		openSalary();
		// 基本工资 of last month: its window is open
		d.run("click infosalary_exp_list_btnappeal", "wait 5", "type salary_except 5000",
				"type appeal_reason 职级调整后基本工资未更新", "click \"确定\"", "wait 5");
		assertEquals("申诉提交成功", toast());
		// The appeal is stored on the server as pending, keyed by user, month and the item code
		// salary.
		assertEquals("5000|职级调整后基本工资未更新|待处理", server("select salary_except||'|'||appeal_reason||'|'||status"
				+ " from SalaryAppeal where dsr_code='S001' and month_code='" + LAST_MONTH + "' and item_code='salary'"));
		// Switching months away and back redraws the list, after which the appealed item's text
		// shows red.
		d.run("item infosalary_spinner 1", "wait 5", "item infosalary_spinner 0", "wait 5");
		assertEquals(Color.RED, ((TextView) d.view("infosalary_exp_list_tvright")).getCurrentTextColor());
		d.run("click infosalary_exp_list_btnappeal", "wait 5");
		assertEquals("不能重复申诉", toast());
		d.run("click appeal_result_left", "wait 5");
		// The appeal list holds two entries, with the base-salary appeal at the top as pending.
		assertEquals(2, rows("appeal_list"));
		assertEquals("基本工资", ((Map<?, ?>) ((ListView) d.view("appeal_list")).getItemAtPosition(0)).get("item_name"));
		assertEquals("待处理", ((Map<?, ?>) ((ListView) d.view("appeal_list")).getItemAtPosition(0)).get("status"));
		// the month before: its window has closed
		d.run("click appeal_result_right", "item infosalary_spinner 1", "wait 5", "click infosalary_exp_list_btnappeal",
				"wait 5");
		assertEquals("不在申诉时间范围", toast());
	}
}
