/*
 * Loads the current user's attendance records from the mobile servlet and shows them in a list. A
 * worker thread builds the request from the DSR code and parses the JSON reply into maps with the
 * keys days, para_desc and time. It then reports progress to the main-thread handler with message
 * codes. Code 1 opens progress dialog 1, which onCreateDialog builds. Codes 0, 2, 3 and 4 close
 * that dialog and report no data, server failure, success or an exception.
 */
package com.calsalix.sfa.activity.more;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkAttendaceAct extends BaseActivity {

	/**
	 * Shared with the adapter. The worker thread appends rows, and the handler tells the adapter
	 * to redraw.
	 */
	private ArrayList<HashMap<String,String>> datas;
	private ListView items;
	private SimpleAdapter sa;
	private Button moremain_ll_back ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workattendance);
		
		moremain_ll_back = (Button)findViewById(R.id.moremain_ll_back);
		moremain_ll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkAttendaceAct.this.finish();
			}
		});
		datas = new ArrayList<HashMap<String,String>>();
		items = (ListView)findViewById(R.id.items);
		
		// Each map's days, para_desc and time values are bound to the matching TextViews in the
		// row layout, in that order.
		sa = new SimpleAdapter(this, datas, R.layout.workattendanceadapter,
				new String[]{"days","para_desc","time"}, new int[]{R.id.days,R.id.para_desc,R.id.time});
		
		items.setAdapter(sa);
		
		
		new Thread(){
			public void run(){
				// Message 1 goes out before the network call. The handler takes messages in order,
				// so the dialog is shown before any later message dismisses it.
				handler.sendEmptyMessage(1);
				StringBuffer url = new StringBuffer();
				url.append(Common.getMobileServletUrl(WorkAttendaceAct.this.getBaseContext()));
				url.append("?type=workAttendance");
				url.append("&dsrCode=");
				url.append(DataSource.getValue(WorkAttendaceAct.this, "DSRCODE", DataSource.DSRCODE_VALUE));
				
				HttpDataHandlerImpl hc= new HttpDataHandlerImpl();
				try{
					String data = hc.doZipRequestGet(url.toString());
					// The HTTP helper's "error" result is checked here and leads to message 2.
					if(!"error".equals(data)){
						JSONObject json = new JSONObject(data);
						// The loop runs rows times. If data holds fewer entries than rows says,
						// getJSONObject throws and the catch sends message 4.
						int rows = json.getInt("rows");
						if(rows!=0){
							JSONArray jsonArray = json.getJSONArray("data");
							HashMap<String,String> hashmap = new HashMap<String,String>();
							
							// With rows equal to 2, entries 0 and 1 each become a map whose DAYS,
							// PARA_DESC and TIME values are converted to strings.
							for(int i=0;i<rows;i++){
								 hashmap = new HashMap<String,String>();
								 JSONObject jo = jsonArray.getJSONObject(i);

								 hashmap.put("days", jo.get("DAYS").toString());	
								 hashmap.put("para_desc", jo.get("PARA_DESC").toString());
								 hashmap.put("time", jo.get("TIME").toString());
								 datas.add(hashmap);
							}
						
							// Sent only after every row has been added, so the adapter refresh in
							// case 3 sees the full list.
							handler.sendEmptyMessage(3);
						}else{
							handler.sendEmptyMessage(0);
						}
					}else{
						handler.sendEmptyMessage(2);
					}
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
				
			}
		}.start();
		
	}

	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dismissDialog(1);
				Toast.makeText(WorkAttendaceAct.this, "没查询到数据", 100).show();
				break;
			case 1:
				 showDialog(1);
				break;
			case 2:
				dismissDialog(1);
				Toast.makeText(WorkAttendaceAct.this, "查询失败", 100).show();
				break;
			case 3:
				dismissDialog(1);
				sa.notifyDataSetChanged();
				Toast.makeText(WorkAttendaceAct.this, "查询成功", 100).show();
				break;
			case 4:
				dismissDialog(1);
				// The adapter is refreshed here too, because rows added before the failure are
				// already in datas.
				sa.notifyDataSetChanged();
				Toast.makeText(WorkAttendaceAct.this, "查询错误", 100).show();
				break;
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Only id 1 builds a dialog. Any other id returns null.
		Dialog dialog = null;

		switch(id)
		{
			case 1:
			{
				// A spinner dialog, with no progress value, because the request length is unknown.
				ProgressDialog checkUpdateIng = new ProgressDialog(this);

				checkUpdateIng.setTitle("正在查询数据");
				checkUpdateIng.setMessage("请稍候...");
				checkUpdateIng.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				dialog = checkUpdateIng;

				break;
			}

			default:
			{
				break;
			}
		}

		return dialog;
	}
}
