/*
 * Lists the collect headers of one store visit, each row showing title, target count, submit count
 * and upload status. A background thread queries the mobile servlet with type=collectHeadReport
 * using fields from the "firstdata" extra. It fills listdata directly and then signals the main
 * thread with handler codes: 3 opens dialog 1, 0 means no data, 1 means failure and 4 means
 * success. Tapping a row opens CollectDetail2Act when collect_kind is "2ND DISPLAY" and
 * CollectDetailAct otherwise. The tapped row goes along as "seconddata", and firstdata goes as
 * "fisrtdata", the key both detail screens read.
 */
package com.calsalix.sfa.activity.report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 报表――选择任务类型
 * 
 * 
 */
public class CollectKindAct extends BaseActivity {
	
	private TextView tv_cust_name;
	/**
	 * Intent extra "firstdata": supplies store_name, visit_id, collect_kind, id and create_date.
	 */
	private HashMap<String, String> firstdata;
	private ListView lv_data;
	private SimpleAdapter spa;
	private ArrayList<HashMap<String, String>> listdata;

	private LinearLayout collect_back;

	/**
	 * Main-thread handler. Code 3 is sent before the request and opens dialog 1, which codes 0, 1
	 * and 4 dismiss.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(CollectKindAct.this, "没有查找到数据", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			case 1:
				Toast.makeText(CollectKindAct.this, "查询服务器失败", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			case 3:
				showDialog(1);
				break;
			case 4:
				// listdata was already filled by the worker; this makes the adapter re-read it.
				spa.notifyDataSetChanged();
				Toast.makeText(CollectKindAct.this, "查询成功", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectkind);
		firstdata = (HashMap<String, String>) getIntent().getSerializableExtra("firstdata");
		tv_cust_name = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_indicator);
		tv_cust_name.setText("门店名称:" + firstdata.get("store_name"));
		lv_data = (ListView) findViewById(com.baidu.navisdk.R.id.bnav_rg_assist_top1_progressbar);
		collect_back = (LinearLayout) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);
		collect_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectKindAct.this.finish();
			}
		});
		listdata = new ArrayList<HashMap<String, String>>();
		// Four keys fill four ids by position: title, target count, submit count and upload
		// status.
		spa = new SimpleAdapter(this, listdata, R.layout.collectkindadapter,
				new String[] { "collect_title", "target_count", "submit_count", "upload_status" },
				new int[] { com.baidu.navisdk.R.id.bnav_rg_btn_location, com.baidu.navisdk.R.id.bnav_rg_virtual_image,  
						com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_info_layout, com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_road_name });
		lv_data.setAdapter(spa);

		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent i = null;
				// The detail screen is chosen by an exact, case-sensitive match on collect_kind.
				if(firstdata.get("collect_kind").equals("2ND DISPLAY")){
					 i = new Intent(CollectKindAct.this, CollectDetail2Act.class);
				}else{
					i = new Intent(CollectKindAct.this, CollectDetailAct.class);
				}
				// The row map carries collect_head_id and collect_title, which the detail screens
				// use for their query and header.
				i.putExtra("seconddata", (Serializable) listdata.get(position));
				i.putExtra("fisrtdata", firstdata);
				startActivity(i);
			}
		});

		// 进行网络请求操作
		new Thread() {
			@Override
			public void run() {
				// Sends visit_id, collect_kind, id and the first ten characters of create_date.
				String httpUrl = Common.getMobileServletUrl(getBaseContext()) + "?type=collectHeadReport&visit_id="
						+ firstdata.get("visit_id") + "&collect_kind=" + firstdata.get("collect_kind") + "&id="
						+ firstdata.get("id") + "&create_date=" + firstdata.get("create_date").substring(0, 10);
				System.out.println(httpUrl);
				HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
				try {
					handler.sendEmptyMessage(3);
					String retData = hc.doZipRequestGet(httpUrl);
					// A "-1" reply is treated as no data.
					if (retData.equals("-1")) {
						handler.sendEmptyMessage(0);
						return;
					}

					if (!"error".equals(retData)) {
						JSONObject jo = new JSONObject(retData);
						// A rows count of 0 ends with message 0 and leaves the previous list
						// contents in place.
						int count = jo.getInt("rows");
						if (count == 0) {
							handler.sendEmptyMessage(0);
							return;
						}

						JSONArray ja = jo.getJSONArray("data");
						HashMap<String, String> map = new HashMap<String, String>();
						// Cleared and refilled here on the worker thread; message 4 then tells the
						// adapter to redraw.
						listdata.clear();
						// Loops to the "rows" value; if "data" is shorter, getJSONObject throws
						// and the result becomes message 1.
						for (int i = 0; i < count; i++) {
							map = new HashMap<String, String>();
							jo = ja.getJSONObject(i);
							// VISIT_ID and COLLECT_HEAD_ID are not bound to any view, but they
							// stay in the row map passed on tap.
							map.put("visit_id", jo.get("VISIT_ID").toString());
							map.put("collect_head_id", jo.get("COLLECT_HEAD_ID").toString());
							map.put("collect_title", jo.get("COLLECT_TITLE").toString());
							map.put("upload_status", jo.get("UPLOAD_STATUS").toString());
							map.put("submit_count", jo.get("SUBMIT_COUNT").toString());
							map.put("target_count", jo.get("TARGET_COUNT").toString());
							listdata.add(map);
						}
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(1);
					}

				} catch (Exception ex) {
					// Network, JSON and missing-key failures all end as message 1.
					handler.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 produces a spinner dialog; any other id returns null.
		ProgressDialog checkUpdateIng = null;
		switch (id) {
		case 1:
			checkUpdateIng = new ProgressDialog(this);
			checkUpdateIng.setTitle("正在查询数据");
			checkUpdateIng.setMessage("请稍候...");
			checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;

		}
		return checkUpdateIng;
	}
}
