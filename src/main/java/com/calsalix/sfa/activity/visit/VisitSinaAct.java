/*
 * Runs the check-in screen for a store visit. It reads the chosen store's code, name and
 * coordinates from DataSource and shows them on a map beside the device's live position. The
 * check-in button is enabled after a countdown. Each location fix updates xDouble/yDouble and
 * colours the button by distance. Pressing the button recomputes the distance, shows a success or
 * fail dialog and calls sina(), which resumes the last unfinished visit or starts a new one. Audit
 * accounts first download tables on a worker thread through audithandlerserach, and every path
 * ends in handler before VisitMainHomeAct opens.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.common.CoordinateTransformUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.common.PhotoInformation;
import com.calsalix.sfa.common.RoundDialog;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitSinaAct extends LocationBaseActivity{
	/**
	 * Store code taken from DataSource in onCreate and spliced into every SQL statement and
	 * download URL for this visit.
	 */
	private String code;
	/**
	 * Store latitude as text. It is parsed with stringToDouble, so a missing or malformed value
	 * becomes 0.0, which the code treats as "no store position".
	 */
	private String xx;
	/**
	 * Store longitude as text, parsed the same way as xx.
	 */
	private String yy;
	private TextView cust_flag;
	/**
	 * Latest non-zero device latitude from onReceiveLocation. It stays 0 until the first usable
	 * fix arrives.
	 */
	private Double xDouble=0.;
	/**
	 * Latest non-zero device longitude, paired with xDouble.
	 */
	private Double yDouble=0.;
	
	private Button sina;
	private Button btn_daohang;
	private String name="";
	private String tag = null;
	private MapView mapView;
	private MapController mapController;
	/**
	 * Distance computed when the check-in button is pressed. handler stores it multiplied by 1000
	 * and truncated, so 0.35 is saved as 350.
	 */
	private double distance;
	private RoundDialog successDialog;
	private RoundDialog failDialog;
	private String notice;
	/**
	 * Taken from the "inLine" intent extra, with "N" used when the extra is absent. It is written
	 * into the Visit and HistoryVisit rows.
	 */
	private String inLine="N";
	/**
	 * Helper owned by the audit download flow. It is replaced only through createDatabaseHelper
	 * and released by closeDatabaseHelper.
	 */
	DatabaseHelper dbHelper=null;
	/**
	 * Short-lived helper that is reopened and closed around each group of statements in onCreate,
	 * sina() and handler.
	 */
	private DatabaseHelper myHelper;
	private MyLocationOverlay myLocationOverlay;
	HttpDataHandlerImpl httpClient=new HttpDataHandlerImpl();
	private TextView sdialog_bottom;
	private TextView fdialog_bottom;
	
	
	/**
	 * Seconds left before check-in is allowed. The onCreate thread counts it down from 5 to -1, so
	 * the button unlocks after about six one-second ticks.
	 */
	private int countdown=5;
	
	/**
	 * Set to "Y" only when a press lands within distance 1. Checking in through gomain leaves it
	 * "N", and it is saved in the visit rows.
	 */
	private String valid="N";//默认不在有效范围
	
	/**
	 * Set when the user chooses to carry over the unfinished visit. After the audit download it
	 * selects message 3 (keep the old visit) instead of 2 (create a new one).
	 */
	private boolean keepHistory=false;//是否带出历史数据
	
	
	/**
	 * Created on the main thread, so messages posted from the countdown and download threads run
	 * here, where touching views and starting activities is allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// Shows the remaining seconds on the disabled button while the countdown runs.
				sina.setText("签到 "+"("+countdown+")");
				break;
			case 1:
				sina.setText("签到");
				sina.setEnabled(true);
				break;
			case 3:
				startActivity(new Intent(VisitSinaAct.this,VisitMainHomeAct.class));
				VisitSinaAct.this.finish();
				break;
			// Starts a fresh visit. It generates a new VISITID, removes this store's unfinished
			// rows and inserts matching Visit and HistoryVisit rows before moving on.
			case 2:
				// The new id comes from Common.getAutoNum with prefix "V" and the current DSR
				// code, and it is stored before the inserts that read it back.
				DataSource.setValue(VisitSinaAct.this, "VISITID", DataSource.VISITID_VALUE, Common.getAutoNum("V", DataSource.getValue(VisitSinaAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)));
				
				myHelper = new DatabaseHelper(VisitSinaAct.this,1);
				try{
					// Rows with an empty flag or exit_flag belong to an unfinished earlier visit
					// to this store. They are removed so that only one open visit exists.
					myHelper.execSQL("delete from Visit where ifnull(flag,'')=''" +
							" and cust_code='"+code+"'");
					
					myHelper.execSQL("delete from HistoryVisit where ifnull(exit_flag,'')=''" +
							" and cust_code='"+code+"'");
					
					// Collected feedback for this store that is not flagged "Y" is discarded in
					// all four feedback tables.
					myHelper.execSQL("delete from DisplayCollectFeedback where cust_code='"+code+"' and ifnull(flag,'')<>'Y'");
					myHelper.execSQL("delete from HistoryDisplayCollectFeedback where cust_code='"+code+"' and ifnull(flag,'')<>'Y'");
					myHelper.execSQL("delete from SecondDisplayCollectFeedback where cust_code='"+code+"' and ifnull(flag,'')<>'Y'");
					myHelper.execSQL("delete from HistorySecondDisplayCollectFeedback where cust_code='"+code+"' and ifnull(flag,'')<>'Y'");
					
					// Visit gets empty flag and gps_flag. HistoryVisit below gets an empty
					// exit_flag, which sina() later reads as "not yet left the store".
					myHelper.execSQL("insert into Visit(visit_id,dsr_code,start_time,dms_id,cust_code,update_user,update_time"
							+",flag,gps_flag,xx,yy,inline,valid,distance) values ('"+DataSource.getValue(
									VisitSinaAct.this, "VISITID", DataSource.VISITID_VALUE)+"'"
							+",'"+DataSource.getValue(VisitSinaAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+"'"
							+",'"+Common.getSysDate()+"','"+DataSource.getValue(VisitSinaAct.this, "DMSID", DataSource.DMSID_VALUE)+"'"
							+",'"+code+"','"+DataSource.getValue(VisitSinaAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+"'"
							+",'"+Common.getSysDate()+"','',''"
							+","+String.valueOf(xDouble)+","+String.valueOf(yDouble)+
									",'"+inLine+"','"+valid+"','"+((int) (distance*1000))+"')");
					

					myHelper.execSQL("insert into HistoryVisit(visit_id,dsr_code,start_time,dms_id,cust_code,update_user,update_time"
							+",gps_flag,xx,yy,exit_flag,inline,valid,distance) " +
							"values ('"+DataSource.getValue(
									VisitSinaAct.this, "VISITID", DataSource.VISITID_VALUE)+"'"
							+",'"+DataSource.getValue(VisitSinaAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+"'"
							+",'"+Common.getSysDate()+"','"+DataSource.getValue(VisitSinaAct.this, "DMSID", DataSource.DMSID_VALUE)+"'"
							+",'"+code+"','"+DataSource.getValue(VisitSinaAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+"'"
							+",'"+Common.getSysDate()+"','',"+String.valueOf(xDouble)+","+String.valueOf(yDouble)+
							",'','"+inLine+"','"+valid+"','"+((int) (distance*1000))+"')");
					
					// Opens the home screen only after both inserts succeed. On an exception the
					// toast shows and the user stays on this screen.
					myHelper.close();
					startActivity(new Intent(VisitSinaAct.this,VisitMainHomeAct.class));
					VisitSinaAct.this.finish();
				}catch(Exception e){
					Toast.makeText(VisitSinaAct.this, "出现异常," + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	/**
	 * Set in onDestroy and cleared in onResume, so location callbacks stop touching the map and
	 * button once the activity is destroyed.
	 */
	private boolean destroyed =false;
    /**
     * 审核人员进店
     */
    private Handler audithandlerserach = new Handler() {
		// Closes any helper left from an earlier download before opening a new one, so repeated
		// messages never hold two open at once.
		private DatabaseHelper createDatabaseHelper() {
			closeDatabaseHelper();
			dbHelper = new DatabaseHelper(getBaseContext(),1);
			return dbHelper;
		}
		
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Message 1 starts the audit download: it checks the network, shows progress
				// dialog 1 and runs the requests on a worker thread.
				case 1:
						dbHelper = createDatabaseHelper();
						if(!Common.isNetworkAvailable(VisitSinaAct.this)){
							Toast.makeText(VisitSinaAct.this, "网络无法访问,请稍后再试。。。", 100).show();
							break;
						}
						showDialog(1);//-->弹出进度条
						new Thread(){
							public void run(){
								try{
									String servetUrl=Common.getMobileServletUrl(getBaseContext());
									// First request returns the list of tables to sync for this
									// account type. Each entry names the table, a status and an
									// increment flag.
									String url=servetUrl + "?type=detail&style=AC"
											+"&account_type="+DataSource.getValue(getBaseContext(), "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE);
									System.out.println("UrlDetail:"+url);
									String data = httpClient.doZipRequestGet(url);
									// The body "error" marks a failed request and an empty body
									// marks no data. Each leads to a different failure message.
									if(!"error".equals(data)){//同步成功
										if(!"".equals(data)){//同步有数据
											JSONObject json = new JSONObject(data);
											JSONArray array = json.getJSONArray("data");
											int length = array.length();
											for (int i = 0; i < length; i++){
												JSONObject $json = array.getJSONObject(i);
												String $tableName = $json.getString("SYNC_TABLE_NAME");
												String status = $json.getString("STATUS");
												String $delSQL = $json.getString("SYNC_DEL_SQL");
												if("".equals($delSQL)){
													$delSQL = "delete from "+$tableName;
												}
												// "Y" means incremental: new rows are added without
												// clearing the table first.
												boolean $increment_flag = $json.get("SYNC_INCREMENT_FLAG").equals("Y");
												try{
													// Second request downloads one table's rows for this
													// store and DSR, using that entry's table name and
													// status.
													String $$url =	servetUrl + "?type=downloadASC&store_code="+code
													+"&dsr_code="+DataSource.getValue(VisitSinaAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)
													+"&class="+$tableName+"&status="+status;
													System.out.println("Url:"+$$url);
													String $$data = httpClient.doZipRequestGet($$url);
													System.out.println("Data:"+$$data);
													if(!"error".equals($$data)){//同步成功
														if(!"".equals($$data)){//同步有数据
															JSONObject $$json = new JSONObject($$data);
															System.gc();
															JSONArray $$array = $$json.getJSONArray("data");
															// For full downloads the table is emptied first. If
															// that fails, message 5 is posted, and the loop
															// still continues with the insert and the next
															// table.
															if(!$increment_flag && !dbHelper.delete($tableName)){//非增量下载
																audithandlerserach.sendEmptyMessage(5);
															}
															// Inserts only when the server reports a non-zero
															// row count. A successful insert posts message 2 to
															// this handler.
															if($$json.getInt("rows")!=0
																	&&dbHelper.insertForJSON($tableName, $$array)){//有数据
																audithandlerserach.sendEmptyMessage(2);
															}
														}else{
															audithandlerserach.sendEmptyMessage(6);
														}
													}else{
														audithandlerserach.sendEmptyMessage(6);
													}
												}catch (Exception e) {
													e.printStackTrace();
													Common.writeFile(Common.getDeveloperDir(getBaseContext())+"/le-home-"+$tableName+"-"+Common.getSysDate()+".txt", e.getMessage());
												}
											}
											// Once every table has been processed, control passes
											// to the main handler: message 3 resumes the old visit
											// and message 2 creates a new one.
											handler.sendEmptyMessage(keepHistory?3:2);
										}else{
											//返回空结果集
											audithandlerserach.sendEmptyMessage(6);
										}
									}else{
										audithandlerserach.sendEmptyMessage(4);
									}
								}catch(Exception e){
									e.printStackTrace();
									Common.writeFile(Common.getDeveloperDir(getBaseContext())+"/le-home-"+Common.getSysDate()+".txt", e.getMessage());
									audithandlerserach.sendEmptyMessage(6);
								}
							}
						}.start();
						break;
					// Messages 4, 5 and 6 close the progress dialog and report the failure,
					// leaving the user on this screen.
					case 4:
						dismissDialog(1);
						Toast.makeText(VisitSinaAct.this, "查询服务器失败！", 100).show();
						break;
					case 5:
						dismissDialog(1);
						Toast.makeText(VisitSinaAct.this, "清空数据失败！", 100).show();
						break;
					case 6:
						dismissDialog(1);
						Toast.makeText(VisitSinaAct.this, "服务器错误！", 100).show();
						break;
				}
		}
	};
    private boolean isFirstLoc = true;
    
    /**
     * Returns 0.0 for null or unparsable text. The rest of the class relies on 0.0 to mean "no
     * coordinate".
     */
    double stringToDouble(String text) {
    		double temp = 0.0;
    		try {
			temp = Double.parseDouble(text);
		} 
    		catch (Exception e) {
		}
    		return temp;
	}
    
    private LocationData locData = null;
    /**
     * Navigation button listener. It launches turn-by-turn navigation only when a device fix
     * exists, the store has coordinates and the navigation engine reported successful
     * initialisation.
     */
    View.OnClickListener btnlistenner = new View.OnClickListener() {
		public void onClick(View v) {
			Double x = stringToDouble(xx);
			Double y = stringToDouble(yy);
			
			Log.i("VisitSinaAct", x + "--- ---" + y);
			if (locData == null) {
				Common.toast(VisitSinaAct.this, "没有成功获取当前位置，请等候！");
			}
			else if (locData.latitude == 0) {
				Common.toast(VisitSinaAct.this, "没有成功获取当前位置，请稍后重新发起！");
			}
			else if (x == 0.0 || y == 0.0) {
				Common.toast(VisitSinaAct.this, "没有门店位置！");
			}
			else {
				if(!Common.mIsEngineInitSuccess){
					Common.toast(VisitSinaAct.this, "导航未成功初始化！");
				}
				else {
					launchNavigator(x, y);
				}
			}
		}
	};
	
	/**
	 * Builds a 6-character code, one character from getRandomChar per loop, for example "a7K0zq".
	 */
	private String produceYZM(){
		String sRand="";
        for (int i=0;i<6;i++){
            String tmp = getRandomChar();
            sRand+=tmp;
        }
        return sRand;
  	}
	
  	/**
  	 * Math.round(random*2) gives 1 about half the time and 0 or 2 about a quarter each. So
  	 * uppercase letters come up twice as often as digits or lowercase letters.
  	 */
  	private String getRandomChar(){
        String rand="";
        int rand2=(int)Math.round(Math.random() * 2);
        switch (rand2) {
            case 1:
                    // 65 plus a rounded value in 0..25 covers codes 65..90, the letters A-Z.
                    rand+= (char)(65 + Math.round(Math.random()*25));//A-Z
                    break;
            case 2:
                    rand+=(char)(97+Math.round(Math.random()*25));//a-z
                    break;
            // Rounding random*9 gives a digit from 0 to 9.
            default: rand+=Math.round(Math.random()*9);
        }
        return rand;
   }
    
	/**
	 * Closes the fail dialog without checking in, so the user can move closer and press check-in
	 * again.
	 */
	public void reclick(View v){
		if (failDialog != null && failDialog.isShowing()) {
			failDialog.dismiss();
		}
		
		
	}
	/**
	 * Checks in even though the distance exceeded 1. valid stays "N", so the stored visit records
	 * that it was out of range.
	 */
	public void gomain(View v){
		if (failDialog != null && failDialog.isShowing()) {
			failDialog.dismiss();
		}
		sina();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitsina);
		
		View successDialogView = LayoutInflater.from(this).inflate(R.layout.visitdialogs, null);
		View failDialogView = LayoutInflater.from(this).inflate(R.layout.visitdialogf, null);
		sdialog_bottom = (TextView)successDialogView.findViewById(R.id.dialog_bottom);
		fdialog_bottom = (TextView)failDialogView.findViewById(R.id.dialog_bottom);
		
		
		// Both dialogs are non-cancelable, so they close only through their own buttons (reclick
		// and gomain for the fail dialog).
		successDialog = new RoundDialog(this, 0, 0, successDialogView, com.baidu.navisdk.R.string.nsdk_string_rg_nav_direction_east);
		successDialog.setContentView(successDialogView);
		successDialog.setCancelable(false);
		
		failDialog = new RoundDialog(this, 0, 0, failDialogView, com.baidu.navisdk.R.string.nsdk_string_rg_nav_direction_east);
		failDialog.setContentView(failDialogView);
		failDialog.setCancelable(false);
		//首次门店
		inLine = getIntent().getStringExtra("inLine");
		if(inLine==null){
			inLine="N";
		}
		valid="N";
		
		// Reads this DSR's notice text shown at the bottom of both dialogs. A null or "ERROR"
		// result becomes an empty string.
		myHelper = new DatabaseHelper(VisitSinaAct.this,0);
		notice = myHelper.queryCloume("select pjp_execute from PjpNotice where dsr_code = '" + DataSource.getValue(VisitSinaAct.this, "DSRCODE", DataSource.DSRCODE_VALUE) + "'");
		if(notice == null || notice.equals("ERROR")){
			notice = "";
		}
		myHelper.close();
		sdialog_bottom.setText(notice);
		fdialog_bottom.setText(notice);
		
		Button back = (Button) findViewById(R.id.visitsina_tv_titleback);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		sina = (Button)findViewById(R.id.sina_qiandao);
		btn_daohang = (Button)findViewById(R.id.btn_daohang);
		
		mapView = (MapView) findViewById(R.id.sina_map_View);
		
		// Hands the location client to LocationBaseActivity, which delivers fixes to
		// onReceiveLocation and onReceivePoi.
		LocationClient mLocClient = new LocationClient(this);
		setLocClient(mLocClient);
	     
		code=DataSource.getValue(VisitSinaAct.this, "CUSTCODE", DataSource.CUSTCODE_VALUE);
		name=DataSource.getValue(VisitSinaAct.this, "CUSTNAME", DataSource.CUSTNAME_VALUE);
		xx=DataSource.getValue(VisitSinaAct.this, "CUSTXX", DataSource.CUSTXX_VALUE);
		yy=DataSource.getValue(VisitSinaAct.this, "CUSTYY", DataSource.CUSTYY_VALUE);
		tag=DataSource.getValue(VisitSinaAct.this, "CUSTTAG", DataSource.CUSTTAG_VALUE);
		TextView   id = (TextView)findViewById(R.id.sina_text1);
		TextView   nameshow = (TextView)findViewById(R.id.sina_text2);
		id.setText(code);
		nameshow.setText(name);
		
		Drawable marker;
		
		Double x = stringToDouble(xx);
		Double y = stringToDouble(yy);
		mapController = mapView.getController();
		mapController.setZoom(17.0f);
		//判断门店是否在区间范围内，使用不同的标识
		if(tag!=null){
			if(tag.equals("nei")){	//区间内
				marker=getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			}else	//区间外
				marker =getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black);
		}else{	//首次门店
			marker =getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black);
		}
			
		// 添加定位图层
		mapView.setBuiltInZoomControls(true);
		myLocationOverlay = new MyLocationOverlay(mapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		
		myLocationOverlay.enableCompass();
		mapView.getOverlays().add(myLocationOverlay);
		mapView.refresh();
			
		// xx is used as latitude and yy as longitude. Degrees are scaled by 1E6 into integer
		// microdegrees, so 31.23 becomes 31230000.
		GeoPoint point = new GeoPoint((int) (x * 1E6),(int) (y * 1E6));
		mapController.setCenter(point);
		cust_flag = new TextView(this);
		cust_flag.setBackgroundDrawable(marker);
		// The store marker is added only when both coordinates are non-zero.
		if(x!=0.0&&y!=0.0){
		mapView.addView(cust_flag, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				point, 51));
		}else{
			//没有门店则显示当前所在地
            GeoPoint pt = new GeoPoint((int)(xDouble* 1E6),(int) (yDouble* 1E6));
			mapController.setCenter(pt);// 设置地图中心点
            mapController.animateTo(pt);// 动画移动下一个位置
            sina.setText("签到");
		}
		
		
		// 检查是否启用GPS
		LocationManager lm = (LocationManager)getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);                
		if(!gpsEnabled){
			new AlertDialog.Builder(this).setTitle("提示").
				setMessage("未打开GPS，是否打开").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						//打开GPS设置页面
						Intent intent = new Intent();
						intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Starting an activity from the base context rather than the activity
						// requires FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getBaseContext().startActivity(intent);
						} catch (ActivityNotFoundException ex) {
				        	// Fall back to the general settings activity
				            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
				            try {
				                getBaseContext().startActivity(intent);
				            } catch (Exception e) {
				            }
				        }
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
		}
		
		sina.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("UserInfo", 0);
				// Stores a fresh random code under "yzm" in the "UserInfo" preferences at every
				// press.
				settings.edit().putString("yzm", produceYZM()).commit();
				try{
					//拍照前，首先清空目录
					Common.deleteFolder(new File(PhotoInformation.getPath2(VisitSinaAct.this)));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Arguments are store latitude, device latitude, store longitude, device
				// longitude. The threshold of 1 matches the one used to colour the button in
				// onReceiveLocation.
				distance=Common.getDistatce(stringToDouble(xx), xDouble, stringToDouble(yy), yDouble);
	             if(distance>1){
	            	 // Out of range shows only the fail dialog. Check-in then continues only if
	            	 // the user picks gomain.
	            	 if (failDialog != null && !failDialog.isShowing()) {
		 					failDialog.show();
	            	 }
	             }else{
 					if (successDialog != null && !successDialog.isShowing()) {
 						successDialog.show();
 					}
 					
 					// valid must be set before sina(), because handler reads it when inserting the
 					// visit rows.
 					valid="Y";
 					sina();
	             }
			}
		});
	
		// The button stays disabled until the countdown thread posts message 1.
		sina.setEnabled(false);
		new Thread() {
			public void run() {
				// Posts message 0 once per second for each value 5..0, then message 1 to enable
				// the button.
				while (countdown >= 0) {
					handler.sendEmptyMessage(0);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					countdown--;
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	/**
	 * 签到
	 */
	private void sina(){
		// Records today's date under SECONDDISPLAY_CREATEDATA before any visit data is written.
		DataSource.setValue(VisitSinaAct.this, "SECONDDISPLAY_CREATEDATA", DataSource.SECONDDISPLAY_CREATEDATA_VALUE, Common.getSysDate());
		myHelper = new DatabaseHelper(VisitSinaAct.this,0);
		
		
		// Removes feedback rows whose display-collect header no longer exists.
		myHelper.execSQL("delete from SecondDisplayCollectFeedback where " +
    			"dc_head_id not in (select dc_head_id from DisplayCollectHead) ");
		
		myHelper.execSQL("delete from DisplayCollectFeedback where " +
    			"dc_head_id not in (select dc_head_id from DisplayCollectHead)");
		//查询上次是否已离店
		String exit_flag=myHelper.queryCloume("select ifnull(max(ifnull(exit_flag,'')),'N') from HistoryVisit where " +
				"visit_id=(select max(visit_id) from HistoryVisit where cust_code='"+code+"')");
		
		myHelper.close();
		// Only an empty flag offers to resume. Any other value goes to the else branch and starts
		// a new visit or the audit download.
		if(exit_flag.equals("")){
			myHelper = new DatabaseHelper(VisitSinaAct.this,0);
			final String visit_id=myHelper.queryCloume("select max(visit_id) from HistoryVisit where cust_code='"+code+"'");
			String time=Common.getSysDate();
			// The unfinished visit's start time is reset to now in both tables before the user is
			// asked whether to keep its data.
			myHelper.execSQL("update HistoryVisit set start_time='"+time+"' where visit_id='"+visit_id+"'");
			myHelper.execSQL("update Visit set start_time='"+time+"' where visit_id='"+visit_id+"'");
			myHelper.close();
			
			new AlertDialog.Builder(VisitSinaAct.this)
    		.setTitle("提示")
    		.setMessage("您上次没有正确离店,有部分采集数据,是否带出历史数据。"+(DataSource.getValue(VisitSinaAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")?"(上次保存的订单已经上传)":""))
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reuses the old visit_id, so later screens keep attaching data to the
					// unfinished visit instead of a new one.
					DataSource.setValue(VisitSinaAct.this, "VISITID", DataSource.VISITID_VALUE, visit_id);
					keepHistory=true;
					//审计人员需下载必要数据
					if(DataSource.getValue(VisitSinaAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit")){
						audithandlerserach.sendEmptyMessage(1);
					}else{
						//直接跳入主界面
						startActivity(new Intent(VisitSinaAct.this,VisitMainHomeAct.class));
						VisitSinaAct.this.finish();
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining starts a fresh visit through handler message 2, which deletes the
					// unfinished rows.
					handler.sendEmptyMessage(2);
					
				}
			})
			.create().show();
		}else{
			//否则查看是否登录审核人员，是，则提示下载必要数据
			if(DataSource.getValue(VisitSinaAct.this, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("audit")){
				audithandlerserach.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Stops onReceiveLocation from updating the map after destruction. The map view is
		// released before the superclass teardown.
		destroyed=true;
		if (mapView != null){
			mapView.destroy();
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		if (mapView != null){
			// Forwards the lifecycle to the map view so it pauses and resumes with the activity.
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		destroyed=false;
		if (mapView != null){
			mapView.onResume();
		}
		super.onResume();
	}
    
	 @Override
     public void onReceivePoi(BDLocation location) {
		 
	 }
	 
	/**
	 * Map overlay holding a single item at the given coordinates, labelled with the outer class's
	 * store name.
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Context mContext;
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private double mLat1 = 0.0;// 得到经纬度
		private double mLon1 = 0.0;

		public OverItemT(Drawable marker, MapView mapView, Context context,String xxx,String yyy) {
			super(marker, mapView);
			this.mContext = context;
			
			mLat1 = stringToDouble(xxx);// 得到经纬度
			mLon1 = stringToDouble(yyy);
			
			GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6),(int) (mLon1 * 1E6));

			// GeoList always holds exactly one item, so size() returns 1 and createItem(0) returns
			// it.
			this.GeoList.add(new OverlayItem(p1, "P1", name));
		}

 		@Override
 		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

 		@Override
 		public int size() {
			return GeoList.size();
		}

		@Override
		public boolean onTap(int i) {
			// Returning true consumes the tap without any further action.
			return true;
		}
	}
    
	/**
	 * Overlay that draws the store name as text at the store's screen position.
	 */
	public class MyOverlay extends Overlay {
		/**
		 * The position is fixed from xx and yy when the overlay is constructed.
		 */
		GeoPoint geoPoint = new GeoPoint((int) (stringToDouble(xx) * 1E6),(int) (stringToDouble(yy) * 1E6));
		Paint paint = new Paint();

		public void draw(Canvas canvas, MapView mapView,boolean shadow) {
			// Projects the geographic point to screen pixels on every draw, so the label follows
			// panning and zooming.
			Point point = mapView.getProjection().toPixels(geoPoint, null);

			canvas.drawText("★☂" + name , point.x,point.y, paint);
		}
	}
	
	/**
	 * Exceptions from close are printed and swallowed.
	 */
	public void closeDatabaseHelper(){
		try {
			if(dbHelper!=null){
				dbHelper.close();
				dbHelper=null;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog d;
        switch (id) {
        case 1:
			d = new ProgressDialog(this);
			d.setTitle("正在下载数据");
			d.setMessage("请稍候...");
			d.setCancelable(false);
			d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			return d;
        default:
            return null;
        }
    }
	
	/**
	 * 百度坐标(BD09)转换为GCJ02坐标
	 */
	com.baidu.nplatform.comapi.basestruct.GeoPoint transforPoint(GeoPoint p){
		// Converts microdegrees back to degrees and passes longitude first, so a latitudeE6 of
		// 31230000 becomes 31.23.
		return CoordinateTransformUtil.transferBD09ToGCJ02(p.getLongitudeE6()/1E6, p.getLatitudeE6()/1E6);
	}
	
	   /**
     * 启动GPS导航.
     */
    private void launchNavigator(double x, double y) {
    	// Routes from the device's last stored fix (locData) to the store's coordinates, both
    	// converted with transforPoint.
    	Log.i("VisitSinaAct", locData.latitude + "--- ---" + locData.longitude);
        BaiduNaviManager.getInstance().launchNavigator(this, 
        		transforPoint(new GeoPoint((int)(locData.latitude * 1E6), (int)(locData.longitude * 1E6))), "-----", 
        		transforPoint(new GeoPoint((int)(x * 1E6), (int)(y * 1E6))), "++++++++", 1, true, 
                1, new BaiduNaviManager.OnStartNavigationListener(){
					@Override
					public void onJumpToDownloader() {	
					}
					@Override
					public void onJumpToNavigator(Bundle arg0) {
						 // The navigator screen receives the SDK's bundle unchanged.
						 Intent intent = new Intent(VisitSinaAct.this, BNavigatorActivity.class);
		                 intent.putExtras(arg0);
		                 startActivity(intent);
					}
        	});
    }
    
	@Override
	public void onReceiveLocation(BDLocation location) {
        // Fixes with Double.MIN_VALUE in either coordinate are ignored before any state changes.
        if (location == null)
            return;
        if((location.getLatitude()==Double.MIN_VALUE) || (location.getLongitude()==Double.MIN_VALUE)){
        	return;
        }
        
        String msg = null;
        switch (location.getLocType()) {
		case 61:
			msg = "GPS定位结果" + location.getLocType();
			break;

		case 62:
			msg = "扫描整合定位依据失败。此时定位结果无效" + location.getLocType();
			break;

		case 63:
			msg = " 网络异常，没有成功向服务器发起请求。此时定位结果无效。" + location.getLocType();
			break;

		case 161:
			msg = " 表示网络定位结果" + location.getLocType();
			break;

		case 65:
			msg = " 定位缓存的结果。" + location.getLocType();
			break;

		case 66:
			msg = " 离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果"
					+ location.getLocType();
			break;
		case 67:
			msg = " 离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果"
					+ location.getLocType();
			break;

		case 68:
			msg = " 网络连接失败时，查找本地离线定位时对应的返回结果"
					+ location.getLocType();
			break;

		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
			msg = " 服务端定位失败。" + location.getLocType();
			break;
		
		default:
			msg = "未知code - " + location.getLocType();
		}

        // After onDestroy, fixes are dropped so no destroyed views are touched.
        if(!destroyed){
            GeoPoint pt = new GeoPoint((int)(location.getLatitude() * 1E6),(int) (location.getLongitude()* 1E6));
        	// Zero coordinates do not overwrite the previous fix, so xDouble and yDouble keep the
        	// last non-zero position.
        	if(location.getLatitude() != 0 && location.getLongitude()!=0){
    			xDouble = location.getLatitude();
    			yDouble=location.getLongitude();
    		}
        	double distance=Common.getDistatce(stringToDouble(xx), xDouble, stringToDouble(yy), yDouble);
    		// Blue text means within distance 1 of the store and red means farther. This matches
    		// the check performed when the button is pressed.
    		if(distance<=1){
    			sina.setTextColor(Color.rgb(0, 144, 204));
    		}else{
    			sina.setTextColor(Color.rgb(255, 0, 0));
    		}
    		
    		if(mapView.getOverlays() == null){
    			System.out.println("map mapView.getOverlay is null");
    		}
    		
    		// locData is rebuilt on each fix, so the navigation listener always reads the latest
    		// stored position.
    		locData = new LocationData();
    		locData.latitude = xDouble;
    		locData.longitude = yDouble;
    		myLocationOverlay.setData(locData);
    		
    		// The map animates to the device only on the first fix, so later fixes do not pull the
    		// view away from where the user has panned.
    		if (isFirstLoc) {
				mapController.animateTo(pt);
				isFirstLoc = false;
			}
    		try{
    			mapView.refresh();
    		}catch(Exception e){
    		}
        }

	}

}
