/*
 * Stand-in for xUtils 2 (not served by any registry): a query for the rows of one entity class,
 * optionally restricted by a WhereBuilder condition. DbUtils runs it.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		return where(WhereBuilder.b(columnName, op, value));
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null for all rows. */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
