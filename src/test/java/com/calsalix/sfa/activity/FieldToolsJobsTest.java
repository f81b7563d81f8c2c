/*
 * Drives four field tools as a signed-in sales user and checks the results in toasts, dialogs,
 * saved files, the phone's database and the server's data. Each test first calls plainDay so that
 * login lands on the menu. Then it sends driver steps as strings and asserts after each stage. The
 * group-buy test cuts the network inside a helper to force a retry prompt, and later uploads with
 * the network restored. The PJP test plans every unplanned store before syncing, and the photo
 * test reads the saved JPEG's EXIF tags and pixels.
 */
package com.calsalix.sfa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsalix.sfa.JobTest;
import com.calsalix.sfa.common.PhotoInformation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Field tools: standalone photos, group-buy records, PJP visit planning, Double Hero. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldToolsJobsTest extends JobTest {

	/**
	 * The camera shim returns this picture for each "photo" step. The file is also copied into the
	 * album, and its bytes are the reference for proving that album files stay untouched.
	 */
	private static final String SHELF = "src/test/resources/shelf.jpg";

	/**
	 * Looks the view up by id name through the driver and reads its text; a view that is not a
	 * TextView throws ClassCastException.
	 */
	private String text(String id) {
		return ((TextView) d.view(id)).getText().toString();
	}

	/** the top screen's upload is confirmed while the phone has no network: its progress goes away, a retry is
	 *  offered */
	private void confirmUploadWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) top().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back afterwards; without that, every
		// later step of the test would run offline.
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clearing old toasts makes the toast check below see only the toast raised by this
		// confirmation.
		ShadowToast.reset();
		d.run("click \"确定\"", "wait 5");
		shadowOf(cm).setActiveNetworkInfo(was);
		assertEquals("网络无连接，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(d.show().contains("是否重新上传？"));
		// Only progress dialogs owned by the top screen must be closed; dialogs of other screens,
		// and other dialog kinds, are not checked.
		for (Dialog g : ShadowDialog.getShownDialogs()) {
			assertFalse(g instanceof ProgressDialog && g.isShowing() && g.getOwnerActivity() == top());
		}
	}

	/**
	 * Before a position fix, adding a photo only shows the waiting toast and writes nothing; after
	 * a location step, exactly one photo is saved with the position in EXIF and the code stamped
	 * on the image.
	 */
	@Test
	public void standalonePhotoOnlyWithAFixCarriesTheCodeAndPosition() throws Exception {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"陈列拍照\"", "click btn_cust_add");
		assertEquals("坐标获取中,请保持网络畅通...", ShadowToast.getTextOfLatestToast());
		// The photo folder may not exist yet, so an absent folder counts as zero files.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image/takephoto");
		assertEquals(0, dir.exists() ? dir.list().length : 0);

		// The code on screen is read before the shot; its length of six is checked once the photo
		// is verified.
		String code = text("yzm");
		d.run("location 31.2364 121.4808", "photo " + SHELF, "click btn_cust_add", "wait 5");
		assertEquals("照片已保存", ShadowToast.getTextOfLatestToast());
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith("-S001.jpg"));
		ExifInterface exif = new ExifInterface(saved[0].getPath());
		// EXIF keeps latitude and longitude as rational strings; PhotoInformation.getPosition
		// turns them back into degrees, and the comparison allows 0.001 of error.
		assertEquals(31.2364, PhotoInformation.getPosition(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)), 0.001);
		assertEquals(121.4808, PhotoInformation.getPosition(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)), 0.001);
		// the code is drawn in red near the bottom right corner
		Bitmap shot = BitmapFactory.decodeFile(saved[0].getPath());
		// The scanned box is the last 200 columns and 50 rows from height-140 to height-90. On a
		// 1000x800 image that is x 800..999 and y 660..709, or 10,000 pixels, and more than 50 of
		// them must be strongly red.
		int red = 0;
		for (int x = shot.getWidth() - 200; x < shot.getWidth(); x++) {
			for (int y = shot.getHeight() - 140; y < shot.getHeight() - 90; y++) {
				int c = shot.getPixel(x, y);
				if (Color.red(c) > 180 && Color.green(c) < 80 && Color.blue(c) < 80) {
					red++;
				}
			}
		}
		assertTrue("red code pixels: " + red, red > 50);
		assertEquals(6, code.length());
	}

	@Test
	public void groupBuyRecordIsSavedSubmittedAndThenReadOnly() throws Exception {
		// Two album images are placed in DCIM/Camera on external storage so that picking from the
		// album has photos to offer.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		Files.copy(Paths.get(SHELF), new File(camera, "IMG_0001.jpg").toPath());
		Files.copy(Paths.get(SHELF), new File(camera, "IMG_0002.jpg").toPath());
		plainDay();
		d.login("S001", "123456");
		d.run("click \"团购采集\"", "click tv_new", "wait 5", "item visitmain_list_nei 1", "wait 5");
		assertEquals("TuangAddAct", topName());
		// The first customer phone has only 7 digits and is refused, so the toast says it is
		// invalid and no TuangCollect row exists yet.
		d.run("type et_salesperson_name 王丽", "type et_salesperson_phone 13911112222", "type et_customer_name 赵先生",
				"type et_customer_phone 1391111", "type et_amount 1280", "type et_receipt_number NO20240101",
				"item spinner_sales 1", "item sp_save_style 1", "click ll_date", "click \"OK\"", "click ll_date1",
				"click \"OK\"", "click nsdk_rg_space_search_via_ic");
		assertEquals("非法的电话号码！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", phone("select count() from TuangCollect"));

		d.run("type et_customer_phone 13933334444", "click tv_add1", "click \"相册选取\"", "item listView1 0");
		// Grid cells are taken by position; ticking the first two cells selects both album photos
		// before btn_ok.
		ViewGroup grid = (ViewGroup) d.view("gridView1");
		((CheckBox) grid.getChildAt(0).findViewById(com.calsalix.sfa.activity.main.R.id.checkBox1)).performClick();
		((CheckBox) grid.getChildAt(1).findViewById(com.calsalix.sfa.activity.main.R.id.checkBox1)).performClick();
		d.run("click btn_ok");
		// the album's own photos are left as they were
		byte[] shelf = Files.readAllBytes(Paths.get(SHELF));
		assertArrayEquals(shelf, Files.readAllBytes(new File(camera, "IMG_0001.jpg").toPath()));
		assertArrayEquals(shelf, Files.readAllBytes(new File(camera, "IMG_0002.jpg").toPath()));
		d.run("photo " + SHELF, "click tv_add2", "click nsdk_rg_space_search_via_ic", "wait 5");
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ViewGroup) d.view("ll_receipt")).getChildCount());
		// Builds "receipts|bill|uploaded". The receipt count comes from counting the two-character
		// separator: for "a环融b", (5-3)/2+1 gives 2. The bill field must be longer than 1000
		// characters, and isuploaded is still 0.
		assertEquals("2|1|0", phone("select ((length(receipt_image)-length(replace(receipt_image,'环融','')))/2+1)"
				+ "||'|'||(length(bill_image)>1000)||'|'||isuploaded from TuangCollect where customer_phone='13933334444'"));

		// no network once the upload is confirmed: a retry is offered; not now
		d.run("click submit");
		confirmUploadWithoutNetwork();
		// Declining the retry returns to the record list.
		d.run("click \"取消\"", "wait 5");
		assertEquals("TuangCollectMainAct", topName());

		// one more receipt from the album on the record's own screen, and again no network: the screen can
		// submit again
		d.run("item history_list 0", "wait 5");
		assertEquals("TuangUpdateAct", topName());
		d.run("click tv_add1", "click \"相册选取\"", "item listView1 0");
		grid = (ViewGroup) d.view("gridView1");
		((CheckBox) grid.getChildAt(0).findViewById(com.calsalix.sfa.activity.main.R.id.checkBox1)).performClick();
		d.run("click btn_ok");
		assertArrayEquals(shelf, Files.readAllBytes(new File(camera, "IMG_0001.jpg").toPath()));
		// Three receipt views: the two album photos from the first save plus the one just picked.
		assertEquals(3, ((ViewGroup) d.view("ll_receipt")).getChildCount());
		d.run("click submit");
		confirmUploadWithoutNetwork();
		d.run("back", "click submit");
		confirmUploadWithoutNetwork();
		d.run("click \"取消\"", "wait 5");
		// Both failed attempts leave the record marked as not uploaded.
		assertEquals("0", phone("select isuploaded from TuangCollect"));

		// The upload is made from the list screen: tick the record's checkbox and submit; wait 20
		// gives the upload time to finish.
		d.run("click ckb", "click tv_submit", "wait 20");
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", phone("select isuploaded from TuangCollect"));
		String store = phone("select store_code from TuangCollect");
		// The server row must carry the phone's store code, the customer, the amount and three
		// receipts, counted the same way as on the phone.
		assertEquals(store + "|赵先生|1280|3", server("select store_code||'|'||customer_name||'|'||amount||'|'"
				+ "||((length(receipt_image)-length(replace(receipt_image,'环融','')))/2+1) from TuangouSubmit"));
		// a second submit does not send the uploaded record again
		server.execute("update TuangouSubmit set customer_name='已收'");
		// The server's marked name survives and the app reports that nothing is selected, so the
		// uploaded record was not resent.
		d.run("click tv_submit", "wait 20");
		assertEquals("请选择需要上传的采集！", ShadowToast.getTextOfLatestToast());
		assertEquals("已收", server("select customer_name from TuangouSubmit"));

		// An uploaded record opens only after a warning dialog, and then read-only: the phone
		// field is disabled but still shows the saved number.
		d.run("item history_list 0");
		assertTrue(d.show().contains("如需修改当前记录,请拨打400电话。"));
		d.run("click \"确定\"", "wait 5");
		assertEquals("TuangUpdateAct", topName());
		assertTrue(!d.view("et_customer_phone").isEnabled());
		assertEquals("13933334444", text("et_customer_phone"));
	}

	@Test
	public void pjpPlanIsSavedAndSentWithTheNextSync() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"PJP排列\"", "wait 5", "click \"保存\"");
		assertEquals("还有未排列PJP的门店,请先排列完整再进行保存.", ShadowToast.getTextOfLatestToast());
		// the stores without days (S0010: 4 visits in 4 weeks): week 1's date under 三 (the third column), Wednesday,
		// and so of every week; stores of more than 4 visits also Thursday
		d.run("click \"未排门店\"");
		// The guard caps the loop at 10 stores, so a list that never empties stops here and the
		// S0010 check below reports it.
		for (int guard = 0; guard < 10 && ((android.widget.ListView) d.view("unpjplist")).getCount() > 0; guard++) {
			d.run("item unpjplist 0", "wait 3");
			assertEquals("PjpDetailAct", topName());
			((ViewGroup) d.view("visitplan_tv_date11").getParent()).getChildAt(2).performClick();
			// Non-digits are stripped from the rate text, so a text such as "F8" gives 8; above 4,
			// Thursday of week 1 is picked too.
			if (Integer.parseInt(text("visitplan_spn_rate").replaceAll("\\D", "")) > 4) {
				d.run("click visitplan_tv_date13");
			}
			d.run("click tv_next", "wait 3");
		}
		// The subquery orders by week before group_concat, so the expected value is weeks 1 to 4,
		// each on day 3.
		assertEquals("1,3|2,3|3,3|4,3", phone("select group_concat(week||','||day,'|') from (select week, day from pjp_temp"
				+ " where store_code='S0010' order by week)"));

		d.run("click center_btn", "wait 3");
		assertEquals("第1周预览", text("title"));
		// Pins are summed over every itemized overlay on the map and must equal the number of
		// distinct store and day pairs planned for week 1.
		int pins = 0;
		for (Object o : ((com.baidu.mapapi.map.MapView) d.view("map")).getOverlays()) {
			if (o instanceof com.baidu.mapapi.map.ItemizedOverlay) {
				pins += ((com.baidu.mapapi.map.ItemizedOverlay<?>) o).size();
			}
		}
		assertEquals(Integer.parseInt(phone("select count() from (select distinct store_code, day from pjp_temp where week='1')")),
				pins);
		assertEquals(7, ((android.widget.ExpandableListView) d.view("pjplist")).getExpandableListAdapter().getGroupCount());

		d.run("click \"返回\"", "click \"保存\"", "wait 3");
		assertEquals("保存成功,请至数据同步完成数据上传", ShadowToast.getTextOfLatestToast());
		assertEquals("MainAct", topName());
		// Saving writes pjp_update rows on the phone: four for S0010, all by S001.
		assertEquals("4|S001", phone("select count()||'|'||max(update_person) from pjp_update where store_code='S0010'"));
		d.run("click \"数据同步\"", "click btn_sync_upload", "wait 90");
		// The server's SQL takes ORDER BY and SEPARATOR inside group_concat; the same four week
		// and day pairs must arrive after the sync upload.
		assertEquals("1,3|2,3|3,3|4,3", server("select group_concat(week||','||day order by week separator '|') from pjp_update"
				+ " where store_code='S0010'"));
		// Every plan row on the phone must reach the server for S001.
		assertEquals(phone("select count() from pjp_temp"), server("select count(*) from pjp_update where dsr_code='S001'"));
	}

	@Test
	public void doubleHeroShowsTheContestFigures() {
		plainDay();
		d.login("S001", "123456");
		d.run("click \"双雄活动\"", "wait 3");
		assertEquals("DoubleHeroMainAct", topName());
		// Both sides join the four figures with '|', so one assertion compares them all.
		assertEquals(server("select quota||'|'||submit||'|'||achieve||'|'||lessbonus from DoubleQuota where dsr_code='S001'"),
				text("quota") + "|" + text("submit") + "|" + text("achieve") + "|" + text("lessbonus"));
		// The list's row count is turned into a string because server() always returns text.
		assertEquals(server("select count(*) from DoubleHeroCheck where srv_dsr_code='S001'"),
				String.valueOf(((android.widget.ListView) d.view("detail")).getCount()));
		d.run("click doublehero_tv_osa_reword");
		assertEquals(server("select store_category_num||'门店品类('||store_num||'家门店)' from double_dsr_reach"),
				text("store_kind"));
		assertEquals(server("select reach from double_dsr_reach"), text("osa_achieve"));
		assertEquals(1, ((android.widget.ListView) d.view("osa_reword_detail")).getCount());
	}
}
