/*
 * Activity that records one group-purchase sale for the store named in the launching Intent, keeps
 * it in the local TuangCollect table and posts it to a server. On creation it loads the store's
 * channel, area and customer-type fields from the local Customer table, and starts a background
 * thread that fetches the city and province names over HTTP. It then wires the form views and
 * makes a collect code from the clock. Receipt photos (from the camera or an album picker) and one
 * bill photo are shrunk to JPEG and Base64-encoded in memory; receipts are joined by a fixed
 * two-character separator whose segment order must match the child order of the thumbnail row.
 * Submitting saves first, checks the saved copies, then runs upload() on a worker thread, whose
 * outcome returns through the Handler as message 0 (failure, offer retry) or 1 (mark uploaded and
 * close).
 */
package com.calsalix.sfa.activity.tuangcollect;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.tuangou.chooesimage.ImgFileListActivity;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import sun.misc.BASE64Encoder;

/**
 * Handles clicks for its own views; onClick dispatches on the view id, and the image rows get
 * their own listeners built in setonclicks and onActivityResult.
 */
public class TuangAddAct extends BaseActivity   implements OnClickListener {
	private LinearLayout ll_date1;
	private ScrollView scrollview;
	private Button submit;
	private Button back;
	private Button save;
	ProgressDialog progressDialog;
	private TextView tv_add1;
	private TextView tv_add2;
	private TextView tv_time;
    private EditText et_receipt_number;
    private Spinner spinner_sales;
    private Spinner spinner_save_style;
    private EditText et_salesperson_name;
	private EditText et_salesperson_phone;
	private EditText et_customer_name;
	private EditText et_customer_phone;
	private EditText et_amount;
	private LinearLayout ll_receipt;
	private LinearLayout ll_date;
	private TextView tv_date;
	private ImageView iv_bill;
	/**
	 * Request codes for the album picker, the receipt viewer and the bill viewer; they must differ
	 * from RECEIPT and BILL, because onActivityResult tells results apart only by this number.
	 */
	private static int RESULT_LOAD_IMAGE = 3;
	private static int SHOW_IMG = 4;
	private static int SHOW_IMG_BILL = 5;
	private final int RECEIPT = 1;
	private final int BILL = 2;
	/**
	 * Path the camera is told to write the bill photo to. It is set before the camera starts and
	 * read back in onActivityResult, which is why onSaveInstanceState keeps it.
	 */
	private String billp;
	/**
	 * Same role as billp, for the receipt photo being taken by the camera.
	 */
	private String receiptp;
	/**
	 * The underscore fields hold the form values copied in by the last successful save(), plus
	 * store and region data from initStore() and the network lookup; upload() sends these copies,
	 * not the live view contents.
	 */
	private String _save_style;
	private String _receipt_number;
	private String _sales_documents;
	private String _arera_code;
	private String _arera_name;
	private String _province_code;
	private String _province_name;
	private String _city_code;
	private String _city_name;
	private String _qudao_code;
	private String _qudao_name;
	private String _kehuleixing_code;
	private String _kehuleixing_name;
	private String _salesperson_name;
	private String _salesperson_phone;
	private String _custmoer_name;
	private String _custmoer_phone;
	private String _amount;
	private String _sales_date;
	private String _collect_code;
	private String _store_code;
	private String _store_name;
	private String _create_date;
	
	
	/**
	 * Base64 JPEG of every receipt, joined by the separator literal; empty means no receipt.
	 * Segment k belongs to child k of ll_receipt, and removeImgAtIndex and setonclicks rely on
	 * that match.
	 */
	private String _receipt_img_base64Data = "";
	/**
	 * Base64 JPEG of the single bill photo; empty when there is none, and the bill viewer only
	 * opens when it is non-empty.
	 */
	private String _bill_img_base64Data = "";
	
	/**
	 * Created on the main thread, so the worker thread in upload() reports here with message 0 or
	 * 1, and the dialogs and database update then run on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure: closes the progress dialog and asks whether to retry. Retrying opens a new
			// progress dialog and calls upload() again on a new thread; cancelling closes the
			// activity.
			case 0:
				progressDialog.setMessage("上传失败！");
				progressDialog.dismiss();
				Dialog dialog = new AlertDialog.Builder(TuangAddAct.this).setTitle("上传失败").setMessage("是否重新上传？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						progressDialog =  ProgressDialog.show(TuangAddAct.this, "提示", "正在上传...", true, true);
						new Thread(){
							public void run() {
									upload();
							};
						}.start();
							
					}
				}) .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						finish();
					}
				}).create();
				dialog.show();
				break;
			// Success: flags the local row for this collect code as uploaded, so the stored record
			// shows it was sent, then closes the screen.
			case 1:
				progressDialog.setMessage("上传成功！");
				progressDialog.dismiss();
				DatabaseHelper dbHelper1 = new DatabaseHelper(TuangAddAct.this, "", 1);
				dbHelper1.execSQL("UPDATE TuangCollect  set isuploaded = '1'  where  collect_code = '"+_collect_code+"' ");
				dbHelper1.tclose();
				Common.toast(TuangAddAct.this,"上传成功!");
				finish();
				break;

				}
			}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangcollectadd);
		
	
		// initStore must run before initviews, and initviews always makes a new collect code. The
		// restore block below then overwrites the store, region and collect-code fields, so a
		// recreated screen keeps editing the same database row.
		initStore();
		initviews();
		
		System.out.println("oncreate ");
		//系统资源回收，导致activity被回收，
		if (savedInstanceState != null) {
			System.out.println("oncreate come m");
			//恢复数据
			billp = savedInstanceState.getString("billpath");
			receiptp = savedInstanceState.getString("receiptp");
			_province_code = savedInstanceState.getString("province_code");
			_province_name = savedInstanceState.getString("province_name");
			_city_code = savedInstanceState.getString("city_code");
			_city_name = savedInstanceState.getString("city_name");
			_arera_code = savedInstanceState.getString("arera_code");
			_arera_name = savedInstanceState.getString("arera_name");
			_qudao_code = savedInstanceState.getString("qudao_code");
			_qudao_name = savedInstanceState.getString("qudao_name");
			_kehuleixing_code = savedInstanceState.getString("kehuleixing_code");
			_kehuleixing_name = savedInstanceState.getString("kehuleixing_name");
			_store_code = savedInstanceState.getString("store_code");
			_store_name = savedInstanceState.getString("store_name");
			_sales_date = savedInstanceState.getString("sales_date");
			_collect_code = savedInstanceState.getString("collect_code");
			// Rebuilds the date and time labels from the saved "date time" string by splitting at
			// the space. When only one part is present, the labels are left as they are.
			if( _sales_date!=null && !_sales_date.equals(""))
			{
				String[] ss = _sales_date.split(" ");
				if(ss.length>=2)
				{
					tv_date.setText(ss[0]);
					tv_time.setText(ss[1]);
				}
			}
			System.out.println("come m1"+ _sales_date);
		}

		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("TuangAddAct--onSaveInstanceState is called");
		//系统资源不足，导致activity被杀，此方法在activity被回收前被调用，保存一些数据
		outState.putString("billpath", billp);
		outState.putString("receiptp", receiptp);
		outState.putString("province_code", _province_code);
		outState.putString("province_name", _province_name);
		outState.putString("city_code", _city_code);
		outState.putString("city_name", _city_name);
		
		outState.putString("arera_code", _arera_code);
		outState.putString("arera_name", _arera_name);
		outState.putString("qudao_code", _qudao_code);
		outState.putString("qudao_name", _qudao_name);
		outState.putString("kehuleixing_code", _kehuleixing_code);
		outState.putString("kehuleixing_name", _kehuleixing_name);
		outState.putString("store_code", _store_code);
		outState.putString("store_name", _store_name);
		outState.putString("sales_date", _sales_date);
		outState.putString("collect_code", _collect_code);
		
	}
	
	/**
	 * Fills the store, area, channel and customer-type fields from the Intent extras and local
	 * tables. It starts a thread for the city and province names. Fields stay null when the store
	 * has no Customer row.
	 */
	void initStore()
	{
		Intent intent = getIntent();
		final String store_code = intent.getStringExtra("store_code");
		final String store_name = intent.getStringExtra("store_name");
		
	//初始化固定数据-商店的省份 城市 区域 渠道 客户类型
		_store_code = store_code;
		_store_name = store_name;
		// The quoted aliases become the map keys returned by query_maplist, and the lines below
		// read the fields by those names. The LEFT JOINs keep the row even when the channel or
		// customer type has no match.
		String sql ="SELECT distinct c.type 'qudao_code',cl.name 'qudao_name'," +
				"town_code 'arera_code',town_name 'arera_name',c.linkage_customer_code " +
				"'kehuleixing_code',lc.name 'kehuleixing_name' from Customer c LEFT JOIN LinkageCustomer lc on lc.code = " +
				"c.linkage_customer_code LEFT JOIN Channel cl on cl.code = c.type where    c.code = '"+sqlEscape(store_code)+"'";
		String sql1 = "select town_code , province_code from Customer where code = '"+sqlEscape(store_code)+"'";
		System.out.println("store_code is "+store_code);
		List<Map<String, String>> resultList=new ArrayList<Map<String,String>>();
		DatabaseHelper dbHelper = new DatabaseHelper(this,0);
		resultList.clear();
		resultList = dbHelper.query_maplist(sql);
		List<Map<String, String>> ss = dbHelper.query_maplist(sql1);
		System.out.println(ss);
		dbHelper.close();
		// Only the first row is used. With no row, the area, channel and customer-type fields keep
		// their previous values.
		if (resultList.size()>0)
		{	
			System.out.println("0");
			_arera_code=resultList.get(0).get("arera_code");
			_arera_name=resultList.get(0).get("arera_name");
			_qudao_code=resultList.get(0).get("qudao_code");
			_qudao_name=resultList.get(0).get("qudao_name");
			_kehuleixing_code = resultList.get(0).get("kehuleixing_code");
			_kehuleixing_name = resultList.get(0).get("kehuleixing_name");
		} 
		
		System.out.println("1");
		System.out.println("_arera_code -> "+_arera_code);
		System.out.println("_arera_name -> "+_arera_name);
		System.out.println("_qudao_code -> "+_qudao_code);
		System.out.println("_qudao_name -> "+_qudao_name);
		System.out.println("_kehuleixing_code -> "+_kehuleixing_code);
		System.out.println("_kehuleixing_name -> "+_kehuleixing_name);
		
		// The network lookups need the town and province codes, so they run only when the store's
		// Customer row exists.
		if(ss.size()>0)
		{
			final String town_code = ss.get(0).get("town_code");
			final String province_code = ss.get(0).get("province_code");
			_province_code = province_code;
			// HTTP calls cannot run on the UI thread. _city_code, _city_name and _province_name
			// are set only once the replies arrive, some time after onCreate returns.
			new Thread(){
				public void run() {
					// First request: sends the town code and store code. The first row of its data
					// array supplies the city code and name, and a rows count of 0 leaves them
					// unchanged.
					String url = Common.getMobileServletUrl(getBaseContext())+"?type=area&dest=city_county&cascade=up&para_type=code&para="+town_code+"&para2="+store_code+"";
					System.out.println("url is "+url);
					HttpDataHandlerImpl hc = new HttpDataHandlerImpl();
					try {
						String data = hc.doZipRequestGet(url);
						System.out.println("data is "+data.toString());
						// A reply equal to the literal "error" is treated as a failed request and
						// skipped, and the province request still runs.
						if (!"error".equals(data)) {
							JSONObject json = new JSONObject(data);
							int rows = json.getInt("rows");
							if(rows!=0)
							{
								JSONArray array = json.getJSONArray("data");
								System.out.println(array.toString());
								JSONObject obj = array.getJSONObject(0);
								_city_code = obj.getString("ORG_CODE");
								_city_name = obj.getString("ORG_NAME");	
								
							}
						} else {
							System.out.println("city信息获取失败, 请稍后再试...");
						}
						// Second request: fetches the province list, and the loop keeps the
						// ORG_NAME whose ORG_CODE equals the store's province code. If several
						// entries match, the last one wins.
						String url2 = Common.getMobileServletUrl(getBaseContext())+"?type=area&dest=province";
						String data2 = hc.doZipRequestGet(url2);
						
						if (!"error".equals(data2)) {
							JSONObject json = new JSONObject(data2);
							int rows = json.getInt("rows");
							if(rows!=0)
							{
								JSONArray array = json.getJSONArray("data");
								// The loop is bounded by the reported rows count. If the array is
								// shorter, getJSONObject throws and the catch below ends the
								// lookup.
								for(int i =0;i<rows;i++)
								{
									JSONObject obj = array.getJSONObject(i);
									if(obj.getString("ORG_CODE").equals(province_code))
									{
										_province_name = obj.getString("ORG_NAME");
									}
								}
								
							}
						}else {
							System.out.println("省份信息获取失败, 请稍后再试..");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				};
			}.start();
		}
	}
	
	/**
	 * Looks up every view and attaches click listeners. It also creates the collect code, so a new
	 * screen always starts a new record until onCreate restores the saved one.
	 */
	void initviews()
	{
		tv_time = (TextView)findViewById(R.id.tv_time);
		ll_date1 = (LinearLayout)findViewById(R.id.ll_date1);
		ll_date1.setOnClickListener(this);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		submit = (Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		back = (Button)findViewById(R.id.title_back);
		// The save button is found under this id, and onClick must match the same id to reach
		// save(false).
		save = (Button)findViewById(R.id.nsdk_rg_space_search_via_ic);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		tv_add1 = (TextView)findViewById(R.id.tv_add1);
		tv_add2 = (TextView)findViewById(R.id.tv_add2);
		tv_add1.setOnClickListener(this);
		tv_add2.setOnClickListener(this);
		et_receipt_number = (EditText)findViewById(R.id.et_receipt_number);
		// Strips single quotes from the receipt number as it is typed: "A1'2" becomes "A12".
		// setText fires afterTextChanged again, but that pass finds no quote, so it does not loop.
		// The cursor is moved back to the end of the text.
		TextWatcher mTextWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }

            public void afterTextChanged(Editable s) {
            	if(s.toString().contains("'"))
            	{
            		System.out.println("s");

            		String _ss = s.toString().replace("'", "");
            		et_receipt_number.setText(_ss);
            		et_receipt_number.setSelection(_ss.length());
            	}else{
            		System.out.println("1");

            	}
                
                System.out.println(s.toString());
                			
                    
            }

        };

		et_receipt_number.addTextChangedListener(mTextWatcher);
		spinner_sales = (Spinner)findViewById(R.id.spinner_sales);
		spinner_save_style = (Spinner)findViewById(R.id.sp_save_style);
		et_salesperson_name = (EditText)findViewById(R.id.et_salesperson_name);
		et_salesperson_phone = (EditText)findViewById(R.id.et_salesperson_phone);
		et_salesperson_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		et_customer_name = (EditText)findViewById(R.id.et_customer_name);
		et_customer_phone = (EditText)findViewById(R.id.et_customer_phone);
		et_customer_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		et_amount = (EditText)findViewById(R.id.et_amount);
		tv_date = (TextView)findViewById(R.id.tv_date);
		ll_receipt = (LinearLayout)findViewById(R.id.ll_receipt);
		ll_date = (LinearLayout)findViewById(R.id.ll_date);
		ll_date.setOnClickListener(this);
		iv_bill = (ImageView)findViewById(R.id.iv_bill);
		// Key that ties together the local row, the upload and the uploaded flag: "col" followed
		// by the current time in milliseconds.
		_collect_code = "col"+System.currentTimeMillis();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.nsdk_rg_space_search_via_ic:
			System.out.println("0");
			save(false);
			break;
		case R.id.ll_date1:
			chooesTime();
			break;
		case R.id.ll_date:
			chooesDate();
			break;
		case R.id.submit:
			System.out.println("submit clicked");
			
			// Checked before saving, so a submit with no network writes nothing to the database.
			if(!Common.isNetworkAvailable(this)){
				Common.toast(this, "网络无连接！");
				break;
			}
			
			// save(true) writes the row and, only on success, copies the form into the underscore
			// fields. The checks below read those copies, so they are reached only after a
			// successful save.
			if(save(true))
			{
				if (_salesperson_name.equals("")) {
					Common.toast(this,"请填写促销员姓名！");
					break;
				}
				if (_salesperson_phone.equals("")) {
					Common.toast(this, "请填写促销员电话！");
					break;
				}
				if (_amount.equals("")) {
					Common.toast(this, "请填写团购金额！");
					break;
				}
				// The sales date is date text + space + time text, so with both pickers untouched
				// it is a single space rather than empty.
				if (_sales_date.equals(" ")) {
					Common.toast(this, "请选择小票打印时间！");
					break;
				}
				// Both pickers must be set: the date part contains '-' and the time part ':'.
				// Picking only a date leaves "yyyy-MM-dd " with no ':', so submission stops here.
				if(!_sales_date.contains(":")||!_sales_date.contains("-"))
				{
					Common.toast(this, "请保证小票打印时间完整！");
					break;
				}
				
				if (_receipt_number.equals("")) {
					Common.toast(this, "请填写小票序列号！");
					break;
				}
				// The spinners' placeholder item counts as no choice, as does an empty item.
				if(_sales_documents.equals("请选择")||_sales_documents.equals(""))
				{
					Common.toast(this, "请选择销售凭证！");
					break;
				}
				if (_save_style.equals("请选择")||_save_style.equals("")) {
					Common.toast(this, "请选择凭证保存方式！");
					break;
				}
				// At least one receipt image is required, but the bill image is optional on
				// submit.
				if(_receipt_img_base64Data==null||_receipt_img_base64Data.equals(""))
				{
					Common.toast(this, "请拍摄小票！");
					break;
				}
				Dialog dialog1 = new AlertDialog.Builder(TuangAddAct.this).setTitle("提示").setMessage("请务必保证可以回收小票原件后，才提交团购信息。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						// isuploading stops a second tap from starting a second upload while one
						// is running. upload() clears it once the POST returns or when it finds no
						// network.
						if(!isuploading)
						{
							isuploading = true;
							progressDialog =  ProgressDialog.show(TuangAddAct.this, "提示", "正在上传...", true, true);
							new Thread(){
								public void run() {
										upload();
								};
							}.start();
						}
							
					}
				}) .create();
				dialog1.show();
			}
			
			break;
		case R.id.tv_add1:
			// The ten-receipt cap counts thumbnail views, which stay in step with the segments of
			// the joined receipt string.
			if(ll_receipt.getChildCount() >=10){
				Common.toast(this,"不能超过10张小票！");
				break;
			}
			String[] arrayFruit =  new String[]{"拍照","相册选取"};
			Dialog alertDialog = new AlertDialog.Builder(this) 
					.setItems(arrayFruit,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(which==0){
								takePhotoReceipt();
							}else if(which==1){
								Intent i = new Intent();
								i.setClass(TuangAddAct.this, ImgFileListActivity.class);
								// Passes the current thumbnail count to the picker under "count";
								// the picked paths come back under "checkedlist" with request code
								// RESULT_LOAD_IMAGE.
								i.putExtra("count", ll_receipt.getChildCount());
								System.out.println(0);
								System.out.println(ll_receipt.getChildCount());
								startActivityForResult(i, RESULT_LOAD_IMAGE);
							}
						}
					}).create();
					alertDialog.show();
			break;
		case R.id.tv_add2:
			takePhotoBill();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requires the customer name and a phone number accepted by Common.isMobileNo, then inserts or
	 * updates the TuangCollect row for _collect_code. Returns true only when execSQL succeeds; a
	 * validation failure shows a toast and returns false without touching the database.
	 */
	boolean save(boolean isfromsubmit)
	{
		String salesperson_name = et_salesperson_name.getText().toString().trim();
		String salesperson_phone = et_salesperson_phone.getText().toString().trim();
		String customer_name = et_customer_name.getText().toString().trim();
		String customer_phone = et_customer_phone.getText().toString().trim();
		String amount = et_amount.getText().toString().trim();
		// The date and time labels are joined with one space; the submit checks and the restore
		// code in onCreate both depend on this format.
		String date = tv_date.getText().toString().trim()+" "+tv_time.getText().toString().trim();
		String receipt_number = et_receipt_number.getText().toString().trim();
		// Spinner values are stored as the selected item's display text, which is why submit
		// compares them with the placeholder text.
		String sales_documents = spinner_sales.getSelectedItem().toString();
		String voucher_save = spinner_save_style.getSelectedItem().toString();
		System.out.println("--"+voucher_save);
		System.out.println("--》》》》"+sales_documents);
		boolean b = false;
		System.out.println(customer_name);
		System.out.println('0');
		if (customer_name.equals("")) {
			Common.toast(this, "顾客姓名不能为空！");
			System.out.println('1');
		}else if (customer_phone.equals("")) {
			
			Common.toast(this, "顾客电话不能为空！");
		}else if(!Common.isMobileNo(customer_phone)){
			Common.toast(this, "非法的电话号码！");
		}else {
			
			System.out.println("1");
			String account_code = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+"', '"+DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE)
					+"', '"+_store_code+"', '"+_store_name;
			System.out.println(account_code);
			System.out.println("2");
			// create_date is today's date as yyyy-MM-dd. It is written into the row only on
			// insert, but the field is refreshed on every successful-path save and sent by
			// upload().
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String currentDate = formatter.format(curDate);
			_create_date = currentDate;			
			DatabaseHelper dbHelper = new DatabaseHelper(TuangAddAct.this,"",1);
			String sql = "";
			// Counting rows with this collect code chooses between insert and update, so saving
			// twice edits one row instead of adding a duplicate.
			String ss = "select count(*) from TuangCollect where collect_code = '"+_collect_code+"'";
			String[] results = dbHelper.query_array(ss);
			System.out.println("3--"+results[0]);
			if(results[0].equals("0"))
			{
				// New rows start with isuploaded and ismodified set to '0', and the Handler's
				// success branch later sets isuploaded to '1'. Text values go through sqlEscape.
				// The collect code and Base64 images are concatenated directly, and Base64 output
				// contains no quote characters.
				sql = "INSERT INTO TuangCollect (salesperson,salesperson_phone" +
						",province_code" +
						",province_name" +
						",city_code" +
						",city_name" +
						",collect_code " +
						",account_code ,account_name " +
						",store_code " +
						",store_name" +
						", arera_code, arera_name " +
						",qudao_code " +
						", qudao_name ,kehuleixing_code," +
						" kehuleixing_name" +
						
						
						" ,customer_name" +
						" ,customer_phone" +
						" ,amount" +
						" ,sales_date " +
						" ,receipt_number" +
						",sales_documents" +
						",voucher_save" +
						",receipt_image " +
						",bill_image" +
						",isuploaded" +
						",ismodified" +
						",create_date " +
						")VALUES ('"
						+sqlEscape(salesperson_name)+"','"+sqlEscape(salesperson_phone)+"','"+sqlEscape(_province_code)+"','"+
						sqlEscape(_province_name)+"','"+sqlEscape(_city_code)+"','"+sqlEscape(_city_name)+
						"','"+_collect_code+"','"+(sqlEscape(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE))+"', '"+sqlEscape(DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE))
						+"', '"+sqlEscape(_store_code)+"', '"	+sqlEscape(_store_name)
						)+"','"+sqlEscape(_arera_code)+"','"+sqlEscape(_arera_name)+"','"+sqlEscape(_qudao_code)+"','"+sqlEscape(_qudao_name)+"','"+sqlEscape(_kehuleixing_code)+"','"+sqlEscape(_kehuleixing_name)+"','"
						+sqlEscape(customer_name)+"','"+sqlEscape(customer_phone)+"','"+sqlEscape(amount) +"','"+sqlEscape(date)   +"','"+sqlEscape(receipt_number)  +"','"+sqlEscape(sales_documents)+"','"+sqlEscape(voucher_save)
						    +"','"+_receipt_img_base64Data+"','"+_bill_img_base64Data+"','0','0','"+currentDate		
						+  "')";
				System.out.println("4--");
			}else {
				// The update rewrites the account, store, form and image columns. The region
				// columns, create_date and both flags keep the values written by the insert.
				sql = "UPDATE TuangCollect set account_code = '"+(sqlEscape(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE))+"' ,account_name = '"+sqlEscape(DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE))
						+"',store_code = '"+sqlEscape(_store_code) +"',store_name= '"+sqlEscape(_store_name)
						)+"',customer_name = '"+sqlEscape(customer_name)+"',customer_phone = '"+sqlEscape(customer_phone)+"',amount= '"+sqlEscape(amount)+"' "
						+", salesperson = '"+sqlEscape(salesperson_name)+"' ,salesperson_phone = '"+sqlEscape(salesperson_phone)+"' "
						+", sales_date = '"+sqlEscape(date)+"', receipt_number = '"+sqlEscape(receipt_number)+"'"
						+",sales_documents = '"+sqlEscape(sales_documents)+"'"
						+",voucher_save='"+sqlEscape(voucher_save)+"'"
						+",receipt_image= '"+_receipt_img_base64Data+"' "
						+",bill_image= '"+_bill_img_base64Data+"' "
						+"where  collect_code = '"+_collect_code+"' ";
				System.out.println("5--");
			}
				b = dbHelper.execSQL(sql);
				System.out.println("6");
		
			dbHelper.tclose();
			// The cached copies change only after a successful write, so upload() always sends
			// what was last stored in the database.
			if (b) {
				_salesperson_name  = salesperson_name;
				_salesperson_phone  = salesperson_phone;
				_custmoer_name = customer_name;
				_custmoer_phone = customer_phone;
				_amount = amount;
				_sales_date  = date;
				_receipt_number = receipt_number;
				_sales_documents = sales_documents;
				_save_style = voucher_save;
				// The "saved" toast appears only for the save button; a submit goes straight on to
				// its own checks.
				if(!isfromsubmit)
					Common.toast(this, "保存成功！");
			}else {
				Common.toast(this, "保存失败！");
			}
		}
		return b;
	}
	
	/**
	 * Shared by the UI thread, which sets it before starting upload(), and the worker thread,
	 * which clears it.
	 */
	boolean isuploading =  false;
	/**
	 * Runs on a worker thread. It posts every cached field as a form and reports through handler:
	 * 1 when the decoded reply equals the quoted success text, and 0 for any other reply or when
	 * offline.
	 */
	private void upload(){
		if(!Common.isNetworkAvailable(this)){
			Common.toast(this, "网络无连接，请稍后再试");
			isuploading = false;
			handler.sendEmptyMessage(0);
			return;
		}
		
		System.out.println("start upload ... ");
		System.out.println(" ... "+_store_name);
		System.out.println(" ... "+ _custmoer_name );
		System.out.println(" ... "+ _sales_documents);
		System.out.println("_sales_date  ... "+ _sales_date );
		
		String url = Common.tuangou_submit_url;

		HttpDataHandlerImpl http = new HttpDataHandlerImpl();
		Map<String, String> datamap = new HashMap<String, String>();

		// The token is the MD5 of the account code followed by the customer phone, so changing
		// either one changes the token.
		String token = Common.md5str(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+_custmoer_phone);
		datamap.put("token", token);
		datamap.put("province_code", _province_code);
		datamap.put("province_name", _province_name);
		datamap.put("city_code", _city_code);
		datamap.put("city_name", _city_name);

		datamap.put("collect_code",_collect_code);
		datamap.put("account_code", DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE));
		datamap.put("account_name", DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE));
		datamap.put("store_code", _store_code);
		datamap.put("store_name", _store_name);
		datamap.put("arera_code", _arera_code);
		datamap.put("arera_name", _arera_name);
		datamap.put("qudao_code", _qudao_code);
		datamap.put("qudao_name",_qudao_name);
		datamap.put("kehuleixing_code", _kehuleixing_code);
		datamap.put("kehuleixing_name",_kehuleixing_name);
		datamap.put("salesperson_name", _salesperson_name);
		datamap.put("salesperson_phone",_salesperson_phone);
		datamap.put("customer_name", _custmoer_name);
		datamap.put("customer_phone",_custmoer_phone);
		datamap.put("amount",_amount);
		datamap.put("sales_date",_sales_date);
		datamap.put("receipt_number",_receipt_number);
		datamap.put("sales_documents",_sales_documents);
		datamap.put("voucher_save",_save_style);
		datamap.put("receipt_image", _receipt_img_base64Data);
		datamap.put("bill_image",_bill_img_base64Data);
		datamap.put("create_date",_create_date);
		
		try {
			String result = http.doRequestPost(url, datamap, "");
			isuploading =  false;
			System.out.println("result is "+result);
			System.out.println("0");
			if(UnicodeToString(result).equals("\"接收成功\"")){
				System.out.println("0");
				handler.sendEmptyMessage(1);
			}else{
				System.out.println("1");
				handler.sendEmptyMessage(0);
			}
			System.out.println("2");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("3");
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
	
	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Decodes the file to a Bitmap, re-encodes it as quality-100 JPEG and returns Base64 with line
	 * breaks (Base64.DEFAULT). Any failure inside the try, including a file that will not decode,
	 * returns null.
	 */
	public static String imgToBase641(String imgPath){
		Bitmap bitmap = readBitmap(imgPath);
		ByteArrayOutputStream out = null;
		try {
			out =  new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			
			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when the path cannot be decoded; BitmapFactory.decodeFile gives null for
	 * unreadable or non-image files, and the catch covers anything it throws.
	 */
	private static Bitmap readBitmap(String imgPath){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Asks the camera to write a full-size JPEG into tempimg on external storage, named by account
	 * code plus timestamp. The result is later read from receiptp, not from the returned Intent.
	 */
	void takePhotoReceipt()
	{
		String sdStatus = Environment.getExternalStorageState();
		File photoDir = new File(Environment.getExternalStorageDirectory().getPath()+"/tempimg/");
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Common.toast(this, "SD卡不存在");
		}
		else{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(!photoDir.exists())
				photoDir.mkdirs();
			File pic_file = new File(photoDir, DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)
					+Common.getTimestampStr()+".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic_file));
			receiptp = pic_file.getAbsolutePath();
			startActivityForResult(intent, RECEIPT);
		}
	}
	
	
	/**
	 * Reads the file in one call, with a buffer sized by available() (for a local file that is its
	 * remaining length), and encodes it with sun.misc.BASE64Encoder, which breaks its output into
	 * lines.
	 */
	public static String GetImageStr(String imgFilePath)
	{ 
		byte[] data = null; 

		try 
		{ 
			InputStream in = new FileInputStream(imgFilePath); 
			data = new byte[in.available()]; 
			in.read(data); 
			in.close(); 
		} 

		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		} 


		BASE64Encoder encoder = new BASE64Encoder(); 
		return encoder.encode(data); 
	} 

	/**
	 * Works like takePhotoReceipt, but adds "bill" to the file name and uses request code BILL, so
	 * the result replaces the single bill image instead of adding a receipt.
	 */
	void takePhotoBill()
	{
		String sdStatus = Environment.getExternalStorageState();
		File photoDir = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/tempimg/");
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Common.toast(this,"SD卡不存在");
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (!photoDir.exists())
				photoDir.mkdirs();
			File pic_file = new File(photoDir,
					DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+ "bill" + Common.getTimestampStr() + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic_file));
			
			billp = pic_file.getAbsolutePath();
			
			startActivityForResult(intent, BILL);
		}
	}
	
	/**
	 * Every result first scrolls the form to the bottom; the scroll is posted so it runs after
	 * this method's layout changes. The branches handle, in order, a camera receipt, a camera
	 * bill, album receipts, a receipt removal and a bill removal.
	 */
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		if (requestCode == RECEIPT) {
			// 小票拍摄
			System.out.println("resultCode is "+resultCode);
			if (resultCode == RESULT_OK) {
				// Adds a 130x130 px thumbnail at the end of the row. Only the first child has no
				// left margin, so each later one sits 8 px from its neighbour.
				final ImageView iv_temp = new ImageView(this);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(130, 130);
				if(ll_receipt.getChildCount()>0){
					lp1.setMargins(8,8,0,0);
				}else {
					lp1.setMargins(0,8,0,0);
				}
				iv_temp.setLayoutParams(lp1);
				iv_temp.setImageBitmap(Common.getImageThumbnail(receiptp, 130, 130,
						4));
				ll_receipt.addView(iv_temp,ll_receipt.getChildCount(), lp1);
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				File  f = new File(receiptp);
				// Rewrites the camera file as a downscaled JPEG of at most about 100 KB, encodes
				// it, then deletes the file, so only the Base64 text is kept.
				compressBmpToFile(Common.readBitmapAutoSize(receiptp, dm.widthPixels-100, 300, this), f);
				// The first receipt is stored without a separator. Each later one is appended
				// after the separator, so n receipts give n segments.
				if(_receipt_img_base64Data.equals(""))
				{
					_receipt_img_base64Data = GetImageStr(f.getAbsolutePath());
				}else {
					_receipt_img_base64Data = _receipt_img_base64Data+"环融"+GetImageStr(f.getAbsolutePath());
				}
				if (f.exists() && f.isFile())
					f.delete();
				setonclicks(ll_receipt);
			}
		} else if (requestCode == BILL) {
//			票据拍摄
			if (resultCode == -1) {
				iv_bill.setImageBitmap(Common.getImageThumbnail(
						billp, 130, 130,
						4));
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				File  f = new File(billp);
				compressBmpToFile(Common.readBitmapAutoSize(billp, dm.widthPixels-100, 300, this), f);
				_bill_img_base64Data = GetImageStr(billp);
				if (f.exists() && f.isFile())
					f.delete();
				// Tapping the bill thumbnail opens the viewer. A RESULT_OK reply with data,
				// handled in the last branch, clears both the image and its Base64 text.
				iv_bill.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!"".equals(_bill_img_base64Data))
						{
							Intent intent = new Intent(TuangAddAct.this,ShowImgAct.class);
							intent.putExtra("img", _bill_img_base64Data);
							startActivityForResult(intent, SHOW_IMG_BILL);
						}
					}
			});
			}
		}else if(requestCode == RESULT_LOAD_IMAGE&& resultCode == RESULT_OK&&data!=null)
		{
//			小票相册选
			List<String> checkedlist = data.getStringArrayListExtra("checkedlist");
			System.out.println("3");
			System.out.println("size is "+checkedlist.size());
			for(int i = 0;i<checkedlist.size();i++)
			{
				final ImageView iv_temp = new ImageView(this);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(130, 130);
				
				if(ll_receipt.getChildCount()>0){
					lp1.setMargins(8,8,0,0);
				}else {
					lp1.setMargins(0,8,0,0);
				}
				iv_temp.setLayoutParams(lp1);
				iv_temp.setImageBitmap(Common.getImageThumbnail(checkedlist.get(i), 130, 130,
						4));
				ll_receipt.addView(iv_temp,ll_receipt.getChildCount(), lp1);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// the album's photo stays as it is: the small JPEG goes to a copy in the cache
				File  f = new File(getCacheDir(), new File(checkedlist.get(i)).getName());
				compressBmpToFile(Common.readBitmapAutoSize(checkedlist.get(i), dm.widthPixels-100, 300, this), f);
				if(_receipt_img_base64Data.equals(""))
				{
					_receipt_img_base64Data = GetImageStr(f.getAbsolutePath());
				}else {
					_receipt_img_base64Data = _receipt_img_base64Data+"环融"+GetImageStr(f.getAbsolutePath());
				}	
				f.delete();
			}
			setonclicks(ll_receipt);
		}else if(requestCode == SHOW_IMG&&resultCode == RESULT_OK&&data!=null){
			String tobeRemovedIndex = data.getStringExtra("img_number");
			int index = Integer.parseInt(tobeRemovedIndex);
			removeImgAtIndex(index,ll_receipt);
			setonclicks(ll_receipt);
		}else if (requestCode == SHOW_IMG_BILL&&resultCode==RESULT_OK&&data!=null) {
			// Clearing the string stops the bill thumbnail listener from opening the viewer again,
			// since it checks for an empty string.
			_bill_img_base64Data = "";
			iv_bill.setImageBitmap(null);
		}
	}
	List<String> strs2list(String[] ss)
	{
		List<String> list = new ArrayList<String>();
		for(String s:ss)
			list.add(s);
		return list;
	}

	/**
	 * Joins the items with the separator literal, so [a, b, c] gives a+sep+b+sep+c. A single item
	 * is returned as it is, and an empty list goes through the loop branch and gives "".
	 */
	String list2str(List<String> li)
	{
		String ss;
		if(li.size()!=1)
		{
			ss = "";
			for(int i = 0;i<li.size();i++)
			{
				ss += li.get(i);
				if(i!=li.size()-1)
				{
					ss += "环融";
				}
			}
			return ss;
		}else {
			ss = li.get(0);
			return ss;
		}
	}
	
	/**
	 * A string with no separator is one segment. Removing index 0 of a single receipt leaves an
	 * empty list, which list2str turns into "", the "no receipt" value.
	 */
	public void removeImgAtIndex(int index,LinearLayout ll_imgs)
	{
		String[] ss;
		if(_receipt_img_base64Data.contains("环融"))
			ss = _receipt_img_base64Data.split("环融");
		else {
			ss = new String[]{_receipt_img_base64Data};
		}
		List<String> li = strs2list(ss);
		
		li.remove(index);
		
		_receipt_img_base64Data = list2str(li);
		ll_imgs.removeViewAt(index);
	}
	
	/**
	 * Splits the current string once and gives each thumbnail a listener tied to its own index j
	 * and segment. It must run again after every add or remove, because the captured list and
	 * indices go out of date.
	 */
	public void setonclicks(LinearLayout ll_imgs)
	{
		String[] ss;
		if(_receipt_img_base64Data.contains("环融"))
			 ss = _receipt_img_base64Data.split("环融");
		else {
			ss = new String[]{_receipt_img_base64Data};
		}
		final List<String> li = strs2list(ss);
		for(int i = 0;i<ll_imgs.getChildCount();i++)
		{
			final int j = i;
			ll_imgs.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(TuangAddAct.this, ShowImgAct.class);
					intent.putExtra("img",li.get(j));
					intent.putExtra("img_number", ""+j);
					startActivityForResult(intent, SHOW_IMG);
				}
			});
		}
	}
	
	/**
	 * Starts at JPEG quality 80 and lowers it by 10 while the size in whole kilobytes is over 100.
	 * The division rounds down, so a 103,000-byte result (100 KB) stops the loop. For example, 180
	 * KB at 80, then 120 at 70, then 95 at 60 stops at quality 60.
	 */
	public  void compressBmpToFile(Bitmap bmp,File destfile){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;  
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);  
        while ( baos.toByteArray().length / 1024>100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩  
                baos.reset();//重置baos即让下一次的写入覆盖之前的内容  
                options -= 10;//图片质量每次减少10  
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中  
        }  
		try {
			FileOutputStream fos = new FileOutputStream(destfile);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the picker at today's date and writes yyyy-MM-dd with zero-padded month and day. It
	 * adds 1 because DatePicker months start at 0, so month index 2, day 5 becomes "-03-05".
	 */
	void  chooesDate()
	{
		final int y = Calendar.getInstance().get(Calendar.YEAR);
		final int m = Calendar.getInstance().get(Calendar.MONTH);
		final int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		new DatePickerDialog(TuangAddAct.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view,
								  int year, int monthOfYear,
								  int dayOfMonth) {
				int date_y = year;
				int date_m = monthOfYear + 1;
				int date_d = dayOfMonth;

				String date = date_y + "-" + (date_m < 10 ? "0" + date_m : date_m)
						+ "-" + (date_d < 10 ? "0" + date_d : date_d);

				tv_date.setText(date);
			}
		}, y, m, d).show();
	}
	
	
	/**
	 * Opens a 24-hour picker at the current time. Only the minutes are zero-padded, so 9:05 is
	 * written "9:05" and 14:30 as "14:30"; submit only checks that a ':' is present.
	 */
	void chooesTime()
	{
		final int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		final int m = Calendar.getInstance().get(Calendar.MINUTE);
		new TimePickerDialog(TuangAddAct.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker arg0, int h, int m) {

				int time_h = h;
				int time_m = m;

				String time = time_h + ":" + (time_m < 10 ? "0" + time_m : time_m);
				tv_time.setText(time);
			}
		}, h, m, true).show();
	}
}
