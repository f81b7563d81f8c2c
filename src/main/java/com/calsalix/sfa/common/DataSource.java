/*
 * Holds session values such as salesperson, distributor, customer and visit data as public static
 * strings, with a database table behind them. Each key constant's text equals its own name, and it
 * serves as the key in both the temp-data store and the branch chains. setValue writes a value
 * into the matching static field and into the temp store. getValue returns the caller's value
 * unless it is empty; in that case it reads the store and refreshes the field. The fields
 * therefore act as a read-through cache, shared process-wide without synchronization.
 */
package com.calsalix.sfa.common;

import android.content.Context;

import com.calsalix.sfa.dao.db.DatabaseHelper;

public class DataSource {
	//保存数据列名
	public static final String SECONDDISPLAY_CREATEDATA="SECONDDISPLAY_CREATEDATA";
	public static final String DSRCODE="DSRCODE";
	public static final String DMSID="DMSID";
	public static final String ACCOUNTTYPE="ACCOUNTTYPE";
	public static final String DMSNAME="DMSNAME";
	public static final String DMSREGION="DMSREGION";
	public static final String DSRNAME="DSRNAME";
	public static final String DSRPASSWORD="DSRPASSWORD";//DSRCODE密码
	public static final String DSRTYPE="DSRTYPE";
	public static final String DSRSTORAGE="DSRSTORAGE";
	public static final String CUSTCODE="CUSTCODE";//下单客户编码
	public static final String CUSTNAME="CUSTNAME";//客户名称
	public static final String CUSTTYPE="CUSTTYPE";//客户类型
	public static final String CUSTAREA="CUSTAREA";//客户区域
	public static final String CUSTCLASS2="CUSTCLASS2";
	public static final String VISITID="VISITID";
	public static final String CUSTXX="CUSTXX";//经度
	public static final String CUSTYY="CUSTYY";//纬度
	public static final String CUSTTAG="CUSTTAG";
	public static final String SRCCODE="SRCCODE";
	public static final String COMPANY="COMPANY";
	public static final String DC_HEAD_ID="DC_HEAD_ID";//订单主单KEY
	
	/**
	 * The cached copies start as empty strings, so the first getValue call with a field reads the
	 * temp store.
	 */
	public static String SECONDDISPLAY_CREATEDATA_VALUE="";
	public static String DSRCODE_VALUE="";
	public static String DMSID_VALUE="";
	public static String ACCOUNTTYPE_VALUE="";
	public static String DMSNAME_VALUE="";
	public static String DMSREGION_VALUE="";
	public static String DSRNAME_VALUE="";
	public static String DSRPASSWORD_VALUE="";
	public static String DSRTYPE_VALUE="";
	public static String DSRSTORAGE_VALUE="";
	public static String CUSTCODE_VALUE="";
	public static String CUSTNAME_VALUE="";
	public static String CUSTTYPE_VALUE="";
	public static String CUSTAREA_VALUE="";
	public static String CUSTCLASS2_VALUE="";
	public static String VISITID_VALUE="";
	public static String CUSTXX_VALUE="";
	public static String CUSTYY_VALUE="";
	public static String CUSTTAG_VALUE="";
	public static String SRCCODE_VALUE="";
	public static String COMPANY_VALUE="";
	public static String DC_HEAD_ID_VALUE="";
	
	//常量赋值
	public static void setValue(Context context,String PopColumn,String value,String value2){
		// A null or empty key makes the call do nothing. A key not matched below skips the field
		// update but is still written to the store.
		if(PopColumn!=null&&!PopColumn.equals("")){
			//设置值
			if(PopColumn.equals(DSRCODE)){
				DSRCODE_VALUE=value2;
			}else if(PopColumn.equals(SECONDDISPLAY_CREATEDATA)){
				SECONDDISPLAY_CREATEDATA_VALUE=value2;
			}else if(PopColumn.equals(COMPANY)){
				COMPANY_VALUE=value2;
			}else if(PopColumn.equals(SRCCODE)){
				SRCCODE_VALUE=value2;
			}else if(PopColumn.equals(CUSTTAG)){
				CUSTTAG_VALUE=value2;
			}else if(PopColumn.equals(CUSTYY)){
				CUSTYY_VALUE=value2;
			}else if(PopColumn.equals(CUSTXX)){
				CUSTXX_VALUE=value2;
			}else if(PopColumn.equals(VISITID)){
				VISITID_VALUE=value2;
			}else if(PopColumn.equals(CUSTCLASS2)){
				CUSTCLASS2_VALUE=value2;
			}else if(PopColumn.equals(CUSTAREA)){
				CUSTAREA_VALUE=value2;
			}else if(PopColumn.equals(CUSTTYPE)){
				CUSTTYPE_VALUE=value2;
			}else if(PopColumn.equals(CUSTNAME)){
				CUSTNAME_VALUE=value2;
			}else if(PopColumn.equals(CUSTCODE)){
				CUSTCODE_VALUE=value2;
			}else if(PopColumn.equals(DSRSTORAGE)){
				DSRSTORAGE_VALUE=value2;
			}else if(PopColumn.equals(DSRTYPE)){
				DSRTYPE_VALUE=value2;
			}else if(PopColumn.equals(DSRPASSWORD)){
				DSRPASSWORD_VALUE=value2;
			}else if(PopColumn.equals(DSRNAME)){
				DSRNAME_VALUE=value2;
			}else if(PopColumn.equals(DMSREGION)){
				DMSREGION_VALUE=value2;
			}else if(PopColumn.equals(DMSNAME)){
				DMSNAME_VALUE=value2;
			}else if(PopColumn.equals(ACCOUNTTYPE)){
				ACCOUNTTYPE_VALUE=value2;
			}else if(PopColumn.equals(DMSID)){
				DMSID_VALUE=value2;
			}else if(PopColumn.equals(DC_HEAD_ID)){
				DC_HEAD_ID_VALUE=value2;
			}
			//保存值
			DatabaseHelper dh = new DatabaseHelper(context, 1);
			// Both null and the literal text "null" are saved as "", so a later getValue reads
			// back "" rather than either of them.
			if(value2==null){
				value2="";
			}else if(value2.equals("null")){
				value2="";
			}
			dh.setTempData(PopColumn, value2);
			// A helper is created and closed on every call; the overload below reuses one the
			// caller supplies.
			dh.close();
		}
	}
	
	//常量赋值
	public static void setValue(Context context,String PopColumn,String value,String value2,DatabaseHelper db){
		// Same behavior as the overload above, but it writes through the caller's helper and
		// leaves it open. The caller is responsible for opening and closing it.
		if(PopColumn!=null&&!PopColumn.equals("")){
			//设置值
			if(PopColumn.equals(DSRCODE)){
				DSRCODE_VALUE=value2;
			}else if(PopColumn.equals(SECONDDISPLAY_CREATEDATA)){
				SECONDDISPLAY_CREATEDATA_VALUE=value2;
			}else if(PopColumn.equals(COMPANY)){
				COMPANY_VALUE=value2;
			}else if(PopColumn.equals(SRCCODE)){
				SRCCODE_VALUE=value2;
			}else if(PopColumn.equals(CUSTTAG)){
				CUSTTAG_VALUE=value2;
			}else if(PopColumn.equals(CUSTYY)){
				CUSTYY_VALUE=value2;
			}else if(PopColumn.equals(CUSTXX)){
				CUSTXX_VALUE=value2;
			}else if(PopColumn.equals(VISITID)){
				VISITID_VALUE=value2;
			}else if(PopColumn.equals(CUSTCLASS2)){
				CUSTCLASS2_VALUE=value2;
			}else if(PopColumn.equals(CUSTAREA)){
				CUSTAREA_VALUE=value2;
			}else if(PopColumn.equals(CUSTTYPE)){
				CUSTTYPE_VALUE=value2;
			}else if(PopColumn.equals(CUSTNAME)){
				CUSTNAME_VALUE=value2;
			}else if(PopColumn.equals(CUSTCODE)){
				CUSTCODE_VALUE=value2;
			}else if(PopColumn.equals(DSRSTORAGE)){
				DSRSTORAGE_VALUE=value2;
			}else if(PopColumn.equals(DSRTYPE)){
				DSRTYPE_VALUE=value2;
			}else if(PopColumn.equals(DSRPASSWORD)){
				DSRPASSWORD_VALUE=value2;
			}else if(PopColumn.equals(DSRNAME)){
				DSRNAME_VALUE=value2;
			}else if(PopColumn.equals(DMSREGION)){
				DMSREGION_VALUE=value2;
			}else if(PopColumn.equals(DMSNAME)){
				DMSNAME_VALUE=value2;
			}else if(PopColumn.equals(ACCOUNTTYPE)){
				ACCOUNTTYPE_VALUE=value2;
			}else if(PopColumn.equals(DMSID)){
				DMSID_VALUE=value2;
			}else if(PopColumn.equals(DC_HEAD_ID)){
				DC_HEAD_ID_VALUE=value2;
			}
			//保存值
			if(value2==null){
				value2="";
			}else if(value2.equals("null")){
				value2="";
			}
			db.setTempData(PopColumn, value2);
		}
	}
	
	//常量取值
	public static String getValue(Context context,String PopColumn,String value){
		// Any non-empty value returns unchanged, with no database read. Passing the cached field,
		// as in getValue(ctx, DSRCODE, DSRCODE_VALUE), makes only an empty cache hit the store.
		if(value==null||value.equals("")){
			DatabaseHelper dh = new DatabaseHelper(context, 0);
			value=dh.getTempData(PopColumn);
			dh.close();
			// The fetched value is written back to its field so the next call short-circuits. If
			// the store holds "", the field stays empty and each later call reads again. This
			// chain runs PopColumn.equals, so PopColumn must be non-null here.
			if(PopColumn.equals(DSRCODE)){
				DSRCODE_VALUE=value;
			}else if(PopColumn.equals(SECONDDISPLAY_CREATEDATA)){
				SECONDDISPLAY_CREATEDATA_VALUE=value;
			}else if(PopColumn.equals(COMPANY)){
				COMPANY_VALUE=value;
			}else if(PopColumn.equals(SRCCODE)){
				SRCCODE_VALUE=value;
			}else if(PopColumn.equals(CUSTTAG)){
				CUSTTAG_VALUE=value;
			}else if(PopColumn.equals(CUSTYY)){
				CUSTYY_VALUE=value;
			}else if(PopColumn.equals(CUSTXX)){
				CUSTXX_VALUE=value;
			}else if(PopColumn.equals(VISITID)){
				VISITID_VALUE=value;
			}else if(PopColumn.equals(CUSTCLASS2)){
				CUSTCLASS2_VALUE=value;
			}else if(PopColumn.equals(CUSTAREA)){
				CUSTAREA_VALUE=value;
			}else if(PopColumn.equals(CUSTTYPE)){
				CUSTTYPE_VALUE=value;
			}else if(PopColumn.equals(CUSTNAME)){
				CUSTNAME_VALUE=value;
			}else if(PopColumn.equals(CUSTCODE)){
				CUSTCODE_VALUE=value;
			}else if(PopColumn.equals(DSRSTORAGE)){
				DSRSTORAGE_VALUE=value;
			}else if(PopColumn.equals(DSRTYPE)){
				DSRTYPE_VALUE=value;
			}else if(PopColumn.equals(DSRPASSWORD)){
				DSRPASSWORD_VALUE=value;
			}else if(PopColumn.equals(DSRNAME)){
				DSRNAME_VALUE=value;
			}else if(PopColumn.equals(DMSREGION)){
				DMSREGION_VALUE=value;
			}else if(PopColumn.equals(DMSNAME)){
				DMSNAME_VALUE=value;
			}else if(PopColumn.equals(ACCOUNTTYPE)){
				ACCOUNTTYPE_VALUE=value;
			}else if(PopColumn.equals(DMSID)){
				DMSID_VALUE=value;
			}else if(PopColumn.equals(DC_HEAD_ID)){
				DC_HEAD_ID_VALUE=value;
			}
		}
		// This is either the caller's non-empty value or whatever getTempData returned for the
		// key.
		return value;
	}
	
}
