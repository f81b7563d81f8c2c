/*
 * Drives order taking in 订单管理 end to end. newOrder logs in, opens a new order for a store and adds
 * the first product found by a text search, in pieces. saveAndLeave previews, saves and backs out
 * to the unuploaded list. Tests then check the saved order's header and lines, their history
 * copies, van-sales stock, the printed bill, the upload to the server and deletion. routes() calls
 * routeToday for S001 and V001 before each test.
 */
package com.calsalix.sfa.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsalix.sfa.JobTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Orders: take, change, print, upload, view and delete orders from 订单管理. */
public class OrderJobsTest extends JobTest {

	/** 订单管理 → 新建订单 → the store → one product of the list, ordered in pieces */
	@org.junit.Before
	public void routes() {
		routeToday("S001", "S0001");
		routeToday("V001", "S0011");
	}

	private void newOrder(String user, String store, String piece) {
		plainDay();
		d.login(user, "123456");
		d.run("click \"订单管理\"", "click ordermain_unuploaded_btn_neworder", "wait 5", "click \"" + store + "\"",
				"wait 5", "type neworder_et_search 清扬男士", "item neworder_lv_list 0",
				"type orderdetail_et_number1 " + piece, "click orderdetail_btn_sumbit");
	}

	private void saveAndLeave() {
		// Preview, save, then go back, ending on the unuploaded order list where the item buttons
		// are clicked next.
		d.run("click neworder_tv_orderpreview", "click tv_save", "wait 2", "click tv_back", "wait 2");
	}

	@Test
	public void newOrderForAStore() {
		// V001 orders 6 pieces of the first product; the list is then filtered by brand across all
		// categories, giving two rows.
		newOrder("V001", "陈记烟杂店", "6");
		// brand filter, then a text search
		d.run("type neworder_et_search", "click neworder_tv_brand", "click \"多芬\"", "click \"所有品类\"");
		assertEquals(2, ((android.widget.ListView) d.view("neworder_lv_list")).getCount());
		d.run("type neworder_et_search 香块", "item neworder_lv_list 0", "type orderdetail_et_number1 2",
				"click orderdetail_btn_sumbit");
		// below the minimum sale: refused, the box is set to the minimum
		assertEquals("OrderDetailAct", topName());
		d.run("show");
		// The dialog names the minimum, 4; after confirming, submitting again adds the line with
		// the box at 4.
		assertTrue(d.out.toString().contains("不得少于4"));
		d.run("click \"确定\"", "click orderdetail_btn_sumbit");
		// by barcode: 1 case, and 3 pieces as gift
		d.run("type neworder_et_search", "click neworder_tv_barcode", "scan 6902088700035", "wait 2",
				"item neworder_lv_list 0", "click orderdetail_rb_unit2", "type orderdetail_et_number2 1",
				"type orderdetail_et_gift_number1 3", "click orderdetail_btn_sumbit");
		d.run("click neworder_tv_orderpreview", "click orderpreview_tv_storage", "click \"车销库(沪A·12345)\"",
				"click orderpreview_tv_enterprise", "click \"好邻居销售二部\"", "type orderpreview_et_comments 上午送",
				"click tv_save", "wait 2");
		assertEquals("数据保存成功", ShadowToast.getTextOfLatestToast());
		// The header carries the store, the chosen warehouse and organisation, the comment, status
		// 2 after saving, and the totals; the three lines and one history order match it.
		assertEquals("C0011|CK02|O02|上午送|2|22|3|816.2", phone("select cust_code||'|'||storage||'|'||org||'|'||comments"
				+ "||'|'||status||'|'||totamount||'|'||totdiscamount||'|'||totmoney from OrderHead"));
		assertEquals("3", phone("select count() from OrderDetail"));
		assertEquals("1|816.2", phone("select count()||'|'||tot_money from HistoryOrderHead"));
		assertEquals("3", phone("select count() from HistoryOrderDetail"));
		// a van-sales user's stock goes down on leaving the order
		d.run("click tv_back", "wait 2");
		assertEquals("UnuploadedOrderAct", topName());
		// Stock in CK02 for the three products, in product-code order. P0001 drops by the 6
		// ordered, from 36 to 30, as the delete test shows in reverse.
		assertEquals("30|9|92", phone("select group_concat(kcsl,'|') from (select kcsl from ProductStock"
				+ " where storage_code='CK02' and prod_code in ('P0001','P0004','P0003') order by prod_code)"));
	}

	@Test
	public void changeTheSavedOrder() {
		newOrder("S001", "联华超市(南京东路店)", "10");
		saveAndLeave();
		d.run("click ordermain_unuploaded_item_tv_view", "wait 3", "item neworder_lv_list 0");
		// the line opens with its own quantity, not the product's minimum
		assertEquals("10", ((android.widget.TextView) d.view("orderdetail_et_number1")).getText().toString());
		d.run("type orderdetail_et_number1 12", "click orderdetail_btn_sumbit");
		saveAndLeave();
		// Changing 10 to 12 updates the same order in place: still one header and one line, with
		// 12 at 39.9 each giving 478.8, and history still holds one order.
		assertEquals("1|12|478.8", phone("select count()||'|'||totamount||'|'||totmoney from OrderHead"));
		assertEquals("12|478.8", phone("select quantity||'|'||sumprice from OrderDetail"));
		assertEquals("1|12", phone("select count()||'|'||tot_amount from HistoryOrderHead"));
		assertEquals("1", phone("select count() from HistoryOrderDetail"));
		assertEquals("478.8", ((android.widget.TextView) d.view("ordermain_unuploaded_item_tv_totmoney")).getText());
	}

	@Test
	public void printTheOrderWithTheChosenTemplate() {
		plainDay();
		d.login("S001", "123456");
		// name 1, barcode 2, quantity 3, amount 4, code 5
		d.run("click \"更多功能\"", "click \"打印设置\"", "item spinner_code 5", "click chk_print_barcode",
				"item spinner_barcode 2");
		// the four fixed fields show ticked
		for (String fixed : new String[] { "chk_print_name", "chk_print_code", "chk_print_quantity", "chk_print_sum_price" }) {
			assertTrue(((android.widget.CheckBox) d.view(fixed)).isChecked());
		}
		d.run("click btn_setprinttemplate_save");
		assertEquals("打印模板设置成功", ShadowToast.getTextOfLatestToast());
		d.run("back", "back");
		d.run("click \"订单管理\"", "click ordermain_unuploaded_btn_neworder", "wait 5",
				"click \"联华超市(南京东路店)\"", "wait 5", "type neworder_et_search 清扬男士", "item neworder_lv_list 0",
				"type orderdetail_et_number1 10", "click orderdetail_btn_sumbit");
		saveAndLeave();
		d.run("click ordermain_unuploaded_item_tv_print", "wait 5");
		// The bill lists each ticked field on its own indented line in the template's order; 10
		// pieces come to 399.
		String bill = d.printed();
		assertTrue(bill, bill.contains("1.品名：清扬男士去屑洗发露活力运动薄荷型400ml\n  条码：6902088700011\n  数量：10\n"
				+ "  金额：399\n  编码：P0001\n"));
		assertTrue(bill, bill.contains("客户：联华超市(南京东路店)") && bill.contains("总金额：399元"));
		// uploaded, it can't be printed
		d.run("click ordermain_unuploaded_item_cb_selected", "click ordermain_unuploaded_btn_upload", "click \"确认\"",
				"wait 30", "click ordermain_unuploaded_btn_unuploaded", "wait 2", "click ordermain_uploaded_item_tv_print");
		assertEquals("已上传订单无法打印", ShadowToast.getTextOfLatestToast());
		assertEquals("", d.printed());
	}

	@Test
	public void uploadTheSelectedOrdersThenViewThem() {
		// a van-sales user's orders go to HOME (sys param POUPLOADHOME), a DSR's to DMS
		newOrder("V001", "陈记烟杂店", "6");
		saveAndLeave();
		// The order id is read before uploading, because the upload removes the local header.
		String id = phone("select order_id from OrderHead");
		d.run("click ordermain_unuploaded_item_cb_selected", "click ordermain_unuploaded_btn_upload", "click \"确认\"",
				"wait 30");
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The upload sends this user's order with its one line; 6 pieces at 39.9 each give 239.4
		// on the server.
		assertEquals("C0011|6|239.4", server("select cust_code||'|'||totamount||'|'||totmoney from OrderHead where order_id='" + id + "'"));
		assertEquals("1", server("select count(*) from OrderDetail where order_id='" + id + "'"));
		assertEquals("0", phone("select count() from OrderHead"));
		// The button ordermain_unuploaded_btn_unuploaded, named as it stands, switches to the
		// uploaded list, and confirming the time filter lists the order just sent.
		d.run("click ordermain_unuploaded_btn_unuploaded", "wait 2", "click tv_search_time", "click \"确定\"");
		assertEquals(id, ((android.widget.TextView) d.view("ordermain_uploaded_item_tv_orderid")).getText());
		d.run("click ordermain_uploaded_item_tv_view", "wait 2", "show");
		assertEquals("OrderViewAct", topName());
		assertTrue(d.out.toString(), d.out.toString().contains("清扬男士去屑洗发露活力运动薄荷型400ml"));
	}

	@Test
	public void deleteAnUnuploadedOrder() {
		newOrder("V001", "陈记烟杂店", "6");
		saveAndLeave();
		// Saving took the 6 ordered pieces from the van's stock of P0001, leaving 30.
		assertEquals("30", phone("select kcsl from ProductStock where storage_code='CK02' and prod_code='P0001'"));
		d.run("click ordermain_unuploaded_item_cb_selected", "click ordermain_unuploaded_btn_delete", "click \"确认\"");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting removes the order from the current and the history tables alike and puts the 6
		// pieces back into stock.
		assertEquals("0", phone("select (select count() from OrderHead)+(select count() from OrderDetail)"
				+ "+(select count() from HistoryOrderHead)+(select count() from HistoryOrderDetail)"));
		assertEquals("36", phone("select kcsl from ProductStock where storage_code='CK02' and prod_code='P0001'"));
	}
}
