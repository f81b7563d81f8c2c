/*
 * Holds one user account record: code, name, password, truck flag, type, storage and audit fields,
 * behind plain accessors. toContentValues builds ContentValues from the set fields and stamps
 * update_time. toPKContentValues keys the record by code. toString prints the fields with the
 * password masked. The methods mirror BaseObject but the class does not declare it.
 */
package com.calsalix.sfa.dao.entity;

import android.content.ContentValues;

import java.util.Date;

public class UserAccnt {

	private int rowid;
	private String code;
	private String dms_id;
	private String name;
	/**
	 * Written unchanged by toContentValues; toString is the only place it is masked.
	 */
	private String password;
	private String is_truck;
	private String dsr_type;
	private String storage;
	private String update_user;
	/**
	 * toContentValues ignores this field and stamps the current time instead, so only the
	 * accessors and toString read it.
	 */
	private Date update_time;
	private String account_type;
	
	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public int getRowid() {
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDms_id() {
		return dms_id;
	}

	public void setDms_id(String dms_id) {
		this.dms_id = dms_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIs_truck() {
		return is_truck;
	}

	public void setIs_truck(String is_truck) {
		this.is_truck = is_truck;
	}

	public String getDsr_type() {
		return dsr_type;
	}

	public void setDsr_type(String dsr_type) {
		this.dsr_type = dsr_type;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getUpdate_user() {
		return update_user;
	}

	public void setUpdate_user(String update_user) {
		this.update_user = update_user;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}

	/**
	 * 非空字段转为ContentValues，update_time 取当前时间.
	 */
	public ContentValues toContentValues() {
		ContentValues value = new ContentValues();
		if (getCode() != null)
			value.put("code", getCode());
		if (getDms_id() != null)
			value.put("dms_id", getDms_id());
		if (getDsr_type() != null)
			value.put("dsr_type", getDsr_type());
		if (getName() != null)
			value.put("name", getName());
		if (getPassword() != null)
			value.put("password", getPassword());
		if (getIs_truck() != null)
			value.put("is_truck", getIs_truck());
		if (getStorage() != null)
			value.put("storage", getStorage());
		if (getUpdate_user() != null)
			value.put("update_user", getUpdate_user());
		if (getAccount_type() != null)
			value.put("account_type", getAccount_type());

		// Put on every call regardless of the field, so two calls on one object can yield
		// different maps.
		value.put("update_time", new Date().toString());
		return value;
	}

	public ContentValues toPKContentValues() {
		ContentValues values = new ContentValues();
		// Put even when null, leaving a null value under code rather than an empty map.
		values.put("code", getCode());
		return values;
	}

	@Override
	public String toString() {
		StringBuffer t = new StringBuffer();
		t.append("[rowid=").append(getRowid());
		t.append(",code=").append(getCode());
		t.append(",dms_id=").append(getDms_id());
		t.append(",name=").append(getName());
		// A set password prints as ****** and a null one as null, so the password text never
		// appears here.
		t.append(",password=").append(getPassword() == null ? null : "******");
		t.append(",is_truck=").append(getIs_truck());
		t.append(",dsr_type=").append(getDsr_type());
		t.append(",storage=").append(getStorage());
		t.append(",update_user=").append(getUpdate_user());
		// account_type is not included in this output.
		t.append(",update_time=").append(getUpdate_time());
		t.append("]");
		return t.toString();
	}
}
