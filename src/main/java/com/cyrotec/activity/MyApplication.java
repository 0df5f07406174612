/*
 * Holds app-wide state. That state is a static instance set in onCreate, two lists of open
 * activities that can each be finished as a group, a Volley queue made on first use, a download
 * flag, and a JSON-to-map helper. Activities register through addOneActivity or addActivity.
 * exitAllActivity and exitLoadOrder then finish each activity in their own list and empty it.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Assigned only in onCreate, so getInstance returns null until the Application has been
	 * created.
	 */
	private static MyApplication instance;
	/** 主界面（登录、首页），退出时一起关闭 */
	private final List<Activity> activities = new LinkedList<Activity>();
	/** 下单和支付流程的界面，支付结束后一起关闭 */
	private final List<Activity> orderActivities = new LinkedList<Activity>();
	private RequestQueue requestQueue;
	/** 是否正在下载新版本 */
	private boolean download;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 头像等网络图片由 Universal Image Loader 加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addOneActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有主界面 */
	public void exitAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is emptied after the loop rather than during it, because removing items inside
		// a for-each would throw ConcurrentModificationException.
		activities.clear();
	}

	public void addActivity(Activity activity) {
		orderActivities.add(activity);
	}

	/** 关闭下单和支付流程的所有界面 */
	public void exitLoadOrder() {
		for (Activity activity : orderActivities) {
			activity.finish();
		}
		orderActivities.clear();
	}

	public RequestQueue getRequestQueue() {
		// Built on the first call. Every later call returns the same queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	/** JSON 数组转为列表：每个对象一个 Map，含所给的各个键的字符串值（没有的键为空串） */
	public static ArrayList<HashMap<String, String>> turnJsonToList(JSONArray array, String[] keys)
			throws JSONException {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : keys) {
				// Given keys {"parkName","phone"} and the object {"parkName":"A"}, the map becomes
				// {parkName=A, phone=""}. getJSONObject throws if an array element is not an
				// object.
				map.put(key, object.optString(key));
			}
			list.add(map);
		}
		return list;
	}
}
