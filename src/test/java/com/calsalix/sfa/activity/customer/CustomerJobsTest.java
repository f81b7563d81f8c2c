/*
 * Runs the customer screens as user S001 and checks what lands in the phone's Customer tables and
 * in the server's CustomerAdd and UploadedFile data. Most tests begin with openCustomers, which
 * sets a plain day, signs in, sets a position and opens the customer list. The add, change and
 * resubmit flows then call takePhotos for the two pictures before committing. The last test
 * instead reaches store details through a check-in at a store placed on today's route.
 */
package com.calsalix.sfa.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Customers: browse, add or change a store, resubmit a refused application, store details. */
public class CustomerJobsTest extends JobTest {

	/**
	 * A whole driver step, not a path: each use makes the camera shim return the shelf picture for
	 * the next shot.
	 */
	private static final String PHOTO = "photo src/test/resources/shelf.jpg";

	private String text(String id) {
		return ((TextView) d.view(id)).getText().toString();
	}

	/**
	 * ListView.getCount gives the adapter's item count, not only the rows on screen.
	 */
	private int rows(String id) {
		return ((ListView) d.view(id)).getCount();
	}

	/** sales user on the menu, then 客户管理 */
	private void openCustomers() {
		plainDay();
		d.login("S001", "123456").run("wait 60");
		// The position is set before the list opens; adding a store takes its province from it.
		d.run("location 31.2200 121.4870", "click \"客户管理\"", "wait 10");
		assertEquals("CustomerMainAct", topName());
	}

	/** both photos through the in-app camera */
	private void takePhotos() {
		// For each picture slot, iv_head and then iv_silver, the step arms the camera, opens the
		// slot, shoots with btn_cust_add and leaves through the title back button, so the flow
		// must end on CustomerAddAct2.
		d.run(PHOTO, "click iv_head", "wait 3", "click btn_cust_add", "wait 3", "click visitmain_tv_titleback", "wait 5",
				PHOTO, "click iv_silver", "wait 3", "click btn_cust_add", "wait 3", "click visitmain_tv_titleback", "wait 5");
		assertEquals("CustomerAddAct2", topName());
	}

	@Test
	public void browseSearchAndOpenAStorePhoto() {
		openCustomers();
		// The header count must equal the number of D001 customers in the phone's database.
		String all = phone("select count(*) from Customer where dms_id='D001'");
		assertEquals("所有门店(" + all + ")", text("customermain_tv_all"));
		d.run("type et_cust_text 南京东路", "wait 10");
		assertEquals(1, rows("cust_cust_lv"));
		assertEquals("C0001", text("tv_cust_custcode"));
		// the photos of the rows shown load once the list comes to rest
		d.run("page cust_cust_lv 0", "wait 10", "click custmain_cust_pic", "wait 5");
		assertEquals("ShowCustPicAct", topName());
		assertEquals("联华超市(南京东路店)", text("custpic_show_name"));
	}

	@Test
	public void addANewStoreUploadsItWithItsPhotos() {
		openCustomers();
		d.run("click btn_cust_add", "wait 10");
		assertEquals("CustomerAddAct2", topName());
		// the province comes from the reverse-geocoded address of the position
		assertEquals("上海市", text("map_control_panel"));
		d.run("click btn_pickpoint_back", "wait 10", "click \"确定\"", "click btn_confirm_pickpoint", "wait 10",
				"click \"确定\"", "click pickpoint_title_layout", "wait 10", "click \"确定\"",
				"click tv_linkage", "click \"是\"", "click tv_linkage_cust", "wait 10", "click \"好德便利\"",
				"click \"确定\"", "click tv_channel_type", "wait 5", "click \"杂货店\"", "click tv_business_type",
				"click \"HPC\"", "click tv_visit_rate", "wait 5", "item visitplan_spn_rate 1", "wait 2");
		// the first week's date under 三 (the third column)
		((android.view.ViewGroup) d.view("visitplan_tv_date11").getParent()).getChildAt(2).performClick();
		d.run("click tv_next", "wait 5");
		assertEquals("F1", text("tv_visit_rate"));
		takePhotos();
		d.run("type et_add 黄浦区河南中路99号", "type et_area 30", "type et_cash 1", "type et_connect 李老板",
				"type et_phone 13900000199", "click tv_commit");
		// The store name is left empty, so committing stops with a dialog asking for it, which is
		// dismissed with 确定.
		assertTrue(d.show().contains("请输入门店名称"));
		d.run("click \"确定\"", "type et_name 河南路便利店", "click tv_commit", "click \"确认\"", "wait 60");
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("CustomerMainAct", topName());
		String code = phone("select code from Customer where name='河南路便利店'");
		// A new store gets a provisional code starting with Unaudited_, and its history row is
		// flagged 0.
		assertTrue(code.startsWith("Unaudited_"));
		assertEquals("0", phone("select flag from HistoryCustomerAdd where cust_code='" + code + "'"));
		// ISO_DAY_OF_WEEK of the planned date must be 3, the third column picked in week 1.
		assertEquals("CH04|L02|310101002|1|3", server("select type||'|'||linkage_customer_code||'|'||town_code||'|'||visit_rate"
				+ "||'|'||ISO_DAY_OF_WEEK(CAST(pjp_plan AS DATE)) from CustomerAdd where cust_code='" + code + "'"));
		String head = server("select image_name_h from CustomerAdd where cust_code='" + code + "'");
		String cash = server("select image_name_c from CustomerAdd where cust_code='" + code + "'");
		// Both image names must be found among the uploaded files, so the count is 2.
		assertEquals("2", server("select count(*) from UploadedFile where file_name in ('" + head + "','" + cash + "')"));
		d.run("click customermain_tv_applying", "wait 5", "type et_cust_text 河南路", "wait 5");
		assertEquals("河南路便利店", text("tv_cust_custname"));
		assertEquals("审核状态:待审核", text("tv_cust_custadd"));
	}

	@Test
	public void changeAStoreChannelAndPosition() {
		openCustomers();
		d.run("type et_cust_text C0004", "wait 5", "item cust_cust_lv 0", "wait 10");
		assertEquals("CustomerAddAct2", topName());
		d.run("click customermain_add_modify", "click tv_channel_type", "wait 10", "click \"便利店\"");
		// Changing the channel clears the visit rate, so the prompt text shows until a new rate is
		// chosen.
		assertEquals("请选择拜访频率", text("tv_visit_rate"));
		d.run("click tv_visit_rate", "wait 5", "item visitplan_spn_rate 1", "wait 2", "click visitplan_tv_date11",
				"click visitplan_tv_date21", "click tv_next", "wait 5");
		takePhotos();
		d.run("type et_cash 2", "click tv_commit", "click \"确认\"", "wait 60");
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("CH03", phone("select type from Customer where code='C0004'"));
		assertEquals("31.22", phone("select round(xx,2) from Customer where code='C0004'"));
		assertEquals("2|CH03|2", server("select collect_type||'|'||type||'|'||visit_rate from CustomerAdd"
				+ " where cust_code='C0004'"));
	}

	@Test
	public void theChannelChangesOnlyOnceAYear() {
		openCustomers();
		d.run("type et_cust_text C0002", "wait 5", "item cust_cust_lv 0", "wait 10", "click customermain_add_modify",
				"click tv_channel_type", "wait 10");
		// C0002's channel was already changed within the year, so the toast appears and the
		// channel keeps its old value.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("渠道一年内已修改过一次,不能再次修改"));
		assertEquals("便利店", text("tv_channel_type"));
	}

	@Test
	public void aRefusedNewStoreIsResubmitted() {
		openCustomers();
		d.run("click customermain_tv_applying", "wait 5", "type et_cust_text 路口小卖部", "wait 5");
		assertEquals("审核状态:未通过", text("tv_cust_custadd"));
		d.run("click tv_cust_custname", "wait 10");
		assertEquals("CustomerAddAct2", topName());
		assertEquals("孙老板", text("et_connect"));
		d.run("click customermain_add_modify");
		takePhotos();
		d.run("type et_cash 1", "click tv_commit", "click \"确认\"", "wait 60");
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Resubmitting adds a pending history row on the phone, and the server's newest row for
		// the store, by srv_time, is flagged 0.
		assertEquals("1", phone("select count(*) from HistoryCustomerAdd where cust_code='Unaudited_S001_0002'"
				+ " and flag='0'"));
		assertEquals("0", server("select flag from CustomerAdd where cust_code='Unaudited_S001_0002'"
				+ " order by srv_time desc limit 1"));
	}

	@Test
	public void storeDetailsEditsAreSavedForTheDmsSync() {
		plainDay();
		// Today's route holds only S0001, so the visit list offers that store for check-in.
		routeToday("S001", "S0001");
		d.login("S001", "123456").run("wait 60");
		// 门店资料 is in the visit hub's "more" menu, once checked in at the store
		d.run("location 31.2364 121.4808", "click \"拜访管理\"", "wait 10", "item visitmain_list_nei 1", "wait 10",
				"click sina_qiandao", "wait 10", "click llmenu_more", "click \"门店资料\"", "wait 5");
		assertEquals("CustomerDetailAct", topName());
		assertEquals("C0001", text("tv_custdetail_code"));
		assertEquals("超市", text("tv_custdetail_type"));
		d.run("item cust_mapView 0");
		assertEquals("联华超市(南京东路店)", ShadowToast.getTextOfLatestToast());
		d.run("type et_custdetail_phone 13911112222", "type et_custdetail_contact 陈店长", "click btn_custdetail_save");
		assertEquals("门店信息保存成功", ShadowToast.getTextOfLatestToast());
		// The edit is written both to Customer and to CustomerModified, the table the DMS sync
		// reads, judging by the test name.
		assertEquals("13911112222|陈店长", phone("select phone1||'|'||contact_person from Customer where code='C0001'"));
		assertEquals("13911112222|陈店长", phone("select phone1||'|'||contact_person from CustomerModified"
				+ " where cust_code='C0001'"));
	}
}
