/*
 * Holds category codes and names in two parallel lists that stay index-aligned, because
 * setCategoryItem appends to both at once; getCode(i) and getName(i) therefore describe the same
 * category, and size() counts either list.
 */
package com.calsalix.retex.activity.retex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 品类列表(编码, 名称)，由二次陈列画面传给品类确认画面
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Serializable lists, so the whole object can travel as an Intent extra.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();

	public Category() {
	}

	public void setCategoryItem(String code, String name) {
		codes.add(code);
		names.add(name);
	}

	public int size() {
		return codes.size();
	}

	public String getCode(int i) {
		return codes.get(i);
	}

	public String getName(int i) {
		return names.get(i);
	}
}
