/*
 * Stand-in for xUtils 2 (not served by any registry): a raw SQL statement with its bind arguments,
 * one for each '?' in order; DbUtils binds them as SQL parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlInfo {

	private final String sql;
	private final List<Object> bindArgs = new ArrayList<Object>();

	public SqlInfo(String sql) {
		this.sql = sql;
	}

	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		this.bindArgs.addAll(Arrays.asList(bindArgs));
	}

	public void addBindArg(Object arg) {
		bindArgs.add(arg);
	}

	public String getSql() {
		return sql;
	}

	public List<Object> getBindArgs() {
		return bindArgs;
	}
}
