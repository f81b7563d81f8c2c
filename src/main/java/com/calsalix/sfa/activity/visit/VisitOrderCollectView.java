/*
 * Builds the order panel for the current store and wires its buttons. getView inflates the layout,
 * connects new, delete and hold/restore actions, and calls refresh(), which rebuilds the list
 * adapter from the customer, DMS id and salesperson name kept in DataSource. Deletion first adds
 * each order's quantities back to its storage's ProductStock, lowers the visit's order_count, then
 * removes the order from the four order tables; hold/restore flips each selected order's status.
 * Every action ends with refresh(), which does nothing until getView has run.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 拜访管理：当前门店的订单列表(新建、删除、搁置/恢复、打印、修改)
 */
public class VisitOrderCollectView extends View {

	private Context context;
	private ListView listView;
	/**
	 * Replaced by each refresh(), so selections are lost after every action; null before getView.
	 */
	private VisitOrderCollectAdapter adapter;

	public VisitOrderCollectView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Must be called before refresh() can show anything, since it sets listView.
	 */
	public View getView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.visitordercollect, null);
		listView = (ListView) v.findViewById(R.id.visitordercollect_listView);

		// 新建订单
		v.findViewById(R.id.visitordercollect_btn_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				VisitOrderCollectView.this.context.startActivity(new Intent(
						VisitOrderCollectView.this.context, OrderMainAct.class));
			}
		});

		// 删除选中的订单
		v.findViewById(R.id.visitordercollect_btn_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The set is captured before the dialog, so the orders deleted are those selected
				// when the button was pressed.
				final Set<String> set = adapter == null ? null : adapter.getSelectedOrder();
				if (set == null || set.size() == 0) {
					Common.toast(VisitOrderCollectView.this.context, "没有选中项");
					return;
				}
				new AlertDialog.Builder(VisitOrderCollectView.this.context).setTitle("提示")
						.setMessage("确认删除吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteOrders(set);
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});

		// 搁置/恢复选中的订单(搁置的订单不上传)
		v.findViewById(R.id.visitordercollect_btn_lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Set<String> set = adapter == null ? null : adapter.getSelectedOrder();
				if (set == null || set.size() == 0) {
					Common.toast(VisitOrderCollectView.this.context, "没有选中项");
					return;
				}
				List<String> sqls = new ArrayList<String>();
				for (String order_id : set) {
					// Toggles status: '1' becomes '2' and any other value becomes '1', so a second
					// press restores the order.
					sqls.add("update OrderHead set status=(case when status='1' then '2' else '1' end)"
							+ " where order_id=" + quote(order_id));
				}
				DatabaseHelper db = new DatabaseHelper(VisitOrderCollectView.this.context, 1);
				boolean ok = db.execSQL(sqls);
				db.close();
				Common.toast(VisitOrderCollectView.this.context, ok ? "订单状态已更新" : "操作失败");
				// The list is reloaded whether or not the update succeeded.
				refresh();
			}
		});

		refresh();
		return v;
	}

	/**
	 * 重新读取当前门店的订单
	 */
	public void refresh() {
		if (listView == null) {
			return;
		}
		// The adapter is built from the current DataSource values, so switching customer shows
		// that customer's orders on the next refresh.
		adapter = new VisitOrderCollectAdapter(context,
				DataSource.getValue(context, "CUSTCODE", DataSource.CUSTCODE_VALUE),
				DataSource.getValue(context, "DMSID", DataSource.DMSID_VALUE),
				DataSource.getValue(context, "DSRNAME", DataSource.DSRNAME_VALUE));
		listView.setAdapter(adapter);
	}

	/**
	 * 画面回到前台时刷新(订单可能已修改)
	 */
	public void refreshView() {
		// Same as refresh(); kept for callers that refresh when the screen returns.
		refresh();
	}

	// 删除订单并退回库存
	private void deleteOrders(Set<String> set) {
		DatabaseHelper db = new DatabaseHelper(context, 1);
		try {
			for (String order_id : set) {
				// Storage is read before the OrderHead row is deleted below; afterwards it could
				// no longer be found.
				String[] storage = db.query("select storage from OrderHead where order_id=" + quote(order_id), 0);
				String[][] order = db.query("select prod_code,quantity,disc_quantity from OrderDetail where order_id="
						+ quote(order_id), 3, 0, 0);
				// Stock is only returned when the order has a storage and detail rows; otherwise
				// the order is still deleted.
				if (storage != null && storage.length > 0 && order != null) {
					String[][] stock = db.query("select prod_code,kcsl from ProductStock where storage_code="
							+ quote(storage[0]), 2, 0, 0);
					if (stock != null) {
						for (int i = 0; i < order.length; i++) {
							for (int j = 0; j < stock.length; j++) {
								// The first stock row with the same product is updated, then the
								// search for that product stops.
								if (stock[j][0] != null && stock[j][0].equals(order[i][0])) {
									// Stock becomes ordered plus free quantity plus current stock,
									// e.g. 5 + 1 + 20 = 26; non-numeric values count as 0.
									long result = toLong(order[i][1]) + toLong(order[i][2]) + toLong(stock[j][1]);
									db.execSQL("update ProductStock set kcsl=" + result + " where storage_code="
											+ quote(storage[0]) + " and prod_code=" + quote(order[i][0]));
									break;
								}
							}
						}
					}
				}
				// Runs before OrderHead is deleted because the subquery finds the visit through
				// that row.
				db.execSQL("update HistoryVisit set order_count=order_count-1 where visit_id in"
						+ "(select visit_id from OrderHead where order_id=" + quote(order_id) + ")");
				db.delete("OrderHead", "order_id", order_id);
				db.delete("OrderDetail", "order_id", order_id);
				db.delete("HistoryOrderHead", "order_id", order_id);
				db.delete("HistoryOrderDetail", "order_id", order_id);
			}
			Common.toast(context, "删除成功");
		} catch (Exception e) {
			e.printStackTrace();
			Common.toast(context, "删除失败");
		} finally {
			db.close();
		}
		// Runs after the database is closed, for success and failure alike.
		refresh();
	}

	/**
	 * Unparseable input, including null or blank, counts as 0.
	 */
	private static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * String.valueOf turns null into the text null before quoting; quotes inside the value are
	 * doubled by sqlEscapeString.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
