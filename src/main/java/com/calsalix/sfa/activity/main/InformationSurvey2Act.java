/*
 * Shows the questionnaires that have no feedback yet and blocks entry to the main screen until
 * none remain. initData() re-reads the pending list into the one list object bound to the adapter
 * and returns its size; onResume calls it after each return from the detail screen and moves to
 * MainAct once the count is zero. The back area calls it too and only leaves when nothing is
 * pending. Each creation also clears the cached image folder.
 */
package com.calsalix.sfa.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calsalix.sfa.activity.information.InformationSurveyDetailAct;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录时的问卷调查：列出未回答的问卷，全部回答后进入主画面
 */
public class InformationSurvey2Act extends BaseActivity {

	private ListView infoSurvey;
	private ArrayList<HashMap<String, String>> data;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infosurvey2);

		infoSurvey = (ListView) findViewById(R.id.infosurvey_lv_survey);
		data = new ArrayList<HashMap<String, String>>();
		// The adapter keeps a reference to data, so initData must refill this same list rather
		// than replace it.
		adapter = new SimpleAdapter(this, data, R.layout.questiontitleadapter,
				new String[] { "questionnaire_title" },
				new int[] { com.baidu.navisdk.R.id.bnav_rg_remain_time });
		infoSurvey.setAdapter(adapter);

		// 每次清空图片缓存目录
		Common.deleteFolder(new File(getCacheDir() + "/image"));

		infoSurvey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(InformationSurvey2Act.this,
						InformationSurveyDetailAct.class);
				// The list row's code, which the query fills from qnid, identifies the
				// questionnaire; "from"="index" is passed along with it.
				intent.putExtra("code", data.get(position).get("code"));
				intent.putExtra("from", "index");
				startActivity(intent);
			}
		});

		LinearLayout collect_back = (LinearLayout) findViewById(R.id.collect_back);
		collect_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-queries instead of trusting the shown list, so a survey answered meanwhile is
				// counted correctly.
				if (initData() == 0) {
					gotoMain();
				} else {
					Toast.makeText(InformationSurvey2Act.this, "请先完成问卷调查",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the query when the activity is already closing, for example right after gotoMain()
		// called finish().
		if (isFinishing()) {
			return;
		}
		// 问卷全部完成后进入主画面
		if (initData() == 0) {
			gotoMain();
		}
	}

	// 读取未回答的问卷，返回问卷数
	private int initData() {
		// Opened and closed around the single query.
		DatabaseHelper db = new DatabaseHelper(this, 0);
		ArrayList<HashMap<String, String>> l_data = db
				.query_maplist2("select distinct ifnull(q.qnid,'') code,q.questionnaire_title from Question q"
						+ " where q.code not in (select code from HistoryQuestionFeedback) order by q.qndate");
		db.close();
		// Clear and addAll keep the adapter's list object, then notifyDataSetChanged redraws.
		data.clear();
		data.addAll(l_data);
		adapter.notifyDataSetChanged();
		return data.size();
	}

	private void gotoMain() {
		startActivity(new Intent(InformationSurvey2Act.this, MainAct.class));
		// Finishing here keeps Back on the main screen from returning to the survey list.
		finish();
	}
}
