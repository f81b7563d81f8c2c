/*
 * Runs SyncManager directly against a local server, using the session values a login would leave.
 * After each run it checks the phone database, the server tables, the upload folder and the sync
 * log. Setup points both the HOME and DMS hosts at that one server and teardown stops it, so a
 * test that stops it early must start a new one.
 */
package com.calsalix.sfa.common.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.stub.server.SfaServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SyncManager against the replacement HOME and DMS server: download, upload and their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

	private SfaServer server;
	private Application app;

	@Before
	public void setUp() {
		server = SfaServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// Both hosts take the port that the started server reports.
		String host = "127.0.0.1:" + server.getPort();
		Common.writeLocalPara("HOMEHOST", host, app);
		Common.writeLocalPara("DMSHOST", host, app);
		// the session LoadingAct keeps after the login of S001
		DataSource.setValue(app, "DSRCODE", "", "S001");
		DataSource.setValue(app, "DMSID", "", "D001");
		DataSource.setValue(app, "DMSREGION", "", "EAST");
		DataSource.setValue(app, "DSRTYPE", "", "DSR");
		DataSource.setValue(app, "ACCOUNTTYPE", "", "sales");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String phone(String sql) {
		// Opens a helper on the phone database to read one value, and closes it each time.
		DatabaseHelper db = new DatabaseHelper(app, 0);
		String v = db.queryCloume(sql);
		db.close();
		return v;
	}

	private String server(String sql) {
		// Returns the first column of the first row as text; an empty result throws instead of
		// returning null.
		return String.valueOf(server.query(sql).get(0).values().iterator().next());
	}

	@Test
	public void syncDownloadsTablesAndUploadsFinishedRowsAndPhotos() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app, 1);
		// V1 is finished (flag Y) and V2 is still open (empty flag), so only V1 may be uploaded.
		db.execSQL("insert into Visit(visit_id,cust_code,dsr_code,flag,start_time) values('V1','C001','S001','Y','2026-12-10 09:00:00')");
		db.execSQL("insert into Visit(visit_id,cust_code,dsr_code,flag,start_time) values('V2','C002','S001','','2026-12-10 10:00:00')");
		db.close();
		// A 2048-byte photo named after S001 and V1 goes into the upload folder; after the sync it
		// must be gone locally and present on the server.
		File photo = new File(Common.getCollectPictureUploadDir(app), "S001_V1.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[2048]);
		out.close();

		SyncManager sync = SyncManager.getInstance(app);
		sync.execute(1, 10, 21);

		// the user's own route stores and those nobody plans
		assertTrue(Integer.parseInt(phone("select count() from Customer")) > 0);
		assertEquals(server("select count(*) from Product"), phone("select count() from Product"));
		assertTrue(Integer.parseInt(phone("select count() from UserRouteCust")) > 0);
		// the DMS zip's statements landed
		assertTrue(Integer.parseInt(phone("select count() from ProductStock")) > 0);
		// the finished visit went up and left the phone, the open one stays
		assertEquals("1", server("select count(*) from Visit where visit_id='V1'"));
		assertEquals("0", server("select count(*) from Visit where visit_id='V2'"));
		assertEquals("V2", phone("select group_concat(visit_id) from Visit"));
		assertFalse(photo.exists());
		// Either a file in the server's folder or an UploadedFile row counts as received.
		assertTrue(new File(server.getFileDir(), "S001_V1.jpg").exists() || server.query(
				"select * from UploadedFile where file_name='S001_V1.jpg'").size() == 1);
		// The sync log must hold no error, failure or timeout entry.
		assertEquals("0", phone("select count() from OperLog where log_type='SyncLog' and (log_desc like '%错误%' or log_desc like '%失败%' or log_desc like '%超时%')"));
	}

	@Test
	public void dmsUploadRunsTheStatementsOnTheServer() {
		SyncManager.getInstance(app).execute(1, 21);
		DatabaseHelper db = new DatabaseHelper(app, 1);
		// A changed address for C0010 is queued locally; the DMS upload must apply it to the
		// server's Customer row and empty the local table.
		db.execSQL("insert into CustomerModified(cust_code,dms_id,address1,contact_person,phone1) values('C0010','D001','新地址 1号','赵六','13900000000')");
		db.close();

		SyncManager sync = SyncManager.getInstance(app);
		sync.execute(22);

		assertEquals("新地址 1号", server("select address1 from Customer where code='C0010'"));
		assertEquals("0", phone("select count() from CustomerModified"));
	}

	@Test
	public void serverDownIsReportedAsTimeout() {
		server.stop();
		SyncManager sync = SyncManager.getInstance(app);
		sync.execute(1);

		// With the server down, the error flag is set and one timeout entry is logged.
		assertTrue(sync.getErrorFlag());
		assertEquals("1", phone("select count() from OperLog where log_type='SyncLog' and log_desc like '%HOME端 - 同步超时%'"));
		// A new server is started so that tearDown has one to stop.
		server = SfaServer.start(0);
	}

	@Test
	public void zipWritesTheNamesInGb2312() throws Exception {
		File dir = new File(app.getCacheDir(), "out");
		dir.mkdirs();
		new FileOutputStream(new File(dir, "门店.txt")).close();
		File zip = new File(app.getCacheDir(), "out.zip");
		ZipUtils.zip(dir.getPath(), zip.getPath());
		// the entry's own header and the central directory both hold the name in GB2312
		String bytes = new String(java.nio.file.Files.readAllBytes(zip.toPath()), "ISO-8859-1");
		assertTrue(bytes.contains(new String("门店.txt".getBytes("GB2312"), "ISO-8859-1")));
		assertFalse(bytes.contains(new String("门店.txt".getBytes("UTF-8"), "ISO-8859-1")));
	}
}
