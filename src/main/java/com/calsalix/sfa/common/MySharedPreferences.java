/*
 * Lazily created singleton over the private "Version" preferences file, which stores the
 * "todayDate" string. getSharedPreferences compares today's date number with that stored value and
 * sends the user to HomeAct when the stored value is older. It then returns the preferences.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.HomeAct;

public class MySharedPreferences {
	
	private MySharedPreferences() {}
	
	private SharedPreferences sharedPreferences; 
	private static MySharedPreferences instance = null; 
	
	private MySharedPreferences(Context context) { 
		sharedPreferences = context.getSharedPreferences("Version", Context.MODE_PRIVATE); 
	} 
	
	public static MySharedPreferences getInstance(Context context) { 
		if (instance == null) { 
			// The first caller's context opens the preferences. This lazy check has no
			// synchronization.
			instance = new MySharedPreferences(context); 
		} 
		return instance; 
		}
	
	public void setTodayDate(Context myContext,String todayDate){
		SharedPreferences sp = myContext.getSharedPreferences("Version", Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putString("todayDate", todayDate).commit();
	}
	
	public String getTodayDate(Context myContext){
		SharedPreferences sp = myContext.getSharedPreferences("Version", Context.MODE_PRIVATE);
		return sp.getString("todayDate", "0");
	}
	
	/**
	 * 获得保存的SharedPreferences；若保存的日期早于今天，则强制退回首页
	 */
	public SharedPreferences getSharedPreferences(Context myContext) { 
		int nDate = Integer.parseInt(Common.getNowDateStr2());
		int ldate = -1;
		try {
			SharedPreferences sp = myContext.getSharedPreferences("Version",
					Context.MODE_PRIVATE);
			// A missing entry gives "0", and unparsable text leaves -1. Either way any positive
			// nDate is larger, so a fresh install triggers the redirect.
			ldate = Integer.parseInt(sp.getString("todayDate", "0"));
		} catch (Exception e) {
		}
		if(nDate>ldate){
			Toast.makeText(myContext, "强制退出", Toast.LENGTH_LONG).show();
			if(myContext!=null){
				Intent intent = new Intent(myContext,HomeAct.class);
	  			// CLEAR_TOP pops activities above an existing HomeAct instead of stacking a new
	  			// one on top.
	  			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  			myContext.startActivity(intent);
			}
		}
		// The singleton's preferences are returned even after a redirect, so callers continue
		// normally.
		return sharedPreferences; 
		}
}
