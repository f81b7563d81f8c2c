/*
 * Drives the app through its product screens with scripted taps, typing, scans and photos. It then
 * checks list sizes, field texts, saved rows and files against the stub server's data. Each test
 * starts with plainDay and a login as S001. The rows and text helpers read the screen on top
 * through the driver, so they only work once the screen holding that view is showing.
 */
package com.calsalix.sfa.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.JobTest;
import com.calsalix.sfa.common.Common;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Product catalogue, stock inquiry, counterfeit report. */
public class GoodsJobsTest extends JobTest {

	/**
	 * Counts the items in the named list's adapter, which is the figure each filter step below is
	 * checked against.
	 */
	private int rows(String list) {
		return ((ListView) d.view(list)).getAdapter().getCount();
	}

	/**
	 * Trims the text, so any spaces the screen puts around a code or name don't fail the equality
	 * checks.
	 */
	private String text(String id) {
		return ((TextView) d.view(id)).getText().toString().trim();
	}

	/** Product catalogue: by brand and category, by text, by barcode; the detail with its picture from the server */
	@Test
	public void browseProductsAndOpenOneByItsBarcode() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"产品查询\"", "wait 5");
		assertEquals("GoodsMainAct", topName());
		// Eight products show before any filter. Picking a brand and then its category narrows the
		// list to two, and going back to all brands while searching by text gives two again.
		assertEquals(8, rows("goodsmain_lv_list"));
		d.run("click goodsmain_tv_brand", "click \"清扬\"", "click \"清扬洗发水\"");
		assertEquals(2, rows("goodsmain_lv_list"));
		d.run("click goodsmain_tv_brand", "click \"所有品牌\"", "type goodsmain_et_search 立顿");
		assertEquals(2, rows("goodsmain_lv_list"));
		// Typing with no text clears the search box first, so the scanned barcode is the only
		// filter when the list drops to one row.
		d.run("type goodsmain_et_search", "click goodsmain_btn_barcode", "wait 2", "scan 6902088700035", "wait 3");
		assertEquals("6902088700035", text("goodsmain_et_search"));
		assertEquals(1, rows("goodsmain_lv_list"));
		// Opening the single row loads the detail screen; the long wait gives the picture time to
		// arrive in the image folder before its size is checked.
		d.run("item goodsmain_lv_list 0", "wait 10");
		assertEquals("GoodsDetailAct", topName());
		assertEquals("P0003", text("tv_goodsdetail_code"));
		assertEquals("多芬沐浴护肤", text("tv_goodsdetail_category"));
		File img = new File(Common.getImageFolderPath(top()) + "product/P0003.jpg");
		assertTrue(img.length() > 0);
	}

	/** Stock inquiry: by warehouse, by brand and category; a search without a match says so */
	@Test
	public void checkStockByWarehouseAndBrand() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"存销采集\"", "wait 3");
		assertEquals("InventoryMainAct", topName());
		// Before any filter, the list holds one row per server stock record whose quantity is not
		// zero, so the expected figure follows whatever data is seeded.
		assertEquals(Integer.parseInt(server("select count(*) from ProductStock where kcsl<>'0'")), rows("lv_inv"));
		d.run("click spnStorage", "click \"车销库(沪A·12345)\"");
		assertEquals(8, rows("lv_inv"));
		d.run("click spnBrand", "click \"立顿\"", "click \"立顿茶饮\"");
		assertEquals(2, rows("lv_inv"));
		// The quantity label shows the server's figure for P0005 in warehouse CK02, followed by
		// the unit, which matches the warehouse picked above.
		assertEquals("库存：" + server("select kcsl from ProductStock where prod_code='P0005' and storage_code='CK02'")
				+ " 盒", ((TextView) d.view("invlist_kcsl")).getText().toString());
		// A search with no match empties the list and also raises a toast.
		d.run("type et_inv 不存在");
		assertEquals(0, rows("lv_inv"));
		assertEquals("没有查询到相关结果", ShadowToast.getTextOfLatestToast());
	}

	/** Counterfeit report: a missing photo is refused; three photos, a picked product and the fields save a row and three
	 *  JPEGs, which the next sync sends */
	@Test
	public void reportCounterfeitGoodsAndSyncIt() {
		plainDay();
		d.login("S001", "123456");
		// The location command feeds a fixed position, from which the screen fills in the city
		// checked next.
		d.run("click \"打假拍照\"", "wait 5", "location 31.2304 121.4737", "wait 10");
		assertEquals("BrandProtectAct", topName());
		assertEquals("上海市", text("bnav_rg_next_road_name"));
		// Saving before any photo is taken is refused with a prompt to photograph the shelf.
		d.run("click nsdk_rg_space_search_via_ic");
		assertTrue(d.show().contains("请对货架进行拍照"));
		// All three shots reuse the same resource image; the product is then picked by searching
		// and taking the second row.
		d.run("click \"确定\"", "photo src/test/resources/shelf.jpg", "click nsdk_rg_space_search_close_via_btn",
				"wait 1", "click nsdk_rg_via_tx", "wait 1", "click nsdk_rg_space_search_via_poi_desc", "wait 1",
				"click bnav_rg_ui_container", "wait 3", "type goodsmain_et_search 多芬", "item goodsmain_lv_list 1",
				"wait 3");
		assertEquals("P0004", text("bnav_rg_turninfo_card"));
		assertEquals("多芬", text("bnav_rg_turn_info_panel"));
		d.run("type bnav_rg_turn_icon 12", "type bnav_rg_route_info_panel B20261201",
				"type bnav_rg_remain_dist 好邻居便利(测试店)", "type bnav_rg_rem_dist_icon 上海市黄浦区南京东路100号",
				"click nsdk_rg_space_search_via_ic", "wait 3");
		assertEquals("MainAct", topName());
		// Saving returns to the main menu and leaves one row, whose city and brand codes come from
		// the location and the picked product.
		assertEquals("P0004|3101|PB02", phone("select prod_code||'|'||city_code||'|'||brand_code from BrandProtection"));
		File[] jpgs = new File(Common.getOtherPictureUploadDir(top())).listFiles();
		assertEquals(3, jpgs.length);
		// The long wait covers sending the row and its three pictures; each picture is then looked
		// up by file name on the server, once each.
		d.run("click \"数据同步\"", "wait 3", "click btn_sync_upload", "wait 90");
		assertEquals("好邻居便利(测试店)", server("select cust_name from BrandProtection where prod_code='P0004'"));
		for (File f : jpgs) {
			assertEquals("1", server("select count(*) from UploadedFile where file_name='" + f.getName() + "'"));
		}
	}
}
