/*
 * A filter form that gathers report query criteria (an optional date range, a data reporter, a
 * store and a collection kind) and hands them back to the calling screen in a Bundle under the key
 * "data". onCreate reads "style" from the incoming "data" bundle and copies its values into
 * fields. Style 0 builds the full form with getChooseView1; any other style builds the form
 * without dates through getChooseView2. Tapping the reporter or store row calls searchData, which
 * downloads one table on a worker thread, refreshes it locally and posts a message; the handler
 * branch for that message code queries the database and shows a pick list. Each pick writes into
 * the shared fields, and the submit button returns those fields.
 */
package com.calsalix.sfa.activity.report;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAct extends BaseActivity {

	/**
	 * 0 selects the form with date rows and result code 0; any other value hides the dates and
	 * returns result code 1.
	 */
	private int style;

	private String starttime;// 查询的开始时间
	/**
	 * Year, one-based month and day of the start date; the month is stored one higher than
	 * DatePicker's zero-based month, so every picker call subtracts 1 again.
	 */
	private int starttime_y,starttime_m,starttime_d;
	private String endtime;// 查询的结束时间
	/**
	 * The end picker only lets these take a date in the start date's year and month, on or after
	 * the start day.
	 */
	private int endtime_y, endtime_m,endtime_d;// 查询的结束时间
	private String account_code;// 查询的dsr code
	private String collect_kind;// 查询的采集类型
	private String cust_code;// 查询的customer code
	
	private String account_name;// 查询的dsr名称
	private String collect_name;// 查询的采集类型名称
	private String cust_name;// 查询的customer名称
	
	/**
	 * Index of the row picked from the case 1 reporter list, whose first row is the "everyone"
	 * entry, followed by UserAccnt rows and then Subordinate rows; case 6 reads 0 as no specific
	 * reporter and 1 as the first UserAccnt row.
	 */
	private int account_type;
	
	private Button sumbit;
	private Button back;

	private LinearLayout ll_inner;
	private LinearLayout ll_starttime;
	private LinearLayout ll_endtime;
	private LinearLayout ll_account_code;
	private LinearLayout ll_cust_code;
	private LinearLayout ll_collect_kind;
	private TextView tv_starttime;
	private TextView tv_sTime;
	private TextView tv_endtime;
	private TextView tv_eTime;
	private TextView tv_account_code;
	private TextView tv_acode;
	private TextView tv_cust_code;
	private TextView tv_ccode;
	private TextView tv_collect_kind;
	private TextView tv_kind;

	/**
	 * Container from the inflated layout; the whole generated form is added to it as a single
	 * child.
	 */
	private LinearLayout choosecontainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.choose);

		choosecontainer = (LinearLayout) findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_net_refresh);

		sumbit = (Button) findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_speed_set);
		// Returns the field values, not the TextView text, so the result holds whatever the pick
		// handlers stored last.
		sumbit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// The dated variant also returns the numeric date parts, so the caller can pass
				// them back on the next launch and the pickers open on the same dates.
				if (style == 0) {
					b.putString("account_code", account_code);
					b.putString("cust_code", cust_code);
					b.putString("collect_kind", collect_kind);
					b.putString("starttime", starttime);
					b.putString("endtime", endtime);
					
					b.putString("account_name", account_name);
					b.putString("cust_name", cust_name);
					b.putString("collect_name", collect_name);
					
					b.putInt("starttime_y", starttime_y);
					b.putInt("starttime_m", starttime_m);
					b.putInt("starttime_d", starttime_d);
					b.putInt("endtime_y", endtime_y);
					b.putInt("endtime_m", endtime_m);
					b.putInt("endtime_d", endtime_d);
					
					b.putInt("account_type", account_type);
					
					i.putExtra("data", b);
					// Result code 0 marks the dated variant; the else branch uses 1 for the
					// undated one.
					setResult(0, i);
				} else {
					b.putString("account_code", account_code);
					b.putString("cust_code", cust_code);
					b.putString("collect_kind", collect_kind);
					b.putString("account_name", account_name);
					b.putString("cust_name", cust_name);
					b.putString("collect_name", collect_name);
					
					b.putInt("account_type", account_type);
					
					i.putExtra("data", b);
					setResult(1, i);
				}

				finish();
			}
		});

		back = (Button) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_set_as_via_pt);
		// Finishes without calling setResult, so the caller receives no "data" extra from this
		// button.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});

		// The launching Intent must carry a "data" bundle; without one, getBundleExtra returns
		// null and every read here throws NullPointerException.
		style = getIntent().getBundleExtra("data").getInt("style", 0);
		// 显示时间段
		if (style == 0) {
			
			account_type = getIntent().getBundleExtra("data").getInt("account_type");
			
			// A missing start part falls back to today; Calendar.MONTH is zero-based, so March (2)
			// is stored as 3. A missing end part copies the resolved start part, so with no extras
			// the range is one day: today to today.
			starttime_y = getIntent().getBundleExtra("data").getInt("starttime_y",Calendar.getInstance().get(Calendar.YEAR));
			starttime_m = getIntent().getBundleExtra("data").getInt("starttime_m", Calendar.getInstance().get(Calendar.MONTH)+1);
			starttime_d = getIntent().getBundleExtra("data").getInt("starttime_d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			endtime_y = getIntent().getBundleExtra("data").getInt("endtime_y",starttime_y);
			endtime_m = getIntent().getBundleExtra("data").getInt("endtime_m", starttime_m);
			endtime_d = getIntent().getBundleExtra("data").getInt("endtime_d", starttime_d);
			
			// The date strings are taken as passed and are not rebuilt from the parts, so the
			// shown text and the picker's starting date can differ until the user makes a pick.
			starttime = getIntent().getBundleExtra("data").getString("starttime");
			endtime = getIntent().getBundleExtra("data").getString("endtime");
			
			account_code = getIntent().getBundleExtra("data").getString("account_code");
			collect_kind = getIntent().getBundleExtra("data").getString("collect_kind");
			cust_code = getIntent().getBundleExtra("data").getString("cust_code");
						
			// In style 0, cust_name has to be non-null, because getChooseView1 calls equals on it.
			account_name = getIntent().getBundleExtra("data").getString("account_name");
			cust_name = getIntent().getBundleExtra("data").getString("cust_name");
			collect_name = getIntent().getBundleExtra("data").getString("collect_name");
			
			// Builds the views only after every field is loaded, because the builder sets texts
			// from these fields.
			getChooseView1();
		} else {// 隐藏时间段
			
			account_code = getIntent().getBundleExtra("data").getString("account_code");
			collect_kind = getIntent().getBundleExtra("data").getString("collect_kind");
			cust_code = getIntent().getBundleExtra("data").getString("cust_code");
						
			account_name = getIntent().getBundleExtra("data").getString("account_name");
			cust_name = getIntent().getBundleExtra("data").getString("cust_name");
			collect_name = getIntent().getBundleExtra("data").getString("collect_name");
			
			getChooseView2();
		}
	}

	/**
	 * Builds a vertical panel with five rows: start, end, reporter, store and kind. Each row has a
	 * fixed 150x80 label and a padded, clickable value view. It then attaches the panel to
	 * choosecontainer and wires one click handler to each value view.
	 */
	private void getChooseView1() {
		ll_inner = new LinearLayout(this);
		ll_inner.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll_inner.setOrientation(LinearLayout.VERTICAL);
		ll_inner.setGravity(Gravity.CENTER_VERTICAL);
		ll_inner.setPadding(5, 5, 5, 5);
		ll_inner.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_navi_white));

		tv_starttime = new TextView(this);
		tv_starttime.setLayoutParams(new LayoutParams(150,
				80));
		tv_starttime.setGravity(Gravity.CENTER_VERTICAL);
		tv_starttime.setTextColor(Color.BLACK);

		tv_sTime = new TextView(this);
		// One LayoutParams instance is shared by all five value views, so changing it changes
		// every one of them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 60);
		lp.setMargins(2, 0, 5, 0);
		tv_sTime.setGravity(Gravity.CENTER_VERTICAL);
		tv_sTime.setTextColor(Color.BLACK);
		tv_sTime.setLayoutParams(lp);
		tv_sTime.setPadding(10, 5, 5, 5);
		tv_sTime.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_starttime = new LinearLayout(this);
		ll_starttime.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_starttime.setOrientation(LinearLayout.HORIZONTAL);
		ll_starttime.setGravity(Gravity.CENTER_VERTICAL);
		ll_starttime.addView(tv_starttime);
		ll_starttime.addView(tv_sTime);

		ll_inner.addView(ll_starttime);

		tv_endtime = new TextView(this);
		tv_endtime.setLayoutParams(new LayoutParams(150,
				80));
		tv_endtime.setGravity(Gravity.CENTER_VERTICAL);
		tv_endtime.setTextColor(Color.BLACK);

		tv_eTime = new TextView(this);
		tv_eTime.setGravity(Gravity.CENTER_VERTICAL);
		tv_eTime.setTextColor(Color.BLACK);
		tv_eTime.setLayoutParams(lp);
		tv_eTime.setPadding(10, 5, 5, 5);
		tv_eTime.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_endtime = new LinearLayout(this);
		ll_endtime.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_endtime.setOrientation(LinearLayout.HORIZONTAL);
		ll_endtime.setGravity(Gravity.CENTER_VERTICAL);
		ll_endtime.addView(tv_endtime);
		ll_endtime.addView(tv_eTime);

		ll_inner.addView(ll_endtime);
		
		tv_account_code = new TextView(this);
		tv_account_code.setLayoutParams(new LayoutParams(150,
				80));
		tv_account_code.setGravity(Gravity.CENTER_VERTICAL);
		tv_account_code.setTextColor(Color.BLACK);

		tv_acode = new TextView(this);
		tv_acode.setGravity(Gravity.CENTER_VERTICAL);
		tv_acode.setTextColor(Color.BLACK);
		tv_acode.setLayoutParams(lp);
		tv_acode.setPadding(10, 5, 5, 5);
		tv_acode.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_account_code = new LinearLayout(this);
		ll_account_code.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_account_code.setOrientation(LinearLayout.HORIZONTAL);
		ll_account_code.setGravity(Gravity.CENTER_VERTICAL);
		ll_account_code.addView(tv_account_code);
		ll_account_code.addView(tv_acode);

		ll_inner.addView(ll_account_code);
		
		tv_cust_code = new TextView(this);
		tv_cust_code.setLayoutParams(new LayoutParams(150,
				80));
		tv_cust_code.setGravity(Gravity.CENTER_VERTICAL);
		tv_cust_code.setTextColor(Color.BLACK);

		tv_ccode = new TextView(this);
		tv_ccode.setGravity(Gravity.CENTER_VERTICAL);
		tv_ccode.setTextColor(Color.BLACK);
		tv_ccode.setLayoutParams(lp);
		tv_ccode.setPadding(10, 5, 5, 5);
		tv_ccode.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_cust_code = new LinearLayout(this);
		ll_cust_code.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_cust_code.setOrientation(LinearLayout.HORIZONTAL);
		ll_cust_code.setGravity(Gravity.CENTER_VERTICAL);
		ll_cust_code.addView(tv_cust_code);
		ll_cust_code.addView(tv_ccode);

		ll_inner.addView(ll_cust_code);
		
		tv_collect_kind = new TextView(this);
		tv_collect_kind.setLayoutParams(new LayoutParams(150,
				80));
		tv_collect_kind.setGravity(Gravity.CENTER_VERTICAL);
		tv_collect_kind.setTextColor(Color.BLACK);

		tv_kind = new TextView(this);
		tv_kind.setGravity(Gravity.CENTER_VERTICAL);
		tv_kind.setTextColor(Color.BLACK);
		tv_kind.setLayoutParams(lp);
		tv_kind.setPadding(10, 5, 5, 5);
		tv_kind.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_collect_kind = new LinearLayout(this);
		ll_collect_kind.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_collect_kind.setOrientation(LinearLayout.HORIZONTAL);
		ll_collect_kind.setGravity(Gravity.CENTER_VERTICAL);
		ll_collect_kind.addView(tv_collect_kind);
		ll_collect_kind.addView(tv_kind);

		ll_inner.addView(ll_collect_kind);

		choosecontainer.addView(ll_inner);
		
		tv_starttime.setText("开始时间:");
		tv_sTime.setText(starttime);
		// Opens a date picker on the stored start date and writes the chosen date back to both the
		// parts and the display.
		tv_sTime.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				DatePickerDialog dpd = new DatePickerDialog(
						ChooseAct.this, new OnDateSetListener() {

							public void onDateSet(DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								starttime_y = year;
								starttime_m = monthOfYear+1;
								starttime_d = dayOfMonth;
								// Formats the date as year-MM-dd with zero padding; month 3 and
								// day 7 become "-03-07", while 12 and 25 stay "-12-25".
								starttime = starttime_y
										+ "-"
										+ (starttime_m < 10 ? "0"
												+ starttime_m
												: starttime_m)
										+ "-"
										+ (starttime_d < 10 ? "0"
												+ starttime_d
												: starttime_d);
								tv_sTime.setText(starttime_y
										+ "-"
										+ (starttime_m < 10 ? "0"
												+ starttime_m
												: starttime_m)
										+ "-"
										+ (starttime_d < 10 ? "0"
												+ starttime_d
												: starttime_d));
								// Only the end string is reset to the new start date, so the shown
								// range starts and ends on the same day until the end is picked
								// again.
								endtime = starttime;
								tv_eTime.setText(endtime);

							}
						}, starttime_y, starttime_m-1, starttime_d);
				dpd.show();
			}

		});

		tv_endtime.setText("结束时间:");
		tv_eTime.setText(endtime);

		// The end picker opens on the start date, not on the current end date, and validates what
		// the user picks against the start date.
		tv_eTime.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				DatePickerDialog dpd = new DatePickerDialog(
						ChooseAct.this, new OnDateSetListener() {

							public void onDateSet(DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								// Only a date in the start's year and month is accepted as is.
								// With a start of month 3 day 10, picking 3/20 keeps 3/20. Picking
								// 3/8 is clamped to 3/10 with a toast, and picking 4/2 also falls
								// back to the start date with a toast naming the start year and
								// month.
								if (year == starttime_y && starttime_m == (monthOfYear + 1)
									) {
									if (year == starttime_y
											&& starttime_m == (monthOfYear + 1)
											&& dayOfMonth < starttime_d) {
										endtime_y = starttime_y;
										endtime_m = starttime_m;
										endtime_d = starttime_d;
										Toast.makeText(ChooseAct.this,
												"保证结束日期在开始日期之后",
												Toast.LENGTH_SHORT).show();
									} else {
										endtime_y = year;
										endtime_m = monthOfYear + 1;
										endtime_d = dayOfMonth;

									}
								} else {
									endtime_y = starttime_y;
									endtime_m = starttime_m;
									endtime_d = starttime_d;
									Toast.makeText(
											ChooseAct.this,
											"请选择" + starttime_y + "年"
													+ starttime_m + "月" + "的日期",
											Toast.LENGTH_SHORT).show();
								}
								// Formatted the same way as the start date, zero-padding month and
								// day below 10.
								endtime = endtime_y
										+ "-"
										+ (endtime_m < 10 ? "0"
												+ endtime_m
												: endtime_m)
										+ "-"
										+ (endtime_d < 10 ? "0" + endtime_d
												: endtime_d);
								tv_eTime.setText(endtime_y
										+ "-"
										+ (endtime_m < 10 ? "0"
												+ endtime_m
												: endtime_m)
										+ "-"
										+ (endtime_d < 10 ? "0" + endtime_d
												: endtime_d));
							}
						}, starttime_y, starttime_m-1, starttime_d);
				dpd.show();
			}
		});
		
		tv_account_code.setText(account_name);
		tv_acode.setText(account_name);
		tv_acode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Refreshes the Subordinate table from the server; success code 1 makes the
				// handler show the reporter list that includes the "everyone" entry and sets
				// account_type.
				searchData("Subordinate", 1);
			}
		});
		
		tv_cust_code.setText("查询门店:");
		// An empty store name displays the "all stores" label; a null name would throw at equals.
		tv_ccode.setText(cust_name.equals("")?"所有门店":cust_name);
		tv_ccode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Success code 6 makes the handler list stores according to account_type.
				searchData("SubordinateStore", 6);
			}
		});
		
		tv_collect_kind.setText("采集类型:");
		tv_kind.setText(collect_name);
		// The collection kind list comes only from the local DisplayCollectKind table, with no
		// download. The displayed items are built in the same order as data, so index which maps
		// back to the row holding the matching code. A null query result shows a "no data" toast.
		tv_kind.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DatabaseHelper dbHelper = new DatabaseHelper(ChooseAct.this, 0);
				final String[][] data = dbHelper.query("select code,name from DisplayCollectKind",
						new String[] { "code", "name" });
				dbHelper.close();
				if (data != null) {
					String[] items = new String[data.length];
					for (int i = 0; i < data.length; i++)
						items[i] = data[i][1];
					AlertDialog dialog = new AlertDialog.Builder(ChooseAct.this)
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									tv_kind.setText(data[which][1]);
									// ui-->data
									collect_kind = data[which][0];
									collect_name = data[which][1];
								}
							}).create();
					dialog.show();
				} else {
					Toast.makeText(ChooseAct.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	/**
	 * Builds the undated variant with reporter, store and kind rows only, using the same row
	 * layout as getChooseView1. It uses success codes 5 and 7, so the handler shows the reporter
	 * list without the "everyone" entry and lists stores without looking at account_type.
	 */
	private void getChooseView2() {
		
		ll_inner = new LinearLayout(this);
		ll_inner.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll_inner.setOrientation(LinearLayout.VERTICAL);
		ll_inner.setGravity(Gravity.CENTER_VERTICAL);
		ll_inner.setPadding(5, 5, 5, 5);
		ll_inner.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_navi_white));
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 60);
		lp.setMargins(2, 0, 5, 0);
		
		tv_account_code = new TextView(this);
		tv_account_code.setLayoutParams(new LayoutParams(150,
				80));
		tv_account_code.setGravity(Gravity.CENTER_VERTICAL);
		tv_account_code.setTextColor(Color.BLACK);

		tv_acode = new TextView(this);
		tv_acode.setGravity(Gravity.CENTER_VERTICAL);
		tv_acode.setTextColor(Color.BLACK);
		tv_acode.setLayoutParams(lp);
		tv_acode.setPadding(10, 5, 5, 5);
		tv_acode.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_account_code = new LinearLayout(this);
		ll_account_code.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_account_code.setOrientation(LinearLayout.HORIZONTAL);
		ll_account_code.setGravity(Gravity.CENTER_VERTICAL);
		ll_account_code.addView(tv_account_code);
		ll_account_code.addView(tv_acode);

		ll_inner.addView(ll_account_code);
		
		tv_cust_code = new TextView(this);
		tv_cust_code.setLayoutParams(new LayoutParams(150,
				80));
		tv_cust_code.setGravity(Gravity.CENTER_VERTICAL);
		tv_cust_code.setTextColor(Color.BLACK);

		tv_ccode = new TextView(this);
		tv_ccode.setGravity(Gravity.CENTER_VERTICAL);
		tv_ccode.setTextColor(Color.BLACK);
		tv_ccode.setLayoutParams(lp);
		tv_ccode.setPadding(10, 5, 5, 5);
		tv_ccode.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_cust_code = new LinearLayout(this);
		ll_cust_code.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_cust_code.setOrientation(LinearLayout.HORIZONTAL);
		ll_cust_code.setGravity(Gravity.CENTER_VERTICAL);
		ll_cust_code.addView(tv_cust_code);
		ll_cust_code.addView(tv_ccode);

		ll_inner.addView(ll_cust_code);
		
		tv_collect_kind = new TextView(this);
		tv_collect_kind.setLayoutParams(new LayoutParams(150,
				80));
		tv_collect_kind.setGravity(Gravity.CENTER_VERTICAL);
		tv_collect_kind.setTextColor(Color.BLACK);

		tv_kind = new TextView(this);
		tv_kind.setGravity(Gravity.CENTER_VERTICAL);
		tv_kind.setTextColor(Color.BLACK);
		tv_kind.setLayoutParams(lp);
		tv_kind.setPadding(10, 5, 5, 5);
		tv_kind.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_turn_outferry));

		ll_collect_kind = new LinearLayout(this);
		ll_collect_kind.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 80));
		ll_collect_kind.setOrientation(LinearLayout.HORIZONTAL);
		ll_collect_kind.setGravity(Gravity.CENTER_VERTICAL);
		ll_collect_kind.addView(tv_collect_kind);
		ll_collect_kind.addView(tv_kind);

		ll_inner.addView(ll_collect_kind);

		choosecontainer.addView(ll_inner);
		
		tv_account_code.setText("数据提报人:");
		tv_acode.setText(account_name);
		tv_acode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				searchData("Subordinate", 5);
			}
		});
		
		tv_cust_code.setText("查询门店:");
		// Unlike the dated variant, the store name is shown as given, even when it is empty.
		tv_ccode.setText(cust_name);
		tv_ccode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				searchData("SubordinateStore", 7);
			}
		});
		
		tv_collect_kind.setText("采集类型:");
		tv_kind.setText(collect_name);
		tv_kind.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DatabaseHelper dbHelper = new DatabaseHelper(ChooseAct.this, 0);
				final String[][] data = dbHelper.query("select code,name from DisplayCollectKind",
						new String[] { "code", "name" });
				dbHelper.close();
				if (data != null) {
					String[] items = new String[data.length];
					for (int i = 0; i < data.length; i++)
						items[i] = data[i][1];
					AlertDialog dialog = new AlertDialog.Builder(ChooseAct.this)
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									tv_kind.setText(data[which][1]);
									// ui-->data
									collect_kind = data[which][0];
									collect_name = data[which][1];
								}
							}).create();
					dialog.show();
				} else {
					Toast.makeText(ChooseAct.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Created on the activity's main thread, so messages posted from the download thread in
	 * searchData are handled on the UI thread, where showing dialogs and touching views is
	 * allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message code and closes the progress dialog that searchData opened
			// before starting the download.
			dismissDialog(1);
			switch (msg.what) {
			case 1:
				Toast.makeText(ChooseAct.this, "获取信息成功", 100).show();


				DatabaseHelper dbHelper = new DatabaseHelper(ChooseAct.this,
						0);
				// A union of subordinates (sort '2'), the own UserAccnt rows (sort '1') and an
				// "everyone" row with an empty code (sort '0'), ordered by sort so that "everyone"
				// comes first. The union also drops exact duplicate rows. Column 0 is the code and
				// column 1 the name.
				final String[][] data = dbHelper
						.query("select code,name,sort from (select subordinate_code as code,subordinate_name as name,'2' as sort " +
								" from Subordinate union select code,name,'1' as sort from UserAccnt " +
								"union select '','所有人','0') a order by a.sort asc",
								new String[] { "code", "name" ,"sort"});
				dbHelper.close();
				if (data != null) {
					String[] items = new String[data.length];
					for (int i = 0; i < data.length; i++)
						items[i] = data[i][1];
					AlertDialog dialog = new AlertDialog.Builder(ChooseAct.this)
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											tv_acode.setText(data[which][1]);
											// ui-->data
											account_code = data[which][0];
											// Stores the list position, not a type read from the
											// data; case 6 relies on this ordering.
											account_type = which;
											
											// Changing the reporter resets the store to "all
											// stores", because the store list depends on which
											// reporter is chosen.
											tv_ccode.setText("所有门店");
											cust_code = "";
											
											
											account_name = data[which][1];
											cust_name = "";
											
										}
									}).create();
					dialog.show();
				} else {
					Toast.makeText(ChooseAct.this, "没有数据", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case 5:
				Toast.makeText(ChooseAct.this, "获取信息成功", 100).show();


				DatabaseHelper dbHelper2 = new DatabaseHelper(ChooseAct.this,
						0);
				// There is no "everyone" row and no sort column, so the row order is whatever the
				// database returns, and account_type is left unchanged.
				final String[][] data2 = dbHelper2
						.query("select * from (select subordinate_code as code,subordinate_name as name from Subordinate union select code,name from UserAccnt) a",
								new String[] { "code", "name" });
				dbHelper2.close();
				if (data2 != null) {
					String[] items = new String[data2.length];
					for (int i = 0; i < data2.length; i++)
						items[i] = data2[i][1];
					AlertDialog dialog = new AlertDialog.Builder(ChooseAct.this)
							.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											tv_acode.setText(data2[which][1]);
											// ui-->data
											account_code = data2[which][0];
											account_name = data2[which][1];
											
											//查找门店时要清空
											tv_ccode.setText("所有门店");
											cust_code = "";
											cust_name = "";
										}
									}).create();
					dialog.show();
				} else {
					Toast.makeText(ChooseAct.this, "没有数据", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case 6:
				Toast.makeText(ChooseAct.this, "获取信息成功", 100).show();
				// account_type 0 means the "everyone" row was picked, or no value was passed in;
				// both cases stop here with a prompt to pick a reporter first.
				if(account_type==0){
					Toast.makeText(ChooseAct.this, "请先选择数据提报人,再选择门店", Toast.LENGTH_SHORT).show();
				}else{
					String sql="";
					if(account_type==1){
						// For account_type 1, lists every customer once, labelled with its channel
						// in parentheses (name "A" on channel "B" reads "A(B)"), with an
						// empty-code "all stores" row sorted first.
						sql ="select cust_code,cust_name from (select DISTINCT ct.src_code as cust_code,ct.name || '(' || c.name ||')' as cust_name,'1' as sort " +
								"from Customer ct LEFT JOIN Channel c on ct.type =c.code union " +
								" select '' as cust_code,'所有门店' as cust_name,'0' as sort) al order by sort ";
					}
					else{
						// Lists only the chosen subordinate's stores. Single quotes in the code
						// are doubled so the code stays inside the SQL literal ("O'K" becomes
						// 'O''K'), and String.valueOf turns a null code into the text "null".
						sql = "select cust_code,cust_name from (select DISTINCT cust_code,cust_name || '(' || c.name ||')' as cust_name,'2' as sort "+
							"from SubordinateStore ss left join Channel c on c.code= ss.type " +
							"where dsr_code='"+String.valueOf(account_code).replace("'", "''")+"' " +
							"union select '' as cust_code,'所有门店' as cust_name,'0' as sort) al order by sort asc";
					}
					
					System.out.println(sql);
					DatabaseHelper dbHelper3 = new DatabaseHelper(ChooseAct.this,
							0);
					final String[][] data3 = dbHelper3
							.query(sql,
									new String[] { "code", "name" });
					dbHelper3.close();
					if (data3 != null) {
						String[] items = new String[data3.length];
						for (int i = 0; i < data3.length; i++)
							items[i] = data3[i][1];
						AlertDialog dialog = new AlertDialog.Builder(ChooseAct.this)
								.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												tv_ccode.setText(data3[which][1]);
												// ui-->data
												cust_code = data3[which][0];
												cust_name = data3[which][1];
											}
										}).create();
						dialog.show();
					} else {
						Toast.makeText(ChooseAct.this, "没有数据", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
				
			case 7:
				Toast.makeText(ChooseAct.this, "获取信息成功", 100).show();
				
				// A store list needs a reporter code first; a null or empty code shows a prompt
				// instead.
				if(!(account_code == null) && !account_code.equals("")){
					
					DatabaseHelper dbHelper4 = new DatabaseHelper(ChooseAct.this,
							0);
					String sql =  "select cust_code,cust_name from SubordinateStore where dsr_code='"+account_code.replace("'", "''")+"'";
					// When the chosen code equals the value queryCloume returns for the UserAccnt
					// code, the whole Customer table is listed instead of that code's
					// SubordinateStore rows. Neither query adds an "all stores" row.
					if(account_code.equals(dbHelper4
							.queryCloume("select code from UserAccnt"))){
						sql = "select src_code,name from Customer ";
					}
					final String[][] data4 = dbHelper4
							.query(sql,
									new String[] { "code", "name" });
					dbHelper4.close();
					if (data4 != null) {
						String[] items = new String[data4.length];
						for (int i = 0; i < data4.length; i++)
							items[i] = data4[i][1];
						AlertDialog dialog = new AlertDialog.Builder(ChooseAct.this)
								.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												tv_ccode.setText(data4[which][1]);
												// ui-->data
												cust_code = data4[which][0];
												cust_name = data4[which][1];
											}
										}).create();
						dialog.show();
					} else {
						Toast.makeText(ChooseAct.this, "没有数据", Toast.LENGTH_SHORT)
								.show();
					}
					
				}else{
					Toast.makeText(ChooseAct.this, "请先选择数据提报人", Toast.LENGTH_SHORT)
					.show();
				}
				break;

				
			case 2:
				// searchData sends 3 when an exception occurs and 4 when the response is empty or
				// "error"; its other messages are the success codes passed in.
				Toast.makeText(ChooseAct.this, "插入数据失败", 100).show();
				break;
			case 3:
				Toast.makeText(ChooseAct.this, "获取数据异常", 100).show();
				break;
			case 4:
				Toast.makeText(ChooseAct.this, "联网查询失败", 100).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Downloads one table (tableName) from the server and replaces its local rows, then posts
	 * success to the handler so that branch can read the fresh table. Callers pass their own
	 * success code (1, 5, 6 or 7) to pick which list is shown.
	 */
	public void searchData(final String tableName, final int success) {

		// Opens the progress dialog from onCreateDialog; every handler message and the offline
		// branch close it again.
		showDialog(1);

		// 判断网络是否可用
		if (Common.isNetworkAvailable(this)) {// 可用，则连网下载并且插入数据库
			new Thread() {
				public void run() {

					DatabaseHelper dbHelper = new DatabaseHelper(ChooseAct.this,
							1);

					try {
						// The request names the table in "class", takes the user identity values
						// from DataSource, and sends a fixed earliest "llt" timestamp in the
						// query.
						String path = Common.getMobileServletUrl(getBaseContext())
								+ "?type=download"
								+ "&dsr_code="
								+ DataSource.getValue(ChooseAct.this,
										"DSRCODE",
										DataSource.DSRCODE_VALUE)
								+ "&dms_id="
								+ DataSource.getValue(ChooseAct.this,
										"DMSID",
										DataSource.DMSID_VALUE)
								+ "&dms_region="
								+ DataSource.getValue(ChooseAct.this,
										"DMSREGION",
										DataSource.DMSREGION_VALUE)
								+ "&dsr_type="
								+ DataSource.getValue(ChooseAct.this,
										"DSRTYPE",
										DataSource.DSRTYPE_VALUE)
								+ "&class=" + tableName + "&status=N"
								+ "&llt=0001-01-01_00:00:00";

						HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
						String result = httpClient.doZipRequestGet(path);

						// An empty body or the literal "error" is treated as a network failure
						// (message 4) and leaves the local table untouched.
						if ("error".equals(result) || "".equals(result)) {
							handler.sendEmptyMessage(4);
						} else {
							 JSONObject json = new JSONObject(result);
							System.gc();

							 // "data" is read before the delete, so a response without that array
							 // throws into the catch and the existing rows stay. A missing "rows"
							 // key throws after the delete and leaves the table empty.
							 JSONArray data = json.getJSONArray("data");
							dbHelper.delete(tableName); 
							int rows=json.getInt("rows");
							// The success code is posted whether the insert succeeds, fails or is
							// skipped for zero rows, so the handler always lists whatever the
							// table now holds.
							if(rows!=0){
								if (dbHelper.insertForJSON(tableName, data))
										handler.sendEmptyMessage(success);
									else
										handler.sendEmptyMessage(success);
							}else{
								handler.sendEmptyMessage(success);
							}	
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while parsing or inserting maps to message 3; the finally
						// block still closes the helper.
						handler.sendEmptyMessage(3);
					}finally {
						dbHelper.close();
					}
				}
			}.start();
		} else {// 不可用

			// Offline, the dialog is closed straight away and no download is tried, so the pick
			// list for this row is not shown.
			dismissDialog(1);
			Toast.makeText(this, "联网失败", 100).show();

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pdialog = null;

		switch (id) {
		case 1:
			pdialog = new ProgressDialog(this);
			pdialog.setTitle("正在查询数据");
			pdialog.setMessage("请稍候...");
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		default:
			break;
		}

		return pdialog;
	}


}
