/*
 * Shows the attendance check types read from AttendanceType as a list and records the one the user
 * confirms. Tapping a row opens a confirm dialog, and the dialog has a single-line text box when
 * the row's flag is not "0". Confirming writes the same row, with one shared timestamp, into both
 * WorkAttendance and HistoryWorkAttendance. It then opens the notice screen if any Announcement
 * rows exist, else the survey screen if questions are pending, else MainAct, and closes itself so
 * back does not return to the check-in list.
 */
package com.calsalix.sfa.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Checking extends BaseActivity {

	private ListView status_list;
	/**
	 * Rows of AttendanceType keyed by column name (check_type, flag, remark); the adapter and the
	 * click handler both index into it by list position, so it must keep the order it was loaded
	 * in.
	 */
	private ArrayList<HashMap<String, String>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checking);

		status_list = (ListView) findViewById(R.id.status_list);

		DatabaseHelper db = new DatabaseHelper(Checking.this, 0);
		// The helper is closed right after the query; the rows stay in data, so each confirm
		// handler opens its own helper for its writes.
		data = db.query_maplist2(
				"select check_type,flag,remark from AttendanceType");
		db.close();

		// Only the remark column is shown, bound to the description view of each row.
		SimpleAdapter spa = new SimpleAdapter(this, data,
				R.layout.checking_item, new String[] { "remark" },
				new int[] { R.id.description });
		status_list.setAdapter(spa);

		status_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A flag of "0" gets a plain dialog and an empty remark; any other value gets a
				// text box whose contents become the remark.
				if (data.get(position).get("flag").equals("0")) {
					new AlertDialog.Builder(Checking.this).setTitle(
							data.get(position).get("remark").toString())
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											Intent i = new Intent(Checking.this,
													MainAct.class);
											DatabaseHelper db = new DatabaseHelper(
													Checking.this, 1);
											// Read once so both tables get the identical
											// check_time for this check-in.
											String checktime = Common.getSysDate();
											db.execSQL("insert into WorkAttendance('dsr_code','check_type','remark','check_time') values('"
													+ DataSource.getValue(
															Checking.this,
															"DSRCODE",
															DataSource.DSRCODE_VALUE)
													+ "','"
													+ data.get(position)
															.get("check_type")
															.toString()
													+ "','','" + checktime + "')");
											db.execSQL("insert into HistoryWorkAttendance('dsr_code','check_type','remark','check_time') values('"
													+ DataSource.getValue(
															Checking.this,
															"DSRCODE",
															DataSource.DSRCODE_VALUE)
													+ "','"
													+ data.get(position)
															.get("check_type")
															.toString()
													+ "','','" + checktime + "')");
											// The destination falls back in order: notices if
											// Announcement has any row, otherwise the survey if
											// any Question is not yet in HistoryQuestionFeedback
											// or is in QuestionFeedback, otherwise the MainAct
											// intent built above. Counts come back as strings, so
											// they are compared with "0".
											String count = db
													.queryCloume("select count() from Announcement ");
											if (!count.equals("0")) {
												i = new Intent(Checking.this,
														InfomationNotice2Act.class);
											} else {
												count = db.queryCloume("select count() from Question  where code not in (select code from HistoryQuestionFeedback)  or code in (select code from QuestionFeedback)  order by answer_type");
												if (!count.equals("0")) {
													i = new Intent(Checking.this,
															InformationSurvey2Act.class);
												}
											}
											db.close();
											// finish after starting the next screen so back does
											// not return to the check-in list.
											startActivity(i);
											finish();
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();
				} else {
					LinearLayout ll = new LinearLayout(Checking.this);
					ll.setLayoutParams(new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					// Declared final so the confirm handler can read the typed text when the
					// button is pressed.
					final EditText et = new EditText(Checking.this);
					et.setLayoutParams(new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					et.setSingleLine(true);
					// Caps the note at 100 characters before it is written into the remark column.
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
					ll.addView(et);
					new AlertDialog.Builder(Checking.this).setTitle(
							data.get(position).get("remark").toString())
							.setView(ll)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											Intent i = new Intent(Checking.this,
													MainAct.class);
											DatabaseHelper db = new DatabaseHelper(
													Checking.this, 1);
											String checktime = Common.getSysDate();
											// Single quotes are stripped from the note so the
											// typed text cannot close the quoted SQL literal
											// early; for example "don't" is stored as "dont".
											db.execSQL("insert into WorkAttendance('dsr_code','check_type','remark','check_time') values('"
													+ DataSource.getValue(
															Checking.this,
															"DSRCODE",
															DataSource.DSRCODE_VALUE)
													+ "','"
													+ data.get(position)
															.get("check_type")
															.toString()
													+ "','"
													+ et.getText().toString()
															.replaceAll("\\'", "")
													+ "','" + checktime + "')");
											db.execSQL("insert into HistoryWorkAttendance('dsr_code','check_type','remark','check_time') values('"
													+ DataSource.getValue(
															Checking.this,
															"DSRCODE",
															DataSource.DSRCODE_VALUE)
													+ "','"
													+ data.get(position)
															.get("check_type")
															.toString()
													+ "','"
													+ et.getText().toString()
															.replaceAll("\\'", "")
													+ "','" + checktime + 
															"')");
											// Same routing as the no-note branch: notices first,
											// then pending questions, then MainAct.
											String count = db
													.queryCloume("select count() from Announcement");
											if (!count.equals("0")) {
												i = new Intent(Checking.this,
														InfomationNotice2Act.class);
											} else {
												count = db.queryCloume("select count() from Question  where code not in (select code from HistoryQuestionFeedback)  or code in (select code from QuestionFeedback)  order by answer_type");
												if (!count.equals("0")) {
													i = new Intent(Checking.this,
															InformationSurvey2Act.class);
												}
											}
											db.close();
											startActivity(i);
											finish();
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
