/*
 * Holds one historical order header, including customer name, totals and audit fields, behind
 * plain accessors. toContentValues turns the fields that are set into ContentValues for database
 * writes. toPKContentValues yields just the order_id key. toString renders every field for
 * logging. Neither conversion includes rowid, which only the accessors and toString touch.
 */
package com.calsalix.sfa.dao.entity;

import android.content.ContentValues;

import java.util.Date;

public class HistoryOrderHead implements BaseObject {
	/**
	 * Never put into either ContentValues map, so it cannot be written through this object.
	 */
	private int rowid;
	private String order_id;
	private Date order_date;
	private String dms_id;
	private String cust_code;
	private String cust_name;
	private String visit_id;
	private String dsr_code;
	private String status;
	private String storage;
	/**
	 * Zero doubles as unset for the three totals, and their column keys drop the underscore, so
	 * tot_money is written under totmoney.
	 */
	private long tot_money;
	private long tot_amount;
	private long tot_disc;
	private String org;
	private String comments;
	private String update_user;
	private Date update_time;

	public int getRowid() {
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public Date getOrder_date() {
		return order_date;
	}

	public void setOrder_date(Date order_date) {
		this.order_date = order_date;
	}

	public String getDms_id() {
		return dms_id;
	}

	public void setDms_id(String dms_id) {
		this.dms_id = dms_id;
	}

	public String getCust_code() {
		return cust_code;
	}

	public void setCust_code(String cust_code) {
		this.cust_code = cust_code;
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getVisit_id() {
		return visit_id;
	}

	public void setVisit_id(String visit_id) {
		this.visit_id = visit_id;
	}

	public String getDsr_code() {
		return dsr_code;
	}

	public void setDsr_code(String dsr_code) {
		this.dsr_code = dsr_code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public long getTot_money() {
		return tot_money;
	}

	public void setTot_money(long tot_money) {
		this.tot_money = tot_money;
	}

	public long getTot_amount() {
		return tot_amount;
	}

	public void setTot_amount(long tot_amount) {
		this.tot_amount = tot_amount;
	}

	public long getTot_disc() {
		return tot_disc;
	}

	public void setTot_disc(long tot_disc) {
		this.tot_disc = tot_disc;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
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

	@Override
	public ContentValues toContentValues() {
		// Only non-null references and non-zero totals are put. An object with just order_id and
		// tot_money = 500 gives exactly {order_id, totmoney=500}, and a zero total can never be
		// written through this map.
		ContentValues value = new ContentValues();
		if (getOrder_id() != null)
			value.put("order_id", getOrder_id());
		// Dates go in as Date.toString text in the default time zone rather than as a numeric
		// timestamp.
		if (getOrder_date() != null)
			value.put("order_date", getOrder_date().toString());
		if (getDms_id() != null)
			value.put("dms_id", getDms_id());
		if (getCust_code() != null)
			value.put("cust_code", getCust_code());
		if (getCust_name() != null)
			value.put("cust_name", getCust_name());
		if (getVisit_id() != null)
			value.put("visit_id", getVisit_id());
		if (getDsr_code() != null)
			value.put("dsr_code", getDsr_code());
		if (getStatus() != null)
			value.put("status", getStatus());
		if (getStorage() != null)
			value.put("storage", getStorage());
		if (getTot_money() != 0)
			value.put("totmoney", getTot_money());
		if (getTot_amount() != 0)
			value.put("totamount", getTot_amount());
		if (getTot_disc() != 0)
			value.put("totdisc", getTot_disc());
		if (getOrg() != null)
			value.put("org", getOrg());
		if (getComments() != null)
			value.put("comments", getComments());
		if (getUpdate_user() != null)
			value.put("update_user", getUpdate_user());
		if (getUpdate_time() != null)
			value.put("update_time", getUpdate_time().toString());
		return value;
	}
	
	
	@Override
	public ContentValues toPKContentValues() {
		ContentValues value = new ContentValues();
		// When order_id is null the returned map is empty.
		if (getOrder_id() != null)
			value.put("order_id", getOrder_id());
		return value;
	}
	

	@Override
	public String toString() {
		// Fields appear in declaration order, null references print as null, and rowid is shown
		// even though toContentValues never includes it.
		StringBuffer t = new StringBuffer();
		t.append("[rowid=").append(getRowid());
		t.append(",order_id=").append(getOrder_id());
		t.append(",order_date=").append(getOrder_date());
		t.append(",dms_id=").append(getDms_id());
		t.append(",cust_code=").append(getCust_code());
		t.append(",cust_name=").append(getCust_name());
		t.append(",visit_id=").append(getVisit_id());
		t.append(",dsr_code=").append(getDsr_code());
		t.append(",status=").append(getStatus());
		t.append(",storage=").append(getStorage());
		t.append(",totmoney=").append(getTot_money());
		t.append(",totamount=").append(getTot_amount());
		t.append(",totdisc=").append(getTot_disc());
		t.append(",org=").append(getOrg());
		t.append(",comments=").append(getComments());
		t.append(",update_user=").append(getUpdate_user());
		t.append(",update_time=").append(getUpdate_time());
		t.append("]");
		return t.toString();
	}
}
