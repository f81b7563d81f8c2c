/*
 * Copies the current cursor row of the UserAccnt table into a new UserAccnt object via COMapping.
 */
package com.calsalix.sfa.dao.orm;

import android.database.Cursor;

import com.calsalix.sfa.dao.entity.UserAccnt;

public class UserAccntMapping implements ORMapping {

	@Override
	public String getTableName() {
		return "UserAccnt";
	}

	@Override
	public Object map(Cursor cursor) {

		COMapping mapper = new COMapping(cursor);
		UserAccnt obj = new UserAccnt();

		// rowid is read as text and then parsed, so unlike the other columns a missing or
		// non-numeric value throws NumberFormatException out of map.
		obj.setRowid(Integer.parseInt(mapper.getString("rowid")));
		obj.setDms_id(mapper.getString("dms_id"));
		obj.setCode(mapper.getString("code"));
		obj.setDsr_type(mapper.getString("dsr_type"));
		obj.setName(mapper.getString("name"));
		obj.setPassword(mapper.getString("password"));
		obj.setIs_truck(mapper.getString("is_truck"));
		obj.setStorage(mapper.getString("storage"));
		obj.setUpdate_user(mapper.getString("update_user"));
		obj.setUpdate_time(mapper.getDate("update_time"));
		return obj;

	}

}
