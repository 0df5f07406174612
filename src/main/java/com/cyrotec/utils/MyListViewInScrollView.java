/*
 * A ListView that always measures to the full height of all its rows, so it can sit inside a
 * scrolling parent.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView（或另一个列表的行）中的 ListView：测量时展开全部的行，自身不再滚动
 */
public class MyListViewInScrollView extends ListView {

	public MyListViewInScrollView(Context context) {
		super(context);
	}

	public MyListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给到最大，ListView 就会量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits, so a larger value would corrupt the AT_MOST mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
