/*
 * Plain data holder for an announcement: five string fields set and read through paired accessors,
 * with a no-argument constructor so instances can be built empty and filled field by field.
 */
package com.calsalix.sfa.dao.entity;

/**
 * 公告
 */
public class Announcement {

	private String code;
	private String title;
	private String content;
	/**
	 * The time is kept as plain text, so nothing here checks its format or orders announcements by
	 * it.
	 */
	private String time;
	private String mongoId;

	public Announcement() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMongoId() {
		return mongoId;
	}

	public void setMongoId(String mongoId) {
		this.mongoId = mongoId;
	}
}
