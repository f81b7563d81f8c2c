/*
 * Lets SimpleAdapter bind the from/to columns, then rewrites several widgets from each row's map.
 * It fills in the frequency label, the history-keeping text, dates cut to 10 characters, and the
 * collect text and its color. The row button stores the row's dc_head_id in DataSource, where
 * SecondDisplayAdapter reads it back later. It then starts SecondDispaly when second_display is
 * "Y", or CollectStyleMain3 otherwise.
 */
package com.calsalix.retex.activity.retex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.calsalix.sfa.common.DataSource;

import java.util.ArrayList;
import java.util.HashMap;

public class mySimpleAdapter extends SimpleAdapter {
	private ArrayList<HashMap<String, Object>> data;
	private Context context;
	
	
	public mySimpleAdapter(Context context,ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data=data;
		this.context= context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base class handles view recycling and the from/to binding; the code below only
		// overrides specific widgets.
		View view = super.getView(position, convertView, parent);
		TextView collect = (TextView) view.findViewById(R.id.bnav_rg_enlargeroadmap_carpos_layout);
		TextView rate =(TextView) view.findViewById(com.calsalix.sfa.activity.main.R.id.rate);
		TextView keep_data = (TextView) view.findViewById(com.calsalix.sfa.activity.main.R.id.keep_data);
		TextView startdate = (TextView) view.findViewById(com.calsalix.sfa.activity.main.R.id.startdate);
		TextView enddate = (TextView) view.findViewById(com.calsalix.sfa.activity.main.R.id.enddate);
		Button btn = (Button) view.findViewById(R.id.tts_downloading_progress_bar);

		// Rows are numbered from 1, so position 0 with "W" shows "1频率:次/周". A collect_rate other
		// than W, D or M leaves the rate text untouched.
		if(data.get(position).get("collect_rate").toString().equals("W")){
			rate.setText((position+1)+"频率"+":次/周");
		}else if(data.get(position).get("collect_rate").toString().equals("D")){
			rate.setText((position+1)+"频率"+":次/天");
		}else if(data.get(position).get("collect_rate").toString().equals("M")){
			rate.setText((position+1)+"频率"+":次/月");
		}
		
		//keep_data
		if(data.get(position).get("keep_data").toString().equals("Y")){
			keep_data.setText("保留历史记录");
		}else{
			keep_data.setText("不保留历史记录");
		}

		//startdate
		if(data.get(position).get("startdate").toString().length() > 10){
			startdate.setText("开始时间" +":" + data.get(position).get("startdate").toString().substring(0, 10));
		}else{
			startdate.setText("开始时间" +":" + data.get(position).get("startdate").toString());
		}
		
		//enddate
		if(data.get(position).get("enddate").toString().length() > 10){
			enddate.setText("结束时间" + ":" + data.get(position).get("enddate").toString().substring(0, 10));
		}else{
			enddate.setText("结束时间" + ":" + data.get(position).get("enddate").toString());
		}
		
		collect.setText(data.get(position).get("collect").toString());
		btn.setText(data.get(position).get("btn").toString());
		// A collectcolor other than red, gray or blue leaves the text color unchanged.
		if(data.get(position).get("collectcolor").toString().equals("red")){
			collect.setTextColor(Color.RED);
		}else if(data.get(position).get("collectcolor").toString().equals("gray")){
			collect.setTextColor(Color.GRAY);
		}else if(data.get(position).get("collectcolor").toString().equals("blue")){
			collect.setTextColor(Color.BLUE);
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				String dc_head_id = data.get(position).get("dc_head_id").toString();
				intent.putExtra("dc_head_id", dc_head_id);
				// The id is saved to DataSource as well as put in the intent, because screens
				// opened later read it from DataSource.
				DataSource.setValue(context, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE, dc_head_id);
				intent.putExtra("dc_name", data.get(position).get("dc_name").toString());
				if(data.get(position).get("second_display").equals("Y")){
					intent.setClass(context, SecondDispaly.class);
				}else{
					intent.setClass(context, CollectStyleMain3.class);
				}
				context.startActivity(intent);
			}
		});
		
		
		// Alternating backgrounds match the row pattern used in SecondDisplayAdapter.
		if(position%2 != 0){
			view.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
		}else{
			view.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_othercamera);
		}
		
		return view;
	}
}
