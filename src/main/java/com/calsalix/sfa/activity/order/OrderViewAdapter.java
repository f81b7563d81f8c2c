/*
 * Turns the seven-column detail rows of a past order into list rows on alternating backgrounds.
 * Each row shows the product name, the ordered quantity with its unit, and the discount quantity
 * with its unit.
 */
package com.calsalix.sfa.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

public class OrderViewAdapter extends BaseAdapter {

	private String[][] data;

	private LayoutInflater inflater;

	public OrderViewAdapter(Context context, String[][] data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so convertView is ignored and nothing carries
		// over between rows.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ordermain_orderview_item, null);

		if (layout != null) {

			// Even positions get one background and odd positions the other, which stripes the
			// list.
			if (position % 2 == 0) {
				layout.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
			} else {
				layout.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
			}

			((TextView) layout.findViewById(R.id.ordermain_orderview_item_shotcut)).setText(data[position][0]);

			String prod_unit = data[position][1];
			String prod_amount = data[position][2];
			// When the unit is 箱, the case count in column 3 replaces the piece count in column 2.
			// With unit 箱, 24 pieces and 2 cases, the row shows 2箱.
			if ("箱".equals(prod_unit)) {
				prod_amount = data[position][3];
			}

			((TextView) layout.findViewById(R.id.ordermain_orderview_item_unitacount)).setText(prod_amount + prod_unit);

			String disc_unit = data[position][4];
			String disc_amount = data[position][5];
			// The same unit rule picks between discount columns 5 and 6.
			if ("箱".equals(disc_unit)) {
				disc_amount = data[position][6];
			}
			((TextView) layout.findViewById(R.id.ordermain_orderview_item_giftunitacount)).setText(disc_amount + disc_unit);
		}

		return layout;
	}

}
