/*
 * Stand-in for xUtils 2 (not served by any registry): a small object store over Android's SQLite.
 * An entity class is stored in the table named after its full class name with '.' replaced by '_';
 * its columns are its fields (static and transient ones skipped), the int/long field "id" being the
 * auto-increment primary key. The table is created on the entity's first use.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DbUtils {

	private static final String ID = "id";

	private final SQLiteDatabase database;
	private final HashSet<Class<?>> checkedTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Each call opens the database and returns a new instance with its own set of checked tables.
	 * xUtils 2 instead keeps one DbUtils per database name and returns it again.
	 */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/** The first row the selector finds, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = query(selector, " LIMIT 1");
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	/** Every row the selector finds (empty when none). */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, "");
	}

	/** Inserts the entity and sets its new id on it. */
	public void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			long rowId = database.insertOrThrow(tableName(type), null, values(entity));
			Field id = idField(type);
			if (id != null) {
				if (id.getType() == long.class || id.getType() == Long.class) {
					id.set(entity, rowId);
				} else {
					id.set(entity, (int) rowId);
				}
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Writes all the entity's columns to the row of its id. */
	public void update(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Field id = idField(type);
		if (id == null) {
			throw new DbException("no id field in " + type.getName());
		}
		try {
			database.update(tableName(type), values(entity), ID + " = ?",
					new String[] { String.valueOf(id.get(entity)) });
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Runs a raw query; each row becomes a DbModel of its columns. */
	public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
		List<DbModel> models = new ArrayList<DbModel>();
		Cursor cursor = rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgs());
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					model.add(cursor.getColumnName(i), cursor.getString(i));
				}
				models.add(model);
			}
		} finally {
			cursor.close();
		}
		return models;
	}

	private List<Object> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		createTableIfNotExist(type);
		String sql = "SELECT * FROM " + tableName(type);
		List<Object> args = new ArrayList<Object>();
		WhereBuilder where = selector.getWhereBuilder();
		if (where != null) {
			sql += " WHERE " + where.getSql();
			args.addAll(where.getBindArgs());
		}
		List<Object> rows = new ArrayList<Object>();
		Cursor cursor = rawQuery(sql + limit, args);
		try {
			List<Field> fields = columnFields(type);
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, readColumn(cursor, index, field.getType()));
					}
				}
				rows.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	private Cursor rawQuery(String sql, List<Object> bindArgs) throws DbException {
		String[] args = new String[bindArgs.size()];
		for (int i = 0; i < args.length; i++) {
			Object arg = bindArgs.get(i);
			args[i] = arg instanceof Boolean ? (((Boolean) arg) ? "1" : "0") : String.valueOf(arg);
		}
		try {
			return database.rawQuery(sql, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (checkedTables.contains(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
				.append(" (");
		String separator = "";
		for (Field field : columnFields(type)) {
			sql.append(separator).append(field.getName()).append(' ').append(sqlType(field.getType()));
			if (isAutoIncrementId(field)) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			} else if (ID.equals(field.getName())) {
				sql.append(" PRIMARY KEY");
			}
			separator = ", ";
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		checkedTables.add(type);
	}

	/** The entity's column values; an auto-increment id is left to SQLite. */
	private static ContentValues values(Object entity) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columnFields(entity.getClass())) {
				if (isAutoIncrementId(field)) {
					continue;
				}
				Object value = field.get(entity);
				String column = field.getName();
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Integer) {
					values.put(column, (Integer) value);
				} else if (value instanceof Long) {
					values.put(column, (Long) value);
				} else if (value instanceof Double) {
					values.put(column, (Double) value);
				} else {
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	private static Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		return cursor.getString(index);
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static List<Field> columnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field field : columnFields(type)) {
			if (ID.equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	private static boolean isAutoIncrementId(Field field) {
		Class<?> type = field.getType();
		return ID.equals(field.getName()) && (type == int.class || type == Integer.class
				|| type == long.class || type == Long.class);
	}
}
