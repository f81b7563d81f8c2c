/*
 * Shows the answers of one collect record, each row pairing a product name with its response. The
 * header comes from the "fisrtdata" and "seconddata" Intent extras, and a background thread
 * queries the mobile servlet with type=collectDetailReport. Before display, response_content is
 * rewritten by COLLECT_TYPE: code 4 becomes a photo count, 5 becomes the chosen option texts, and
 * 6 becomes a single option text. The finished rows are swapped into listdata by a runnable posted
 * with runOnUiThread. Message 4 follows and only refreshes and closes dialog 1; codes 0, 1 and 3
 * work as in the other report screens.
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
 * 报表――显示Collect当中详细内容
 * 
 * 
 */
public class CollectDetailAct extends BaseActivity {
	
	private TextView collect_kind;
	private TextView collect_title;
	private TextView cust_name;
	private TextView create_date;
	/**
	 * Extra "fisrtdata": store_name, collect_kind, create_date and visit_id.
	 */
	private HashMap<String,String> firstdata;
	/**
	 * Extra "seconddata": collect_title and collect_head_id of the chosen record.
	 */
	private HashMap<String,String> seconddata;
	private ListView lv_data;
	private SimpleAdapter spa;
	private ArrayList<HashMap<String, String>> listdata;

	private LinearLayout collect_back;


	/**
	 * Runs on the main thread. Code 3 opens dialog 1, which the worker requests before its network
	 * call; codes 0, 1 and 4 close it again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(CollectDetailAct.this, "没有查找到数据", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			case 1:
				Toast.makeText(CollectDetailAct.this, "查询服务器失败", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			case 3:
				showDialog(1);
				break;
			// The runOnUiThread runnable was posted to the same main queue before this message, so
			// the rows are already in listdata; this only refreshes again.
			case 4:
				spa.notifyDataSetChanged();
				Toast.makeText(CollectDetailAct.this, "查询成功", Toast.LENGTH_SHORT).show();
				dismissDialog(1);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectdetail);
		seconddata = (HashMap<String, String>) getIntent().getSerializableExtra("seconddata");
		firstdata = (HashMap<String, String>) getIntent().getSerializableExtra("fisrtdata");
		cust_name = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_indicator);
		collect_title = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_location);
		collect_kind = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_location_progress);
		create_date = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_location_layout);
		
		lv_data = (ListView) findViewById(com.baidu.navisdk.R.id.bnav_rg_assist_top1_progressbar);
		collect_back = (LinearLayout) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);
		collect_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectDetailAct.this.finish();
			}
		});
		listdata = new ArrayList<HashMap<String, String>>();
		// Each row shows two values: product_name in the first id and response_content in the
		// second.
		spa = new SimpleAdapter(this, listdata, R.layout.collectdetailadapter, new String[] { "product_name",
				"response_content" }, new int[] { com.baidu.navisdk.R.id.bnav_rg_assistguide_layout,
				com.baidu.navisdk.R.id.bnav_rg_assist_top0_progressbar });
		lv_data.setAdapter(spa);
		
		cust_name.setText("门店名称:" + firstdata.get("store_name"));
		collect_title.setText("采集名称:" + seconddata.get("collect_title"));
		collect_kind.setText("采集类型:" + firstdata.get("collect_kind"));
		create_date.setText("提交日期:" + firstdata.get("create_date"));
		
		// 进行网络请求操作
		new Thread() {
			@Override
			public void run() {
				// Query uses visit_id, collect_head_id and the first ten characters of
				// create_date.
				String httpUrl = Common.getMobileServletUrl(getBaseContext()) + "?type=collectDetailReport&visit_id="
						+ firstdata.get("visit_id") + "&collect_head_id=" + seconddata.get("collect_head_id")+
						"&create_date="+firstdata.get("create_date").substring(0, 10);

				HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
				try {
					handler.sendEmptyMessage(3);
					String retData = hc.doZipRequestGet(httpUrl);
					// A reply of "-1" means no data, the same as a rows count of 0.
					if (retData.equals("-1")) {
						handler.sendEmptyMessage(0);
						return;
					}

					if (!"error".equals(retData)) {
						// The reply is JSON holding a "rows" count and a "data" array; any parse
						// error ends in the catch as message 1.
						JSONObject jo = new JSONObject(retData);
						int count = jo.getInt("rows");
						if (count == 0) {
							handler.sendEmptyMessage(0);
							return;
						}

						JSONArray ja = jo.getJSONArray("data");
						HashMap<String, String> map = new HashMap<String, String>();
						final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						// Iterates to "rows", not to the array length; a shorter array throws and
						// turns the whole result into message 1.
						for (int i = 0; i < count; i++) {
							map = new HashMap<String, String>();
							jo = ja.getJSONObject(i);
							map.put("product_name", jo.get("PRODUCT_NAME").toString());
							// collect_type and collect_option stay in the row map, although only
							// product_name and response_content are bound to views.
							map.put("collect_type", jo.get("COLLECT_TYPE").toString());
							map.put("collect_option", jo.get("COLLECT_OPTION").toString());
							map.put("response_content", jo.get("RESPONSE_CONTENT").toString());

							// Photo answers list entries joined by "$". For example, "a.jpg$b.jpg"
							// splits into 2, shown as "2张照片".
							if (jo.get("COLLECT_TYPE").toString().equals("4")) {
								// 照片类型只显示照片张数
								String[] tmp = jo.get("RESPONSE_CONTENT").toString().split("\\$");
								if (tmp != null) {
									map.put("response_content", jo.get("RESPONSE_CONTENT").toString().split("\\$").length
											+ "张照片");
								}
							} else if (jo.get("COLLECT_TYPE").toString().equals("5")) {
								// 多选：答案为选项下标，转换为选项文字
								String[] tmp = jo.get("COLLECT_OPTION").toString().split("\\$");
								// Multi-choice: COLLECT_OPTION lists the option texts and
								// RESPONSE_CONTENT lists chosen indexes, both joined by "$". For
								// example, options "A$B$C" with answer "0$2" build ",A,C", which
								// becomes "A,C".
								String[] tmp2 = jo.get("RESPONSE_CONTENT").toString().split("\\$");
								String appendString = "";
								if (tmp != null && tmp2 != null) {
									for (int k = 0; k < tmp2.length; k++) {
										// Each answer must parse as an int within the options'
										// range. Otherwise NumberFormatException or
										// ArrayIndexOutOfBoundsException reaches the catch and the
										// screen shows message 1.
										appendString += "," + tmp[Integer.parseInt(tmp2[k])];
									}
								}
								// Drops the comma that the first appended item brought with it.
								if (appendString.startsWith(",")) {
									appendString = appendString.substring(1, appendString.length());
								}
								if (appendString.endsWith(",")) {
									appendString = appendString.substring(0, appendString.length() - 1);
								}
								map.put("response_content", appendString);
							} else if (jo.get("COLLECT_TYPE").toString().equals("6")) {
								// 单选：答案为选项下标
								String[] tmp = jo.get("COLLECT_OPTION").toString().split("\\$");
								String appendString = "";
								if (tmp != null) {
									// Single choice: the answer is one index, so options "A$B"
									// with answer "1" show "B". A bad index fails the same way as
									// in the multi-choice case.
									appendString = tmp[Integer.parseInt(jo.get("RESPONSE_CONTENT").toString())];
								}
								map.put("response_content", appendString);
							} 
							
							rows.add(map);
						}
						// rows is final so the runnable can capture it; listdata is changed only
						// on the main thread, right before the adapter refresh.
						runOnUiThread(new Runnable() {
							public void run() {
								listdata.clear();
								listdata.addAll(rows);
								spa.notifyDataSetChanged();
							}
						});
						// Sent after the runnable is posted, so the success toast and dialog
						// dismissal come after the list swap.
						handler.sendEmptyMessage(4);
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
		// Only id 1 yields a spinner dialog; other ids return null.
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
