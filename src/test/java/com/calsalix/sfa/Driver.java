package com.calsalix.sfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.HomeAct;
import com.calsalix.stub.server.SfaServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a person would: starts HomeAct as the launcher, follows every Activity the app starts
 * (results go back to onActivityResult) and runs steps on the top screen or its open dialog (README: StartApp).
 */
public class Driver {

	/** one started screen and the request that started it */
	static class Screen {
		/**
		 * A screen started with a request code of -1 delivers no result when it closes.
		 */
		ActivityController<? extends Activity> controller;
		Activity activity;
		Screen caller;
		int requestCode;
		Intent intent;
	}

	public final SfaServer server;
	public final List<Screen> stack = new ArrayList<Screen>();
	public final StringBuilder out = new StringBuilder();
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * Threads already running when the driver is built are never counted as busy.
	 */
	private final Set<Thread> baseline = new HashSet<Thread>();
	private Activity first;
	private boolean inBackground;
	private final List<Class<?>> services = new ArrayList<Class<?>>();
	private PipedInputStream printerOut;
	private File photo;
	private int shots;

	public Driver(SfaServer server) {
		this.server = server;
		baseline.addAll(Thread.getAllStackTraces().keySet());
	}

	/** the phone's media scanner as far as the app meets it: a file the camera app is asked to write keeps its
	 *  file address, and a look into the media library finds nothing */
	public static class MediaScanner extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// With no file path the bundle comes back empty.
			if (arg != null) {
				out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			}
			return out;
		}

		public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null cursor means a look into the media library finds nothing.
			return null;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** launches the app from the launcher; the paired Bluetooth printer is on */
	public Driver start() {
		// the phone's SD card is in
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registered under the media authority, so the app's media queries reach this provider.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		try {
			// The pipe holds 1 << 20 bytes (1 MiB); the app's writes block once it is full until
			// `printed()` reads.
			printerOut = new PipedInputStream(1 << 20);
			BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(
					java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			((ShadowBluetoothSocket) Shadow.extract(socket)).setOutputStream(new PipedOutputStream(printerOut));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Request code -1: HomeAct's close hands no result to anyone.
		push(new Intent(RuntimeEnvironment.getApplication(), HomeAct.class), null, -1);
		settle();
		return this;
	}

	/** what a user does from the first start to the end of the login: past the guide, the server's address
	 *  typed into the settings dialog, the user and password, then the loading screen's sync */
	public Driver login(String user, String password) {
		String host = "127.0.0.1", port = String.valueOf(server.getPort());
		if (top().getClass().getSimpleName().equals("GuideAct")) {
			// Page -1 is a swipe past the start of the guide.
			run("page - 1");
		}
		run("click login_btn_setting", "type loginsetting_ip1 " + host, "type loginsetting_port1 " + port,
				"type loginsetting_ip2 " + host, "type loginsetting_port2 " + port, "click \"确定\"",
				"type login_et_uid " + user, "type login_et_pwd " + password, "click login_btn_sumbit", "wait 90");
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** runs the steps, one a line; throws on a step it cannot do */
	public Driver run(String... lines) {
		for (String line : lines) {
			step(line.trim());
		}
		return this;
	}

	public void step(String line) {
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		// A limit of 3 keeps spaces in the last word: `item list 0 "删除"` gives "item", "list", `0
		// "删除"`.
		String[] w = line.split("\\s+", 3);
		// Everything after the first space; empty when the step has no argument.
		String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
		switch (w[0]) {
		case "type": {
			View v = w[1].equals("-") ? firstEdit() : view(w[1]);
			((TextView) v).setText(w.length > 2 ? w[2] : "");
			break;
		}
		case "click":
			if (rest.startsWith("\"")) {
				// The quotes at both ends are removed; a step with only an opening quote loses its
				// last character.
				clickText(rest.substring(1, rest.length() - 1));
			} else {
				click(view(rest));
			}
			break;
		case "item":
			if (w[2].contains(" \"")) {
				// `item ID N "TEXT"`: the view with that text in row N (e.g. the row's own button)
				item(view(w[1]), Integer.parseInt(w[2].substring(0, w[2].indexOf(' '))),
						w[2].substring(w[2].indexOf('"') + 1, w[2].lastIndexOf('"')));
			} else {
				item(view(w[1]), Integer.parseInt(w[2]));
			}
			break;
		case "page":
			page(w[1], Integer.parseInt(w[2]));
			break;
		case "back":
			back();
			break;
		case "location":
			location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
			break;
		case "photo":
			photo = new File(rest);
			// The same file feeds the outside camera and gallery and `PhotoCamera.next`, until the
			// next `photo` step.
			PhotoCamera.next = photo;
			break;
		case "scan":
			scan(rest);
			break;
		case "printed":
			out.append(printed());
			break;
		case "wait":
			waitIdle(Double.parseDouble(rest));
			break;
		case "show":
			show();
			break;
		case "db":
			print(db(rest));
			break;
		case "serverdb":
			print(server.query(rest));
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
		// Each step ends by settling, so screens it started are on the stack before the next step
		// looks for views.
		settle();
	}

	// ---- views -------------------------------------------------------------------------------

	/** a dialog on the screen (MoreMainAct keeps its dialogs up while telling them they are closed) */
	static boolean open(Dialog d) {
		// A dialog counts while it is showing or its window is still attached.
		if (d == null || !(d.isShowing() || d.getWindow().getDecorView().isAttachedToWindow())) {
			return false;
		}
		// a finished screen's dialogs go away with it
		android.content.Context c = d.getContext();
		// Wrappers such as themed contexts are unwrapped until an Activity is reached.
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		// A dialog whose context is not an Activity stays open.
		return !(c instanceof Activity) || !((Activity) c).isFinishing() && !((Activity) c).isDestroyed();
	}

	/** the root views a person sees: the open dialog first, then the top screen */
	List<View> roots() {
		List<View> roots = new ArrayList<View>();
		// Only the latest dialog is ever considered.
		Dialog d = ShadowDialog.getLatestDialog();
		if (open(d)) {
			roots.add(d.getWindow().getDecorView());
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	/** the first visible text box of the open dialog or the screen (for boxes made in code, with no id) */
	View firstEdit() {
		for (View root : roots()) {
			List<View> all = new ArrayList<View>();
			collect(root, all);
			for (View v : all) {
				if (v instanceof EditText) {
					return v;
				}
			}
		}
		throw new IllegalStateException("no visible text box on " + top());
	}

	public View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + idName);
		}
		for (View root : roots()) {
			View v = find(root, id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalStateException("no visible view " + idName + " on " + top());
	}

	private static View find(View v, int id) {
		// Hidden views are skipped, but a view with no parent is searched anyway. This covers a
		// decor view and a list row built by `getView` that is not on screen.
		if (!v.isShown() && v.getParent() != null) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void collect(View v, List<View> all) {
		if (!v.isShown() && v.getParent() != null) {
			return;
		}
		all.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), all);
			}
		}
	}

	/** the view with that text that a tap acts on (a dialog's list item before a title of the same text) */
	void clickText(String text) {
		for (View root : roots()) {
			List<View> all = new ArrayList<View>();
			collect(root, all);
			View found = null;
			for (View v : all) {
				if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
					if (actionable(v)) {
						click(v);
						return;
					}
					// The first non-tappable match is kept as a fallback in case no tappable one
					// exists.
					found = found == null ? v : found;
				}
			}
			if (found != null) {
				click(found);
				return;
			}
		}
		throw new IllegalStateException("no visible \"" + text + "\" on " + top());
	}

	private static boolean actionable(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			// Any view inside an adapter row counts as tappable, since the row takes the tap.
			if (c.isClickable() || c.hasOnClickListeners() || c.getParent() instanceof AdapterView) {
				return true;
			}
		}
		return false;
	}

	void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof Spinner)) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				// A clickable view inside a row takes the tap itself: the walk stops and
				// `v.performClick()` below runs.
				if (c == v && v.isClickable()) {
					break;
				}
				if (c.hasOnClickListeners()) {
					// a row with its own click listener takes the tap itself, as on a phone
					c.performClick();
					return;
				}
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners() || c instanceof CompoundButton) {
				// a check box toggles even when only its change listener is set
				if (!c.performClick() && !(c instanceof CompoundButton)) {
					throw new IllegalStateException("nothing handles a click on " + name(c));
				}
				return;
			}
		}
		v.performClick();
	}

	/** swipes the pager ID (or with "-" the screen's only pager: GuideAct's has no id) page by page to page n;
	 *  a page past the last one is a swipe past the end */
	void page(String idName, int n) {
		ViewPager pager = null;
		if (!idName.equals("-") && view(idName) instanceof android.widget.AbsListView) {
			scrollList((android.widget.AbsListView) view(idName), n);
			return;
		}
		if (!idName.equals("-")) {
			pager = (ViewPager) view(idName);
		} else {
			List<View> all = new ArrayList<View>();
			collect(top().getWindow().getDecorView(), all);
			for (View v : all) {
				if (v instanceof ViewPager) {
					pager = (ViewPager) v;
				}
			}
		}
		// At most 20 swipes, so a pager that keeps moving cannot loop forever.
		for (int guard = 0; guard < 20; guard++) {
			int cur = pager.getCurrentItem();
			if (cur == n || top() == null || top().isFinishing()) {
				return;
			}
			swipe(pager, cur < n);
			settle();
			// Stuck between its ends, the pager is broken.
			if (pager.getCurrentItem() == cur && cur < pager.getAdapter().getCount() - 1 && cur > 0) {
				throw new IllegalStateException("the pager does not move past page " + cur);
			}
			// Stuck at page 0 while asked for a page below 0, or at the last page while asked for
			// one past it, counts as done.
			if (pager.getCurrentItem() == cur && (cur == 0 && n < 0 || cur == pager.getAdapter().getCount() - 1 && n > cur)) {
				return;
			}
		}
	}

	/** a finger drags the list until row n is at the top and lets go: the list reports the drag, then rest */
	private void scrollList(android.widget.AbsListView list, int n) {
		try {
			// `reportScrollStateChange` is private. Touch-scroll followed by idle lets scroll
			// listeners see a whole drag.
			java.lang.reflect.Method report = android.widget.AbsListView.class.getDeclaredMethod("reportScrollStateChange",
					int.class);
			report.setAccessible(true);
			report.invoke(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			list.setSelection(n);
			settle();
			report.invoke(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a finger drags across the view, right to left for the next page */
	private static void swipe(View v, boolean next) {
		float w = v.getWidth(), y = v.getHeight() / 2f;
		// Next page on a width of 480: from 432 to 48.
		float from = next ? w * 0.9f : w * 0.1f, to = next ? w * 0.1f : w * 0.9f;
		long t0 = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves, 16 ms apart.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
		// 40 frames of 16 ms give the pager 640 ms to settle.
		for (int i = 0; i < 40; i++) {
			// the settle animation runs on the frame clock
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			v.computeScroll();
		}
	}

	/** scrolls the list to row n and clicks the view with that text in the row */
	void item(View v, int n, String text) {
		AdapterView<?> list = (AdapterView<?>) v;
		list.setSelection(n);
		settle();
		// Children are indexed from the first visible row, not from row 0.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		List<View> all = new ArrayList<View>();
		collect(row, all);
		for (View c : all) {
			if (c instanceof TextView && text.equals(((TextView) c).getText().toString().trim())) {
				click(c);
				return;
			}
		}
		throw new IllegalStateException("no \"" + text + "\" in row " + n + " of " + name(v));
	}

	void item(View v, int n) {
		if (v instanceof Spinner) {
			((Spinner) v).setSelection(n);
			return;
		}
		if (v.getClass().getName().equals("com.baidu.mapapi.map.MapView")) {
			tapOverlayItem(v, n);
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		if (n >= list.getCount()) {
			throw new IllegalStateException(name(v) + " has " + list.getCount() + " rows, no row " + n);
		}
		int first = list.getFirstVisiblePosition();
		// A row off screen is built by the adapter with no parent, so it is searched and clicked
		// detached.
		View row = n - first >= 0 && n - first < list.getChildCount() ? list.getChildAt(n - first)
				: list.getAdapter().getView(n, null, (ViewGroup) list);
		if (row.hasOnClickListeners()) {
			// a row with its own click listener takes the tap itself, as on a phone
			row.performClick();
			return;
		}
		list.performItemClick(row, n, list.getItemIdAtPosition(n));
	}

	/** taps item n of the first itemized overlay of the map */
	private void tapOverlayItem(View map, int n) {
		try {
			List<?> overlays = (List<?>) map.getClass().getMethod("getOverlays").invoke(map);
			for (Object o : overlays) {
				for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
					if (c.getName().equals("com.baidu.mapapi.map.ItemizedOverlay")) {
						// `onTap(int)` is not public, so it is reached by reflection.
						java.lang.reflect.Method tap = c.getDeclaredMethod("onTap", int.class);
						tap.setAccessible(true);
						tap.invoke(o, n);
						return;
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no item overlay on the map");
	}

	void back() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (open(d)) {
			d.onBackPressed();
			return;
		}
		Activity a = top();
		// The up event is sent only if the down was handled; if either is not handled,
		// `onBackPressed` runs.
		if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
				|| !a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
			a.onBackPressed();
		}
	}

	public void location(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
		// a second passes on the phone's clock: the location client's next scan reports the fix
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
	}

	/** the next preview frame of the camera in use shows a barcode of the text */
	void scan(String text) {
		Camera camera = null;
		// The search stops at the first class that declares a Camera field, starting from the top
		// screen's own class.
		for (Class<?> c = top().getClass(); c != null && camera == null; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == Camera.class) {
					try {
						f.setAccessible(true);
						camera = (Camera) f.get(top());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		if (camera == null) {
			throw new IllegalStateException("no camera open on " + top());
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		BitMatrix m;
		try {
			// On a 640x480 preview the barcode is 480x160.
			m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, w * 3 / 4, h / 3);
		} catch (com.google.zxing.WriterException e) {
			throw new IllegalArgumentException(e);
		}
		// An NV21 frame is w*h luma bytes plus w*h/2 chroma: 640x480 gives 307200 + 153600 =
		// 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 in the chroma plane gives no colour; 230 luma is a light background and 10 is the
		// dark bars.
		java.util.Arrays.fill(nv21, (byte) 128);
		java.util.Arrays.fill(nv21, 0, w * h, (byte) 230);
		// The barcode is centred in the frame.
		int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					nv21[(oy + y) * w + ox + x] = 10;
				}
			}
		}
		((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(nv21);
	}

	/** what the Bluetooth printer has received since the last look */
	public String printed() {
		try {
			// Waiting first lets the printing thread finish writing.
			waitIdle(5);
			byte[] buf = new byte[printerOut.available()];
			printerOut.read(buf);
			// Only bytes already in the pipe are read, so the call does not block; they are
			// decoded as GBK.
			return new String(buf, "GBK");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- activities and threads -------------------------------------------------------------

	/** the system starts the app's own services when the app asks */
	private boolean startServices() {
		boolean started = false;
		// Each service class is created once; later starts of the same class are dropped. The
		// start id counts the services started so far.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			try {
				Class<? extends android.app.Service> cls = Class.forName(i.getComponent().getClassName())
						.asSubclass(android.app.Service.class);
				if (!services.contains(cls)) {
					services.add(cls);
					Robolectric.buildService(cls, i).create().startCommand(0, services.size());
					started = true;
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return started;
	}

	/** what the system lists as running tasks: the top screen, or another app in front of it */
	private void tasks() {
		List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<android.app.ActivityManager.RunningTaskInfo>();
		// The launcher is listed first while the app is in the background, so the app's screen is
		// not the front task.
		if (inBackground) {
			android.app.ActivityManager.RunningTaskInfo other = new android.app.ActivityManager.RunningTaskInfo();
			other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
			tasks.add(other);
		}
		if (top() != null) {
			android.app.ActivityManager.RunningTaskInfo ours = new android.app.ActivityManager.RunningTaskInfo();
			ours.topActivity = top().getComponentName();
			tasks.add(ours);
		}
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** the home key: another app comes in front, the app's screens stay behind it */
	public void home() {
		inBackground = true;
		// The home key pauses and stops the top screen without finishing it.
		stack.get(stack.size() - 1).controller.pause().stop();
		settle();
	}

	private void push(Intent intent, Screen caller, int requestCode) {
		inBackground = false;
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The caller pauses before the new screen is created and stops after it is set up. A
		// finishing caller is left to `close`.
		if (caller != null && !caller.activity.isFinishing()) {
			caller.controller.pause();
		}
		Screen s = new Screen();
		s.caller = caller;
		s.requestCode = requestCode;
		s.intent = intent;
		stack.add(s);
		s.controller = Robolectric.buildActivity(cls, intent);
		s.activity = s.controller.get();
		// The first Activity's shadow is kept because it lists every start the app makes.
		if (first == null) {
			first = s.activity;
		}
		s.controller.setup();
		// Previews get their surface only after the screen is set up.
		surfaces(s.activity, true);
		if (caller != null && !caller.activity.isFinishing()) {
			caller.controller.stop();
		}
	}

	/** the screen's camera previews get their drawing surface once it shows, and lose it when it closes */
	private static void surfaces(Activity a, boolean created) {
		List<View> all = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), all);
		for (View v : all) {
			if (v instanceof SurfaceView) {
				SurfaceHolder h = ((SurfaceView) v).getHolder();
				ShadowSurfaceView sv = Shadow.extract(v);
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(sv.getFakeSurfaceHolder().getCallbacks())) {
					if (created) {
						c.surfaceCreated(h);
						c.surfaceChanged(h, android.graphics.PixelFormat.RGBX_8888, 480, 640);
					} else {
						c.surfaceDestroyed(h);
					}
				}
			}
		}
	}

	/** runs the main looper, opens the screens the app started and closes the finished ones */
	public void settle() {
		// At most 50 rounds, so an app that keeps starting screens cannot loop forever.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = startServices();
			tasks();
			List<IntentForResult> started = new ArrayList<IntentForResult>();
			for (IntentForResult r; (r = nextStarted()) != null;) {
				started.add(r);
			}
			// Reversed, so the start retrieved first is pushed last and ends on top.
			Collections.reverse(started);
			for (IntentForResult r : started) {
				Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				ComponentName c = r.intent.getComponent();
				// A start with no component, or one for another package that is not under the
				// listed prefixes, goes outside the app.
				if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
						&& !isOurs(c.getClassName())) {
					outsideApp(r, caller);
				} else {
					push(r.intent, caller, r.requestCode);
				}
				changed = true;
			}
			// Walking from the top down keeps indices valid while screens are removed.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen s = stack.get(i);
				if (s.activity.isFinishing() || s.activity.isDestroyed()) {
					close(s);
					changed = true;
				}
			}
			if (!changed) {
				return;
			}
		}
	}

	private static boolean isOurs(String cls) {
		return cls.startsWith("com.calsalix.") || cls.startsWith("com.baidu.");
	}

	/** the next Activity the app started (the list is kept for the whole app, read through any screen) */
	private IntentForResult nextStarted() {
		return first == null ? null : shadowOf(first).getNextStartedActivityForResult();
	}

	private void close(Screen s) {
		boolean wasTop = top() == s.activity;
		stack.remove(s);
		if (!s.activity.isDestroyed()) {
			s.controller.pause();
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// A result is delivered only for a request code of 0 or more, and only while the caller is
		// still on the stack.
		if (s.caller != null && s.requestCode >= 0 && stack.contains(s.caller)) {
			shadowOf(s.caller.activity).receiveResult(s.intent, shadowOf(s.activity).getResultCode(),
					shadowOf(s.activity).getResultIntent());
		}
		// The screen below comes back only when the closed one was on top.
		if (wasTop && below != null && !below.activity.isFinishing()) {
			below.controller.restart().start().resume().visible();
		}
		// Previews lose their surface before the screen is destroyed.
		if (!s.activity.isDestroyed()) {
			surfaces(s.activity, false);
			s.controller.stop().destroy();
		}
	}

	/** an Activity of another app: the camera app and the gallery give the picture of the last `photo` step */
	private void outsideApp(IntentForResult r, Screen caller) {
		outside.add(r.intent);
		out.append("started outside the app: ").append(r.intent).append('\n');
		String action = r.intent.getAction();
		boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
		boolean gallery = Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
		// Other outside starts are only recorded.
		if ((camera || gallery) && caller != null && r.requestCode >= 0) {
			int code = Activity.RESULT_CANCELED;
			Intent data = new Intent();
			// Before any `photo` step, the caller gets RESULT_CANCELED with empty data.
			if (photo != null) {
				android.net.Uri uri = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try {
					if (gallery) {
						data.setData(android.net.Uri.fromFile(photo));
					} else if (uri != null) {
						Files.copy(photo.toPath(), new File(uri.getPath()).toPath(),
								java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					} else {
						data.putExtra("data", android.graphics.BitmapFactory.decodeFile(photo.getPath()));
					}
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
				code = Activity.RESULT_OK;
			}
			shadowOf(caller.activity).receiveResult(r.intent, code, data);
		}
	}

	/** lets background threads and the main looper run (clock included) until idle, at most s seconds */
	public void waitIdle(double s) {
		// The limit is real time; each round also advances the phone's clock by 100 ms.
		long end = System.currentTimeMillis() + (long) (s * 1000);
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			settle();
			if (busyThreads() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				// Three quiet rounds in a row are needed, so work handed from one thread to
				// another is not missed.
				if (++quiet >= 3) {
					return;
				}
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Running out of time is only noted in `out`; the step does not fail.
		out.append("  (still busy after ").append(s).append(" s: ").append(busy())
				.append(shadowOf(Looper.getMainLooper()).isIdle() ? "" : ", main looper").append(")\n");
	}

	private int busyThreads() {
		return busy().size();
	}

	/** the app's threads still at work */
	List<String> busy() {
		List<String> names = new ArrayList<String>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// `&&` binds tighter than `||`: a new running thread outside the server's own threads
			// counts, and so does any app worker even while it sleeps.
			if (!baseline.contains(t) && t.isAlive() && !t.isDaemon() && !t.getName().startsWith("sfa-server")
					&& !t.getName().startsWith("HTTP-Dispatcher") && t.getState() != Thread.State.WAITING
					&& t.getState() != Thread.State.TIMED_WAITING || isAppWorker(t)) {
				StackTraceElement[] st = t.getStackTrace();
				names.add(t.getName() + (st.length > 0 ? "@" + st[0] : ""));
			}
		}
		return names;
	}

	/** an app thread that sleeps on purpose (countdowns, upload polling) still counts as busy;
	 *  a service's watcher runs as long as the app does */
	private boolean isAppWorker(Thread t) {
		if (baseline.contains(t) || !t.isAlive() || t.isDaemon()) {
			return false;
		}
		for (StackTraceElement e : t.getStackTrace()) {
			// The first app frame from the top of the stack decides, so a service frame above
			// other app code rules the thread out.
			if (e.getClassName().startsWith("com.calsalix.sfa.service.")) {
				return false;
			}
			if (e.getClassName().startsWith("com.calsalix.sfa") || e.getClassName().startsWith("com.calsalix.retex")) {
				return true;
			}
		}
		return false;
	}

	// ---- printing ------------------------------------------------------------------------------

	public List<Map<String, Object>> db(String sql) {
		File f = RuntimeEnvironment.getApplication().getDatabasePath("SfaSystem.db");
		// Opened read-only; every column is read as a string.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.put(c.getColumnName(i), c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		db.close();
		return rows;
	}

	private void print(List<Map<String, Object>> rows) {
		for (Map<String, Object> row : rows) {
			out.append("  ").append(row).append('\n');
		}
		out.append("  (").append(rows.size()).append(" rows)\n");
	}

	private static String name(View v) {
		// A view with no id (-1) is named by its class.
		if (v.getId() <= 0) {
			return v.getClass().getSimpleName();
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return v.getClass().getSimpleName();
		}
	}

	/** prints the top screen and saves its picture under target/screens */
	public String show() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("== ").append(a == null ? "(no screen)" : a.getClass().getName()).append('\n');
		if (a != null) {
			List<View> all = new ArrayList<View>();
			collect(a.getWindow().getDecorView(), all);
			describe(all, sb, "  ");
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (open(d)) {
			sb.append("  dialog:\n");
			List<View> all = new ArrayList<View>();
			collect(d.getWindow().getDecorView(), all);
			describe(all, sb, "    ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		if (a != null) {
			sb.append("  picture: ").append(screenshot(a, open(d) ? d : null)).append('\n');
		}
		out.append(sb);
		return sb.toString();
	}

	private static void describe(List<View> all, StringBuilder sb, String indent) {
		for (View v : all) {
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				sb.append(indent).append('[').append(name(v)).append("] ").append(list.getCount()).append(" rows\n");
			} else if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
				String row = "";
				for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
					if (p.getParent() instanceof AdapterView) {
						row = "row " + ((AdapterView<?>) p.getParent()).getPositionForView(p) + " ";
						break;
					}
				}
				String kind = v instanceof EditText ? "edit" : v instanceof CompoundButton
						? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]") : v.isClickable() ? "button" : "text";
				sb.append(indent).append(row).append(kind).append(' ').append(v.getId() > 0 ? name(v) + " " : "")
						.append('"').append(((TextView) v).getText()).append("\"\n");
			}
		}
	}

	private String screenshot(Activity a, Dialog d) {
		try {
			View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
			// 480 pixels wide and at most 800 tall; `max(1, …)` avoids a zero-height bitmap, which
			// `createBitmap` rejects.
			int w = 480, h = 800, wasW = root.getWidth(), wasH = root.getHeight();
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, w, Math.max(1, root.getMeasuredHeight()));
			Bitmap bmp = Bitmap.createBitmap(w, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
			bmp.eraseColor(0xffffffff);
			root.draw(new Canvas(bmp));
			// back to the window's own size, so that the steps after it find the rows the phone shows
			root.measure(View.MeasureSpec.makeMeasureSpec(wasW, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(wasH, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, wasW, wasH);
			File dir = new File(System.getProperty("user.dir"), "target/screens");
			dir.mkdirs();
			// Numbered in order, e.g. "03-VisitMainHomeAct.png".
			File f = new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
			FileOutputStream fos = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return "target/screens/" + f.getName();
		} catch (Exception e) {
			return "(no picture: " + e + ")";
		}
	}
}
