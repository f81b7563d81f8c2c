/*
 * Holds one collectable detail item as plain string properties. A few getters normalise empty
 * values for storage: the coordinate getters turn missing or blank coordinates into "0".
 * getPhoto_valid uses those getters to force status "3" whenever either coordinate is "0", and
 * writes that value back into the field.
 */
package com.calsalix.retex.activity.retex;

public class CollectItem3 {

	/**
	 * All values are strings, the coordinates xx and yy included. Each field is null until its
	 * setter runs.
	 */
	private String dc_head_id, dc_detail_id, dc_detail_content,
			dc_detail_type, required, history, category_code, name, feedback_content, dc_detail_option,
			color, pack_size, variant, content_des, mongo_id,
			init_position, photo_valid, pic_flag, pic_feedback, xx, yy;

	
	/**
	 * Turns null, "", the text "null" and "0.0" into "0", so a caller can test for an absent
	 * coordinate with one equals check. Any other text, such as "12.5", is returned unchanged.
	 */
	public String getXx() {
		if(xx == null)
			return "0";
		if(xx.equals("") || xx.equals("null") || xx.equals("0.0"))
			return "0";
		return xx;
	}

	public void setXx(String xx) {
		this.xx = xx;
	}

	/**
	 * Same normalisation as getXx: a stored "null", for example, reads back as "0".
	 */
	public String getYy() {
		if(yy == null)
			return "0";
		if(yy.equals("") || yy.equals("null") || yy.equals("0.0"))
			return "0";
		return yy;
	}

	public void setYy(String yy) {
		this.yy = yy;
	}

	public String getPic_flag() {
		return pic_flag;
	}

	public void setPic_flag(String pic_flag) {
		this.pic_flag = pic_flag;
	}

	/**
	 * Returns "" instead of null, so callers can call equals on the result directly.
	 */
	public String getPic_feedback() {
		if(pic_feedback == null)
			return "";
		return pic_feedback;
	}

	public void setPic_feedback(String pic_feedback) {
		this.pic_feedback = pic_feedback;
	}

	public String getDc_detail_option() {
		return dc_detail_option;
	}

	public void setDc_detail_option(String dc_detail_option) {
		this.dc_detail_option = dc_detail_option;
	}

	public String getInit_position() {
		return init_position;
	}

	public void setInit_position(String init_position) {
		this.init_position = init_position;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getPack_size() {
		return pack_size;
	}

	public void setPack_size(String pack_size) {
		this.pack_size = pack_size;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getContent_des() {
		return content_des;
	}

	public void setContent_des(String content_des) {
		this.content_des = content_des;
	}

	public String getMongo_id() {
		return mongo_id;
	}

	public void setMongo_id(String mongo_id) {
		this.mongo_id = mongo_id;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getFeedback_content() {
		return feedback_content;
	}

	public void setFeedback_content(String feedback_content) {
		this.feedback_content = feedback_content;
	}

	public String getDc_detail_id() {
		return dc_detail_id;
	}

	public void setDc_detail_id(String dc_detail_id) {
		this.dc_detail_id = dc_detail_id;
	}

	public String getDc_detail_content() {
		return dc_detail_content;
	}

	public void setDc_detail_content(String dc_detail_content) {
		this.dc_detail_content = dc_detail_content;
	}

	public String getDc_detail_type() {
		return dc_detail_type;
	}

	public void setDc_detail_type(String dc_detail_type) {
		this.dc_detail_type = dc_detail_type;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getCategory_code() {
		return category_code;
	}

	public void setCategory_code(String category_code) {
		this.category_code = category_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reading this value can change it. If either coordinate reads as "0", the field is
	 * overwritten with "3" before it is returned, so a value from setPhoto_valid lasts only while
	 * both xx and yy hold non-zero text. For example, xx "0.0" makes this return "3". With both
	 * coordinates set and no status stored, it returns "".
	 */
	public String getPhoto_valid() {
		if (getXx().equals("0") || getYy().equals("0"))
			photo_valid = "3";
		if(photo_valid == null)
			return "";
		return photo_valid;
	}

	public void setPhoto_valid(String photo_valid) {
		this.photo_valid = photo_valid;
	}

	public String getDc_head_id() {
		return dc_head_id;
	}

	public void setDc_head_id(String dc_head_id) {
		this.dc_head_id = dc_head_id;
	}
}
