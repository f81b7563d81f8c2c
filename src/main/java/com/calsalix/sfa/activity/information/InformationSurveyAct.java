/*
 * Lists questionnaires that have no recorded feedback yet and opens the detail screen for the one
 * tapped. onCreate wires the list to the data field through a SimpleAdapter and clears the cached
 * image folder. onResume reloads the list each time the screen comes to the front, so a
 * questionnaire that gets feedback on the detail screen drops out on return.
 */
package com.calsalix.sfa.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问卷调查界面Activity
 */
public class InformationSurveyAct extends BaseActivity {

	// 问卷调查选项
	private ListView infoSurvey;
	// 问卷调查选项数据集
	private ArrayList<HashMap<String, String>> data;
	// 问卷调查选项数据集适配器
	private SimpleAdapter adapter;
	// 数据库操作类
	private DatabaseHelper db;
	// 保存
	private TextView infoSave;
	// 提交
	private TextView infoCommit;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.infosurvey);

		infoSurvey = (ListView) findViewById(R.id.infosurvey_lv_survey);
		infoSave = (TextView) findViewById(R.id.infosurvey_tv_save);
		infoCommit = (TextView) findViewById(R.id.infosurvey_tv_commit);

		data = new ArrayList<HashMap<String, String>>();
		adapter = new SimpleAdapter(this, data,
				R.layout.questiontitleadapter, new String[] { "questionnaire_title" },
				new int[] { com.baidu.navisdk.R.id.bnav_rg_remain_time });
		infoSurvey.setAdapter(adapter);

		// 隐藏保存和提交按钮
		infoSave.setVisibility(View.GONE);
		infoCommit.setVisibility(View.GONE);
		
		//每次清空图片缓存目录
		Common.deleteFolder(new File(getCacheDir() + "/image"));
		
		infoSurvey.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent(InformationSurveyAct.this,
						InformationSurveyDetailAct.class);
				// The code extra carries the qnid column, aliased as code in the query, with null
				// turned into ''.
				intent.putExtra("code", (String) data.get(position).get("code"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Replaces the contents of the passed list in place, since the adapter holds that same list,
	 * and returns that list. When nothing is left it hides the list view and shows a toast.
	 */
	private ArrayList<HashMap<String, String>> initData(
			ArrayList<HashMap<String, String>> data) {

		db = new DatabaseHelper(InformationSurveyAct.this, 0);
		// Keeps only questions whose code has no row in HistoryQuestionFeedback. distinct
		// collapses them to one row per qnid and title, and the rows are ordered by qndate.
		ArrayList<HashMap<String, String>> l_data = db
				.query_maplist2("select distinct ifnull(q.qnid,'') code,q.questionnaire_title from Question q  left join HistoryQuestionFeedback hqf on q.code=hqf.code where q.code not in (select code from HistoryQuestionFeedback ) order by q.qndate ");
		db.close();
		data.clear();
		data.addAll(l_data);
		if (data.size() == 0) {
			infoSurvey.setVisibility(View.GONE);
			Toast.makeText(InformationSurveyAct.this, "没有新的问卷调查", 100).show();
		} else {
			infoSurvey.setVisibility(View.VISIBLE);

		}
		return data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so the list is
		// filled here rather than in onCreate.
		initData(data);
		adapter.notifyDataSetChanged();
	}

}
