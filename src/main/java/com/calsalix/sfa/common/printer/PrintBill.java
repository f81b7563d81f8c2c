/*
 * Prints one order as plain text on a paired Bluetooth receipt printer. printOrder checks the
 * adapter and picks a printer from the bonded devices. It then builds the whole ticket with
 * formatOrder from the local OrderHead, OrderDetail and lookup tables, and sends the GBK bytes
 * over an RFCOMM socket on a background thread. The outcome appears as a toast posted to the main
 * thread. getTemplate decides which item fields each order line shows and in what order.
 */
package com.calsalix.sfa.common.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 打印订单：按“设置打印模板”（SharedPreferences "PrintTemplate"）选定的项目和顺序排版订单，
 * 以GBK编码通过蓝牙串口（SPP）发给已配对的蓝牙小票打印机
 */
public class PrintBill {

	/**
	 * Service UUID of the Serial Port Profile, which the printer socket connects to.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final String LINE = "--------------------------------";

	/** 模板项：键名（SetPrintTemplateAct保存的 键 / "position_"+键）与打印标题，前四项必打 */
	private static final String[][] FIELDS = {
			{ "name", "品名" }, { "code", "编码" }, { "quantity", "数量" }, { "sum_price", "金额" },
			{ "case_price", "箱价" }, { "piece_price", "单价" }, { "case_amount", "箱数" },
			{ "piece_amount", "件数" }, { "disc_case_amount", "赠送箱数" }, { "disc_piece_amount", "赠送件数" },
			{ "bzhl", "包装含量" }, { "barcode", "条码" }, { "disc_quantity", "赠送数量" },
			{ "sum_disc_price", "赠送金额" } };

	public static void printOrder(String orderId, String dsrName, final Context context) {
		// The checks run in order, and each failure stops with its own toast before any database
		// or socket work starts.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Common.toast(context, "本机没有蓝牙，无法打印");
			return;
		}
		if (!adapter.isEnabled()) {
			Common.toast(context, "蓝牙未打开，请先打开蓝牙");
			return;
		}
		final BluetoothDevice device = findPrinter(adapter);
		if (device == null) {
			Common.toast(context, "没有已配对的蓝牙打印机，请先在系统蓝牙设置中配对打印机");
			return;
		}
		// The order is formatted on the calling thread, including its database queries; only the
		// socket work moves to the background thread.
		final String text = formatOrder(orderId, dsrName, context);
		if (text == null) {
			Common.toast(context, "没有找到该订单");
			return;
		}
		Common.toast(context, "正在打印，请稍候...");

		// Bound to the main looper because the result toast has to be shown from the UI thread,
		// not from the printing thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				BluetoothSocket socket = null;
				try {
					// A running device discovery slows down a connection attempt, so it is stopped
					// first.
					adapter.cancelDiscovery();
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					OutputStream out = socket.getOutputStream();
					// In GBK each Chinese character of the labels becomes two bytes and ASCII
					// stays one byte.
					out.write(text.getBytes("GBK"));
					out.flush();
					// ok is set once the bytes are flushed, so an interrupted pause below still
					// counts as printed.
					ok = true;
					// 等打印机收完再断开
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The socket is closed on every path, including a failed connect.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				final String msg = ok ? "订单打印成功" : "打印失败，请检查打印机是否开启";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Common.toast(context, msg);
					}
				});
			}
		}.start();
	}

	/** 已配对设备中的打印机：优先成像类设备或名称含print/打印的，否则取第一台 */
	private static BluetoothDevice findPrinter(BluetoothAdapter adapter) {
		Set<BluetoothDevice> devices;
		try {
			// Thrown when the app lacks Bluetooth permission; this is treated as no printer.
			devices = adapter.getBondedDevices();
		} catch (SecurityException e) {
			return null;
		}
		if (devices == null || devices.isEmpty()) {
			return null;
		}
		BluetoothDevice first = null;
		// Returns the first device, in set iteration order, that is an imaging device or whose
		// name matches. For example, a bonded headset plus a device named "POS Printer" gives the
		// printer, because its lowercased name contains "print". With only the headset, the
		// headset is returned.
		for (BluetoothDevice d : devices) {
			if (first == null) {
				first = d;
			}
			BluetoothClass c = d.getBluetoothClass();
			String name = d.getName();
			if ((c != null && c.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING)
					|| (name != null && (name.toLowerCase().contains("print") || name.contains("打印")))) {
				return d;
			}
		}
		return first;
	}

	/** 模板中要打印的项，按设置的顺序；从未保存过模板时与设置界面的默认一样：品名、编码、数量、金额 */
	private static List<String[]> getTemplate(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("PrintTemplate", Context.MODE_PRIVATE);
		List<String[]> fields = new ArrayList<String[]>();
		// A nonzero position for name marks a saved template. Without one, the first four entries
		// are printed in their declared order.
		boolean saved = sp.getInt("position_name", 0) != 0;
		for (int i = 0; i < FIELDS.length; i++) {
			if (!saved) {
				if (i < 4) {
					fields.add(FIELDS[i]);
				}
			} else if ((i < 4 || sp.getBoolean(FIELDS[i][0], false)) && sp.getInt("position_" + FIELDS[i][0], 0) > 0) {
				fields.add(FIELDS[i]);
			}
		}
		if (saved) {
			Collections.sort(fields, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					// Ascending position. For example, code 1, name 2 and quantity 3 print code,
					// name, quantity. Collections.sort is stable, so equal positions keep their
					// FIELDS order.
					return sp.getInt("position_" + a[0], 0) - sp.getInt("position_" + b[0], 0);
				}
			});
		}
		return fields;
	}

	/** 订单的打印文本；订单不存在时返回null */
	private static String formatOrder(String orderId, String dsrName, Context context) {
		// String.valueOf turns a null id into "null". Doubling single quotes keeps the id inside
		// the SQL string literal, so a'b becomes a''b.
		String id = String.valueOf(orderId).replace("'", "''");
		DatabaseHelper db = new DatabaseHelper(context, 0);
		// Customer, storage and organization names come from subqueries with limit 1: a duplicated
		// code yields one value and a missing one yields null, which v prints as empty.
		ArrayList<HashMap<String, String>> head = db.query_maplist2("select o.order_id as order_id,o.order_date as order_date,"
				+ "o.cust_code as cust_code,"
				+ "(select c.name from Customer c where c.code=o.cust_code limit 1) as cust_name,"
				+ "(select c.address1 from Customer c where c.code=o.cust_code limit 1) as address,"
				+ "(select c.contact_person from Customer c where c.code=o.cust_code limit 1) as contact_person,"
				+ "(select c.phone1 from Customer c where c.code=o.cust_code limit 1) as phone,"
				+ "(select s.name from Storage s where s.code=o.storage limit 1) as storage_name,"
				+ "(select g.name from Organizations g where g.code=o.org limit 1) as org_name,"
				+ "o.totamount as totamount,o.totdiscamount as totdiscamount,o.totmoney as totmoney,o.comments as comments"
				+ " from OrderHead o where o.order_id='" + id + "'");
		// Rows keep insertion order through rowid. The column aliases equal the FIELDS keys, so
		// each template key reads its column directly from the row map.
		ArrayList<HashMap<String, String>> details = db.query_maplist2("select od.prod_code as code,"
				+ "(select p.name from Product p where p.code=od.prod_code limit 1) as name,"
				+ "(select p.barcode from Product p where p.code=od.prod_code limit 1) as barcode,"
				+ "od.quantity as quantity,od.sumprice as sum_price,od.case_price as case_price,od.piece_price as piece_price,"
				+ "od.case_amount as case_amount,od.piece_amount as piece_amount,od.disc_case_amount as disc_case_amount,"
				+ "od.disc_piece_amount as disc_piece_amount,od.bzhl as bzhl,od.disc_quantity as disc_quantity,"
				+ "od.disc as sum_disc_price"
				+ " from OrderDetail od where od.order_id='" + id + "' order by od.rowid");
		// Closed before the empty check, so the early return does not leave the shared database
		// helper counted as in use.
		db.close();
		if (head == null || head.size() == 0) {
			return null;
		}
		HashMap<String, String> h = head.get(0);
		List<String[]> fields = getTemplate(context);

		StringBuffer sb = new StringBuffer();
		sb.append("            销售订单\n");
		sb.append(LINE).append("\n");
		sb.append("订单号：").append(v(h, "order_id")).append("\n");
		sb.append("下单时间：").append(v(h, "order_date")).append("\n");
		sb.append("客户：").append(v(h, "cust_name")).append("\n");
		sb.append("客户编码：").append(v(h, "cust_code")).append("\n");
		sb.append("地址：").append(v(h, "address")).append("\n");
		sb.append("联系人：").append(v(h, "contact_person")).append("\n");
		sb.append("电话：").append(v(h, "phone")).append("\n");
		sb.append("仓库：").append(v(h, "storage_name")).append("\n");
		sb.append("经营部：").append(v(h, "org_name")).append("\n");
		sb.append("业务员：").append(dsrName == null ? "" : dsrName).append("\n");
		sb.append(LINE).append("\n");
		for (int i = 0; details != null && i < details.size(); i++) {
			HashMap<String, String> d = details.get(i);
			// The first template field of each item carries its number and the rest are indented.
			// For example, template name and quantity with two items gives "1.品名：A", "  数量：3",
			// "2.品名：B", "  数量：1".
			for (int j = 0; j < fields.size(); j++) {
				sb.append(j == 0 ? (i + 1) + "." : "  ");
				sb.append(fields.get(j)[1]).append("：").append(v(d, fields.get(j)[0])).append("\n");
			}
		}
		sb.append(LINE).append("\n");
		sb.append("总数量：").append(v(h, "totamount")).append("\n");
		sb.append("赠送数量：").append(v(h, "totdiscamount")).append("\n");
		sb.append("总金额：").append(v(h, "totmoney")).append("元\n");
		sb.append("备注：").append(v(h, "comments")).append("\n");
		sb.append("打印时间：").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\n");
		sb.append("\n客户签字：\n\n\n\n");
		return sb.toString();
	}

	private static String v(HashMap<String, String> row, String key) {
		String s = row.get(key);
		// A NULL column and the literal text "null" both print as an empty value.
		return s == null || s.equals("null") ? "" : s;
	}
}
