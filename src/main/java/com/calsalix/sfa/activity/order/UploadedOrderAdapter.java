/*
 * Backs the uploaded-order list: data holds every loaded row and control maps each list position
 * to a row index in data, so filtering only swaps control through initControl. Each row shows the
 * order id, date, store name, address and both totals, and has a view action that opens the
 * order's detail screen by id.
 */
package com.calsalix.sfa.activity.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;

import java.util.List;

public class UploadedOrderAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * 存储已上传的订单信息
	 */
	private String[][] data;
	
	/**
	 * 始终表示控制的list中对应的序号
	 */
	private List<Integer> control;
	
	public UploadedOrderAdapter(Context context, String[][] data, List<Integer> control) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.control = control;
	}
	
	/**
	 * Replaces the position-to-row mapping and redraws, so the list length follows the size of the
	 * new list.
	 */
	public void initControl(List<Integer> control) {
		this.control = control;
		
		this.notifyDataSetChanged();//更新视图
	}
	
	@Override
	public int getCount() {
		return control.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; getView reads rows straight from data by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row layout is inflated on every call, and convertView is not reused.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ordermain_uploaded_item, null);
		
		if (layout != null) {
			
			((TextView) layout.findViewById(R.id.ordermain_uploaded_item_tv_print)).setOnClickListener(new OnClickListener() {
        		
            	@Override
            	public void onClick(View v) {	
            		// Printing is refused for uploaded orders, and only a message is shown.
            		Common.toast(context, "已上传订单无法打印");
            	}
			});
        
			((TextView) layout.findViewById(R.id.ordermain_uploaded_item_tv_view)).setOnClickListener(new OnClickListener() {
        		
            	@Override
            	public void onClick(View v) {
            		Intent intent = new Intent(context, OrderViewAct.class);
            		// Column 0 is the order id from the select list.
            		intent.putExtra("order_id",data[control.get(position)][0]);
				    context.startActivity(intent);
            	}
			});
			
        	((TextView) layout.findViewById(R.id.ordermain_uploaded_item_tv_orderid)).setText(data[control.get(position)][0]);
        	((TextView) layout.findViewById(R.id.ordermain_uploaded_item_tv_orderdate)).setText(data[control.get(position)][1]);
        	((TextView) layout.findViewById(R.id.ordermain_uploaded_item_tv_storename)).setText(data[control.get(position)][3]);
        	((TextView) layout.findViewById(R.id.ordermain_uploaded_item_iv_storeaddress)).setText(data[control.get(position)][4]);
        	((TextView) layout.findViewById(R.id.ordermain_uploaded_item_tv_totamount)).setText(data[control.get(position)][5]);
        	((TextView) layout.findViewById(R.id.ordermain_uploaded_item_tv_totmoney)).setText(data[control.get(position)][6]);
        }
		return layout;
	}

}
