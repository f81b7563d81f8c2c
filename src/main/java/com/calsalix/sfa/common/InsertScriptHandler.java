/*
 * Builds the text of an SQL INSERT statement from a table name and column/value pairs kept in a
 * HashMap; adding the same column again replaces its value.
 */
package com.calsalix.sfa.common;

import java.util.HashMap;
import java.util.Map;

public class InsertScriptHandler{
	private String tableName="";
	private Map<String, String> values;
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public InsertScriptHandler(){
		values=new HashMap<String, String>();
	}
	
	public void addColumn(String column,String value){
		values.put(column, value);
	}
	
	public String toString(){
		String columns="",valuess="";
		for (String key : values.keySet()) {
			columns+=","+key;
			// Values go in verbatim, so callers write their own SQL literals:
			// addColumn("NAME","'a'") yields values('a'). Both lists walk one keySet, so each
			// column lines up with its value.
			valuess+=","+values.get(key);
		}
		// 去掉开头多余的逗号
		if(values.size()>0){
			columns=columns.substring(1);
			valuess=valuess.substring(1);
		}
		return "insert into " + tableName + "("+columns+") " +
				"values(" + valuess + ")"; 
	}
}
