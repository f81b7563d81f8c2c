/*
 * Shows the second-level detail of one collect record. Header texts come from two HashMaps passed
 * in the starting Intent, and the rows are fetched from the mobile servlet with
 * type=collectDetail2Report on a background thread. The worker reaches the main thread only
 * through handler messages. Code 3 opens progress dialog 1, and then one of these follows: 0 for
 * no rows or a "-1" reply, 1 for an "error" reply or any exception, or 4 when the rows are built.
 * Message 4 carries the new rows in msg.obj, and the main thread copies them into listdata, the
 * list behind the SimpleAdapter.
 */
package com.calsalix.sfa.activity.report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 报表――显示Collect2当中详细内容
 * 
 * 
 */
public class CollectDetail2Act extends BaseActivity {
	
	private TextView collect_kind;
	private TextView collect_title;
	private TextView cust_name;
	private TextView create_date;
	/**
	 * Read from the Intent extra "fisrtdata"; supplies store_name, collect_kind, create_date and
	 * visit_id for the header and the query.
	 */
	private HashMap<String,String> firstdata;
	/**
	 * Read from the Intent extra "seconddata", the row tapped on the previous screen; supplies
	 * collect_title and collect_head_id.
	 */
	private HashMap<String,String> seconddata;
	private ListView lv_data;
	private SimpleAdapter spa;
	/**
	 * Backing list of spa; it is cleared and refilled only in message 4, which runs on the main
	 * thread.
	 */
	private ArrayList<HashMap<String, String>> listdata;


	private LinearLayout collect_back;


	/**
	 * Created on the main thread, so handleMessage runs there. Every code except 3 dismisses
	 * dialog 1. The worker sends 3 before its request, and the queue delivers in order, so the
	 * dialog is already open when a result code arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(CollectDetail2Act.this, "没有查找到数据", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			case 1:
				Toast.makeText(CollectDetail2Act.this, "查询服务器失败", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			case 3:
				showDialog(1);
				break;
			case 4:
				// Replaces rather than appends, so the list holds only the rows of the latest
				// reply.
				listdata.clear();
				listdata.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				spa.notifyDataSetChanged();
				Toast.makeText(CollectDetail2Act.this, "查询成功", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectdetail2);
		// If either extra is absent, getSerializableExtra returns null and the header setText
		// calls below throw.
		seconddata = (HashMap<String, String>) getIntent().getSerializableExtra("seconddata");
		firstdata = (HashMap<String, String>) getIntent().getSerializableExtra("fisrtdata");
		cust_name = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_indicator);
		collect_title = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_location);
		collect_kind = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_location_progress);
		create_date = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_location_layout);
		cust_name.setText("门店名称:" + firstdata.get("store_name"));
		collect_title.setText("采集名称:" + seconddata.get("collect_title"));
		collect_kind.setText("采集类型:" + firstdata.get("collect_kind"));
		create_date.setText("提交日期:" + firstdata.get("create_date"));
		lv_data = (ListView) findViewById(com.baidu.navisdk.R.id.bnav_rg_assist_top1_progressbar);
		listdata = new ArrayList<HashMap<String, String>>();
		collect_back = (LinearLayout) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);
		
		//获取返回事件
		collect_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Keys and view ids pair by position: the i-th key fills the i-th id. Both arrays must
		// keep the same length and order, seven entries here.
		spa = new SimpleAdapter(this, listdata, R.layout.collectdetail2adapter,
				new String[] { "displaytype_name", "locationtype_name", "category_name" ,"brand_name","subbrand_name","subcategory_name","area"},
				new int[] { com.baidu.navisdk.R.id.bnav_rg_assist_top2_progressbar,
							com.baidu.navisdk.R.id.bnav_rg_main_auxiliary_switch,  
							com.baidu.navisdk.R.id.bnav_rg_hud_enter,  
							com.baidu.navisdk.R.id.bnav_rg_turn_info_panel,  
							com.baidu.navisdk.R.id.bnav_rg_main_auxiliary_guide,  
							com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_layout,  
							com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_progress});
		lv_data.setAdapter(spa);
		
		// 进行网络请求操作
		new Thread() {
			@Override
			public void run() {
				// Only the first ten characters of create_date are sent, together with visit_id
				// and collect_head_id.
				String httpUrl = Common.getMobileServletUrl(getBaseContext()) + "?type=collectDetail2Report&visit_id="
						+ firstdata.get("visit_id") + "&collect_head_id=" + seconddata.get("collect_head_id") 
						+ "&create_date="+firstdata.get("create_date").substring(0, 10);

				HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
				try {
					handler.sendEmptyMessage(3);
					String retData = hc.doZipRequestGet(httpUrl);
					// A reply of exactly "-1" is handled the same as an empty result.
					if (retData.equals("-1")) {
						handler.sendEmptyMessage(0);
						return;
					}

					// Any other reply than "error" is parsed as JSON with an int "rows" and an
					// array "data". Parse failures fall into the catch and become message 1.
					if (!"error".equals(retData)) {
						JSONObject jo = new JSONObject(retData);
						int count = jo.getInt("rows");
						if (count == 0) {
							handler.sendEmptyMessage(0);
							return;
						}

						JSONArray ja = jo.getJSONArray("data");
						HashMap<String, String> map = new HashMap<String, String>();
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						// Loops to the server's "rows" count, not ja.length(). If "data" holds
						// fewer entries, getJSONObject throws and the whole result becomes message
						// 1. The upper-case JSON keys are renamed to the lower-case adapter keys.
						for (int i = 0; i < count; i++) {
							map = new HashMap<String, String>();
							jo = ja.getJSONObject(i);
							map.put("displaytype_name", jo.get("DISPLAYTYPE_NAME").toString());
							map.put("locationtype_name", jo.get("LOCATIONTYPE_NAME").toString());
							map.put("category_name", jo.get("CATEGORY_NAME").toString());
							map.put("brand_name", jo.get("BRAND_NAME").toString());
							map.put("subbrand_name", jo.get("SUBBRAND_NAME").toString());
							map.put("subcategory_name", jo.get("SUBCATEGORY_NAME").toString());
							map.put("area", jo.get("AREA").toString());
							rows.add(map);
						}
						// The finished list travels to the main thread as msg.obj; listdata itself
						// is not touched on this thread.
						handler.obtainMessage(4, rows).sendToTarget();
					} else {
						handler.sendEmptyMessage(1);
					}

				} catch (Exception ex) {
					handler.sendEmptyMessage(1);
				}

			}
		}.start();

		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 builds a spinner dialog; any other id returns null.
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
