/*
 * Value object for one store on the PJP map, filled once through the constructor and read only
 * through getters; coordinates and the rational flag are kept as strings exactly as given.
 */
package com.calsalix.sfa.activity.pjp;

/**
 * PJP地图上的一个门店(DatabaseHelper.query_pjpEntity 填充, SetPjpAct 使用).
 */
public class PjpEntity {

	private String store_code;// 门店编码(Customer.src_code)
	private String store_name;// 门店名称
	private String xx;// 经度
	private String yy;// 纬度
	private String rational;// Y=合理 N=不合理(NormalReport)

	/**
	 * No validation or parsing: null or non-numeric coordinates are stored unchanged.
	 */
	public PjpEntity(String store_code, String store_name, String xx, String yy, String rational) {
		this.store_code = store_code;
		this.store_name = store_name;
		this.xx = xx;
		this.yy = yy;
		this.rational = rational;
	}

	public String getStore_code() {
		return store_code;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getXx() {
		return xx;
	}

	public String getYy() {
		return yy;
	}

	public String getRational() {
		return rational;
	}
}
