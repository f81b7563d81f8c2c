/*
 * Lets the user pick visit days for one store on a four-week grid of 28 date cells that starts on
 * this week's Monday. The store's visit rate, read from the Customer table, limits how many days
 * can be picked. onCreate fills dateset and wires each cell; then reset clears the selection and
 * init reloads saved week/day rows from pjp_temp, so reset must run before init. Selected cells
 * live in curdateset as positions 0 to 27, where position / 7 is the week and position % 7 the
 * day. Adding a cell also tries the same weekday in the other weeks, and Next saves only when the
 * count equals the rate.
 */
package com.calsalix.sfa.activity.pjp;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 实现零售店周期性拜访频率的配置
 */
public class PjpDetailAct extends BaseActivity implements OnClickListener {

	// 拜访频率编码
	private String visit_rate_code;
	/**
	 * Comes from the "store_code" intent extra and is passed through escape before going into
	 * every SQL string here.
	 */
	private String store_code;

	// 关联控件ID
	private int datetvset[] = { R.id.visitplan_tv_date17,
			R.id.visitplan_tv_date11, R.id.visitplan_tv_date12,
			R.id.visitplan_tv_date13, R.id.visitplan_tv_date14,
			R.id.visitplan_tv_date15, R.id.visitplan_tv_date16,
			R.id.visitplan_tv_date27, R.id.visitplan_tv_date21,
			R.id.visitplan_tv_date22, R.id.visitplan_tv_date23,
			R.id.visitplan_tv_date24, R.id.visitplan_tv_date25,
			R.id.visitplan_tv_date26, R.id.visitplan_tv_date37,
			R.id.visitplan_tv_date31, R.id.visitplan_tv_date32,
			R.id.visitplan_tv_date33, R.id.visitplan_tv_date34,
			R.id.visitplan_tv_date35, R.id.visitplan_tv_date36,
			R.id.visitplan_tv_date47, R.id.visitplan_tv_date41,
			R.id.visitplan_tv_date42, R.id.visitplan_tv_date43,
			R.id.visitplan_tv_date44, R.id.visitplan_tv_date45,
			R.id.visitplan_tv_date46 };

	// 四周内显示的日期
	private String dateset[] = new String[28];
	// 已选拜访日期在控件列表中的位置
	private List<Integer> curdateset = new LinkedList<Integer>();

	/**
	 * Produces the yyyy-MM-dd strings that getAfterDay parses back and that
	 * configDateClickListener cuts with substring(8).
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private boolean once = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pjpdetail);

		store_code = getIntent().getStringExtra("store_code");

		// 获取当前客户的基础拜访频率
		DatabaseHelper dbHelper = new DatabaseHelper(this, 0);
		// The rate comes back as a string and is parsed with Integer.parseInt on each click and on
		// save.
		String sql = "select visit_rate from Customer where src_code='"
				+ escape(store_code) + "'";
		visit_rate_code = dbHelper.queryCloume(sql);
		dbHelper.close();

		// 获取当前自然周的日期列表，并关联日期控件的事件

		// 获取本自然周的第一天
		String firstday = getFirstDay();
		dateset[0] = firstday;
		// Cell index i is also the position stored in curdateset, so dateset[i] and datetvset[i]
		// describe the same day.
		configDateClickListener(0, datetvset[0], firstday);
		// 获取范围内日期
		for (int i = 1; i < datetvset.length; i++) {
			String afterday = getAfterDay(firstday, i);
			dateset[i] = afterday;
			configDateClickListener(i, datetvset[i], afterday);
		}

		TextView spn_rate = (TextView) findViewById(R.id.visitplan_spn_rate);
		spn_rate.setText("\u56db\u5468" + visit_rate_code + "\u6b21");

		// reset empties curdateset and whitens every cell before init adds the saved days.
		reset();
		init();

		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}

	// 初始化控件
	public void reset() {
		curdateset.clear();

		for (int id : datetvset) {
			findViewById(id).setBackgroundColor(android.graphics.Color.WHITE);
		}
	}

	// 显示已经设定的拜访计划
	public void init() {
		DatabaseHelper dbHelper = new DatabaseHelper(this, 0);
		String sql = "select week,day from pjp_temp where store_code='"
				+ escape(store_code) + "'";
		ArrayList<HashMap<String, String>> initdata = dbHelper
				.query_maplist2(sql);
		dbHelper.close();

		for (int i = 0; i < initdata.size(); i++) {
			int week = Integer.parseInt(initdata.get(i).get("week"));
			int day = Integer.parseInt(initdata.get(i).get("day"));

			// Reading stops at the first row still marked unassigned (week 0), and rows after it
			// are ignored.
			if (week == 0)
				break;

			// Turns the stored 1-based week and day into a cell position, e.g. week 2, day 3 gives
			// (2-1)*7+3-1 = 9.
			int position = (week - 1) * 7 + day - 1;
			curdateset.add(position);
			((TextView) findViewById(datetvset[position]))
					.setBackgroundDrawable(getResources().getDrawable(
							com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue));
		}

	}

	// 单击每一个控件事件交互处理（记录当前拜访日期信息并改变按钮的状态）
	public void configDateClickListener(final Integer datetvsetid,
			int viewid, String date) {

		final TextView view = (TextView) findViewById(viewid);
		// From a yyyy-MM-dd string this keeps only the two-digit day of month.
		view.setText(date.substring(8));
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (curdateset.contains(datetvsetid)) {
					// Because datetvsetid is an Integer, remove(Object) deletes by value; an int
					// argument would delete by index instead.
					curdateset.remove(datetvsetid);
					view.setBackgroundColor(android.graphics.Color.WHITE);

				} else {
					int curweek = datetvsetid / 7;
					boolean success = true;

					// Rejects the pick when the total already equals the rate; the weekly checks
					// below can only turn success to false, never back to true.
					if (Integer.parseInt(visit_rate_code) != getVisitTime())
						success = true;
					else
						success = false;

					// A rate above 4 allows two picks per week, otherwise one, e.g. a rate of 6
					// allows two per week but still only six in total.
					if (Integer.parseInt(visit_rate_code) > 4) {
						if (getVisitTime(curweek) >= 2) {
							success = false;
						}
					} else {
						if (getVisitTime(curweek) >= 1) {
							success = false;
						}
					}

					if (success) {
						curdateset.add(datetvsetid);
						view.setBackgroundDrawable(getResources()
								.getDrawable(
										com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue));
						auto(datetvsetid);
					} else {
						toast("\u8bf7\u5408\u7406\u9009\u62e9\u4f60\u7684\u62dc\u8bbf\u8ba1\u5212");
					}
				}
			}
		});
	}

	// 自动拜访日期设置
	private void auto(int datetvsetid) {
		// Walks the same weekday through all four weeks, e.g. clicking position 9 tries positions
		// 2, 9, 16 and 23.
		int p = datetvsetid % 7;
		for (int i = 0; i < 4; i++) {
			if (i != 0)
				p += 7;

			// Skips positions already picked, including the cell just clicked.
			if (curdateset.contains(p)) {
				continue;
			}

			int curweek = p / 7;

			boolean success = true;

			if (Integer.parseInt(visit_rate_code) != getVisitTime())
				success = true;
			else
				success = false;

			if (Integer.parseInt(visit_rate_code) > 4) {
				if (getVisitTime(curweek) >= 2)
					success = false;
			} else {
				if (getVisitTime(curweek) >= 1)
					success = false;
			}

			// Positions that break the rules are skipped silently, with no toast.
			if (success) {
				curdateset.add(p);
				((TextView) findViewById(datetvset[p]))
						.setBackgroundDrawable(getResources()
								.getDrawable(
										com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue));
			}
		}
	}

	// 获取本自然周周一的日期
	public String getFirstDay() {
		Calendar c = Calendar.getInstance();

		long sysdate = System.currentTimeMillis();
		c.setTimeInMillis(sysdate);
		// The value 2 is Calendar.MONDAY, so the date moves to Monday of the calendar's current
		// week.
		c.set(Calendar.DAY_OF_WEEK, 2);

		Date date = c.getTime();

		return format.format(date);
	}

	// 获取第一天之后第range天的日期
	public String getAfterDay(String firstday, int range) {

		Calendar c = Calendar.getInstance();
		Date date = null;

		try {
			date = format.parse(firstday);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// The lenient Calendar carries overflow into the next month, e.g. day 30 plus 5 in a
		// 30-day month gives day 5 of the next month.
		c.set(Calendar.DATE, day + range);

		return format.format(c.getTime());
	}

	// 获取指定周的已配置拜访次数
	public int getVisitTime(int week) {
		int time = 0;

		for (int id : curdateset) {
			if (id / 7 == week) {
				time++;
			}
		}

		return time;
	}

	// 获取已配置拜访次数
	public int getVisitTime() {
		return curdateset.size();
	}

	// 是否合法配置
	public boolean illegeConfiguration() {
		// Requires exact equality, so choosing fewer days than the rate is also rejected.
		return getVisitTime() == Integer.parseInt(visit_rate_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_next:
			if (!illegeConfiguration()) {
				toast("\u8bf7\u5408\u7406\u9009\u62e9\u4f60\u7684\u62dc\u8bbf\u8ba1\u5212");
			} else {
				List<String> sqls = new ArrayList<String>();

				if (curdateset != null && curdateset.size() > 0) {
					// Every row of the store is first reset to week 0, day 0, so each update below
					// can claim one free row.
					sqls.add("update pjp_temp set week = '0',day='0' where store_code='"
							+ escape(store_code) + "'");

					for (int i = 0; i < curdateset.size(); i++) {

						System.out.print("save = "
								+ String.valueOf(curdateset.get(i)) + " = ");

						// Reverses the mapping used in init, e.g. position 9 gives week 2, day 3.
						String week = (curdateset.get(i) / 7 + 1) + "";
						String day = (curdateset.get(i) % 7 + 1) + "";

						// The subquery picks one row that is still unassigned; if the store has
						// fewer rows than picks, the extra updates change nothing.
						String sql = "update pjp_temp set week='" + week
								+ "',day='" + day
								+ "',update_date=datetime(CURRENT_TIMESTAMP,'localtime')"
								+ "where store_code='" + escape(store_code)
								+ "' and id = " + "(select id from pjp_temp "
								+ "where store_code='" + escape(store_code)
								+ "' and week='0' and day='0' limit 1)";

						sqls.add(sql);
					}
				}

				DatabaseHelper db = new DatabaseHelper(this, 1);
				// The statements run in list order, so the reset runs before any assignment.
				db.execSQL(sqls);
				db.close();

				PjpDetailAct.this.finish();
			}
			break;
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escape(String value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal; null is returned
		// as null.
		return value == null ? null : value.replace("'", "''");
	}

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
