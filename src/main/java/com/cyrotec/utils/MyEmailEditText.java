/*
 * A LinearLayout that wraps an email EditText and a clear button. After inflation it loads its
 * child layout into itself, looks up both views and wires them together: a text watcher shows the
 * button only while the field has text, and clicking the button empties the field, which in turn
 * lets the watcher hide the button again.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cyrotec.activity.R;

/**
 * 自定义的邮箱输入框，带一键清除按钮
 */
public class MyEmailEditText extends LinearLayout {
	/** 邮箱输入框，调用者直接读写其中的文字 */
	public EditText et_searchtext_search;
	/** 清除按钮，有文字时才显示 */
	private ImageButton ib_searchtext_delete;

	public MyEmailEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflating with this as the parent attaches the layout's views as children here, and
		// initView can only find them after this step, so the order of these three calls matters.
		LayoutInflater.from(getContext()).inflate(R.layout.activity_user_email, this); // 载入xml里面的控件
		initView();
		addListener();
	}

	/**
	 * 方法作用：初始化对象
	 */
	private void initView() {
		et_searchtext_search = (EditText) findViewById(R.id.et_searchtext_search);
		ib_searchtext_delete = (ImageButton) findViewById(R.id.ib_searchtext_delete);
		// The button starts hidden to match an empty field; any later text change, including a
		// setText from code, runs the watcher and updates it.
		ib_searchtext_delete.setVisibility(View.GONE);
	}

	/**
	 * 方法作用：输入变化时显示或隐藏清除按钮，点击清除按钮清空输入
	 */
	private void addListener() {
		et_searchtext_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					ib_searchtext_delete.setVisibility(View.GONE);
				} else {
					ib_searchtext_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		ib_searchtext_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_searchtext_search.setText("");
			}
		});
	}

}
