package com.calsalix.sfa;

import android.app.Activity;

import com.calsalix.stub.server.SfaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A job as a user runs it: a fresh replacement server and the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PhotoCamera.class, SdkSandboxAuthority.class, RealTabHost.class, RealTabHost.Spec.class })
public abstract class JobTest {

	protected SfaServer server;
	protected Driver d;

	/** what the driver saw, printed when a job fails */
	@Rule
	public TestWatcher report = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description description) {
			// d is null when the app failed to start; otherwise print the driver's log and then
			// what it shows now.
			System.out.print(d == null ? "" : d.out + d.show());
		}
	};

	@Before
	public void startApp() {
		server = SfaServer.start(0);
		d = new Driver(server).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** the user's route today, whatever the weekday: these stores (source codes), in this order */
	protected void routeToday(String user, String... stores) {
		// Clear the user's old route first, so stores from earlier calls don't stay in the route.
		server.execute("delete from pjp_template where dsr_code='" + user + "'");
		for (int i = 0; i < stores.length; i++) {
			// One row per week 1 to 4 (SYSTEM_RANGE), all on today's ISO weekday (1 is Monday).
			// Visit times run 09:00, 10:00, and so on in the order given, so the third store gets
			// 11:00.
			server.execute("insert into pjp_template(dsr_code, store_code, week, day, visit_time) select '" + user
					+ "', '" + stores[i] + "', CAST(X AS VARCHAR), CAST(ISO_DAY_OF_WEEK(CURRENT_DATE) AS VARCHAR), '"
					+ String.format("%02d:00", 9 + i) + "' from SYSTEM_RANGE(1, 4)");
		}
	}

	/** a day without check-in types, announcements or questionnaires: login goes straight to the menu */
	protected void plainDay() {
		server.execute("delete from AttendanceType");
		server.execute("delete from Announcement");
		server.execute("delete from Question");
	}

	protected Activity top() {
		return d.top();
	}

	protected String topName() {
		return d.top() == null ? "" : d.top().getClass().getSimpleName();
	}

	/** first column of the first row of a query on the phone's database */
	protected String phone(String sql) {
		// Throws when the query returns no rows. Any other columns or rows are ignored.
		return String.valueOf(d.db(sql).get(0).values().iterator().next());
	}

	/** first column of the first row of a query on the server's data */
	protected String server(String sql) {
		return String.valueOf(server.query(sql).get(0).values().iterator().next());
	}
}
