/*
 * Static wrappers around Toast.makeText that show a message for the short or the long duration,
 * either at the default position or centered on screen.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 封装的显示Toask信息工具类
 */
public class ToastUtil {

	/**
	 * 显示短显示的Toask
	 */
	public static void showShortToask(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长显示的Toask
	 */
	public static void showLongToask(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示居中Toask 花费short时间
	 */
	public static void showCenterShort(Context context, String message) {
		// Gravity is set before show, with zero x and y offsets, so the toast appears exactly at
		// the screen center.
		Toast centerToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		centerToast.setGravity(Gravity.CENTER, 0, 0);
		centerToast.show();
	}

	/**
	 * 显示居中Toask 花费long时间
	 */
	public static void showCenterLong(Context context, String message) {
		Toast centerToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		centerToast.setGravity(Gravity.CENTER, 0, 0);
		centerToast.show();
	}
}
