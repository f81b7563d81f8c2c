/*
 * SimpleAdapter that keeps the usual field binding and only alternates row backgrounds.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 历史拜访列表(及库存列表)适配器：隔行变色的SimpleAdapter
 */
public class HistoryVisitViewAdapter extends SimpleAdapter {

	public HistoryVisitViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The colour is set on every call because recycled rows keep their old background;
		// position 0 is white, 1 light blue, 2 white again.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		} else {
			view.setBackgroundColor(Color.parseColor("#FFEFF4FA"));
		}
		return view;
	}
}
