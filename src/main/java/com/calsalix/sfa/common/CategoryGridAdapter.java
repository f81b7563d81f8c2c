/*
 * Grid adapter for the categories of one brand. Every cell shares the icon looked up by the brand
 * name given at construction. Each category name is passed through pr, which may put a line break
 * before the first run of digits so that a long name fits the cell.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.navisdk.R;

import java.util.HashMap;
import java.util.Map;

public class CategoryGridAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	/**
	 * Brand whose icon is used for every cell.
	 */
	private String bname;
	
	
	/**
	 * Filled once at class load and shared by all instances.
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>(); //不同品牌显示的图标

	static {
		map.put("所有品牌", R.drawable.nsdk_drawable_common_bg_green_ellipse);
		map.put("奥妙", R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);
		map.put("多芬", R.drawable.nsdk_drawable_rg_ic_turn_right_side_ic_s);
		map.put("家乐", R.drawable.nsdk_drawable_rg_ic_turn_start);
		map.put("洁诺", R.drawable.nsdk_drawable_rg_ic_turn_right_side_main_s);
		map.put("夏士莲", R.drawable.nsdk_drawable_rg_ic_turn_right_s);
		map.put("金纺", R.drawable.nsdk_drawable_rg_ic_turn_right_side_main);
		map.put("老蔡", R.drawable.nsdk_drawable_rg_ic_turn_tollgate);
		map.put("力士", R.drawable.nsdk_drawable_rg_ic_turn_right_front_s);
		map.put("立顿", R.drawable.nsdk_drawable_rg_ic_turn_ring_s);
		map.put("旁氏", R.drawable.nsdk_drawable_rg_ic_turn_right_side);
		map.put("清扬", R.drawable.nsdk_drawable_rg_ic_turn_right_side_ic);
		map.put("凡士林", R.drawable.nsdk_drawable_rg_ic_turn_right_side_s);
		map.put("四季宝", R.drawable.nsdk_drawable_rg_ic_turn_start_s);
		map.put("中华", R.drawable.nsdk_drawable_rg_ic_turn_right_front);
		map.put("车仔", R.drawable.nsdk_drawable_rg_ic_turn_tollgate_s);
		map.put("舒肤", R.drawable.nsdk_drawable_rg_ic_turn_ring);
		map.put("凌仕", R.drawable.nsdk_drawable_rg_ic_turn_ring_out);
		map.put("晶杰", R.drawable.nsdk_drawable_rg_ic_turn_ring_out_s);
	}

	
	public CategoryGridAdapter(Context context, String bname, String[] names) {
		this.context = context;
		this.bname = bname;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nsdk_layout_rg_ui_layout, null);
		}

		View branddialog_icon = convertView.findViewById(R.id.bnav_rg_gps);

		// Keyed by bname rather than by position, so all cells show the same icon; an unknown
		// brand leaves the background unchanged.
		Integer d = map.get(bname);

		if (d != null) {
			branddialog_icon.setBackgroundResource(d);
		}

		TextView brandname = (TextView) convertView
				.findViewById(R.id.bnav_rg_ic_satelite_num);

		//利用正则表达式使长文本换行显示
		brandname.setText(pr(names[position]));

		return convertView;
	}
	
	/**
	 * description: 判断是否需要在gridview中换行显示，如果名称字数大于6且数字前的部分少于6个字则在数字前换行
	 * @param vl 原文本 
	 * @return 处理过的文本
	 */
	public String pr (String vl) {
		// Example: "ABCD500ml" has 9 characters, more than 6. Splitting on digits gives ["ABCD",
		// "ml"], and the first part has 4 characters, fewer than 6, so the result is
		// "ABCD\n500ml". Names of 6 characters or fewer come back unchanged.
		String re = vl;
		int wn = 6;
		
		if (vl.length() > wn) {
			String[] vs = vl.split("\\d+");
			// Fewer than two parts means no digits are followed by text, because split drops
			// trailing empty pieces, so "ABCDEFG12" stays whole.
			if (vs.length > 1) {
				// A name that starts with digits gives an empty first part, so the result begins
				// with a line break.
				if (vs[0].length() < wn)
					re = vs[0] + "\n" + vl.substring(vs[0].length());
			}
		}
		
		return re;
	}

}
