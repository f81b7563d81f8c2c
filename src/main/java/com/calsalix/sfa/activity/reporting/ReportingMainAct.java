/*
 * Builds a read-only list of KPI figures from the local database: each item has a title, target,
 * date and a rate shown as coloured text. Eight fixed titles come first, followed by any category
 * names from KpiAchievementCategory in code order. The single KpiAchievement row is read as 55
 * columns, five per item, and is paired with the titles in order. ReportingAdapter then shows the
 * resulting maps in the list.
 */
package com.calsalix.sfa.activity.reporting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.XTextView;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class ReportingMainAct extends BaseActivity
{
	private ArrayList<HashMap<String, String>> datas;
	private DatabaseHelper dbHelper;
	private ReportingAdapter ra;
	private ListView reporting_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportingmain);
		Button back=(Button) findViewById(R.id.report_tv_titleback);
		reporting_list=(ListView) findViewById(R.id.reporting_list);
		back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		datas=new ArrayList<HashMap<String, String>>();
		dbHelper=new DatabaseHelper(ReportingMainAct.this, 0);
		String sql="select category_name from KpiAchievementCategory order by category_code";
		ArrayList<String> tmp=dbHelper.getListString(sql);
		ArrayList<String> titles=new ArrayList<String>();
		titles.add("HPC销量");
		titles.add("FOODS销量");
		titles.add("PJP");
		titles.add("ECO");
		titles.add("完美门店采集率");
		titles.add("完美门店达成率");
		titles.add("完美县小店采集率");
		titles.add("完美县小店分销陈列达成率");
		// Titles hold at least 8 entries, so the i == 0 branch below never breaks.
		if(tmp.size()>0)
			titles.addAll(tmp);
		sql="select hpcsale_target,hpcsale_actual,hpcsale_rate,hpcsale_date,hpcsale_colour,"
				+"foodssale_target,foodssale_actual,foodssale_rate,foodssale_date,foodssale_colour,"
				+"pjp_target,pjp_actual,pjp_rate,pjp_date,pjp_colour,"
				+"eco_target,eco_actual,eco_rate,eco_date,eco_colour,"
				+"collect_target,collect_actual,collect_rate,collect_date,collect_colour,"
				+"achieve_target,achieve_actual,achieve_rate,achieve_date,achieve_colour,"
				+"perfecttown_target,perfecttown_actual,perfecttown_rate,perfecttown_date,perfecttown_colour,"
				+"assortment_target,assortment_actual,assortment_rate,assortment_date,assortment_colour,"
				+"category1_target,category1_actual,category1_rate,category1_date,category1_colour,"
				+"category2_target,category2_actual,category2_rate,category2_date,category2_colour,"
				+"category3_target,category3_actual,category3_rate,category3_date,category3_colour "
				+"from KpiAchievement";
		// Only the first returned row is used below.
		String[][] list = dbHelper.query_array2d(sql);
		if(list==null||list.length<1)
		{
			// With no data row, a literal row of 55 values (zeros and empty strings) stands in so
			// the parse below still works and every item shows 0%.
			sql="select 0,0,0,'','',0,0,0,'','',0,0,0,'','',0,0,0,'','',0,0,0,'','',0,0,0,'','',0,0,0,'','',0,0,0,'','',"
					+"0,0,0,'','',0,0,0,'','',0,0,0,'',''";
			list = dbHelper.query_array2d(sql);
		}
		dbHelper.close();
		// each row item takes five columns: target, actual, rate, date, colour
		HashMap<String, String> map=new HashMap<String, String>();
		// Each time a new group starts, the finished map is stored. The loop stops early once
		// titles run out. Example: with one category there are 9 titles, so at i = 45 the ninth
		// map is stored, 9 > 8 breaks, and the category2 and category3 columns are ignored.
		for (int i=0; i<list[0].length; i++)
		{
			if(i%5==0)
			{
				if(i!=0)
				{
					datas.add(map);
					if((i/5)>titles.size()-1)
						break;
					else
					{
						map=new HashMap<String, String>();
						map.put("title", titles.get(i/5));
					}
				}
				else
				{
					if(i/5>titles.size()-1)
						break;
					else
						map.put("title", titles.get(i/5));
				}
			}
			switch(i%5)
			{
				case 0:
					map.put("target", list[0][i]);
					break;
				case 1:
					map.put("actual", list[0][i]);
					break;
				case 2:
					map.put("rate", list[0][i]);
					break;
				case 3:
					map.put("date", list[0][i]);
					break;
				case 4:
					map.put("colour", list[0][i]);
					// The rate must be numeric text. Example: actual 120 and rate 0.856 give
					// "120(85.60%)", because the rate is multiplied by 100 and rounded half-up to
					// two places.
					if(!map.get("title").equals("完美门店达成率")&&!map.get("title").equals("完美县小店分销陈列达成率"))
					{
						map.put("text", map.get("actual")+"("+new BigDecimal(Double.parseDouble(map.get("rate"))*100).setScale(2, BigDecimal.ROUND_HALF_UP).toString()+"%)");
					}
					else
					{
						// The two achievement-rate items show only the percentage and blank their
						// target.
						map.put("text", new BigDecimal(Double.parseDouble(map.get("rate"))*100).setScale(2, BigDecimal.ROUND_HALF_UP).toString()+"%");
						map.put("target", "");
					}
					break;
			}
			// The last group has no following group start to store it, so it is added here.
			if(i==list[0].length-1)
			{
				datas.add(map);
			}
		}
		ra=new ReportingAdapter(this, datas);
		reporting_list.setAdapter(ra);
	}
	
	/**
	 * Truncates toward zero by cutting at the first dot before parsing. For example, "12.9" gives
	 * 12 and "-3.5" gives -3, and text without a dot is parsed whole.
	 */
	int stringToINT(String text)
	{
		if(text.contains("."))
		{
			String intPart=text.substring(0, text.indexOf("."));
			return Integer.parseInt(intPart);
		}
		else
		{
			return Integer.parseInt(text);
		}
	}
	
	/**
	 * Holds a reference to the list it is given, so it reads the maps built in onCreate directly
	 * rather than a copy.
	 */
	private class ReportingAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<HashMap<String, String>> data;
		
		public ReportingAdapter(Context context, ArrayList<HashMap<String, String>> data)
		{
			this.context=context;
			this.data=data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking the child
			// views up again.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(context).inflate(R.layout.reportingadapter, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.title.setText(getItem(position).get("title"));
			holder.date.setText(getItem(position).get("date"));
			holder.target.setText(getItem(position).get("target"));
			// The rate is converted to a percentage again here, matching the value used for the
			// item's text.
			holder.xtv.setColor(getItem(position).get("colour"), Double.parseDouble(getItem(position).get("rate"))*100);
			holder.xtv.setText(getItem(position).get("text"));
			// Odd and even positions get different backgrounds, which gives the list striped rows.
			if(position%2!=0)
				convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
			else
				convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
			return convertView;
		}
		
		@Override
		public int getCount()
		{
			return data.size();
		}
		
		@Override
		public HashMap<String, String> getItem(int position)
		{
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		public class ViewHolder {
			private TextView title,date,target;
			private XTextView xtv;
			public ViewHolder(View v)
			{
				title=(TextView) v.findViewById(R.id.title);
				date=(TextView) v.findViewById(R.id.date);
				target=(TextView) v.findViewById(R.id.target);
				xtv=(XTextView) v.findViewById(R.id.rate);
			}
		}
	}
}
