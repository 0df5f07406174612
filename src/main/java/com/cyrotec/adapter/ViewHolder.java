/*
 * Caches each row's child views in a SparseArray stored as the row's tag, so findViewById runs
 * once per id per row. A row view must not carry any other object as its tag.
 */
package com.cyrotec.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存，存放在行视图的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}
}
