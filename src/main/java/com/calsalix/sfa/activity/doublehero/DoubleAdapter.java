/*
 * Binds a list of store rows, each a map of string fields, to expandable list items showing code,
 * name, status, brand, phone, a reach/target ratio and two agreement values, with coloured markers
 * that turn grey when the matching value is blank. Tapping an item flips that row's "isShowing"
 * flag, which hides or shows its details panel and swaps its icon. The tapped position is then
 * posted to the shared Handler and the list is redrawn.
 */
package com.calsalix.sfa.activity.doublehero;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DoubleAdapter extends BaseAdapter{
	/**
	 * Every map must hold each key read in getView, because values are compared with equals and
	 * passed to Color.parseColor without null checks.
	 */
	private ArrayList<HashMap<String, String>> data;
	private Context context;
	private Handler handler;
	public DoubleAdapter(ArrayList<HashMap<String, String>> data,Context context,Handler handler){
		this.data = data;
		this.context = context;
		this.handler=handler;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder1 holder = null;
		// A view is inflated only when none is offered for reuse; otherwise the holder kept in its
		// tag is reused, so the child lookups run once per view.
		if(null == view){
			view = LayoutInflater.from(context).inflate(R.layout.doubleheroadapter, parent, false);
			holder = new ViewHolder1(view);
			// Position is set on both paths because the click listener is attached once per holder
			// and must act on whichever row the reused view now shows.
			holder.position=position;
			view.setTag(holder);
		}else{
			holder = (ViewHolder1) view.getTag();
			holder.position=position;
		}
		// "0" collapses the details panel; any other value expands it.
		if(getItem(position).get("isShowing").equals("0")){//关闭
			holder.details.setVisibility(View.GONE);
			holder.img.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
			
		}else{//打开
			holder.details.setVisibility(View.VISIBLE);
			holder.img.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_normal);	
		}
		// Even positions get one background and odd positions the other. For example, position 3
		// gives 3 % 2 = 1. The default branch is not reached for non-negative positions.
		switch (position % 2) {
		case 0:
			holder.item.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
			break;
		case 1:
			holder.item.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
			break;
		default:
			break;
		}
		// Name and status share the row's title colour.
		holder.store_name.setTextColor(Color.parseColor(getItem(position).get("title_color")));
		holder.status.setTextColor(Color.parseColor(getItem(position).get("title_color")));
		
		
		// A phone stored as the text "null" or as an empty string counts as missing and gets the
		// grey marker.
		if(getItem(position).get("phone").equals("null") || getItem(position).get("phone").equals("")){
			holder.phone_color.setBackgroundColor(Color.parseColor("#888888"));
		}else{
			holder.phone_color.setBackgroundColor(Color.parseColor(getItem(position).get("phone_color")));
		}
		// The marker is grey if either reach or target is missing; both must be present for
		// target_color to be used.
		if(getItem(position).get("target").equals("") || getItem(position).get("target").equals("null") || getItem(position).get("reach").equals("") || getItem(position).get("reach").equals("null")){
			holder.target_color.setBackgroundColor(Color.parseColor("#888888"));
		}else{
			holder.target_color.setBackgroundColor(Color.parseColor(getItem(position).get("target_color")));
		}
		if(getItem(position).get("agreement_submit").equals("null") || getItem(position).get("agreement_submit").equals("")){
			holder.agreement_submit_color.setBackgroundColor(Color.parseColor("#888888"));
		}else{
			// The colour comes from the alls_color key rather than a key named after this field.
			holder.agreement_submit_color.setBackgroundColor(Color.parseColor(getItem(position).get("alls_color")));
		}	
		if(getItem(position).get("audit_agreement_submit").equals("null") || getItem(position).get("audit_agreement_submit").equals("")){
			holder.audit_agreement_submit_color.setBackgroundColor(Color.parseColor("#888888"));
		}else{
			holder.audit_agreement_submit_color.setBackgroundColor(Color.parseColor(getItem(position).get("audit_color")));
		}
		holder.store_code.setText(getItem(position).get("store_code"));
		holder.store_name.setText(getItem(position).get("store_name"));
		holder.status.setText(getItem(position).get("status"));
		holder.brand.setText(getItem(position).get("brand"));
		holder.phone.setText(getItem(position).get("phone"));
		// Shown as reach over target. For example, reach "3" and target "10" give "3/10", and
		// missing values appear as their raw text.
		holder.target.setText(getItem(position).get("reach")+"/"+getItem(position).get("target"));
		holder.agreement_submit.setText(getItem(position).get("agreement_submit"));
		holder.audit_agreement_submit.setText(getItem(position).get("audit_agreement_submit"));
		return view;
	}
	private class ViewHolder1{
		LinearLayout item;
		ImageView img;
		TextView store_code;
		TextView store_name;//门店名称
		TextView status;
		TextView brand;
		TextView phone;
		TextView target;
		TextView agreement_submit;
		TextView audit_agreement_submit;
		LinearLayout details;
		LinearLayout target_color;
		LinearLayout agreement_submit_color;
		LinearLayout phone_color;
		LinearLayout audit_agreement_submit_color;
		/**
		 * Updated on every bind and read by the click listener when a tap happens.
		 */
		int position;
		
		
		public ViewHolder1(View view){	
			store_code=(TextView) view.findViewById(R.id.store_code);
			store_name = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_dist);//门店名称
			status = (TextView) view.findViewById(com.baidu.navisdk.R.id.nav_hud_road_name);
			brand = (TextView) view.findViewById(R.id.brand);
			target = (TextView) view.findViewById(R.id.target);
			agreement_submit = (TextView) view.findViewById(R.id.agreement_submit);
			phone = (TextView) view.findViewById(R.id.phone);
			audit_agreement_submit = (TextView) view.findViewById(R.id.audit_agreement_submit);
			target_color = (LinearLayout) view.findViewById(R.id.target_color);
			agreement_submit_color = (LinearLayout) view.findViewById(R.id.agreement_submit_color);
			phone_color = (LinearLayout) view.findViewById(R.id.phone_color);
			audit_agreement_submit_color = (LinearLayout) view.findViewById(R.id.audit_agreement_submit_color);
			details = (LinearLayout) view.findViewById(R.id.details);
			item=(LinearLayout) view.findViewById(R.id.item);
			img=(ImageView) view.findViewById(R.id.img);
			// The listener reads the position field at click time, so it follows the row the view
			// currently shows.
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// "1" becomes "0", and any other value becomes "1".
					if(data.get(position).get("isShowing").toString().equals("1")){
						data.get(position).put("isShowing", "0");
					}else{
						data.get(position).put("isShowing", "1");
					}
					
					// The message's what field carries the toggled row's position.
					handler.sendEmptyMessage(position);
					// Redraws the list so getView applies the new flag.
					notifyDataSetChanged();
				}
			});
		}
	}
}
