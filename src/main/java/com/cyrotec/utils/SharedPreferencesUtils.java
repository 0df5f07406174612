/*
 * Stores and reads single values in one private preferences file, choosing the typed put or get by
 * the runtime class of the value or the default; anything that is not an Integer, Boolean, Float
 * or Long is handled as a String.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和读取本地设置。值的类型随所给的值或默认值：String、Integer、Boolean、Float、Long。
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "share_data";

	/** 保存一个值；String 为 null 时删除该项 */
	public static void saveData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// A value of any other class, such as a Double, reaches this cast and throws
			// ClassCastException.
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so the calling thread waits until the file has been saved.
		editor.commit();
	}

	/** 读取一个值，没有时返回默认值 */
	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defValue instanceof Integer) {
			// If the key holds a different type from the default's, the typed getter throws
			// ClassCastException, so readers must use the same type the writer used.
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		}
		// A null default also ends up here, and then the result is the stored string or null.
		return sp.getString(key, (String) defValue);
	}
}
