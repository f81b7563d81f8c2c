/*
 * Base activity that receives Baidu location fixes. onCreate runs initBD after the parent setup.
 * setLocClient attaches this activity as listener, configures the client and starts it. onDestroy
 * stops and detaches the client. Subclasses implement only onReceiveLocation; onReceivePoi is an
 * empty default.
 */
package com.calsalix.sfa.common;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public abstract class LocationBaseActivity extends BaseActivity implements BDLocationListener{

	CrashApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initBD();
	}
	
	private LocationClient loc;
	
	public void setLocClient(LocationClient loc){
		this.loc = loc;
		this.loc.registerLocationListener(this);
		try{
			LocationClientOption option = new LocationClientOption();
			// 设置坐标类型
			option.setCoorType("bd09ll");
			// Requests a fix every 1000 ms in bd09ll coordinates. If option setup throws, the
			// error is printed and the client still starts with whatever options it had.
			option.setScanSpan(1000);
			// 打开gps
			option.setOpenGps(true); 
			option.disableCache(true);
			option.setPriority(1);
			option.setServiceName("com.baidu.location.service_v3.1");
			loc.setLocOption(option);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		this.loc.start();
	}
	
	//回调方法
	public abstract void onReceiveLocation(BDLocation arg0);
	public void onReceivePoi(BDLocation arg0){
		
	}
	
	@Override
	protected void onDestroy(){
		// The null check allows destruction before setLocClient was ever called. Clearing the
		// field lets the client be released.
		if(loc != null){
			loc.stop();
			loc.unRegisterLocationListener(this);
			loc = null;
		}
		super.onDestroy();
	}
}
