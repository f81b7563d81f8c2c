/*
 * Adapter over a caller-supplied list of maps, one row per sub-brand area, showing
 * "sub-brand(sub-category)" and the area in square metres. Tapping a row opens SecondDispalyMinor
 * with that row's index; the delete label asks for confirmation, then removes the entry from the
 * same list object the caller passed in and redraws.
 */
package com.calsalix.retex.activity.retex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

import java.util.List;
import java.util.Map;

/**
 * 二次陈列明细中的子品牌面积列表：点击修改，点"删除"移除
 */
public class SecondDisplayMainAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so a deletion here also shrinks the caller's list.
	 */
	private List<Map<String, String>> data;
	private LayoutInflater inflater;

	public SecondDisplayMainAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then recycled; the ViewHolder saves the findViewById lookups
		// on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_minor_style, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
			holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> m = data.get(position);
		// A missing key shows as an empty string, e.g. name "A" with no sub_category_name gives
		// "A()".
		holder.tv_name.setText(o2s(m.get("sub_brand_name")) + "(" + o2s(m.get("sub_category_name")) + ")");
		holder.tv_area.setText(o2s(m.get("area")) + "㎡");

		// 修改
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, SecondDispalyMinor.class);
				// Only the index is passed, so the opened screen must look the row up in the same
				// shared data by position.
				i.putExtra("location", position);
				context.startActivity(i);
			}
		});

		// 删除
		holder.tv_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要删除吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// position was captured when the row was bound; if other rows were
								// deleted since, it may now be past the end, so the removal is
								// skipped rather than throwing.
								if (position < data.size()) {
									data.remove(position);
								}
								notifyDataSetChanged();
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});
		return convertView;
	}

	/**
	 * Null-safe toString used for every displayed field.
	 */
	private static String o2s(Object o) {
		return o == null ? "" : o.toString();
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_area;
		TextView tv_del;
	}
}
