/*
 * Stand-in for xUtils 2 (not served by any registry): one row of a raw query, its values kept as
 * text by column name.
 */
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {

	private final HashMap<String, String> dataMap = new HashMap<String, String>();

	public void add(String columnName, String value) {
		dataMap.put(columnName, value);
	}

	/** The column's value as text; null for a NULL value or a column the row doesn't have. */
	public String getString(String columnName) {
		return dataMap.get(columnName);
	}
}
