/*
 * A dialog without a title that shows a spinning icon and a message; the constructor does all the
 * setup, so callers only show and dismiss it.
 */
package com.cyrotec.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyrotec.activity.R;

/**
 * 加载中对话框：转动的图标和一行提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		super(context);
		// requestWindowFeature must come before setContentView, because a window feature cannot be
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.view_tips_loading, null);
		((TextView) view.findViewById(R.id.tips_loading_msg)).setText(msg);
		// 布局中第一个子控件是转动的图标
		((ViewGroup) view).getChildAt(0).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
		setContentView(view);
	}
}
