/*
 * Backs the pending-order list. Each row has a check box, a print link and a view link, plus the
 * order id, date, customer name, address and totals. check_box_state runs parallel to the rows:
 * check boxes write to it, getSelectedOrder reads it, and initData resets it with each new set of
 * rows.
 */
package com.calsalix.sfa.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.visit.OrderMainAct;
import com.calsalix.sfa.common.printer.PrintBill;

import java.util.HashSet;
import java.util.Set;

/**
 * 未上传订单列表适配器
 */

public class UnuploadedOrderAdapter extends BaseAdapter {
	// 数据源
	private String[][] order;
	/**
	 * Holds the constructor's third argument exactly as given and is used only for printing.
	 */
	private String dsrCode;

	/**
	 * Index i flags row i of order; it is recreated whenever the rows change, so positions stay in
	 * range and old selections are dropped.
	 */
	private boolean[] check_box_state;

	private LayoutInflater inflater;

	private Context context;

	public static String modifyOrderId = null;

	public UnuploadedOrderAdapter(Context context, String[][] data, String strDsrCode) {
		// 保存上下文
		this.context = context;
		inflater = LayoutInflater.from(context);
		// 保存数据源
		order = data;
		check_box_state = new boolean[data.length];
		dsrCode = strDsrCode;
	}

	/**
	 * data must not be null, since its length sizes the selection flags.
	 */
	public void initData(String[][] data) {
		order = data;
		check_box_state = new boolean[data.length];
		notifyDataSetChanged();
	}

	/**
	 * Collects the column 0 order ids of checked rows. A repeated id counts once, and the set is
	 * empty when nothing is checked.
	 */
	public Set<String> getSelectedOrder() {
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < check_box_state.length; i++) {
			if (check_box_state[i]) {
				set.add(order[i][0]);
			}
		}
		return set;
	}

	@Override
	public int getCount() {
		return order.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are inflated anew on each call, so the check box is set from check_box_state every
		// time.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ordermain_unuploaded_item, null);

		if (layout != null) {

			((CheckBox) layout.findViewById(R.id.ordermain_unuploaded_item_cb_selected)).setButtonDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1);
			((CheckBox) layout.findViewById(R.id.ordermain_unuploaded_item_cb_selected)).setChecked(check_box_state[position]);
			((CheckBox) layout.findViewById(R.id.ordermain_unuploaded_item_cb_selected)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				// Saves the new state for this row, which getSelectedOrder reads later.
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					check_box_state[position] = isChecked;
				}
			});

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_print)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Prints the order whose id is in column 0 of this row, together with dsrCode.
					PrintBill.printOrder(order[position][0], dsrCode, context);
				}
			});

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_view)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens OrderMainAct with this row's id under the key order_id.
					String orderId = order[position][0];
					Intent intent = new Intent(context, OrderMainAct.class);
					intent.putExtra("order_id", orderId);
					context.startActivity(intent);
				}
			});

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_orderid)).setText(order[position][0]);// 订单编号

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_orderdate)).setText(order[position][1]);// 时间

			// Status 1 turns the order id red, and other statuses keep the default color. Column
			// 3, the customer code, is not shown.
			if ("1".equals(order[position][2])) {// 状态
				((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_orderid)).setTextColor(Color.RED);
			}

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_storename)).setText(order[position][4]);// 客户名称

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_iv_storeaddress)).setText(order[position][5]);// 地址

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_totamount)).setText(order[position][6]);// 总数量

			((TextView) layout.findViewById(R.id.ordermain_unuploaded_item_tv_totmoney)).setText(order[position][7]);// 总额
		}

		return layout;
	}
}
