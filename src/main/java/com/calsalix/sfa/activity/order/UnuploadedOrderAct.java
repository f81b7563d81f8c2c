/*
 * Lists the OrderHead rows of the current DSRCODE value and acts on the rows checked in
 * UnuploadedOrderAdapter. Upload flags the checked orders by status and runs SyncManager on a
 * worker thread, which reports back through a Handler. Delete returns stock and removes the
 * orders. The db helper, the list query in sql and the rows in data are shared by onCreate,
 * refresh and the upload thread. The uploaded button swaps this screen for UploadedOrderAct.
 */
package com.calsalix.sfa.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.visit.VisitMainAct;
import com.calsalix.sfa.common.BaseActivityGroup;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.sync.SyncManager;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 未上传订单一览界面
 */

public class UnuploadedOrderAct extends BaseActivityGroup implements View.OnClickListener {

	private String tag = "UnuploadedOrderAdapter";

	// 控件
	private ListView container;

	// 数据源
	private UnuploadedOrderAdapter adapter;
	/**
	 * Opened in onCreate and closed in onDestroy; refresh and the upload thread reuse it to rerun
	 * the list query.
	 */
	private DatabaseHelper db;
	// 刷新数据
	private String sql;
	/**
	 * Latest list rows; a null query result is replaced by an empty array before use.
	 */
	private String[][] data;

	/**
	 * Set by the upload thread just before it signals myHandler, which shows it as a toast.
	 */
	private String message;
	/**
	 * Set just before the upload thread starts and cleared on each of its outcomes; while it is
	 * set, the upload button only shows a toast.
	 */
	private boolean uploading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉title区域
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置界面内容
		setContentView(R.layout.ordermain_unuploaded);

		// 获取当前窗口的控件
		container = (ListView) findViewById(R.id.ordermain_unuploaded_listView);

		// The total adds the discount quantity to the ordered one. The left join keeps orders
		// whose customer is missing. The eight columns match the indexes UnuploadedOrderAdapter
		// reads.
		sql = "select o.[order_id],datetime(o.[order_date]),o.[status],c.[code],c.[name],c.[address1],(o.totamount + ifnull(o.totdiscamount,0)) totamount,o.[totmoney] from OrderHead o left join Customer c on c.[code]=o.[cust_code] where o.dsr_code=" + quote(DataSource.getValue(UnuploadedOrderAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)) + ";";
		db = new DatabaseHelper(this, 0);
		data = db.query(sql, 8, 0, 0);

		// An empty array keeps the adapter's getCount and checkbox array at length 0 instead of
		// failing on null.
		if (data == null) {
			data = new String[0][0];
		}

		// The third argument is the DSRNAME value, which the adapter hands to printing.
		adapter = new UnuploadedOrderAdapter(this, data, DataSource.getValue(UnuploadedOrderAct.this, "DSRNAME", DataSource.DSRNAME_VALUE));
		container.setAdapter(adapter);

		// 根据需求，给控件绑定监听器
		findViewById(R.id.ordermain_unuploaded_btn_upload).setOnClickListener(this);// 上传按钮
		findViewById(R.id.ordermain_unuploaded_btn_delete).setOnClickListener(this);// 删除按钮
		findViewById(R.id.ordermain_unuploaded_btn_neworder).setOnClickListener(this);// 新建按钮
		findViewById(R.id.ordermain_unuploaded_btn_unuploaded).setOnClickListener(this);// 未上传按钮
		findViewById(R.id.ordermain_unuploaded_btn_back).setOnClickListener(this);// 返回按钮
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ordermain_unuploaded_btn_back:
			// 关闭当前窗口
			this.finish();
			break;

		case R.id.ordermain_unuploaded_btn_neworder:
			Intent i2 = new Intent(this, VisitMainAct.class);
			i2.putExtra("order", true);
			startActivity(i2);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_fade_in, com.baidu.navisdk.R.anim.nsdk_anim_fade_out);
			break;

		case R.id.ordermain_unuploaded_btn_upload:

			if (uploading) {
				Common.toast(this, "订单上传中,请稍等 ...");
				return;
			}

			AlertDialog.Builder uploadBuilder = new AlertDialog.Builder(this);
			uploadBuilder.setMessage("确认上传吗？");
			uploadBuilder.setTitle("提示");

			uploadBuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This callback runs on the UI thread, so the Handler that uploadOrders
					// creates delivers its messages there.
					uploadOrders();
					dialog.dismiss();
				}
			});

			uploadBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			uploadBuilder.create().show();

			break;

		case R.id.ordermain_unuploaded_btn_delete:

			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder.setMessage("确认删除吗？");
			deleteBuilder.setTitle("提示");

			deleteBuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteOrders();
					dialog.dismiss();
				}
			});

			deleteBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			deleteBuilder.create().show();
			break;

		// Finishing after the start means going back from UploadedOrderAct does not return to this
		// screen.
		case R.id.ordermain_unuploaded_btn_unuploaded:
			Log.v(tag, "jump to UnuploadOrderAct");
			Intent intent = new Intent(this, UploadedOrderAct.class);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_fade_in, com.baidu.navisdk.R.anim.nsdk_anim_fade_out);

			this.finish();
			break;
		}
	}

	/**
	 * Flags the checked orders and syncs them on a worker thread. Each outcome sets message and
	 * signals myHandler.
	 */
	public void uploadOrders() {

		final Set<String> orderset = adapter.getSelectedOrder();

		if (orderset.size() == 0) {
			Common.toast(UnuploadedOrderAct.this, "没有选中项");
			return;
		} else {
			Common.toast(UnuploadedOrderAct.this, "上传过程中,请稍等 ...");

			// handleMessage shows message and reloads the adapter with data, which also clears
			// every check box.
			final Handler myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Common.toast(UnuploadedOrderAct.this, message);
					adapter.initData(data);
				}
			};

			uploading = true;

			new Thread() {
				public void run() {

					// 向服务器上传数据
					DatabaseHelper dbHelper = new DatabaseHelper(UnuploadedOrderAct.this, 1);

					try {

						// First moves every order already at status 2 to 3, then sets only the
						// checked orders to 2, so they alone are at 2 during the sync. After
						// success the 3s return to 2. With A at 2, B at 1 and only B checked: A
						// goes to 3 and B to 2, then A returns to 2.
						String sql = "update OrderHead set status='3' where status='2'";
						dbHelper.execSQL(sql);

						List<String> sqls = new LinkedList<String>();

						for (String order : orderset) {
							sql = "update OrderHead set status='2' where order_id=" + quote(order);
							sqls.add(sql);
						}

						SyncManager sync = SyncManager.getInstance(UnuploadedOrderAct.this);

						// The selection updates run as one list, and the sync starts only if
						// execSQL reports success.
						if (dbHelper.execSQL(sqls)) {
							sync.execute(3, 23);
						} else {
							uploading = false;
							message = "上传失败";
							myHandler.sendEmptyMessage(0);
							return;
						}

						// Cleared before the result checks, so the flag is already false on both
						// failure paths below.
						uploading = false;

						// 检查同步结果
						if (sync.getErrorFlag()) {
							message = "上传失败";
							myHandler.sendEmptyMessage(0);
							return;
						} else if (sync.downPackageFail) {
							message = "没有下载到同步列表,订单上传失败";
							myHandler.sendEmptyMessage(0);
							return;
						}

						message = "上传成功";

						sql = "update OrderHead set status='2' where status='3'";
						dbHelper.execSQL(sql);

						// Rereads the list through the activity's helper and query, so the handler
						// shows the state after the sync.
						data = db.query(UnuploadedOrderAct.this.sql, 8, 0, 0);
						if (data == null) {
							data = new String[0][0];
						}

						myHandler.sendEmptyMessage(0);

					} catch (Exception e) {
						e.printStackTrace();
						uploading = false;
						message = "上传失败";
						myHandler.sendEmptyMessage(0);

					} finally {
						// Closes only this thread's helper; the activity's db stays open.
						dbHelper.close();
					}

				}
			}.start();

		}
	}

	/**
	 * For each checked order: returns its quantities to stock, lowers the visit's order count, and
	 * deletes the order from four tables. Then it reloads the list.
	 */
	public void deleteOrders() {
		Set<String> set = adapter.getSelectedOrder();
		if (set.size() == 0) {
			Common.toast(UnuploadedOrderAct.this, "没有选中项");
			return;
		} else {
			String sql;
			// This local helper hides the db field; refresh below still queries through the field.
			DatabaseHelper db = new DatabaseHelper(this, 1);
			for (String order_id : set) {
				try {
					sql = "select storage from OrderHead where order_id=" + quote(order_id) + ";";
					// The order's storage code selects which ProductStock rows are adjusted.
					String storage = db.query(sql, 0)[0];

					sql = "select prod_code,quantity,disc_quantity from OrderDetail where order_id=" + quote(order_id);
					String[][] order = db.query(sql, 3, 0, 0);

					sql = "select prod_code,kcsl from ProductStock where storage_code=" + quote(storage) + ";";
					String[][] stock = db.query(sql, 2, 0, 0);
					if (stock != null) {
						// For each order line, the first stock row with the same product code gets
						// quantity plus disc_quantity added back: quantity 5, disc_quantity 1 and
						// stock 10 give 16.
						for (int i = 0; i < order.length; i++) {
							for (int j = 0; j < stock.length; j++) {
								if (stock[j][0].equals(order[i][0])) {
									long result = Long.parseLong(order[i][1]) + Long.parseLong(order[i][2]) + Long.parseLong(stock[j][1]);
									db.execSQL("update ProductStock set kcsl=" + result + " where storage_code=" + quote(storage) + " and prod_code=" + quote(order[i][0]) + ";");
									break;
								}
							}
						}
					}

					// Runs before OrderHead is deleted, because the subquery finds the visit
					// through that order row.
					sql = "update HistoryVisit set order_count=order_count-1 where visit_id in(select visit_id from OrderHead where order_id=" + quote(order_id) + ")";
					db.execSQL(sql);

					// The order is removed from both the current and the history tables.
					db.delete("OrderHead", "order_id", order_id);
					db.delete("OrderDetail", "order_id", order_id);
					db.delete("HistoryOrderHead", "order_id", order_id);
					db.delete("HistoryOrderDetail", "order_id", order_id);
				} catch (Exception e) {
					// A failure stops at this order. Earlier orders stay deleted, later ones are
					// not tried, and the list is not reloaded.
					Common.toast(UnuploadedOrderAct.this, "删除失败");
					e.printStackTrace();
					return;
				}
			}
			Common.toast(UnuploadedOrderAct.this, "删除成功");

			refresh();

			db.close();
		}
	}

	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Reruns the list query on the db field and hands the rows to the adapter through a post on
	 * the calling thread's Handler. initData also clears all selections.
	 */
	public void refresh() {
		data = db.query(sql, 8, 0, 0);
		if (data == null) {
			data = new String[0][0];
		}

		// 刷新数据
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.initData(data);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list each time the screen comes back, such as after an order opened from a
		// row.
		refresh();
	}

}
