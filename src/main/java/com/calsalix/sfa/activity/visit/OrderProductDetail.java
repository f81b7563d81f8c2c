/*
 * Holds one ordered product line as strings: name, code, ordered and gift units and amounts,
 * prices, pack and stock values, quantities and the line total. Numeric fields pass through
 * zeroIfEmpty in both setters and getters, so a null or empty value reads back as "0" and callers
 * can parse it without a null check. Being Serializable lets a line travel as an Intent extra.
 */
package com.calsalix.sfa.activity.visit;

import java.io.Serializable;

/**
 * 订货商品详细信息
 *
 */
public class OrderProductDetail implements Serializable {

	/**
	 * Joins price, unit and piece amount with " - "; e.g. price "2.5", unit "bottle" and amount
	 * "3" give "2.5 - bottle - 3". An empty price or amount shows as 0.
	 */
	@Override
	public String toString() {
		return getPiece_price()+" - "+getProd_unit()+" - "+getPiece_amount();
	}
	private String prod_name;
	private String prod_code;
	private String prod_unit;
	private String case_amount;
	private String piece_amount;
	private String piece_price;
	private String case_price;
	private String disc_unit;
	private String disc_case_amount;
	private String disc_piece_amount;
	private String bzhl;
	/**
	 * Name, code, units and kcsl are stored and returned as given, with no zero substitution.
	 */
	private String kcsl;

	public String getKcsl() {
		return kcsl;
	}

	public void setKcsl(String kcsl) {
		this.kcsl = kcsl;
	}

	private String quantity;
	private String disc_quantity;
	private String disc;
	private String sumprice;

	/**
	 * Stores every argument as given; the zero substitution only happens later, when a numeric
	 * getter reads the field.
	 */
	public OrderProductDetail(String prod_name, String prod_code,
			String prod_unit, String case_amount, String piece_amount,
			String piece_price, String case_price, String disc_unit,
			String disc_case_amount, String disc_piece_amount, String bzhl,
			String kcsl, String quantity, String disc_quantity, String disc,
			String sumprice) {
		super();
		this.prod_name = prod_name;
		this.prod_code = prod_code;
		this.prod_unit = prod_unit;
		this.case_amount = case_amount;
		this.piece_amount = piece_amount;
		this.piece_price = piece_price;
		this.case_price = case_price;
		this.disc_unit = disc_unit;
		this.disc_case_amount = disc_case_amount;
		this.disc_piece_amount = disc_piece_amount;
		this.bzhl = bzhl;
		this.kcsl = kcsl;
		this.quantity = quantity;
		this.disc_quantity = disc_quantity;
		this.disc = disc;
		this.sumprice = sumprice;
	}

	/**
	 * Creates an item with empty units and all amounts set to zero.
	 */
	public OrderProductDetail(String prod_name, String prod_code,
			String piece_price, String case_price, String bzhl, String kcsl) {
		// Prices, bzhl and kcsl come from the caller. Because the quantities are "0", a fresh line
		// adds nothing to the preview totals until it is edited.
		super();
		this.prod_name = prod_name;
		this.prod_code = prod_code;
		this.prod_unit = "";
		this.case_amount = "0";
		this.piece_amount = "0";
		this.piece_price = piece_price;
		this.case_price = case_price;
		this.disc_unit = "";
		this.disc_case_amount = "0";
		this.disc_piece_amount = "0";
		this.bzhl = bzhl;
		this.kcsl = kcsl;
		this.quantity = "0";
		this.disc_quantity = "0";
		this.disc = "0";
		this.sumprice = "0";
	}

	public String getProd_code() {
		return prod_code;
	}

	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	public String getDisc_quantity() {
		return zeroIfEmpty(disc_quantity);
	}

	public void setDisc_quantity(String disc_quantity) {

		// The setters substitute zero as well, so a set field never holds null or "". The getter
		// check covers values that came in through the first constructor.
		this.disc_quantity = zeroIfEmpty(disc_quantity);
	}

	public String getProd_unit() {
		return prod_unit;
	}

	public void setProd_unit(String prod_unit) {
		this.prod_unit = prod_unit;
	}

	public String getCase_amount() {
		return zeroIfEmpty(case_amount);
	}

	public void setCase_amount(String case_amount) {

		this.case_amount = zeroIfEmpty(case_amount);
	}

	public String getPiece_amount() {
		return zeroIfEmpty(piece_amount);
	}

	public void setPiece_amount(String piece_amount) {

		this.piece_amount = zeroIfEmpty(piece_amount);
	}

	public String getDisc_unit() {
		return disc_unit;
	}

	public void setDisc_unit(String disc_unit) {
		this.disc_unit = disc_unit;
	}

	public String getDisc_case_amount() {
		return zeroIfEmpty(disc_case_amount);
	}

	public void setDisc_case_amount(String disc_case_amount) {

		this.disc_case_amount = zeroIfEmpty(disc_case_amount);
	}

	public String getDisc_piece_amount() {
		return zeroIfEmpty(disc_piece_amount);
	}

	public void setDisc_piece_amount(String disc_piece_amount) {

		this.disc_piece_amount = zeroIfEmpty(disc_piece_amount);
	}

	public String getBzhl() {
		return zeroIfEmpty(bzhl);
	}

	public void setBzhl(String bzhl) {
		this.bzhl = zeroIfEmpty(bzhl);
	}

	public String getQuantity() {
		return zeroIfEmpty(quantity);
	}

	public void setQuantity(String quantity) {
		this.quantity = zeroIfEmpty(quantity);
	}

	public String getPiece_price() {
		return zeroIfEmpty(piece_price);
	}

	public void setPiece_price(String piece_price) {
		this.piece_price = zeroIfEmpty(piece_price);
	}

	public String getCase_price() {
		return zeroIfEmpty(case_price);
	}

	public void setCase_price(String case_price) {
		this.case_price = zeroIfEmpty(case_price);
	}

	public String getSumprice() {
		return zeroIfEmpty(sumprice);
	}

	public void setSumprice(String sumprice) {
		this.sumprice = zeroIfEmpty(sumprice);
	}

	public String getDisc() {
		return zeroIfEmpty(disc);
	}

	public void setDisc(String disc) {
		this.disc = zeroIfEmpty(disc);
	}

	/**
	 * Treats null and "" alike. Whitespace or other text passes through unchanged, so a value like
	 * " " still reaches callers and makes integer parsing throw.
	 */
	private String zeroIfEmpty(String s) {
		return s == null || s.equals("") ? "0" : s;
	}

	public String getProd_name() {
		return prod_name;
	}

	public void setProd_name(String prod_name) {
		this.prod_name = prod_name;
	}

}
