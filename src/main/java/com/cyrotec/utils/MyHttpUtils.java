/*
 * Shared helpers that set an xUtils HttpUtils to decode response text as UTF-8, read the user id
 * held by the Distributor singleton, and show a toast.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.widget.Toast;

import com.cyrotec.bean.Distributor;
import com.lidroid.xutils.HttpUtils;

/**
 * 业务相关工具类
 */
public class MyHttpUtils {
	/**
	 * 网络连接超时时间
	 */
	final static int OVER_CONNECTION_TIME = 12000;
	/** 最大线程数 */
	final static int MAX_THREADPOOL_SIZE = 8;
	final static String TEXT_CHARSET = "utf-8";

	public static void setHttpParam(HttpUtils http) {
		http.configResponseTextCharset(TEXT_CHARSET);
	}

	public static String getUserId() {
		String usrID = Distributor.getInstance().getUserid();// 获取从服务器得到的userid
		return usrID;
	}

	public static void showToask(Context context, String text) {
		Toast.makeText(context, text, 2000).show();
	}
}
