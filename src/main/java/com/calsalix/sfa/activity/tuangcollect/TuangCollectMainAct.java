/*
 * Lists the current account's TuangCollect records from the local database for the last seven
 * days, filtered by the search box, and uploads the checked ones to the server. initData runs the
 * query and posts handler messages: 0 shows a progress dialog, and 1 binds the rows to a
 * TuangCollAdapter that is created on first load and refreshed after that. Submit starts upload on
 * a worker thread. upload validates each checked record, posts it, marks accepted rows isuploaded
 * '1' and collects rejected codes in failedList. Message 2 then cuts the checked list down to the
 * failures and reloads. The isuploading flag blocks a second upload while one is running.
 */
package com.calsalix.sfa.activity.tuangcollect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CustomEditText;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TuangCollectMainAct extends BaseActivity implements
		View.OnClickListener {
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private TextView tv_new;
	private TextView tv_submit;
	private ListView historyList;
	private Button btn_back;
	TuangCollAdapter adapter;
	private ProgressDialog progressDialog;
	private EditText et_condition;
	/**
	 * Worker threads send their UI work here. Case 1 dismisses the dialog created in case 0, so
	 * each 1 must follow a 0, as initData always sends them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(TuangCollectMainAct.this,
						"提示", "正在查询");
				break;
			case 1:
				progressDialog.dismiss();
				if (adapter == null) {
					adapter = new TuangCollAdapter(TuangCollectMainAct.this,
							dataList);
					historyList.setAdapter(adapter);
				}
				// initData assigns a new list to dataList, so the adapter has to be given the new
				// reference; creating the adapter alone would leave it holding the first list.
				adapter.refresData(dataList);
				System.out.println("-------------------------");
				break;
			case 2:
				progressDialog.dismiss();
				// the uploaded rows are no longer checked: only the failed ones stay for the next submit
				adapter.getchekList().retainAll(failedList);
				// The reload shows the new status of rows that were just uploaded and hides their
				// checkboxes.
				new Thread() {
					@Override
					public void run() {
							initData();
					}
				}.start();
				if(failedList.size() > 0){
					Common.toast(TuangCollectMainAct.this, "上传失败" + failedList.size() + "个");
				}else Common.toast(TuangCollectMainAct.this, "上传成功！");
				break;
			}
		}
	};
	
	/**
	 * Set on the UI thread before the upload thread starts, and cleared by that thread when its
	 * loop ends, so repeated taps on submit do not start overlapping uploads.
	 */
	boolean isuploading = false;
	
	/**
	 * Filled by the upload thread and read in handler case 2, which runs only after upload has
	 * finished adding to it.
	 */
	List<String> failedList = new ArrayList<String>();
	
	
	/**
	 * The trimmed search text is matched as a substring against five columns, joined by or inside
	 * one parenthesised group. For example, "ab" appends " and (store_code like '%ab%' or
	 * store_name like '%ab%'or customer_name ...)". With empty text only the ordering is added.
	 * The ordering must come last, after every where condition.
	 */
	private String getQuerySql(String sql)
	{
		// Escape single quotes so the search text stays inside the SQL literals
		String trim = et_condition.getText().toString().trim().replace("'", "''");
		if (!trim.equals(""))
			sql += " and (store_code like '%" + trim + "%' or store_name like '%"
					+ trim + "%'"+"or customer_name like '%"+ trim +"%'"+"or customer_phone like '%"+trim+
					"%'"+"or sales_date like '%"+trim+"%'"+")";
		
		sql += " order by create_date desc";
		return sql;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangcollect);
		// 团购提交地址：与其它接口一样取登录设置里的 HOME 服务器
		Common.tuangou_submit_url = Common.getMobileServletUrl(this) + "?type=tuangouSubmit";
		initviews();
		setListenners();
		// onCreate runs before the first onResume, so old rows are deleted before the first query.
		// This call also initialises the image loader.
		deleteBefore7Day();
	}
	
	
	void deleteBefore7Day(){
		
		// The other delete path, deleteByCode, passes the same third argument 1, while the query
		// paths pass 0.
		DatabaseHelper db = new DatabaseHelper(TuangCollectMainAct.this, "", 1);
		System.out.println("delete from TuangCollect where  date(create_date) < date(date(),'-7 day') ");
		// SQLite's date() with '-7 day' gives the date seven days ago. A row created eight days
		// ago is deleted, while one from exactly seven days ago is kept, matching the >= filter in
		// initData.
		db.execSQL("delete from TuangCollect where  date(create_date) < date(date(),'-7 day') ");
		db.tclose();
		initImageLoader(getApplicationContext());
	}
	
	

	/**
	 * 图片初始化
	 */
	public void initImageLoader(Context context) {
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns, for example after a record is created or edited
		// in another screen. The query runs off the main thread, and the handler moves the UI work
		// back onto it.
		new Thread() {
			@Override
			public void run() {
				initData();
			}
		}.start();
	}

	void initviews() {
		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		historyList = (ListView) findViewById(R.id.history_list);
		btn_back = (Button) findViewById(R.id.title_back);
		et_condition = (CustomEditText) findViewById(R.id.et_condition);

		btn_back.setOnClickListener(this);
		tv_new.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}
	
	
	/**
	 * Safe to call from any thread because all UI work goes through handler messages 0 and 1. The
	 * rows are limited to the last seven days and to the account code stored under DSRCODE, and
	 * the search filter is appended by getQuerySql.
	 */
	void initData() {
		handler.sendEmptyMessage(0);
		final String sql = "select create_date,isuploaded,ismodified ,collect_code, store_code ,store_name,customer_name ,customer_phone ,amount ,sales_date from TuangCollect where  date(create_date) >= date(date(),'-7 day') and account_code = '"
				+ DataSource.getValue(TuangCollectMainAct.this,
						"DSRCODE", DataSource.DSRCODE_VALUE) + "' ";
		DatabaseHelper db = new DatabaseHelper(TuangCollectMainAct.this, "", 0);
		dataList = db.query_maplist(getQuerySql(sql));
		System.out.println("queried result size ---------------->>>>>>>" + dataList.size());
		db.tclose();
		handler.sendEmptyMessage(1);
	}
	
	
	/**
	 * The boolean result of execSQL is passed back to the adapter, which removes the row only when
	 * it is true.
	 */
	boolean deleteByCode(String _collect_code){
		String delete_sql = "delete from " + "TuangCollect"
				+ " where collect_code = '"+_collect_code+"'";
		// 需要返回值，刷新listview显示
		DatabaseHelper dbHelper = new DatabaseHelper(TuangCollectMainAct.this, "", 1);
		boolean b = dbHelper.execSQL(delete_sql);
		dbHelper.tclose();
		return b;
	}

	@SuppressWarnings("deprecation")
	void setListenners() {
		et_condition.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Drawable dbEtLeft = getResources().getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
				Drawable dbEtRight = getResources().getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
				// The right-hand drawable appears only while the box has text; the left one is
				// always shown.
				if (s.length() == 0) {
					et_condition.setCompoundDrawablesWithIntrinsicBounds(
							dbEtLeft, null, null, null);
				} else {
					et_condition.setCompoundDrawablesWithIntrinsicBounds(
							dbEtLeft, null, dbEtRight, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs on the UI thread, so this query runs synchronously and
				// dataList already holds the new results when its size is checked. The queued
				// progress dialog is shown and dismissed afterwards.
				initData();
				if(dataList.size() == 0)
					Common.toastSearchResult0info(TuangCollectMainAct.this);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.tv_new:
			startActivity(new Intent(TuangCollectMainAct.this, ChooesStoreAct.class));
			break;
		case R.id.tv_submit:
			if(!Common.isNetworkAvailable(this)){
				Common.toast(this, "网络无连接！");
				return;
			}
			
			// Before the first load finishes the adapter is null, so submit does nothing.
			if(adapter != null){
				List<String> chkList = adapter.getchekList();
				if(chkList.size() <= 0){
					Common.toast(TuangCollectMainAct.this, "请选择需要上传的采集！");
					return;
				}else{
					if(!isuploading){
						// The dialog can be cancelled by the user. Handler case 2 dismisses it
						// when the upload ends.
						progressDialog = ProgressDialog.show(TuangCollectMainAct.this, "提示", "正在上传...",
								true, true);
						isuploading = true;
						new Thread(){
							public void run() {
								upload();
							};
						}.start();
					}
				}
			}
			break;
		}
	}
	
	
	/**
	 * Runs on a worker thread. idList is the adapter's live checked list, read by index. Codes
	 * with no row, or already marked uploaded, are skipped without being added to failedList; case
	 * 2 then removes them from the checked list.
	 */
	void upload(){
		if(Common.isNetworkAvailable(TuangCollectMainAct.this)){
			System.out.println("start upload ... ");
			failedList.clear();
			String url = Common.tuangou_submit_url;
			HttpDataHandlerImpl http = new HttpDataHandlerImpl();
			final List<String> idList = adapter.getchekList();
			System.out.println("checked list  ... " + idList.size());
			DatabaseHelper db = new DatabaseHelper(TuangCollectMainAct.this, "", 0);
			for(int i=0;i<idList.size();i++){
				final String $id = idList.get(i);
				String _sql = "select account_code, salesperson , salesperson_phone ,province_code,province_name,city_code,city_name,"
						+ "create_date, arera_code, arera_name , qudao_code , qudao_name , kehuleixing_code, kehuleixing_name, "
						+ "isuploaded , ismodified ,"
						+ "store_code ,store_name,customer_name ,customer_phone ,amount ,sales_date ,receipt_number ,sales_documents , voucher_save ,receipt_image , bill_image from TuangCollect where collect_code ='" + idList.get(i)
						+ "' ";
				List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
				resultList = db
						.query_maplist(_sql);
				
				// a row already uploaded (here or from its own screen) is not sent again
				if(resultList.size() > 0 && !"1".equals(resultList.get(0).get("isuploaded"))){
					
					Map<String, String> datamap = new HashMap<String, String>();
					// The token is Common.md5str applied to account_code followed directly by
					// customer_phone, and it is sent with the collect_code.
					String token = Common.md5str(resultList.get(0).get("account_code") + resultList.get(0).get("customer_phone"));
					
					System.out.println("account_code is " + resultList.get(0).get("account_code") );
					System.out.println("customer_phone is " + resultList.get(0).get("customer_phone") );
					datamap.put("token", token);
					datamap.put("collect_code", $id);
					
					// 判断是否必填
					
					if(resultList.get(0).get("salesperson").equals("")){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 1  ... " );
						continue;
					}else if(resultList.get(0).get("salesperson_phone").equals("")){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 2  ... " );
						continue;
					}else if(resultList.get(0).get("amount").equals("")){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 3 ... " );
						continue;
					}else if(resultList.get(0).get("sales_date").equals("") || resultList.get(0).get("sales_date").equals(" ") || !resultList.get(0).get("sales_date").contains(":")|| !resultList.get(0).get("sales_date").contains("-") ){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 4 ... " );
						continue;
					}else if(resultList.get(0).get("receipt_number").equals("")){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 5  ... " );
						continue;
					}else if(resultList.get(0).get("sales_documents").equals("请选择")  || resultList.get(0).get("sales_documents").equals("")){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 6  ... " );
						continue;
					}else if(resultList.get(0).get("voucher_save").equals("请选择")|| resultList.get(0).get("voucher_save").equals("")){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 7  ... " );
						continue;
					}
					
					// 判断是否有上传照片
					if( resultList.get(0).get("receipt_image") == null || resultList.get(0).get("receipt_image").equals("") ){
						failedList.add($id);
						System.out.println("upload failed  $id   ... " + $id);
						System.out.println("upload failed 8 ... " );
						continue;
					}
					
					
					datamap.put("province_code", resultList.get(0).get("province_code"));
					datamap.put("province_name", resultList.get(0).get("province_name"));
					datamap.put("city_code", resultList.get(0).get("city_code"));
					datamap.put("city_name", resultList.get(0).get("city_name"));
					datamap.put("account_code", resultList.get(0).get("account_code"));
					datamap.put("account_name", resultList.get(0).get("account_name"));
					datamap.put("store_code", resultList.get(0).get("store_code"));
					datamap.put("store_name", resultList.get(0).get("store_name"));
					datamap.put("arera_code", resultList.get(0).get("arera_code"));
					datamap.put("arera_name", resultList.get(0).get("arera_name"));
					datamap.put("qudao_code", resultList.get(0).get("qudao_code"));
					datamap.put("qudao_name", resultList.get(0).get("qudao_name"));
					datamap.put("kehuleixing_code", resultList.get(0).get("kehuleixing_code"));
					datamap.put("kehuleixing_name", resultList.get(0).get("kehuleixing_name"));
					datamap.put("salesperson_name", resultList.get(0).get("salesperson"));
					datamap.put("salesperson_phone", resultList.get(0).get("salesperson_phone"));
					datamap.put("customer_name", resultList.get(0).get("customer_name"));
					datamap.put("customer_phone", resultList.get(0).get("customer_phone"));
					datamap.put("amount", resultList.get(0).get("amount"));
					datamap.put("sales_date", resultList.get(0).get("sales_date"));
					datamap.put("receipt_number", resultList.get(0).get("receipt_number"));
					datamap.put("sales_documents", resultList.get(0).get("sales_documents"));
					datamap.put("voucher_save", resultList.get(0).get("voucher_save"));
					datamap.put("receipt_image", resultList.get(0).get("receipt_image"));
					datamap.put("bill_image", resultList.get(0).get("bill_image"));
					datamap.put("create_date", resultList.get(0).get("create_date"));
					String result;
					try {
						result = http.doRequestPost(url, datamap, "");
						System.out.println("start upload  $id   ... " + $id);
						System.out.println("result is   ... " + UnicodeToString(result));
						if(UnicodeToString(result).equals("\"接收成功\"")){
							db.execSQL("UPDATE TuangCollect "
									+ " set isuploaded = '1' "
									+ " where  collect_code = '"+$id+"' ");
							System.out.println("upload success $id   ... " + $id);
						}else {
							failedList.add($id);
							System.out.println("upload failed  $id   ... " + $id);
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
				}
			} // end for 
			db.tclose();
			isuploading = false;
			// Sent only after the loop and flag reset, so case 2 sees the finished failedList.
			handler.sendEmptyMessage(2);
			System.out.println(" upload over ... and failed  " + failedList.size() + "个");
		}else {
			Common.toast(this, "网络无连接，请稍后再试");
			return;
		}
	}
	
	
	private String UnicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}
 
	
	
	
	
}
