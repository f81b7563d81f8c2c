/*
 * Checks under Robolectric the behaviour that callers of DatabaseHelper depend on: the created
 * schema and its column counts, positional query results, and the marker strings ("0", "",
 * "ERROR", "empty", "error") that the single-value and JSON queries return instead of throwing. It
 * also checks the JSON and SQL-file exports and imports, where one bad row or line undoes the
 * whole batch, and the TempData table behind DataSource values. Each test gets a fresh helper
 * opened with mode 0, and the after-hook asserts that it closes.
 */
package com.calsalix.sfa.dao.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calsalix.sfa.common.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DatabaseHelper 的约定：建表、? 替换、各查询的返回值、同步用的 JSON 与 SQL 文件、TempData
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private Context ctx;
	private DatabaseHelper db;

	@Before
	public void open() {
		ctx = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(ctx, 0);
	}

	@After
	public void close() {
		// close() reports success as a boolean, so asserting it here makes every test fail as well
		// when the helper cannot close.
		assertTrue(db.close());
	}

	@Test
	public void schemaIsCreatedAndModeZeroWrites() {
		// sqlite_master holds one row per table, so this list is checked by table name only, not
		// by column layout.
		List<String> tables = db.getListString("select name from sqlite_master where type='table'");
		for (String t : new String[] { "Customer", "Product", "OrderHead", "HistoryOrderDetail", "pjp_temp",
				"LocalPara", "SysPara", "TempData", "OperLog", "TuangCollect" })
			assertTrue(t, tables.contains(t));
		// 按位置插入的表: OrderMainAct 的 16/17/18 个值, ViewBackAct 的 7 个值
		assertEquals(16, db.query_maplist2("pragma table_info(OrderHead)").size());
		assertEquals(17, db.query_maplist2("pragma table_info(HistoryOrderHead)").size());
		assertEquals(18, db.query_maplist2("pragma table_info(OrderDetail)").size());
		assertEquals(7, db.query_maplist2("pragma table_info(ProposalFeedback)").size());
		assertTrue(db.execSQL("insert into LocalPara(code,value) values('HOMEHOST','h:1')"));
		// A second helper, built with an empty string and mode 0, must read the row the first
		// helper just wrote. It is released with tclose rather than close.
		DatabaseHelper tuang = new DatabaseHelper(ctx, "", 0);
		assertEquals("h:1", tuang.queryCloume("select value from LocalPara where code='HOMEHOST'"));
		tuang.tclose();
	}

	@Test
	public void questionMarksBecomeColumnNames() {
		db.execSQL("insert into UserAccnt(code,dms_id,name,password,dsr_type,storage,account_type) "
				+ "values('U01','D1','张三','pw','DSR','S1','sales')");
		// The SQL stops inside an open quote, so each call appends the password and its closing
		// quote. query fills the seven ? from the names in cols, in order.
		String sql = "select ?,?,?,?,?,?,? from UserAccnt where UPPER(code) = 'U01' and password ='";
		String[] cols = { "code", "dms_id", "name", "password", "dsr_type", "storage", "account_type" };
		// data[0] is the first row, with its values in the order of the select list.
		String[][] data = db.query(sql + "pw'", cols);
		assertArrayEquals(new String[] { "U01", "D1", "张三", "pw", "DSR", "S1", "sales" }, data[0]);
		// 密码错误 -> null (LoadingAct 据此提示)
		assertNull(db.query(sql + "bad'", cols));
		// 按位置取值, 标签与列名无关
		assertEquals("U01", db.query("select code from UserAccnt", new String[] { "x" })[0][0]);
	}

	@Test
	public void queryCloumeGivesZeroEmptyOrError() {
		// count() over an empty table gives "0", a column with no rows gives "", and a failing
		// statement gives the literal "ERROR". Callers must test for these strings, since no
		// exception reaches them.
		assertEquals("0", db.queryCloume("select count() from Announcement"));
		assertEquals("", db.queryCloume("select title from Announcement"));
		assertEquals("ERROR", db.queryCloume("select nothing from NoSuchTable"));
	}

	@Test
	public void queryArrayKeepsNulls() {
		// max over an empty table yields one row holding SQL NULL, which stays a Java null element
		// rather than being dropped or turned into "".
		assertArrayEquals(new String[] { null }, db.query_array("select max(sort) from DisplayCollectHead"));
		db.execSQL("insert into Channel(code,name) values('C1',null)");
		db.execSQL("insert into Channel(code,name) values('C2','超市')");
		assertArrayEquals(new String[] { null, "超市" }, db.query_array("select name from Channel order by code"));
		// No rows gives a zero-length array while a failing statement gives null, so null alone
		// tells a caller that the query failed.
		assertEquals(0, db.query_array("select name from Channel where 1=0").length);
		assertNull(db.query_array("select * from NoSuchTable"));
	}

	@Test
	public void jsonRoundTrip() throws Exception {
		// These markers are lower case, unlike the "ERROR" of queryCloume.
		assertEquals("empty", db.queryForJSON("select * from Storage"));
		assertEquals("error", db.queryForJSON("select * from NoSuchTable"));
		// Keys are upper-case column names. The JSON null and the apostrophe in O'Neil check that
		// insertForJSON quotes values and stores nulls.
		JSONArray rows = new JSONArray("[{\"CODE\":\"S1\",\"NAME\":\"主仓\",\"DMS_ID\":\"D1\",\"VALID\":null},"
				+ "{\"CODE\":\"S2\",\"NAME\":\"O'Neil\",\"DMS_ID\":\"D1\",\"VALID\":\"Y\"}]");
		assertTrue(db.insertForJSON("Storage", rows));
		// The result object carries a "rows" count and a "data" array keyed by the select list's
		// lower-case names. A stored NULL comes back as "" (valid of S1).
		JSONObject json = new JSONObject(db.queryForJSON("select code,name,valid from Storage order by code"));
		assertEquals(2, json.getInt("rows"));
		JSONObject first = json.getJSONArray("data").getJSONObject(0);
		assertEquals("主仓", first.getString("name"));
		assertEquals("", first.getString("valid"));
		assertEquals("O'Neil", json.getJSONArray("data").getJSONObject(1).getString("name"));
		// 一行失败则整批不插入
		assertFalse(db.insertForJSON("Storage", new JSONArray("[{\"CODE\":\"S3\"},{\"NO_SUCH\":\"x\"}]")));
		// The count is still 2, so the valid first row, S3, was undone together with the bad one.
		assertEquals("2", db.queryCloume("select count(*) from Storage"));
	}

	@Test
	public void sqlFileRoundTrip() throws Exception {
		File dir = new File(ctx.getCacheDir(), "upload");
		File file = new File(dir, "CustomerModified.txt");
		// With no rows the export reports true but creates no file, so an empty table leaves
		// nothing to upload.
		assertTrue(db.queryIntoSQLFile("cust_code,phone1", "select cust_code,phone1 from CustomerModified", file.getPath()));
		assertFalse(file.exists());

		// In SQL '' is one apostrophe. The file written below must double it again and write NULL
		// without quotes.
		db.execSQL("insert into CustomerModified(cust_code,address1,phone1) values('K1','O''Hara路',null)");
		assertTrue(db.queryIntoSQLFile("cust_code,address1,phone1", "select cust_code,address1,phone1 from CustomerModified",
				file.getPath()));
		assertEquals("insert into CustomerModified(cust_code,address1,phone1) values('K1','O''Hara路',NULL)",
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
		// The table is emptied so that running the file proves the insert alone brings the row
		// back.
		db.delete("CustomerModified");
		assertTrue(db.executeSQLFile(file.getPath()));
		assertEquals("O'Hara路", db.queryCloume("select address1 from CustomerModified where cust_code='K1'"));
		assertEquals("1", db.queryCloume("select count(*) from CustomerModified where phone1 is null"));

		File upd = new File(dir, "CustomerModified2.txt");
		// Each row becomes an update of Customer. Here cust_code becomes the where key code='K1'
		// and the remaining columns go into set.
		assertTrue(db.queryCustomerModifiedIntoSQLFile("cust_code,address1,phone1",
				"select cust_code,address1,phone1 from CustomerModified", upd.getPath()));
		assertEquals("update Customer set address1='O''Hara路',phone1=NULL where code='K1'",
				new String(Files.readAllBytes(upd.toPath()), StandardCharsets.UTF_8).trim());

		// 失败的一行使整个文件回滚
		Files.write(file.toPath(), "insert into Storage(code) values('S9')\nbad sql\n".getBytes(StandardCharsets.UTF_8));
		// The file's first line is valid, so the S9 count of 0 shows that it was undone when the
		// second line failed.
		assertFalse(db.executeSQLFile(file.getPath()));
		assertEquals("0", db.queryCloume("select count(*) from Storage where code='S9'"));
	}

	@Test
	public void tempDataBacksDataSource() {
		// Writing DSRCODE twice and then finding one TempData row shows that a key is overwritten,
		// not duplicated.
		DataSource.setValue(ctx, DataSource.DSRCODE, DataSource.DSRCODE_VALUE, "U01");
		DataSource.setValue(ctx, DataSource.DSRCODE, DataSource.DSRCODE_VALUE, "U02");
		// A stored "null" string reads back as "", as the assertion on CUSTCODE checks.
		DataSource.setValue(ctx, DataSource.CUSTCODE, DataSource.CUSTCODE_VALUE, "null");
		// Clearing the static cache forces getValue to read TempData, and that read also refills
		// DSRCODE_VALUE with "U02".
		DataSource.DSRCODE_VALUE = "";
		assertEquals("U02", DataSource.getValue(ctx, DataSource.DSRCODE, DataSource.DSRCODE_VALUE));
		assertEquals("U02", DataSource.DSRCODE_VALUE);
		assertEquals("", DataSource.getValue(ctx, DataSource.CUSTCODE, ""));
		// VISITID was never set, so the default passed in, "", comes back.
		assertEquals("", DataSource.getValue(ctx, DataSource.VISITID, ""));
		assertEquals("1", db.queryCloume("select count(*) from TempData where key='DSRCODE'"));
	}
}
