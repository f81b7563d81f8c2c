/*
 * Lets the user choose a visit frequency and the visit days on a four-week grid for one customer,
 * then hands both back to the caller as result extras. onCreate builds the frequency choices from
 * the channel's min/max row. It fills 28 date cells starting at this week's Monday, and restores
 * an earlier plan when the caller passes one for the same channel. Each cell's click handler adds
 * or removes its index in curdateset within the limits of the chosen frequency, and changing the
 * spinner clears the picks. The next button returns only when the number of picked days equals the
 * frequency code.
 */
package com.calsalix.sfa.activity.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CustomerAddVisitAct extends BaseActivity implements View.OnClickListener{

	/**
	 * Index into rate of the selected spinner entry; 0 is the placeholder entry, whose code is
	 * "0".
	 */
	private int currate = 0;
	private String[][] rate;//拜访频率
	private String[] rate_name;//拜访频率
	/**
	 * Cell view ids in grid order, so index i is week i/7, day i%7 counted from the start date;
	 * dateset and curdateset use the same indexes.
	 */
	private int[] datetvset = {R.id.visitplan_tv_date17,R.id.visitplan_tv_date11,R.id.visitplan_tv_date12,R.id.visitplan_tv_date13,R.id.visitplan_tv_date14,R.id.visitplan_tv_date15,R.id.visitplan_tv_date16, 
			R.id.visitplan_tv_date27,R.id.visitplan_tv_date21,R.id.visitplan_tv_date22,R.id.visitplan_tv_date23,R.id.visitplan_tv_date24,R.id.visitplan_tv_date25,R.id.visitplan_tv_date26, 
			R.id.visitplan_tv_date37,R.id.visitplan_tv_date31,R.id.visitplan_tv_date32,R.id.visitplan_tv_date33,R.id.visitplan_tv_date34,R.id.visitplan_tv_date35,R.id.visitplan_tv_date36, 
			R.id.visitplan_tv_date47,R.id.visitplan_tv_date41,R.id.visitplan_tv_date42,R.id.visitplan_tv_date43,R.id.visitplan_tv_date44,R.id.visitplan_tv_date45,R.id.visitplan_tv_date46}; 
	private String[] dateset = new String[28];
	/**
	 * Indexes of the picked cells, in the order they were picked or restored; that order becomes
	 * the order of the returned plan.
	 */
	private List<Integer> curdateset = new LinkedList<Integer>();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private String channel_type_code;//渠道类型编号
    /**
     * Lets the spinner's first selection callback pass without clearing a plan restored during
     * setup.
     */
    private boolean once = true;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customervisit2);
		
		Intent it = getIntent();
		channel_type_code = it.getStringExtra("channel_type_code");

		// 以下参数为修改客户信息时传 
		String visit_rate_code = it.getStringExtra("visit_rate_code");
		String visit_pjp_plan = it.getStringExtra("visit_pjp_plan");
		String channel_type_succ = it.getStringExtra("channel_type_succ");  
		
		// The grid and spinner are set up only for a channel code other than the empty string;
		// otherwise rate stays null and the next button always refuses.
		if (!"".equals(channel_type_code)) {
			DatabaseHelper mDbHelper = new DatabaseHelper(this, 0);
			
			String sql = "select min_visit_rate || max_visit_rate from ChannelVisitRelation where channel_code = '"
					+ channel_type_code + "'";
			String visit_rate = mDbHelper.queryCloume(sql);
			
			mDbHelper.close();
			
			// The query returns both bounds joined together, and only the first two characters are
			// read, so each bound is taken as a single digit.
			int r1 = Integer.parseInt(visit_rate.substring(0,1));
			int r2 = Integer.parseInt(visit_rate.substring(1,2));
			// One slot for the placeholder plus one per frequency from r1 to r2; e.g. "14" gives
			// r1=1, r2=4, length 5 and entries {"1","F1"} to {"4","F4"}.
			int length = r2-r1+2;
			rate = new String[length][2];
			rate_name = new String[length];
			rate[0] = new String[]{"0","请选择拜访频率"};
			rate_name[0] ="请选择拜访频率"; 
			for (int i = r1,j=0; i <= r2; i++) {
				rate[++j] = new String[]{ i+"" , "F"+i};
				rate_name[j]=rate[j][1];
			}
			
			String start = getFirstDay();
			dateset[0] = start;
			configDateClickListener(0,datetvset[0],start);
			// Cell i holds the start date plus i days, so the 28 cells cover four consecutive
			// weeks.
			for (int i = 1; i < datetvset.length; i++) {
				String temp = getAfterDay(start,i); 
				dateset[i] = temp;
				configDateClickListener(i,datetvset[i],temp);
			}
			
			Spinner spn_rate = (Spinner)findViewById(R.id.visitplan_spn_rate);
			spn_rate.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, rate_name){

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v  = super.getView(position, convertView, parent);
					return v;
				}
				
				
			});
			spn_rate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					currate = position;
					// The first callback comes from setup, so it keeps the picks. Later ones are
					// user changes and drop all picks, because old picks may break the new
					// frequency's limits.
					if (once) {
						once=false;
					} else {
						reset();	
					}	
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Clears the picks and paints every cell white before any saved plan is painted over
			// them.
			reset();
			
			// A saved plan is restored only when it was made for the same channel and both its
			// frequency code and its date list are non-empty.
			if (channel_type_succ.equals(channel_type_code) && !"".equals(visit_rate_code) && !"".equals(visit_pjp_plan)) {
				currate = -1;
				for (int i=0; i<rate.length; i++) {
					if (rate[i][0].equals(visit_rate_code)) {
						currate = i;
						break;
					}
				}
				if (-1 != currate) {
					// Saved dates are $-separated yyyy-MM-dd strings; a date outside the current
					// four-week window matches no cell and is skipped.
					String[] visit_dates = visit_pjp_plan.split("\\$");
					for (String visit_date: visit_dates) {
						for (int i = 0; i < dateset.length; i++) {						
							if (visit_date.equals(dateset[i])) {
								curdateset.add(i);
								findViewById(datetvset[i]).setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue));
								break;
							}
						}
					}
				} else {
					// An unknown saved frequency code falls back to the placeholder, and no dates
					// are restored.
					currate = 0;
				}
			}
			spn_rate.setSelection(currate);
		}
		
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}
	
	/**
	 * Drops every pick and repaints all 28 cells white; runs at setup and whenever the frequency
	 * changes after the first callback.
	 */
	public void reset() {
		curdateset.clear();
		for (int i = 0; i < datetvset.length; i++) {
			findViewById(datetvset[i]).setBackgroundColor(Color.WHITE);
		}
	}
	
	public void configDateClickListener(final Integer datetvsetid,int viewid,String date){
		final TextView view = (TextView)findViewById(viewid);
		// Shows only the day of month: the characters from index 8 of yyyy-MM-dd.
		view.setText(date.substring(8));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// datetvsetid is an Integer, so List.remove(Object) is used and the value is
				// removed, not the element at that position.
				if (curdateset.contains(datetvsetid)) {
					curdateset.remove(datetvsetid);
					 view.setBackgroundColor(Color.WHITE);
				} else {
					int curweek = datetvsetid/7;
					boolean success = true;
					// A pick is refused once the total already equals the frequency code; the
					// weekly checks below can only turn success to false.
					if (Integer.parseInt(rate[currate][0]) != getVisitTime()) {
						success = true;
					} else success = false;
					// Codes above 4 allow two picks per week and the others allow one. E.g. code 6
					// allows up to two days a week and six in all, while code 4 allows one a week.
					// With the placeholder code 0, the total check refuses every pick.
					if (Integer.parseInt(rate[currate][0]) > 4) {
						if (getVisitTime(curweek)>=2) {
							success = false;
						}
					} else {
						if (getVisitTime(curweek)>=1) {
							success = false;
						}
					}
					
					if (success) {
						curdateset.add(datetvsetid);
						 view.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue));
					} else {
						toast("请合理选择你的拜访计划");
					}
				}
			}
		});
	}
	
	/*
	 * 获取本周第一天
	 */
	public String getFirstDay(){
		// Sets the day-of-week field to Monday inside the current week as Calendar defines it,
		// then formats the result as yyyy-MM-dd.
		Calendar c = Calendar.getInstance(); 
		
        c.setTimeInMillis(System.currentTimeMillis()); 
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); 
        
		return format.format(c.getTime()); 
	}
	
	/*
	 * 获取本周以后某天 
	 */
	public String getAfterDay(String firstday,int range){
		Calendar c = Calendar.getInstance(); 
		Date date = null;
		try {
			date = format.parse(firstday);
		} catch (ParseException e) { 
			e.printStackTrace();
		}
		c.setTime(date);
		// Setting DATE past the month's end rolls into the next month under Calendar's default
		// lenient mode; e.g. day 30 plus 3 in a 31-day month becomes day 2 of the next.
		int day = c.get(Calendar.DATE);  
	    c.set(Calendar.DATE, day+range);
		return format.format(c.getTime());
	}
	
	/**
	 * Counts the picks in week 0–3 by integer-dividing each cell index by 7.
	 */
	public int getVisitTime(int week) {
		int i = 0;
		for (Integer tvset : curdateset) {
			if (tvset/7 == week) {
				i++;
			}
		}
		return i;
	}
	
	public int getVisitTime() {
		return curdateset.size();
	}
	
	public boolean illegeConfiguration() {
		// True when a frequency exists and exactly that many days are picked; the next button
		// returns a result only in this case.
		return rate != null && getVisitTime() == Integer.parseInt(rate[currate][0]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) 
		{
		case R.id.tv_cancel:
			this.finish();
			break;
		case R.id.tv_next:
			if (false==illegeConfiguration()) {
				toast("请合理选择你的拜访计划");
			} else {
				// Joins the picked dates as "$d1$d2…" and drops the leading $, the same format
				// that onCreate splits when restoring.
				String visit_pjp_plan = "";
				if (null!=curdateset && curdateset.size()>0) {
					StringBuffer sb = new StringBuffer();
					for (Integer date:curdateset) {
						sb.append("$"+dateset[date]);
					}
					visit_pjp_plan = sb.toString().substring(1);
				}
				
				Intent result = new Intent(); 
				result.putExtra("visit_rate_code", rate[currate][0]); 
				result.putExtra("visit_rate_name", rate[currate][1]); 
				result.putExtra("visit_pjp_plan", visit_pjp_plan); 
				// Returned so a later call can pass it back as channel_type_succ and get the plan
				// restored.
				result.putExtra("channel_type_succ", channel_type_code); 
				
				this.setResult(RESULT_OK, result); 
				finish(); 
			}
			break;
		default:
			break;
		}
	}
	
	public void toast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
