/*
 * Adapts a two-dimensional string array of goods to a list view. The constructor copies fixed
 * columns of each row into parallel arrays and builds a display line from unit and price. getView
 * fills each row's code, name and that line, with row and arrow backgrounds taken from shared
 * preferences, and alternates two backgrounds by position.
 */
package com.calsalix.sfa.activity.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsMainActAdapter extends BaseAdapter {
	private Context context;
	private String[] name;
	private String[] unit;
	private String[] price;
	private String[] contents;
	private String[] kcsl;
	private String[] code;
	public String[] isPiecePrice;

	/**
	 * Holds one map per row with "name" and "company"; it drives getCount and getItem, while
	 * getView reads the parallel arrays.
	 */
	private ArrayList<HashMap<String, Object>> adapter = new ArrayList<HashMap<String, Object>>();

	HashMap<String, Object> map = new HashMap<String, Object>();
	public static int position;

	/**
	 * Each row of data needs at least 21 entries because index 20 is read; a shorter row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public GoodsMainActAdapter(Context context, String[][] data) {
		this.context = context;
		this.name = new String[data.length];
		this.unit = new String[data.length];
		this.price = new String[data.length];
		this.contents = new String[data.length];
		this.kcsl = new String[data.length];
		this.isPiecePrice = new String[data.length];
		this.code = new String[data.length];
		
		for (int i = 0; i < data.length; i++) {
			name[i] = data[i][3];
			code[i] = data[i][1];
			isPiecePrice[i] = data[i][20];
			kcsl[i] = data[i][16];
			unit[i] = data[i][11];
			price[i] = data[i][9];
			
			// For unit "bottle" and price "3.5" this yields "单位: bottle\t价格: 3.5 元 ".
			contents[i] = "单位: " + unit[i] + "\t价格: " + price[i] + " 元 ";
			map = new HashMap<String, Object>();
			map.put("name", name[i]);
			map.put("company", contents[i]);
			adapter.add(map);
		}

	}

	@Override
	public int getCount() {
		return adapter.size();
	}

	@Override
	public Object getItem(int position) {
		return adapter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The preference background is applied only when a row is inflated, so recycled rows
			// keep it. The alternating background below is applied to the row root on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.goodsmainlistview, null);
			RelativeLayout item = (RelativeLayout) convertView.findViewById(R.id.goodsmainlistview_ll);

			item.setBackgroundResource(MySharedPreferences.getInstance(context)
					.getSharedPreferences(context).getInt("ListItemStyle",
							com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_right));

		}
		// No holder is kept, so the children are looked up again on every call.
		TextView fs_codes = (TextView) convertView.findViewById(R.id.tv_goodsmain_codes);
		TextView fs_names = (TextView) convertView.findViewById(R.id.tv_goodsmain_names);
		TextView fs_content = (TextView) convertView.findViewById(R.id.tv_goodsmain_content);
		ImageView tv_goodsmain_detail = (ImageView) convertView
				.findViewById(R.id.tv_goodsmain_detail);

		fs_codes.setText(code[position]);
		fs_names.setText(name[position]);
		fs_content.setText(contents[position]);

		tv_goodsmain_detail.setBackgroundResource(MySharedPreferences.getInstance(context)
				.getSharedPreferences(context).getInt("TriangleStyle",
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_outferry));

		// Positions 0, 2 and 4 take the first drawable; positions 1, 3 and 5 take the second.
		switch (position % 2) {// 条目交替背景
		case 0:
			convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
			break;
		case 1:
			convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
			break;

		default:
			break;
		}

		return convertView;
	}
}
