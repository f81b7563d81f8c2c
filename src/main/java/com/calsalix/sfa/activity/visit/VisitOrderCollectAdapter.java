/*
 * Lists a customer's orders as a ListView adapter, each row with a checkbox, a summary and print
 * and edit actions. The constructor loads every OrderHead row for one customer code and DMS id
 * into a string array once. A parallel boolean array holds the checkbox states, which
 * getSelectedOrder reads back as order ids. getView builds each row from scratch from these
 * arrays.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.printer.PrintBill;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 客户订单列表：勾选、打印及修改订单
 */
public class VisitOrderCollectAdapter extends BaseAdapter  {
	private Context context;
	/**
	 * Each row holds order_id, total quantity, total money and status, in that column order.
	 */
	private String[][] order;
	/**
	 * Same length as order and indexed by list position; stays null when the query returns null.
	 */
	private boolean[] check_box_state;
	private String dsrName;

	public VisitOrderCollectAdapter(Context context, String cust_code,
			String dms_id,String dsrName) {
		this.context = context;
		this.dsrName = dsrName;
		DatabaseHelper db = new DatabaseHelper(context, 0);
		// Total quantity adds totdiscamount to totamount and treats a null discount as 0, so 10
		// and null give 10.
		String sql = "select order_id,(totamount + ifnull(totdiscamount,0)) totamount,totmoney,status from OrderHead where cust_code = "
			+ sqlLiteral(cust_code) + " and dms_id = " + sqlLiteral(dms_id) + " order by order_id";
		order = db.query(sql, 4, 0, 0);
		if(order != null)
			check_box_state = new boolean[order.length];
		db.close();
	}

	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns null when there are no rows, otherwise the ids of the checked rows (possibly empty);
	 * a Set collapses repeated ids.
	 */
	public Set<String> getSelectedOrder(){
		Set<String> set = null;
		if(check_box_state != null){
			set = new HashSet<String>();
			for(int u = 0 ; u < check_box_state.length; u++)
				if(check_box_state[u])
					set.add(order[u][0]);
		}
		return set;
	}
	
	@Override
	public int getCount() {
		// A null result from the query shows an empty list, so getView never reads the null state
		// array.
		return order == null ? 0 : order.length;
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
	
		// convertView is not reused, so each call builds a new row; checked state survives only
		// because it lives in check_box_state.
		LinearLayout fatherlayout = new LinearLayout(context);
		fatherlayout.setPadding(15,0,0,0);
		fatherlayout.setOrientation(LinearLayout.VERTICAL);
		fatherlayout.setGravity(Gravity.CENTER);
		fatherlayout.setBackgroundResource(R.color.order_item_bg);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		
		LinearLayout layoutbtn = new LinearLayout(context);
		layoutbtn.setOrientation(LinearLayout.HORIZONTAL);
		layoutbtn.setGravity(Gravity.CENTER);
		
		CheckBox cb_checkbox = new CheckBox(context);
		cb_checkbox.setButtonDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1);
		// The state is set before the listener is attached, so restoring it does not trigger the
		// listener.
		cb_checkbox.setChecked(check_box_state[position]);
		cb_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				check_box_state[position] = isChecked;
			}
		});
		layout.addView(cb_checkbox);
		
		TextView tv_content = new TextView(context);
		tv_content.setLines(3);
		tv_content.setTextSize(12);
		tv_content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
		String content = null;
		String status = order[position][3];
		// Status "2" shows as normal in black and "1" as on hold in red; any other value leaves
		// content null and the text colour unchanged.
		if(status.equals("2")){
			content = "订单状态：正常";
			tv_content.setTextColor(Color.BLACK);
		}else if(status.equals("1")){
			content = "订单状态：搁置";
			tv_content.setTextColor(Color.RED);
		}
		tv_content.setText(order[position][0]+"\n"
		                + "总数量：" + order[position][1] + "支       " + "总金额：" + order[position][2] + "元       "+"\n"
				+ Common.nullToString(content));
		layout.addView(tv_content);
		
		TextView tv_print = new TextView(context);
		tv_print.setText("打印订单\t\t>");
		tv_print.setLayoutParams(new LinearLayout.LayoutParams(0,40,1));
		tv_print.setGravity(Gravity.CENTER);
		tv_print.setTextColor(Color.BLACK);
		tv_print.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prints the order with this row's order id and the rep name given to the
				// constructor.
				PrintBill.printOrder(order[position][0],dsrName, context);
			}
		});
		layoutbtn.addView(tv_print);
		
		TextView tv_detail = new TextView(context);
		tv_detail.setText("修改订单\t\t>");
		tv_detail.setLayoutParams(new LinearLayout.LayoutParams(0,40,1));
		tv_detail.setGravity(Gravity.CENTER);
		tv_detail.setTextColor(Color.BLACK);
		tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the order screen with the row's order_id so that it edits this existing
				// order.
				Intent intent = new Intent(context, OrderMainAct.class);
				intent.putExtra("order_id", order[position][0]);
				context.startActivity(intent);
			}
		});
		layoutbtn.addView(tv_detail);

		fatherlayout.addView(layout);
		fatherlayout.addView(layoutbtn);
		
		return fatherlayout;
	}
	
}
