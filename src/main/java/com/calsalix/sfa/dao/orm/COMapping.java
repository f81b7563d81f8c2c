/*
 * Reads one column of the cursor's current row by name and turns every failure, a missing column
 * included, into a default: null for strings and dates, 0 for numbers. The mapping classes wrap
 * each row's cursor in one, and nothing here moves the cursor.
 */
package com.calsalix.sfa.dao.orm;

import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class COMapping {
	
	private Cursor cursor = null ;
	
	private String tag = "COMapping" ;
	
	public COMapping(Cursor cursor) {
		this.cursor = cursor ;
	}
	/**
	 * 从游标中，取得一个String 的值，如果错误则返回null 
	 * return String
	 */
	public String getString (String columnName) {
		String value = null;
		
		try{
			value = cursor.getString(cursor.getColumnIndex(columnName)) ;
		}catch(Exception e){
		}
		
		return value ;
	}
	
	/**
	 * 从游标中，取得一个int 的值，如果错误则返回 0 
	 * return int
	 */
	public int getInt(String columnName ) {
		int value = 0 ;
		try{
			value = cursor.getInt(cursor.getColumnIndex(columnName)) ;
		}catch (Exception e){
			
		}
		return value ;
	}
	
	/**
	 * 从游标中，取得一个Long 的值，如果错误则返回 0
	 * @return Long
	 */
	public Long getLong(String columnName ) {
		Long value = 0L ;
		try{
			 value = cursor.getLong(cursor.getColumnIndex(columnName)) ;
		}catch (Exception e){
			
		}
		return value ;
	}
	
	/**
	 * 从游标中得到一个Date型的值，如果错误则返回null 
	 * return Date
	 */
	public Date getDate (String columnName) {
		Date date = null ;
		try {
			// Parses text laid out like Date.toString in English, e.g. "Mon Jan 05 10:30:00 GMT
			// 2015"; a null or differently formatted string makes parse throw, and null is
			// returned.
			date = new SimpleDateFormat("EEE MMM dd hh:mm:ss zzz yyyy", Locale.ENGLISH)
			.parse(this.getString(columnName)) ;
		} catch (Exception e) {
			Log.w("", "") ;
		}
		return date ;
	}
}
