/*
 * Edits one locally stored group-purchase record from the TuangCollect table, chosen by the
 * "collect_code" intent extra, and can then upload it to a server. initviews loads the row into
 * the form and into the underscore fields. save writes the form back with an SQL UPDATE and
 * refreshes those fields. upload posts them on a worker thread, and the Handler reports the
 * outcome back on the UI thread. Receipt photos are held as one string of Base64 chunks joined by
 * "环融", and chunk i must always match child i of ll_receipt. If the intent has an "isuploaded"
 * extra, the form opens read-only.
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
import android.view.WindowManager;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.misc.BASE64Encoder;

/**
 * One onClick method serves every clickable view of the form and tells them apart by view id.
 * Dialogs and image rows add their own anonymous listeners.
 */
public class TuangUpdateAct extends BaseActivity implements OnClickListener{
	
	/**
	 * Set from the row's isuploaded column. The read-only mode is driven by the boolean
	 * isuploaded, which comes from the intent, not by this string.
	 */
	private String _isuploaded  ;

	/**
	 * The underscore fields hold the record as last loaded or saved. save compares the form
	 * against them, and upload sends them as they are.
	 */
	private String _province_code;
	private String _province_name;
	private String _city_code;
	private String _city_name;
	private String   _salesperson_name ;
	private String _salesperson_phone;
	private String _custmoer_name;
	private String _custmoer_phone;
	private String  _store_code; 
	private String _store_name; 
	private String _amount;
	private String _sales_date;
	private String _receipt_number; 
	private String _sales_documents; 
	private String _voucher_save; 
	private String  _arera_code; 
	private String _arera_name;
	private String _qudao_code; 
	private String _qudao_name; 
	private String _kehuleixing_code;
	private String _kehuleixing_name; 
	/**
	 * Base64 of the bill photo. An empty string means no bill, and it is cleared when ShowImgAct
	 * returns RESULT_OK for SHOW_IMG_BILL.
	 */
	private String _bill_img_base64Data;
	/**
	 * All receipt photos, each Base64-encoded and joined with "环融". Chunk i is shown by child i of
	 * ll_receipt, so both are always changed together.
	 */
	private String _receipt_img_base64Data ;
	private String _create_date ; 
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangcollectadd);
		
		// initviews must run before the restore below, because the restore writes into tv_date and
		// tv_time.
		initviews(getIntent());
		
		System.out.println("TuangUpdateAct--oncreate"); 
		// After a recreation, the saved values replace what initviews just loaded. billp and
		// receiptp must come back so that a camera result arriving later still finds the file it
		// wrote.
		if(savedInstanceState != null){
			billp = savedInstanceState.getString("billpath"); 
			receiptp = savedInstanceState.getString("receiptp"); 
			_sales_date = savedInstanceState.getString("sales_date"); 
			// The restored date is split at its space, so "yyyy-MM-dd H:mm" fills both views. A
			// value with no space leaves the views as initviews set them.
			if(_sales_date != null && !_sales_date.equals("")){
				String[] ss =  _sales_date.split(" "); 
				if(ss.length >= 2){
					 tv_date.setText(ss[0]);
					 tv_time.setText(ss[1]);
				}
			}
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("TuangUpdateAct--onSaveInstanceState is called"); 
        outState.putString("billpath", billp);
        outState.putString("receiptp", receiptp);  
        outState.putString("sales_date", _sales_date);
    }
	 
	private EditText  et_salesperson_name  ;
	private EditText  et_salesperson_phone  ;
	private EditText  et_customer_name  ;  
	private  EditText   et_customer_phone  ; 
	private EditText  et_amount ;
	private  EditText  et_receipt_number ; 
	private  Spinner   spinner_sales ; 
	private Spinner   spinner_save_style ;
	private TextView   tv_add1 ;  
	private TextView   tv_add2 ;
	
	private LinearLayout ll_receipt ;
	private LinearLayout ll_date;
	private LinearLayout ll_time;
	private ImageView   iv_bill ;
	private ScrollView   scrollview ; 
	private Button  submit ; 
	private Button  back ;
	private TextView tv_date ;  
	private  TextView tv_time ; 
	private Button  save ;
	   
	/**
	 * Binds views and listeners, then applies read-only mode if the intent asks for it. If a
	 * non-empty collect_code is given, it also reads that record and fills the form and the photo
	 * rows.
	 */
	void initviews(Intent data)
	{ 
		tv_time =(TextView) findViewById(R.id.tv_time) ;  
		scrollview =(ScrollView) findViewById(R.id.scrollview) ;
		 submit =(Button) findViewById(R.id.submit);
		 submit.setOnClickListener(this);
		back =(Button) findViewById(R.id.title_back);
		  // The save button uses an id from another package's R class, and onClick switches on
		  // that same id.
		  save =(Button) findViewById(	com.baidu.navisdk.R.id.nsdk_rg_space_search_via_ic);
		back.setOnClickListener(this);	  
		save.setOnClickListener(this);
		tv_add1 =(TextView) findViewById(R.id.tv_add1);
		tv_add2 =(TextView) findViewById(R.id.tv_add2);
		tv_add1.setOnClickListener(this);
		tv_add2.setOnClickListener(this);
		
		et_salesperson_name =(EditText) findViewById(R.id.et_salesperson_name);
		et_salesperson_phone =(EditText) findViewById(R.id.et_salesperson_phone);
		et_salesperson_phone.setInputType(InputType.TYPE_CLASS_PHONE); 
		et_customer_name =(EditText) findViewById(R.id.et_customer_name);
		et_customer_phone =(EditText) findViewById(R.id.et_customer_phone);
		et_customer_phone.setInputType(InputType.TYPE_CLASS_PHONE); 
		et_amount =(EditText) findViewById(R.id.et_amount);
		tv_date =(TextView) findViewById(R.id.tv_date); 
		et_receipt_number =(EditText) findViewById(R.id.et_receipt_number); 
		// Strips single quotes from the receipt number as it is typed
		TextWatcher mTextWatcher = new TextWatcher() { 
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,int arg3) { 
				
			} 
			@Override
			public void afterTextChanged(Editable s) { 
				        if (s.toString().contains("'")) {
				        	 
				            System.out.println("s");
				            String _ss  = s.toString().replace("'", "");
				            et_receipt_number.setText(_ss);
				            et_receipt_number.setSelection(_ss.length()); 
				            
				        }else{
				        	 System.out.println("1"); 
				        }
				 System.out.println(s.toString());  
			}
		};
		et_receipt_number.addTextChangedListener(mTextWatcher);
		  
		 
		spinner_sales =(Spinner) findViewById(R.id.spinner_sales); 
		spinner_save_style =(Spinner) findViewById(R.id.sp_save_style); 
		ll_receipt =(LinearLayout) findViewById(R.id.ll_receipt);
		 
		ll_date =(LinearLayout)findViewById(R.id.ll_date);  
		ll_time =(LinearLayout)findViewById(R.id.ll_date1);   
		ll_date.setOnClickListener(this);
		ll_time.setOnClickListener(this);   
		iv_bill =(ImageView) findViewById(R.id.iv_bill); 
		
		// Read-only mode hides submit and save and disables most inputs. isuploaded is also
		// forwarded to ShowImgAct when a photo is opened.
		if(data.hasExtra("isuploaded")){
			 submit.setVisibility(View.INVISIBLE);
			 save.setVisibility(View.INVISIBLE);
			 tv_add1.setEnabled(false);
			 tv_add2.setEnabled(false);  	
				et_customer_name.setEnabled(false);
				et_customer_phone.setEnabled(false);
				et_amount.setEnabled(false);
				et_receipt_number.setEnabled(false);
				spinner_sales.setEnabled(false);
				spinner_save_style.setEnabled(false);
				ll_date.setEnabled(false);  
				
				// The fields are disabled, so the soft keyboard is kept hidden.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				isuploaded = true; 
		}
		
		if(data.hasExtra("collect_code")){
			_collect_code = data.getStringExtra("collect_code");
			if (_collect_code.equals("")) {
				System.out.println("collect_code is null"); 
			}else{
				List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
				// The code is escaped with escapeSql, so a quote inside it cannot end the SQL
				// literal. query_maplist gives one map per row, keyed by these column names.
				String sql = "select salesperson,salesperson_phone,"
						+ "province_code,province_name,"
						+ "city_code,city_name, "
						+ "create_date, "
						+"arera_code, "
						+"arera_name , "
						+"qudao_code , "
						+"qudao_name , "
						+"kehuleixing_code, "
						+"kehuleixing_name ,"
						+"isuploaded , "
						+"ismodified ,"
						+"store_code ,"
						+"store_name,"
						+"customer_name ,"
						+"customer_phone ,"
						+"amount ,"
						+"sales_date ,"
						+"receipt_number ,"
						+"sales_documents , "
						+"voucher_save , "
						+"receipt_image , "
					 	+"bill_image from TuangCollect where collect_code ='"+escapeSql(_collect_code)+"' "; 
				DatabaseHelper db = new DatabaseHelper(this, "", 0);
				dataList.clear();
				dataList = db.query_maplist(sql);
				db.tclose();
				// Only the first row is used. With no row, every underscore field stays null and
				// the form stays empty.
				if (dataList.size() > 0) {
 
					_bill_img_base64Data = dataList.get(0).get("bill_image");
					_receipt_img_base64Data  = dataList.get(0).get("receipt_image");
					
					_province_code  = dataList.get(0).get("province_code");
					_province_name  = dataList.get(0).get("province_name");
					_city_code  = dataList.get(0).get("city_code");
					_city_name  = dataList.get(0).get("city_name");
					_salesperson_name  = dataList.get(0).get("salesperson");
					_salesperson_phone  = dataList.get(0).get("salesperson_phone");
					
					_custmoer_name  = dataList.get(0).get("customer_name");
					_custmoer_phone  = dataList.get(0).get("customer_phone");
					_store_code  = dataList.get(0).get("store_code");
					_store_name  = dataList.get(0).get("store_name");
					_amount  = dataList.get(0).get("amount");
					_sales_date  = dataList.get(0).get("sales_date");
					
					_arera_code  = dataList.get(0).get("arera_code");
					_arera_name  = dataList.get(0).get("arera_name");
					_qudao_code  = dataList.get(0).get("qudao_code");
					_qudao_name  = dataList.get(0).get("qudao_name");
					_kehuleixing_code  = dataList.get(0).get("kehuleixing_code");
					_kehuleixing_name  = dataList.get(0).get("kehuleixing_name");
					
					_isuploaded  = dataList.get(0).get("isuploaded");
					
					_receipt_number  = dataList.get(0).get("receipt_number");
					_sales_documents  = dataList.get(0).get("sales_documents");
					_voucher_save  = dataList.get(0).get("voucher_save");
					_create_date  = dataList.get(0).get("create_date");
					
					et_salesperson_name.setText(_salesperson_name);
					et_salesperson_phone.setText(_salesperson_phone);
					et_customer_name.setText(_custmoer_name);
					et_customer_phone.setText(_custmoer_phone);
					et_amount.setText(_amount);
					// getdate and gettime split at the first space, so _sales_date must contain
					// one.
					tv_date.setText(getdate(_sales_date)); 
					tv_time.setText(gettime(_sales_date)); 
					et_receipt_number.setText(_receipt_number);
					initSpinner(_sales_documents,spinner_sales);
					initSpinner2(_voucher_save,spinner_save_style);

					// An empty string means no bill photo was stored.
					if(!_bill_img_base64Data.equals("")){
						iv_bill.setImageBitmap(Common.getImageThumbnail(base64ToBitmap(_bill_img_base64Data),130,130,4));
					}
					if(!_receipt_img_base64Data.equals("")){ 
						initReceiptImages(_receipt_img_base64Data);
					}
						
					// billdata and receiptdata keep the image strings as loaded, so save can tell
					// whether a photo was added or removed since then.
					billdata =dataList.get(0).get("bill_image");
				    receiptdata  =dataList.get(0).get("receipt_image");			
					if(!"".equals(_bill_img_base64Data))
					{
						// Tapping the bill thumbnail opens it in ShowImgAct. A RESULT_OK reply
						// under SHOW_IMG_BILL clears the bill in onActivityResult.
						iv_bill.setOnClickListener(new OnClickListener() { 
							@Override
							public void onClick(View arg0) { 
						           Intent intent = new Intent(TuangUpdateAct.this,ShowImgAct.class);
						           intent.putExtra("img", _bill_img_base64Data); 
						           if(isuploaded)
						           {
						        	   intent.putExtra("isuploaded", isuploaded);
						           } 
						           startActivityForResult(intent, SHOW_IMG_BILL );   
							}
						});  
					} 
				}
			}
		}
		  
	  
	}
	
	/**
	 * Returns the text before the first space, so "yyyy-MM-dd H:mm" gives "yyyy-MM-dd". A value
	 * with no space makes substring throw.
	 */
	String getdate(String s){
    	return s.substring(0,s.indexOf(" "));
    }

	/**
	 * Returns everything after the first space, for example "9:05". With no space, indexOf gives
	 * -1 and the whole string comes back.
	 */
	String gettime(String s){
	    	return s.substring( s.indexOf(" ")+1, s.length());
	} 
	/**
	 * Maps the stored label to a fixed spinner position from 1 to 3. Any other text leaves the
	 * current selection. These labels must match the adapter's entries, because save writes back
	 * getSelectedItem().toString().
	 */
	void initSpinner(String s ,Spinner spinner){
		if(s.equals("收银小票")){
			spinner.setSelection(1);
		}else if (s.equals("收银小票与发票同一张")){
			spinner.setSelection(2);
		}else if (s.equals("UL特批")){
			spinner.setSelection(3);
		}
	}  
	/**
	 * Same mapping for the voucher-keeping spinner, which has two known labels at positions 1 and
	 * 2.
	 */
	void initSpinner2(String s ,Spinner spinner){
		if(s.equals("回收原件")){
			spinner.setSelection(1);
		}else if (s.equals("回收复印件(仅发票小票同一张)")){
			spinner.setSelection(2);
		} 
	} 
    /**
     * Adds one 130x130 thumbnail per stored chunk. With no separator the whole string is one
     * image. Otherwise blank pieces are skipped. The first child gets no left margin and later
     * ones get 8 px. setonclicks then links each child to its chunk.
     */
    void initReceiptImages(String imgData){
    	if(!imgData.contains("环融")){
			  ImageView iv_temp = new ImageView(this);
			  LinearLayout.LayoutParams  lp1 = new LinearLayout.LayoutParams(130, 130); 
			  if(ll_receipt.getChildCount() > 0 ){
				  lp1.setMargins(8, 8,   0,0); 
			  }else{
				  lp1.setMargins( 0, 8,   0,0); 
			  }
			  iv_temp.setLayoutParams(lp1);
			  Bitmap  b = Common.getImageThumbnail(base64ToBitmap(imgData),130,130,4);
			  iv_temp.setImageBitmap(b); 
			  ll_receipt.addView(iv_temp,lp1);	 
	    	}else{   
				   String[] ss = imgData.split("环融");
				   for(String s:ss){
					    if(s == null || s.trim().length() < 1)continue; 
					    ImageView iv_temp = new ImageView(this);
						  LinearLayout.LayoutParams  lp1 = new LinearLayout.LayoutParams(130, 130); 
						  if(ll_receipt.getChildCount() > 0 ){
							  lp1.setMargins(8, 8,   0,0); 
						  }else{
							  lp1.setMargins( 0, 8,   0,0); 
						  } 
						  iv_temp.setLayoutParams(lp1);
						  iv_temp.setImageBitmap(Common.getImageThumbnail(base64ToBitmap(s),130,130,4)); 
						  ll_receipt.addView(iv_temp,lp1);	
				   } 
		    }
    	setonclicks(ll_receipt);
    }
 
	/**
	 * Returns null for null or empty input. Base64.decode throws on malformed text, and
	 * decodeByteArray returns null for bytes that are not an image.
	 */
	public Bitmap base64ToBitmap(String base64Data) {
		 Bitmap bitmap  = null ; 
		 if(base64Data !=null && !base64Data.equals("")){
			 byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
			    bitmap  = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		 }
		  
	    return bitmap;
	}
 
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: 1 is the receipt
	 * camera, 2 the bill camera, 3 the gallery picker, 4 ShowImgAct for a receipt and 5 ShowImgAct
	 * for the bill. They must stay distinct.
	 */
	private final int RECEIPT = 1 ; 
	private final int BILL = 2  ; 
    private static int RESULT_LOAD_IMAGE = 3;  
    private static int SHOW_IMAGE = 4  ; 
    private static int SHOW_IMG_BILL = 5  ;
	private String _collect_code;
	private String receiptdata = ""; 
	private String billdata = "";
	/**
	 * True only when the intent carried "isuploaded". It switches the form to read-only and is
	 * passed to ShowImgAct.
	 */
	private boolean isuploaded = false ; 
	/**
	 * Absolute paths the camera was told to write to. They are set before the camera starts and
	 * read back when its result arrives.
	 */
	private String receiptp ; 
	private String billp ;
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case com.baidu.navisdk.R.id.nsdk_rg_space_search_via_ic:
			save(false);
			break; 
		// Submit needs a network first. It then calls save(true), which always writes the form to
		// the database and refreshes the underscore fields. Only after that are the required
		// fields checked, so an incomplete record is still saved locally even when submission is
		// refused.
		case R.id.submit: 
			if(Common.isNetworkAvailable(this))
			{
					boolean saveSussess = save(true);
					if(saveSussess){
										 	
				 		if(_salesperson_name.equals("")){
				 			Common.toast(this, "请填写促销员姓名！"); 
				 		}else if(_salesperson_phone.equals("")){
				 			Common.toast(this, "请填写促销员电话！"); 
				 		}else if(_amount.equals("")){
				 			Common.toast(this, "请填写团购金额！"); 
				 		}else if (_sales_date .equals(" ")){
				 			Common.toast(this, "请选择小票打印时间！"); 
				 		}else if ( !_sales_date.contains(":") || !_sales_date.contains("-")){
				 			Common.toast(this, "请保证小票打印时间完整！"); 
				 		}else if(_receipt_number.equals("")){
				 			Common.toast(this, "请填写小票序列号！"); 
				 		}else if(_sales_documents.equals("请选择") || _sales_documents.equals(""))
				 		{
				 			Common.toast(this, "请选择销售凭证！"); 
				 		}
				 		else if(_voucher_save.equals("请选择") || _voucher_save.equals(""))
				 		{
				 			Common.toast(this, "请选择凭证保存方式！"); 
				 		} 
				 		else if ( _receipt_img_base64Data == null || _receipt_img_base64Data.equals("")){
				 			Common.toast(this, "请拍摄小票！"); 
				 		}else
				 		{
				 			Dialog dialog = null;
				 			dialog = new AlertDialog.Builder(this)
										.setTitle("提示")
										.setMessage("请务必保证可以回收小票原件后，才提交团购信息。")
										.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) { 
												dialog.dismiss();
												// isuploading blocks a second thread if the button
												// is tapped again. upload clears it when the request
												// finishes or when there is no network.
												if (!isuploading) {
													isuploading = true;
													progressDialog = ProgressDialog.show(TuangUpdateAct.this,"提示", "正在上传...",true , true);
													new Thread() {
														public void run() {	 
															upload();
														}
													}.start();
												} 
											}
										}).create();
								dialog.show();
				 		}
				 			  
					}  
			}else{
				Common.toast(this, "网络无连接！"); 
			}
			   
			break;  
		case R.id.title_back:
			finish();
			break;   
		case R.id.ll_date1: 
			chooesTime();
			break ;
		case R.id.ll_date:
			chooesDate();
			break ; 
			   
		case R.id.tv_add1:
	         // At most 10 receipt thumbnails are allowed. The gallery picker is told the current
	         // count through the "count" extra.
	         if(ll_receipt.getChildCount() >= 10){
	        	 Common.toast(this, "不能超过10张小票！");
	        	 return;
	         }  
	         String[] arrayFruit = new String[]{"拍照","相册选取"};
	        Dialog alertDialog = new AlertDialog.Builder(this)
	                .setItems(arrayFruit, new DialogInterface.OnClickListener() {                 
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	
	                    		// Item 0 opens the camera, and item 1 opens the picker, whose
	                    		// chosen paths come back under RESULT_LOAD_IMAGE.
	                    		if(which == 0 ){
	                    			takePhotoReceipt();
	                    		}else if(which == 1 ){
	                    	 	   Intent i = new Intent();   
	                    	 	   i.setClass(TuangUpdateAct.this, ImgFileListActivity.class); 
	                    	 	   i.putExtra("count", ll_receipt.getChildCount());
	                    	 	   startActivityForResult(i, RESULT_LOAD_IMAGE); 
	                    		} 	 
	                    }
	                })
	                .create(); 
	        alertDialog.show();       
			break;
		// The bill goes straight to the camera, and a new photo replaces the current bill.
		case R.id.tv_add2:  
			takePhotoBill();
			break;
		default:
			break;
		}
	}
	
	// Doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSql(String value) {
		// Turns "it's" into "it''s". A null passes through, and the string concatenation around it
		// then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	 
	/**
	 * Reads and trims the form and checks the customer name, phone and mobile format. It then
	 * either reports that nothing changed or runs an UPDATE. It returns true only when the UPDATE
	 * succeeded. When isfromsubmit is true, the no-change check is skipped, so submit always
	 * writes.
	 */
	boolean   save(boolean isfromsubmit){  
		 	String  __salesperson_name = et_salesperson_name.getText().toString().trim(); 
			String  __salesperson_phone = et_salesperson_phone.getText().toString().trim();
			String  __customer_name = et_customer_name.getText().toString().trim();   
			String  __customer_phone = et_customer_phone.getText().toString().trim(); 
			String  __amount = et_amount.getText().toString().trim();
			// Joins the two views with one space, the format that getdate, gettime and the submit
			// checks expect.
			String  __date   = tv_date.getText().toString().trim() + " "+tv_time.getText().toString().trim();
			
			 String  __receipt_number = et_receipt_number.getText().toString().trim(); 
			 // Removes any quote that reached the field, matching what the watcher strips while
			 // typing.
			 if(__receipt_number.contains("'")){ 
		            __receipt_number  = __receipt_number.replace("'", "");
	    }
			 // The displayed labels are stored as they are. onClick treats "请选择" or an empty label
			 // as nothing chosen.
			 String  __sales_documents = spinner_sales.getSelectedItem().toString(); 
			 String  __voucher_save = spinner_save_style.getSelectedItem().toString(); 
			 
			boolean  result ; 
	    	  // Checks run in order, and only the first failure is shown. Salesperson fields and
	    	  // amount are checked later, at submit.
	    	  if(__customer_name.equals("")){ 
			 			Common.toast(this, "顾客姓名不能为空！"); 
	    		  result = false;
			 		}else if(__customer_phone.equals("")){
			 			Common.toast(this, "手机号码不能为空！"); 
	    		  result = false;
			 		}else if(!Common.isMobileNo(__customer_phone)){
	 			    Common.toast(this, "非法的电话号码！"); 
	 			    result = false;
		 		 } else
				  {  
	 			   System.out.println("1"); 
					  // Compares with the values last loaded or saved. If no row was loaded, the
					  // fields are null, equals returns false and the form counts as changed.
					  // Photos are compared against billdata and receiptdata, which keep the
					  // values from initviews.
					  if( 
								__customer_name.equals(_custmoer_name)  && 
							    __salesperson_name.equals(_salesperson_name)  && 
							    __salesperson_phone.equals(_salesperson_phone)  && 
								__customer_phone.equals(_custmoer_phone)  && 
								__amount.equals(_amount)  &&
								__date.equals(_sales_date)  &&    
							    __receipt_number.equals(_receipt_number)  &&     
							    __sales_documents.equals(_sales_documents)  &&     
							    __voucher_save.equals(_voucher_save)&&
							    billdata.equals(_bill_img_base64Data)&&
							    receiptdata .equals( _receipt_img_base64Data)&&!isfromsubmit
							 ){ 
							Common.toast(this, "您还没有做修改！");  
						    result = false ;
						  }else{ 
							      System.out.println(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+"', '"+
									    DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE)+"', '"+
									 	   _store_code+"', '"+ 
										   _store_name); 
							             System.out.println("2"); 
										// Account code and name come from DataSource at save time,
										// and store code and name are kept as loaded. Both image
										// columns are written from the live fields, so added or
										// removed photos are saved too.
										String sql = "UPDATE TuangCollect "+
										"set account_code = '"+escapeSql(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE))+"' "+
										",account_name = '"+escapeSql(DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE))+"'"+
										",store_code = '"+escapeSql(_store_code)+"'"+
										",store_name= '"+escapeSql(_store_name)+"'"+
										",customer_name = '"+escapeSql(__customer_name)+"'"+
										",customer_phone = '"+escapeSql(__customer_phone)+"'"+ 
										",salesperson='"+escapeSql(__salesperson_name)+"'"+ 
										",salesperson_phone='"+escapeSql(__salesperson_phone)+"'"+ 
										",amount= '"+escapeSql(__amount)+"' "+ 
										",sales_date = '"+  escapeSql(__date)+"' "+ 
										",receipt_number = '"+escapeSql(__receipt_number)+"'"+
										",sales_documents = '"+escapeSql(__sales_documents)+"'"+ 
										",voucher_save='"+escapeSql(__voucher_save)+"'"+ 
										",receipt_image= '"+escapeSql(_receipt_img_base64Data)+"' "+
								    	",bill_image= '"+escapeSql(_bill_img_base64Data)+"' "
								    	+" where  collect_code = '"+escapeSql(_collect_code)+"' ";
								 	 // execSQL's boolean result becomes this method's return
								 	 // value.
								 	 DatabaseHelper dbHelper = new DatabaseHelper(this, "",  1); 
					        		 result = dbHelper.execSQL(sql);
					        		 dbHelper.tclose(); 
					        		 System.out.println("3"); 
					        		 // The underscore fields take the saved text, so upload sends
					        		 // exactly what was written and the next comparison starts
					        		 // from it. The image fields already held their current
					        		 // values.
					        		 if(result){
					        			  _salesperson_name = __salesperson_name  ;
					        			  _salesperson_phone = __salesperson_phone ;
					        			  _custmoer_name = __customer_name   ;
					        			  _custmoer_phone = __customer_phone   ;
					        			  _amount = __amount ;
					        			  _sales_date =   __date ;
					        			  _receipt_number = __receipt_number   ;
					        			  _sales_documents = __sales_documents   ;
					        			  _voucher_save = __voucher_save  ;
					        			  // On the submit path no success message is shown,
					        			  // because submit goes on to its own checks and dialogs.
					        			  if(!isfromsubmit){
					        			  Common.toast(this, "保存成功！"); 
					        			  }
											 
										} else {
											Common.toast(this, "保存失败！");   
						    		  		}

							}    
				  }
			 
			return result;
	  }
	
	
	
	/**
	 * One progress dialog is shared by the confirm dialog, the Handler's retry and the result
	 * messages.
	 */
	ProgressDialog progressDialog;
	boolean isuploading = false;
	/**
	 * Runs on a worker thread. It builds a form map from the underscore fields and the DataSource
	 * account, posts it, and reports through handler: 1 for success and 0 for failure or no
	 * network. Any UnsupportedEncodingException is only logged.
	 */
	private void upload( )
	{
		    if(!Common.isNetworkAvailable(this)){
		    	Common.toast(this,"网络无连接，请稍后再试"); 
		    	isuploading = false;
		    	handler.sendEmptyMessage(0);
		    }else{
		    	System.out.println("start upload ... "); 	
		    	System.out.println(" ... "+_store_name); 	
		    	System.out.println(" ... "+_custmoer_name); 	
		    	System.out.println(" ... "+_sales_documents); 	
		    	String url = Common.tuangou_submit_url ; 
		    	HttpDataHandlerImpl http = new HttpDataHandlerImpl();
		    	Map<String, String> datamap = new HashMap<String, String>();
		    	// The token is Common.md5str over the DataSource code value followed by the
		    	// customer phone.
		    	String token = Common.md5str(DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+_custmoer_phone);
		    	datamap.put("token", token); 
		    	datamap.put("collect_code", _collect_code); 
			    
		    	datamap.put("province_code", _province_code); 
		    	datamap.put("province_name", _province_name); 
		    	datamap.put("city_code", _city_code); 
		    	datamap.put("city_name", _city_name); 
		    			    	
		    	datamap.put("account_code", DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE));
		    	datamap.put("account_name", DataSource.getValue(this, "DSRNAME", DataSource.DSRNAME_VALUE));  
		    	datamap.put("store_code", _store_code); 
		    	datamap.put("store_name", _store_name); 
		    	datamap.put("arera_code", _arera_code); 
		    	datamap.put("arera_name", _arera_name); 
		    	datamap.put("qudao_code", _qudao_code); 
		    	datamap.put("qudao_name", _qudao_name); 
		    	datamap.put("kehuleixing_code", _kehuleixing_code); 
		    	datamap.put("kehuleixing_name", _kehuleixing_name); 
		    	datamap.put("salesperson_name", _salesperson_name); 
		    	datamap.put("salesperson_phone", _salesperson_phone); 
		    			    	
		    	datamap.put("customer_name", _custmoer_name); 
		    	datamap.put("customer_phone", _custmoer_phone); 
		    	datamap.put("amount", _amount); 
		    	datamap.put("sales_date", _sales_date); 
		    	datamap.put("receipt_number", _receipt_number); 
		    	datamap.put("sales_documents", _sales_documents); 
		    	datamap.put("voucher_save", _voucher_save); 
		    	datamap.put("receipt_image", _receipt_img_base64Data); 
		    	datamap.put("bill_image",_bill_img_base64Data);  
		    	datamap.put("create_date",_create_date);    
		    	try {   
					  String result = http.doRequestPost(url,datamap,"");
					  isuploading = false;
					  System.out.println("result is "+result);
					  System.out.println("UnicodeToString(result) is "+UnicodeToString(result));
					  if(UnicodeToString(result).equals("\"接收成功\"")){ 
						  System.out.println("0"); 
						  handler.sendEmptyMessage(1);
					  }else{   
						  handler.sendEmptyMessage(0); 
						  System.out.println("1");
					  } 
					  System.out.println("2"); 
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					System.out.println("3"); 
				}
		    }
		    
	}
	/**
	 * Created as a field while the activity is built, so its messages are handled on the UI thread
	 * where the dialogs and views can be touched. What 0 offers a retry, and what 1 marks the row
	 * uploaded and closes the screen.
	 */
	private Handler handler = new Handler() { 
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {  
			case 0: 
				progressDialog.setMessage("上传失败！"); 
				progressDialog.dismiss();  
				Dialog dialog = null;
				dialog = new AlertDialog.Builder(TuangUpdateAct.this)
								.setTitle("上传失败")
								.setMessage("是否重新上传？")
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) { 
										// A retry shows a new progress dialog and starts another
										// upload thread with the same underscore fields.
										progressDialog = ProgressDialog.show(TuangUpdateAct.this,
												"提示", "正在上传...", true , true);
										new Thread() {
											public void run() {	 
												upload();
											}
										}.start();
									}
								})	
								.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss(); 
										// Cancelling closes the screen. The edits stay saved in
										// the database and isuploaded is left unchanged.
										finish(); 
									}
								})
								.create();
						dialog.show(); 
						System.out.println(4); 
				break; 
			case 1:  
				System.out.println(5); 
				progressDialog.setMessage("上传成功！");
				progressDialog.dismiss(); 
				// Success marks the local row with isuploaded '1' before the activity finishes.
				DatabaseHelper dbHelper = new DatabaseHelper(TuangUpdateAct.this, "", 1);
				dbHelper.execSQL("UPDATE TuangCollect "+
				" set isuploaded = '1' "+
		    	" where  collect_code = '"+escapeSql(_collect_code)+"' ");
				dbHelper.tclose(); 
				Common.toast(TuangUpdateAct.this, "上传成功!");   
				finish();  
				break;  
			default: 
				break;
			}
		}; 
	};     
	
	   
	/**
	 * Finds each backslash-u escape with four hex digits and replaces every occurrence of it with
	 * its character. For example, the escape for hex 0041 becomes "A". Text without escapes is
	 * returned unchanged.
	 */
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
	
	/**
	 * Decodes the file, re-encodes it as JPEG at quality 100 and returns Base64 with
	 * Base64.DEFAULT. Any exception, including a file that cannot be decoded, returns null.
	 */
	public static String imgToBase641(String imgPath) {
        Bitmap bitmap = readBitmap(imgPath);
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Read  byte array
            byte[] imgbytes = out.toByteArray();
            return Base64.encodeToString(imgbytes, Base64.DEFAULT);
        }catch(Exception e){
            return null;
        }finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
 
    }  

	 /**
	  * Reads the file in one read sized by available() and encodes it with sun.misc.BASE64Encoder.
	  * This output is what is stored in the receipt and bill fields and later decoded by
	  * base64ToBitmap. An IOException is only logged.
	  */
	 public static String GetImageStr(String imgFilePath) {
		        byte[] data = null;
		        // 读取Image字节码
		        try {
		            InputStream in = new FileInputStream(imgFilePath);
		            data = new byte[in.available()];
		            in.read(data);
		            in.close();
		    	    } 
		    	    catch (IOException e) {
		            e.printStackTrace();
		    	    }
		    	    //base64编码
		    	    BASE64Encoder encoder = new BASE64Encoder();
		    	    return  encoder.encode(data);
  }
	
    /**
     * Returns null when the file cannot be decoded. Any exception from decodeFile is swallowed,
     * which also gives null.
     */
    private static Bitmap readBitmap(String imgPath) {
        Bitmap bitmap = null;
 
        try {
            bitmap = BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
        }
        return bitmap;
    }
	 
	/**
	 * Needs mounted external storage, otherwise it only shows a toast. The camera writes the full
	 * image to tempimg under a name built from the DataSource code and a timestamp. receiptp is
	 * set before launch, because onActivityResult reads it and onSaveInstanceState keeps it.
	 */
	void  takePhotoReceipt(){
		
		String sdStatus = Environment.getExternalStorageState();  
		String dsrcode   = DataSource.getValue(TuangUpdateAct.this, "DSRCODE", DataSource.DSRCODE_VALUE);
		File photoDir = new File(Environment.getExternalStorageDirectory().getPath() + "/tempimg/");
	    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { 
	    	Common.toast(TuangUpdateAct.this, "SD卡不存在");   
	    }else{
	    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	if (!photoDir.exists()) {
	    		photoDir.mkdirs();// 创建目录
	    	}
	    	File pic_file = new File(photoDir, dsrcode+Common.getTimestampStr()+".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic_file));
			receiptp = pic_file.getAbsolutePath() ;
			startActivityForResult(intent, RECEIPT);    
	    } 
	}
	/**
	 * Same as the receipt capture, but the name has a "bill" infix and the path goes to billp
	 * under request code BILL.
	 */
	void  takePhotoBill(){ 
		String sdStatus = Environment.getExternalStorageState();  
		String dsrcode   = DataSource.getValue(TuangUpdateAct.this, "DSRCODE", DataSource.DSRCODE_VALUE);
		File photoDir = new File(Environment.getExternalStorageDirectory().getPath() + "/tempimg/");
	    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { 
	    	Common.toast(TuangUpdateAct.this, "SD卡不存在");   
	    }else{
	    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	if (!photoDir.exists()) {
	    		photoDir.mkdirs();// 创建目录
	    	}
	    	File pic_file = new File(photoDir, dsrcode+"bill"+Common.getTimestampStr()+".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic_file));
			billp = pic_file.getAbsolutePath() ;
			startActivityForResult(intent, BILL);    
	    } 
	}
	
	
	
    /**
     * Every result scrolls to the bottom. The scroll is posted so it runs after any new thumbnail
     * has been laid out.
     */
    @Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
					if(scrollview != null){
					scrollview.post(new Runnable() {
						@Override
						public void run() {
							scrollview.fullScroll(View.FOCUS_DOWN); 
						}
					});
					}
					// The thumbnail is read before the photo is shrunk and deleted. The file is
					// then scaled with the window width minus 100 and 300, recompressed in place,
					// appended as a chunk and deleted. setonclicks must run afterwards so the new
					// child gets its listener.
					if(requestCode == RECEIPT){  
						System.out.println("resultCode is "+resultCode);
						if (resultCode == RESULT_OK) {  
							  ImageView iv_temp = new ImageView(this);
							  LinearLayout.LayoutParams  lp1 = new LinearLayout.LayoutParams(130, 130); 
							  if(ll_receipt.getChildCount() > 0 ){
								  lp1.setMargins(8, 8,   0,0); 
							  }else{
								  lp1.setMargins( 0, 8,   0,0); 
							  }
							  iv_temp.setLayoutParams(lp1);
							  iv_temp.setImageBitmap(Common.getImageThumbnail(receiptp,130,130,4)); 
							  ll_receipt.addView(iv_temp,lp1);	 
							  int windowwidth ;
							  DisplayMetrics dm = new DisplayMetrics();
							  getWindowManager().getDefaultDisplay().getMetrics(dm); 
							  windowwidth = dm.widthPixels; 
							  File f = new File(receiptp);
							  compressBmpToFile(Common.readBitmapAutoSize(receiptp,windowwidth-100,300,this), f);
							  // The first chunk is stored without a separator. Adding B to "A"
							  // gives "A环融B", which is the layout initReceiptImages and
							  // setonclicks split on.
							  if( _receipt_img_base64Data.equals("")){
									_receipt_img_base64Data = GetImageStr( f.getAbsolutePath());
							  }else{ 
									_receipt_img_base64Data =  _receipt_img_base64Data+"环融"+GetImageStr( f.getAbsolutePath());  
							  }
							  if (f.exists() && f.isFile()) {
								    f.delete() ;
							  }
							  setonclicks(ll_receipt);
						} 
					}else if (requestCode  == BILL){
						if (resultCode == RESULT_OK) { 
							iv_bill.setImageBitmap(Common.getImageThumbnail(billp,130,130,4)); 
							  int windowwidth ;
							  DisplayMetrics dm = new DisplayMetrics();
							  getWindowManager().getDefaultDisplay().getMetrics(dm); 
							  windowwidth = dm.widthPixels; 
							  File f = new File(billp);
							  compressBmpToFile(Common.readBitmapAutoSize(billp,windowwidth-100,300,this), f);
							  // The bill is replaced, not appended, so only one bill image is
							  // kept.
							  _bill_img_base64Data = GetImageStr(billp);
							  System.out.println("billp is "+billp);
							  System.out.println("file size is "+f.length());
							  System.out.println("bill image length is  "+_bill_img_base64Data.length());
							  if (f.exists() && f.isFile()) {
								    f.delete() ;
							  }
							  // Replaces the listener set in initviews. The bill can only be
							  // retaken when the form is editable, so isuploaded is not forwarded
							  // here.
							  iv_bill.setOnClickListener(new OnClickListener() { 
										@Override
										public void onClick(View arg0) {
											if(!"".equals(_bill_img_base64Data))
											{ 
									           Intent intent = new Intent(TuangUpdateAct.this,ShowImgAct.class);
									           intent.putExtra("img", _bill_img_base64Data); 
									           startActivityForResult(intent, SHOW_IMG_BILL );   
											} 
										}
									});  
					    } 
					}else if  (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				            && data != null ) {
					       
					              // Each chosen path is handled like a camera receipt: thumbnail,
					              // scale, compress, append, delete. addView at index
					              // getChildCount appends, which keeps children in the same order
					              // as the chunks.
					              List<String> checkedlist =  data.getStringArrayListExtra("checkedlist"); 
					              System.out.println("3"); 
					              System.out.println("size is "+checkedlist.size());
					              for(int i = 0 ; i < checkedlist.size() ; i++)
					              {
					            	  
					            	  
					            	  ImageView iv_temp = new ImageView(this);
									  LinearLayout.LayoutParams  lp1 = new LinearLayout.LayoutParams(130, 130); 
									  if(ll_receipt.getChildCount() > 0 ){
										  lp1.setMargins(8, 8,   0,0); 
									  }else{
										  lp1.setMargins( 0, 8,   0,0); 
									  }
									  iv_temp.setLayoutParams(lp1);
									  iv_temp.setImageBitmap(Common.getImageThumbnail(checkedlist.get(i),130,130,4)); 
									  ll_receipt.addView(iv_temp,ll_receipt.getChildCount(),lp1);	
								  
					            	  int windowwidth ;
									  DisplayMetrics dm = new DisplayMetrics();
									  getWindowManager().getDefaultDisplay().getMetrics(dm); 
									  windowwidth = dm.widthPixels; 
									  // the gallery's photo stays as it is: the small JPEG goes to a copy in the cache
									  File f = new File(getCacheDir(), new File(checkedlist.get(i)).getName());
									  compressBmpToFile(Common.readBitmapAutoSize(checkedlist.get(i),windowwidth-100,300,this), f);
									  if( _receipt_img_base64Data.equals("")){
											_receipt_img_base64Data = GetImageStr( f.getAbsolutePath());
									  }else{ 
											_receipt_img_base64Data =  _receipt_img_base64Data+"环融"+GetImageStr( f.getAbsolutePath());  
									  } 
									  // This deletes the cache copy, not the picked photo.
									  f.delete();

					              }
					              setonclicks(ll_receipt);
					}else if (requestCode == SHOW_IMAGE && resultCode == RESULT_OK
				            && data != null ) {
					       
					              // ShowImgAct sends back the position it was opened with as text.
					              // Removal must be followed by setonclicks, because each listener
					              // captured its old index and old chunk list.
					              String tobeRemovedIndex =  data.getStringExtra("img_number"); 
					              int index = Integer.parseInt(tobeRemovedIndex);
					              removeImgAtIndex(index,ll_receipt);
					              setonclicks(ll_receipt); 

					}else if (requestCode == SHOW_IMG_BILL && resultCode == RESULT_OK
				            && data != null ) {
					       
					              // Clears the bill data and its thumbnail. The next save writes
					              // an empty bill_image.
					              _bill_img_base64Data = "";
					              iv_bill.setImageBitmap(null); 

					}
					

	}
	/**
	 * Builds a growable ArrayList so removeImgAtIndex can call remove on it.
	 */
	List<String>  strs2list  (String [] ss){
		List<String> list = new ArrayList<String>();
		for(String s: ss){
              list  .add(s);
		}
		return list  ;
	}
    /**
     * Joins chunks with "环融" and no trailing separator, so ["A","B","C"] gives "A环融B环融C". A single
     * item is returned as it is, and an empty list gives "".
     */
    String   list2str (List<String> li)  {
    	String ss ; 
    	if(li.size() == 1){
    		ss = li.get(0);
    	}else{
    		ss = "";
    		for(int i = 0 ; i < li.size() ; i++ ){
    			ss = ss+ li.get(i); 
    			if(i != li.size()-1){
    				ss = ss+"环融" ;
    			}
    		}
    		
    	}  
        return ss ; 
    }
    /**
     * Splits the current receipt data and gives child i a listener that opens chunk i, passing i
     * as "img_number". The final copy j lets the listener keep the loop index. Child i must still
     * match chunk i when it is tapped.
     */
    public void  setonclicks(LinearLayout ll_imgs) { 
    	String[] ss ; 
    	if(_receipt_img_base64Data.contains("环融")){
    		ss = _receipt_img_base64Data.split("环融");
    	}else{
    		ss = new String[]{_receipt_img_base64Data};
    	}  
    	final List<String>  li = strs2list(ss);
    	for(int i = 0 ; i < ll_imgs.getChildCount(); i++)
    	{
    		final int j = i; 
    			   ll_imgs.getChildAt(i).setOnClickListener(new OnClickListener() { 
					@Override
					public void onClick(View v) { 
				           Intent intent = new Intent(TuangUpdateAct.this,ShowImgAct.class);
				           intent.putExtra("img", li.get(j)); 
				           intent.putExtra("img_number", j+"");
				           if(isuploaded)
				           {
				        	   intent.putExtra("isuploaded", isuploaded);
				           } 
				           startActivityForResult(intent, SHOW_IMAGE );    
					}
				});  
    		
    	}

    }
    /**
     * Drops the chunk and the child at the same index so the two stay aligned. Removing the only
     * photo leaves the data as "".
     */
    public void  removeImgAtIndex(int index,LinearLayout ll_imgs ){
    	String[] ss ; 
    	if(_receipt_img_base64Data.contains("环融")){
    		ss = _receipt_img_base64Data.split("环融");
    	}else{
    		ss = new String[]{_receipt_img_base64Data};
    	} 
    	List<String> li  = strs2list(ss);
    	li.remove(index);
    	_receipt_img_base64Data = list2str(li);
        ll_imgs.removeViewAt(index);
    }
	/**
	 * Starts at JPEG quality 80 and lowers it by 10 while the integer KB count is above 100. For
	 * example, 250 KB at 80 is retried at 70, 60 and so on until it reaches 100 KB or less. A
	 * write failure is only logged.
	 */
	public   void compressBmpToFile(Bitmap bmp, File destfile) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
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
	  * Opens at today's date. DatePicker months start at 0, so month index 5 becomes "06", and
	  * month and day are zero-padded. The year is written as it is.
	  */
	 void   chooesDate(){ 
		 int y = Calendar.getInstance().get(Calendar.YEAR);
		 int m = Calendar.getInstance().get(Calendar.MONTH);
		 int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);  
		  new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int date_y, int date_m, int date_d   ){ 
				date_m  = date_m  +1  ; 
			    String	date =  date_y +"-"+(date_m<10 ? "0"+date_m   : date_m)+"-"+(date_d<10 ? "0"+date_d : date_d); 
			    tv_date.setText(date); 
			} 
		}, y, m, d).show();
	 }
	 /**
	  * A 24-hour picker that opens at the current time. Only minutes are padded, so the results
	  * look like "9:05" or "14:30". The colon is what the submit check looks for.
	  */
	 void   chooesTime(){ 
		 int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		 int m = Calendar.getInstance().get(Calendar.MINUTE);  
		 new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePicker, int h, int m) { 
					int time_h = h;
					int time_m = m;
				    String	time =  time_h +":" +(time_m<10 ? "0"+time_m   : time_m); 
                    tv_time.setText(time);
				}
			}, h, m , true).show();
	 }
	
}
