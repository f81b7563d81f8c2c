/*
 * Builds one Customer object from the cursor row the caller has already positioned, copying each
 * column into its setter through COMapping. Absent columns leave null strings, a zero rowid or a
 * null update time rather than failing. getTableName supplies the table name that callers pair
 * with this mapping.
 */
package com.calsalix.sfa.dao.orm;

import android.database.Cursor;

import com.calsalix.sfa.dao.entity.Customer;

public class CustomerMapping implements ORMapping {
	
	@Override
	public String getTableName() {
		return "Customer";
	}
	
	@Override
	public Object map(Cursor cursor) {
		
		COMapping mapper = new COMapping(cursor) ;
		
		Customer object = new Customer();
		
		object.setRowid(mapper.getInt("rowid"));
		object.setDms_id(mapper.getString("dms_id"));;
		object.setCode(mapper.getString("code"));
		object.setName(mapper.getString("name"));
		object.setDescription(mapper.getString("description"));
		object.setMarket(mapper.getString("market"));
		object.setType(mapper.getString("type"));
		object.setArea(mapper.getString("area"));
		object.setClass1(mapper.getString("class1"));
		object.setClass2(mapper.getString("class2"));
		object.setClass3(mapper.getString("class3"));
		object.setValid(mapper.getString("valid"));
		object.setContact_person(mapper.getString("contact_person"));
		object.setAddress1(mapper.getString("address1"));
		object.setAddress2(mapper.getString("address2"));
		object.setPhone1(mapper.getString("phone1"));
		object.setPhone2(mapper.getString("phone2"));
		object.setMemo(mapper.getString("memo"));
		
		object.setXx(mapper.getString("xx"));
		object.setYy(mapper.getString("yy"));
		
		object.setUpdate_user(mapper.getString("update_user"));
		// update_time must be stored as Date.toString-style text for getDate to parse it; any
		// other form yields null.
		object.setUpdate_time(mapper.getDate("update_time"));
		return object;
	}
}
