/*
 * Shows one list entry per customer group of census rows. The customer name comes from the group's
 * first row, and each row of the group becomes a table row with its next four columns.
 */
package com.calsalix.sfa.activity.sync;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

import java.util.List;

public class SubordinateSyncLogAda extends BaseAdapter {
	/**
	 * Each element is one group of rows. Column 0 of every row is the customer name, and columns 1
	 * to 4 are the displayed values.
	 */
	List<String[][]> data;
	Context context;
	private LayoutInflater inflater;

	public SubordinateSyncLogAda(Context context, List<String[][]> data) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is inflated on every call, so its table starts empty and rows are never
		// added twice to a recycled view.
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.subordinatesyncmainlogitem, null);
		if (layout != null) {
			String[][] item = (String[][]) getItem(position);
			TextView cust_name =((TextView) layout
			.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_dist));
			cust_name.setText(item[0][0]);
			ColorStateList csl = context.getResources().getColorStateList(R.color.blackfont_color);
			// The columns in order are display name, detail count or 'N/A', dc_detail_count and
			// status. Column 5 (cust_code) is not shown.
			for (String[] si : item) {
				TableRow row = new TableRow(context);
				TextView dc_name = new TextView(context);
				dc_name.setTextColor(csl);
				dc_name.setText(si[1]);
				row.addView(dc_name);

				TextView count = new TextView(context);
				count.setTextColor(csl);
				count.setText(si[2]);
				row.addView(count);
				
				TextView count2 = new TextView(context);
				count2.setTextColor(csl);
				count2.setText(si[3]);
				row.addView(count2);
				 
				TextView status = new TextView(context);
				status.setTextColor(csl);
				status.setText(si[4]);
				row.addView(status);
				
				((TableLayout) layout.findViewById(R.id.table)).addView(row,
						new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
								TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		return layout;
	}
}
