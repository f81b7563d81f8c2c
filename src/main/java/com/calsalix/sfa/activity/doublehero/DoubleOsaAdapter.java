/*
 * Binds a list of string-keyed row maps to a list view, one row per entry, showing a store code
 * and name plus four category blocks. Each block has a category label, two result texts and a
 * colored bar. getView either inflates a new row and caches its child views in a ViewHolder1
 * stored as the view's tag, or reuses a recycled row through that tag. It then refills every field
 * from the row map at that position. The maps are read by fixed keys such as "category_one_color",
 * so the caller must supply every key the row uses.
 */
package com.calsalix.sfa.activity.doublehero;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DoubleOsaAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list itself, so rows the caller adds or removes change
	 * what getCount and getItem report.
	 */
	private ArrayList<HashMap<String, String>> data;
	private Context context;
	private Handler handler;

	public DoubleOsaAdapter(ArrayList<HashMap<String, String>> data,
			Context context, Handler handler) {
		this.data = data;
		this.context = context;
		this.handler = handler;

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
		// The id is just the position, so an id does not follow its row when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final  int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1;
		View view1;
		// Inflating with the parent but attachToRoot false gives the row the parent's layout
		// params without adding it; the holder set as the tag lets later reuse skip the
		// findViewById lookups.
		if (convertView == null) {
			view1 = LayoutInflater.from(context).inflate(
					R.layout.doubleheroosaadapter, parent, false);
			holder1 = new ViewHolder1(view1);
			holder1.position = position;
			view1.setTag(holder1);
		} else {
			view1 = convertView;
			holder1 = (ViewHolder1) convertView.getTag();
			// A recycled row may have shown another position, so the stored position is refreshed
			// before any field is filled.
			holder1.position = position;
		}

		// A list passes non-negative positions, so position % 2 is only 0 or 1 and the default
		// branch is not reached; position 4 takes case 0 and position 7 takes case 1.
		switch (position % 2) {// 条目交替背景
		case 0:
			holder1.item.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
			break;
		case 1:
			holder1.item.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
			break;

		default:
			break;
		}
		holder1.store_code.setText(getItem(position).get("store_code"));
		holder1.store_name.setText(getItem(position).get("store_name"));
		
		holder1.item1_category.setText(getItem(position).get("category_one"));
		holder1.item1_achieve.setText(getItem(position).get("category_one_isreach"));
		holder1.item1_achievement.setText(getItem(position).get("category_one_reach"));
		// Color.parseColor needs a value such as "#RRGGBB" or a recognised color name; a missing
		// or malformed color entry makes it throw, and the same holds for the three blocks below.
		holder1.item1_color.setBackgroundColor(Color.parseColor(getItem(position).get("category_one_color")));
		
		holder1.item2_category.setText(getItem(position).get("category_two"));
		holder1.item2_achieve.setText(getItem(position).get("category_two_isreach"));
		holder1.item2_achievement.setText(getItem(position).get("category_two_reach"));
		holder1.item2_color.setBackgroundColor(Color.parseColor(getItem(position).get("category_two_color")));
		
		holder1.item3_category.setText(getItem(position).get("category_three"));
		holder1.item3_achieve.setText(getItem(position).get("category_three_isreach"));
		holder1.item3_achievement.setText(getItem(position).get("category_three_reach"));
		holder1.item3_color.setBackgroundColor(Color.parseColor(getItem(position).get("category_three_color")));
		
		holder1.item4_category.setText(getItem(position).get("category_four"));
		holder1.item4_achieve.setText(getItem(position).get("category_four_isreach"));
		holder1.item4_achievement.setText(getItem(position).get("category_four_reach"));
		holder1.item4_color.setBackgroundColor(Color.parseColor(getItem(position).get("category_four_color")));
		
		return view1;
	}

	/**
	 * Caches the child views of one inflated row so getView can refill a recycled row without
	 * searching the view tree again; position records which data row the row currently shows.
	 */
	private class ViewHolder1 {
		TextView store_code;
		TextView store_name;
		
		TextView item1_category;
		TextView item2_category;
		TextView item3_category;
		TextView item4_category;
		
		TextView item1_achieve;
		TextView item2_achieve;
		TextView item3_achieve;
		TextView item4_achieve;
		
		TextView item1_achievement;
		TextView item2_achievement;
		TextView item3_achievement;
		TextView item4_achievement;
		
		LinearLayout item1_color;
		LinearLayout item2_color;
		LinearLayout item3_color;
		LinearLayout item4_color;
		
		LinearLayout details;
		int position;
		LinearLayout item;
		public ViewHolder1(View v) {
			store_code = (TextView) v.findViewById(R.id.store_code);
			store_name = (TextView) v.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_dist);
			
			item1_category = (TextView)v.findViewById(R.id.item1_category);
			item2_category = (TextView)v.findViewById(R.id.item2_category);
			item3_category = (TextView)v.findViewById(R.id.item3_category);
			item4_category = (TextView)v.findViewById(R.id.item4_category);
			
			item1_achieve = (TextView)v.findViewById(R.id.item1_achieve);
			item2_achieve = (TextView)v.findViewById(R.id.item2_achieve);
			item3_achieve = (TextView)v.findViewById(R.id.item3_achieve);
			item4_achieve = (TextView)v.findViewById(R.id.item4_achieve);
			
			item1_achievement = (TextView)v.findViewById(R.id.item1_achievement);
			item2_achievement = (TextView)v.findViewById(R.id.item2_achievement);
			item3_achievement = (TextView)v.findViewById(R.id.item3_achievement);
			item4_achievement = (TextView)v.findViewById(R.id.item4_achievement);
		
			item1_color = (LinearLayout)v.findViewById(R.id.item1_color);
			item2_color = (LinearLayout)v.findViewById(R.id.item2_color);
			item3_color = (LinearLayout)v.findViewById(R.id.item3_color);
			item4_color = (LinearLayout)v.findViewById(R.id.item4_color);
			
			details = (LinearLayout)v.findViewById(R.id.details);
			
			item = (LinearLayout)v.findViewById(R.id.item2);
		}
		
	}

}
