/*
 * Shows the stored announcements as a list and opens a detail screen for the one tapped. onCreate
 * attaches an adapter to the shared dataList, then prepareData refills that same list from the
 * Announcement table and tells the adapter to redraw. The row click reads the tapped item from
 * dataList and passes its fields as Intent extras to InformationDetailAct.
 */
package com.calsalix.sfa.activity.information;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.dao.entity.Announcement;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息公告界面Activity
 */
public class InfomationNoticeAct extends BaseActivity {

	// 数据集合
	private List<Announcement> dataList;
	/**
	 * Holds the same list object as dataList, so prepareData must refill that list in place rather
	 * than assign a new one, or the adapter would keep showing the old rows.
	 */
	private myAdapter adapter;

	private DatabaseHelper myHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infonotice);

		ListView myListView = (ListView) findViewById(R.id.infonotice_list);

		// 添加ListView的单击事件监听
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The extras use the keys title, time, content, code and mongoId, which
				// InformationDetailAct reads back by the same names; position indexes dataList
				// directly because getItemId returns the position itself.
				Intent intent = new Intent();
				// 通过Intent的传值手段 传入主题,时间,内容,编号和mongodb主键id
				intent.putExtra("title", dataList.get(position).getTitle());
				intent.putExtra("time", dataList.get(position).getTime());
				intent.putExtra("content", dataList.get(position).getContent().toString());
				intent.putExtra("code", dataList.get(position).getCode().toString());
				// mongoId is non-empty for every loaded row, since the query keeps only rows with
				// a non-empty mongo_id.
				intent.putExtra("mongoId", dataList.get(position).getMongoId().toString());
				// 设置要跳转的Activity
				intent.setClass(InfomationNoticeAct.this, InformationDetailAct.class);
				// 并执行跳转
				startActivity(intent);
			}
		});
		dataList = new ArrayList<Announcement>();
		adapter = new myAdapter(this, dataList);
		myListView.setAdapter(adapter);
		// Runs after setAdapter, so the notifyDataSetChanged at its end reaches the attached list.
		prepareData();

	}

	/**
	 * 准备信息公告数据.
	 * */
	void prepareData()
	{
		// 清空数据
		dataList.clear();

		myHelper = new DatabaseHelper(InfomationNoticeAct.this, 0);

		// ifnull turns a null mongo_id into '' so both null and empty ids are dropped; datetime()
		// rewrites date into SQLite's 'YYYY-MM-DD HH:MM:SS' text, and the oldest update_time comes
		// first.
		String sql = "select title,code,datetime(date) date,content,mongo_id from Announcement where ifnull(mongo_id,'') != '' order by update_time asc";
		Cursor cur = myHelper.rawQuery(sql, null);

		if (cur != null)
		{
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list stays empty.
			cur.moveToFirst();
			while (!cur.isAfterLast())
			{
				Announcement item = new Announcement();
				
				item.setTitle(cur.getString(cur.getColumnIndex("title")));
				item.setCode(cur.getString(cur.getColumnIndex("code")));
				// The column alias date holds the formatted datetime from the query, stored as the
				// item's time.
				item.setTime(cur.getString(cur.getColumnIndex("date")));
				item.setContent(cur.getString(cur.getColumnIndex("content")));
				item.setMongoId(cur.getString(cur.getColumnIndex("mongo_id")));
				
				dataList.add(item);
				cur.moveToNext();
			}

			if (!cur.isClosed())
			{
				cur.close();
			}
		}

		// The helper is opened fresh on each call and closed here after the cursor, so no
		// connection outlives the load.
		myHelper.close();

		// 设置信息列表数据
		adapter.notifyDataSetChanged();
	}

	/**
	 * 定义适配器,用于显示信息公告列表
	 * */
	private class myAdapter extends BaseAdapter {

		private List<Announcement> data;
		private Context context;

		public myAdapter(Context context, List<Announcement> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// 返回数据集合大小
			return data.size();
		}

		@Override
		public Announcement getItem(int position) {
			// 返回指定位置的数据项
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// 返回数据项在数据集合中的位置索引
			return position;
		}

		/**
		 * Inflates a new row on every call without reusing convertView, and reads the texts from
		 * dataList, the same list object held in data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 通过布局填充器绑定listview行布局
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					InfomationNoticeAct.this).inflate(
					R.layout.informationlist_item, null);

			// 解决按钮抢占listview的焦点的问题
			layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			// 信息公告主题
			TextView title = (TextView) layout.findViewById(R.id.infonotice_tv1);
			// 信息公告时间
			TextView time = (TextView) layout.findViewById(R.id.infonotice_tv2);
			// 信息公告内容
			TextView content = (TextView) layout
					.findViewById(R.id.infonotice_tv3);

			title.setText(dataList.get(position).getTitle());
			time.setText(dataList.get(position).getTime());
			content.setText(dataList.get(position).getContent());

			// 设置"详情"按钮
			ImageView button = (ImageView) layout
					.findViewById(R.id.informatin_btn_more);
			// Not clickable, so a tap on the arrow image falls through to the row and reaches the
			// list's click listener.
			button.setClickable(false);
			button
					.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_outferry);

			return layout;
		}
	}
}
