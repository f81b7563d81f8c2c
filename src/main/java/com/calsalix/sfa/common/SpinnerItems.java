/*
 * Value and label pair for dropdown lists; toString returns the label so an adapter shows the
 * name, while GetValue gives the stored code.
 */
package com.calsalix.sfa.common;

public class SpinnerItems {
	private String Value = "";
	private String Name = "";
	
	/**
	 * 下拉框选项
	 */
	public SpinnerItems()
	{
		this.Value = "";
		this.Name = "";
		
	}
	/**
	 * 下拉框选项
	 */
	public SpinnerItems(String _Value , String _Name)
	{
		this.Value = _Value;
		this.Name = _Name;
	}
	/**
	 * 下拉框显示内容
	 */
	@Override
	public String toString()
	{
	return Name;
	}
	/**
	 * 下拉框选项值
	 */
	public String GetValue()
	{
	return Value;
	}
	/**
	 * 下拉框显示内容
	 */
	public String GetName()
	{
	return Name;
	}
}
