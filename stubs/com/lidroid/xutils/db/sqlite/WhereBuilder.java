/*
 * Stand-in for xUtils 2 (not served by any registry): one "column op value" condition of a
 * Selector, with the value as a bound SQL parameter. The op "==" means "="; a null value compared
 * with "=" or "!=" becomes IS NULL / IS NOT NULL.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final String sql;
	private final List<Object> bindArgs = new ArrayList<Object>();

	private WhereBuilder(String columnName, String op, Object value) {
		String sqlOp = "==".equals(op) ? "=" : op;
		if (value == null && "=".equals(sqlOp)) {
			sql = columnName + " IS NULL";
		} else if (value == null && ("!=".equals(sqlOp) || "<>".equals(sqlOp))) {
			sql = columnName + " IS NOT NULL";
		} else {
			sql = columnName + " " + sqlOp + " ?";
			bindArgs.add(value);
		}
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	/** The condition, with one '?' for each of getBindArgs(). */
	public String getSql() {
		return sql;
	}

	public List<Object> getBindArgs() {
		return bindArgs;
	}
}
