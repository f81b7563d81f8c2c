/*
 * Mutable record for one customer row, filled field by field through setters. It holds identity,
 * classification, contact and address strings plus who updated it and when. The class declares no
 * constructor, so the compiler's default one leaves every field unset until a setter runs.
 */
package com.calsalix.sfa.dao.entity;

import java.util.Date;

/**
 * 客户（Customer 表的一行，CustomerMapping 填充）
 */
public class Customer {

	/**
	 * A primitive int, so it reads as 0 when never set, unlike the String fields, which stay null.
	 */
	private int rowid;
	private String dms_id;
	private String code;
	private String name;
	private String description;
	private String market;
	private String type;
	private String area;
	private String class1;
	private String class2;
	private String class3;
	/**
	 * Validity is stored as free text, not a boolean, so whatever value the source supplies is
	 * kept unchanged.
	 */
	private String valid;
	private String contact_person;
	private String address1;
	private String address2;
	private String phone1;
	private String phone2;
	private String memo;
	private String xx;
	private String yy;
	private String update_user;
	private Date update_time;

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public void setDms_id(String dms_id) {
		this.dms_id = dms_id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setClass1(String class1) {
		this.class1 = class1;
	}

	public void setClass2(String class2) {
		this.class2 = class2;
	}

	public void setClass3(String class3) {
		this.class3 = class3;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public void setContact_person(String contact_person) {
		this.contact_person = contact_person;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setXx(String xx) {
		this.xx = xx;
	}

	public void setYy(String yy) {
		this.yy = yy;
	}

	public void setUpdate_user(String update_user) {
		this.update_user = update_user;
	}

	/**
	 * Stores the caller's Date reference itself, so mutating that Date afterwards also changes the
	 * value held here.
	 */
	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
}
