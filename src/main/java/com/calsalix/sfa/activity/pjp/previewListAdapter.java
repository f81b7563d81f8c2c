/*
 * Expandable adapter for the weekly PJP preview: the outer list holds one group per weekday in
 * Monday-to-Sunday order, each containing that day's store maps. Group rows show the weekday
 * label, the store count and an expand marker; child rows show the store's position, code, name
 * and channel. Group and child ids are plain positions, so they are not stable.
 */
package com.calsalix.sfa.activity.pjp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PJP周预览：每组为一周中的一天(星期一～星期日)，子项为当天拜访的门店
 */
public class previewListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group index 0 is Monday through index 6 for Sunday.
	 */
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private Context context;
	private ArrayList<ArrayList<HashMap<String, String>>> data;
	private LayoutInflater inflater;

	public previewListAdapter(Context context, ArrayList<ArrayList<HashMap<String, String>>> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; both group and child rows use the same layout.
		View v = inflater.inflate(R.layout.pjppreviewadapter, parent, false);
		TextView week = (TextView) v.findViewById(R.id.week);
		TextView value = (TextView) v.findViewById(R.id.value);
		// Groups beyond the seventh get an empty label instead of throwing.
		week.setText(groupPosition < WEEK.length ? WEEK[groupPosition] : "");
		// For 3 stores in a collapsed group this shows "3家门店  ▼"; the arrow flips to ▲ when
		// expanded.
		value.setText(getChildrenCount(groupPosition) + "家门店" + (isExpanded ? "  ▲" : "  ▼"));
		// Light blue for day rows, white for store rows, distinguishes the two levels.
		v.setBackgroundColor(Color.parseColor("#FFDDE8F5"));
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = inflater.inflate(R.layout.pjppreviewadapter, parent, false);
		HashMap<String, String> store = data.get(groupPosition).get(childPosition);
		TextView week = (TextView) v.findViewById(R.id.week);
		TextView value = (TextView) v.findViewById(R.id.value);
		// Numbering starts at 1 and is indented, e.g. child position 1 with code S01 shows "    2.
		// S01".
		week.setText("    " + (childPosition + 1) + ". " + o2s(store.get("store_code")));
		value.setText(o2s(store.get("name")) + "  " + o2s(store.get("channel_name")));
		v.setBackgroundColor(Color.WHITE);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Missing map values show as empty text.
	 */
	private static String o2s(Object o) {
		return o == null ? "" : o.toString();
	}
}
