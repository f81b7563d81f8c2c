/*
 * Shows locally saved collection records as checkable list rows and keeps the collect_code of each
 * row the user checks in ckedlist, which the activity reads through getchekList when it uploads.
 * Tapping a row opens TuangUpdateAct for that code. Long-pressing a row asks for confirmation,
 * then deletes the record through the hosting TuangCollectMainAct and drops the row from the list.
 * refresData swaps in freshly queried rows but keeps the checked codes, so a check survives a
 * reload as long as its code is still listed.
 */
package com.calsalix.sfa.activity.tuangcollect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuangCollAdapter extends BaseAdapter {
	private List<Map<String, String>> dataList;
	private Context ctx;
	/**
	 * Checks are keyed by collect_code, not by position, so they stay with the right record when
	 * the list is re-queried or re-sorted.
	 */
	private List<String> ckedlist;
	
	public TuangCollAdapter(Context _ctx, List<Map<String, String>> datalist) {
		dataList = datalist;
		ctx = _ctx;
		ckedlist = new ArrayList<String>();
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}
	
	public List<Map<String, String>> getDataList(){
		return dataList;
	}
	
	public List<String> getchekList(){
		return ckedlist;
	}

	public void refresData(List<Map<String, String>> d) {
		dataList = d;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Turns the isuploaded flag into the status label: "0" gives the not-uploaded label, "1" the
	 * submitted label, and any other value an empty string.
	 */
	String formatstr(String s){
		String rs  = "";
		if(s.equals("0")) rs= "未上传";
		else if(s.equals("1")) rs= "已提交";
		return rs;
	} 

	@Override
	public View getView(final int i, View v, ViewGroup arg2) {
		// Row views are recycled, so every piece of state below (text, colour, checkbox,
		// listeners) is set again on each bind rather than only when the view is inflated.
		if (v == null)
			v = LayoutInflater.from(ctx).inflate(R.layout.tuang_list_item,
					null);
		TextView tv_custmoer_name = (TextView) v
				.findViewById(R.id.tv_customer_name);
		TextView tv_store_name = (TextView) v.findViewById(R.id.tv_store_name);
		TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
		TextView tv_amount = (TextView) v.findViewById(R.id.tv_amount);
		TextView tv_status = (TextView) v.findViewById(R.id.tv_status);
		// The cast expects each row map to be a HashMap. The map is final so the listeners created
		// below keep this row's data, not whatever row the recycled view shows later.
		final HashMap<String, String> map = (HashMap<String, String>) dataList
				.get(i);
		tv_custmoer_name.setText(map.get("customer_name"));
		tv_store_name.setText(map.get("store_name"));
		tv_date.setText(map.get("create_date"));
		tv_amount.setText("￥" + map.get("amount"));
		tv_status.setText( formatstr(map.get("isuploaded")));
		// The colour is set in both branches because a recycled view would otherwise keep the red
		// colour from a previous not-uploaded row.
		if (map.get("isuploaded").equals("0")) tv_status.setTextColor(Color.rgb(255, 0, 0));
		else tv_status.setTextColor(ctx.getResources().getColor(
						R.color.defaultfonttitle_color));
		// Odd and even positions get different backgrounds, so rows alternate in appearance.
		if (i % 2 != 0) v.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
		else v.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
		CheckBox ckb = (CheckBox) v.findViewById(R.id.ckb);
		// Clearing the listener first stops the recycled view's old listener, which still points
		// at another row's map, from adding or removing codes when the checked state is restored
		// below.
		ckb.setOnCheckedChangeListener(null);
	       // Uploaded rows cannot be chosen for upload, so their checkbox is hidden. Other rows
	       // take their checked state from ckedlist.
	       if(map.get("isuploaded").equals("1")){
	    	   ckb.setChecked(false); 
	    	   ckb.setEnabled(false);
	    	   ckb.setVisibility(CheckBox.GONE);
	       }else {
	    	   ckb.setChecked(ckedlist.contains(map.get("collect_code")));
	    	   ckb.setEnabled(true);
	    	   ckb.setVisibility(CheckBox.VISIBLE);
	       }
	       ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean arg1) {
					 
					 // This only fires on a user toggle, because the listener was null while the
					 // state was restored. A code is therefore added once per check and removed on
					 // uncheck.
					 if(arg1){
						 ckedlist.add(map.get("collect_code"));
					 }else  ckedlist.remove(map.get("collect_code"));
				}  
	        }); 
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any status other than "0" shows a notice first; confirming it opens the editor
				// with isuploaded "1" so the record opens as not editable. A not-uploaded record
				// opens directly, without that extra.
				if (!map.get("isuploaded").equals("0")) {
					AlertDialog dialog = new AlertDialog.Builder(ctx)
							.setTitle("提示")
							.setMessage("如需修改当前记录,请拨打400电话。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(ctx,
													TuangUpdateAct.class);
											intent.putExtra("collect_code",
													map.get("collect_code"));
											// 1 不可修改
											intent.putExtra("isuploaded", "1");
											ctx.startActivity(intent);
										}
									}).create();
					dialog.show();
				} else {
					Intent intent = new Intent(ctx, TuangUpdateAct.class);
					intent.putExtra("collect_code", map.get("collect_code"));
					ctx.startActivity(intent);
				}

			}
		});
		
		
		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				Dialog dialog = new AlertDialog.Builder(ctx)
				.setTitle("删除")
				.setMessage("确定要删除该条记录吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The context must be TuangCollectMainAct. The row is removed from
								// the list only when the database delete reports success.
								boolean bb = ((TuangCollectMainAct)ctx).deleteByCode(map.get("collect_code"));
								if(bb){
									dataList.remove(i);
							        notifyDataSetChanged();
								} 
								dialog.dismiss();
							}
						}).create();
				dialog.show();
				
				// Returning true consumes the long press, so the row's click listener does not
				// also open the editor.
				return true;
			}
		});
		return v;
	}
}
