/*
 * Binds rows through SimpleAdapter's own from/to mapping and then changes only each row's
 * background. With flag set, a row's style value picks one of three colors for OSA, NPD or
 * PROMOTION; otherwise rows alternate between two drawables by position parity.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.calsalix.sfa.activity.main.R;

import java.util.List;
import java.util.Map;

public class GoodsListAdapter2 extends SimpleAdapter {
	
	/**
	 * Kept to read each row's style; the same list is handed to SimpleAdapter.
	 */
	private List<? extends Map<String, ?>> data;
	private boolean flag;
	private Context context;
	
	public GoodsListAdapter2(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean flag) {
		super(context, data, resource, from, to);
		
		this.data = data;
		this.flag = flag;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// SimpleAdapter inflates or reuses the view and fills the mapped fields; only the
		// background changes after.
		view = super.getView(position, convertView, parent);
		
		if(flag){
			// Each row needs a non-null style when flag is set; a style matching none of the three
			// sets no background.
			if(data.get(position).get("style").toString().equals("OSA")){
				view.setBackgroundResource(R.color.taget_style_osa);
			}
			if(data.get(position).get("style").toString().equals("NPD")){
				view.setBackgroundResource(R.color.taget_style_npd);
			}
			if(data.get(position).get("style").toString().equals("PROMOTION")){
				view.setBackgroundResource(R.color.taget_style_promotion);
			}
		} else {
			// Even positions get the pressed_night drawable, odd ones the normal drawable.
			if(position%2 == 0){
				view.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_pressed_night);
			} else {
				view.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal);
			}
		}
		
		return view;
	}
}
