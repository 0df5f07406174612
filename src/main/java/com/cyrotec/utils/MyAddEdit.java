/*
 * A LinearLayout that, after XML inflation, loads R.layout.addview into itself and wires its minus
 * and plus views to a read-only counter. The counter starts at 0, and the buttons keep it between
 * 0 and 10. Callers read the value through getEditText.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.activity.R;

/**
 * 自定义的editview，加减数量控件
 */
public class MyAddEdit extends LinearLayout {
	private TextView tv_reduce, tv_plus;
	private EditText editText;
	
	public EditText getEditText() {
		return editText;
	}

	public TextView getTv_reduce() {
		return tv_reduce;
	}

	public void setTv_reduce(TextView tv_reduce) {
		this.tv_reduce = tv_reduce;
	}

	public TextView getTv_plus() {
		return tv_plus;
	}

	public void setTv_plus(TextView tv_plus) {
		this.tv_plus = tv_plus;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * The only constructor takes an AttributeSet, so the view is built by XML inflation, which is
	 * what triggers onFinishInflate.
	 */
	public MyAddEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after this line, so inflation must come before initView, and the
		// getters return null before it.
		LayoutInflater.from(getContext()).inflate(R.layout.addview, this); // 载入xml里面的控件
		initView(); // 对控件赋值
		addListener();// 为控件添加监听
	}

	/**
	 * 方法作用：初始化对象
	 */
	private void initView() {
		tv_reduce = (TextView) findViewById(R.id.tv_reduce);
		tv_plus = (TextView) findViewById(R.id.tv_plus);
		editText = (EditText) findViewById(R.id.editText);
		editText.setText("0");
		// With focus disabled, the text can't be typed into and changes only through the buttons,
		// so the click handlers can always parse it as an integer.
		editText.setFocusable(false);
		//设置editext不可操作
        editText.setFocusableInTouchMode(false);
	}

	/**
	 * 方法作用：为按钮添加监听
	 */
	private void addListener() {
		tv_reduce.setOnClickListener(new OnClickListener() {
            
			/** 点击减按钮 */
			@Override
			public void onClick(View v) {
				// The current text is parsed and decremented unless it is already 0. For example,
				// 0 stays 0 and 3 becomes 2.
				int num = Integer.valueOf(editText.getText().toString());
				if (num != 0) {
					num--;
				}
				editText.setText(Integer.toString(num));
			}
		});
		/** 点击加按钮 */
		tv_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num= Integer.valueOf(editText.getText().toString());
				// The value increments only below 10, so 9 becomes 10 and 10 stays 10.
				if (num < 10) {
					num++;
				}
				editText.setText(Integer.toString(num));
			}

		});

	}


}
