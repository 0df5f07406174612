/*
 * Turns a Gallery into an auto-advancing banner. start stores the images (remote URIs if given,
 * otherwise resource ids), builds one dot per image, installs an adapter that loads each image,
 * and schedules mSwitchTask on mHandler; the task moves the selection one step and posts itself
 * again every mSwitchTime ms. The selection listener keeps the dots in step, and clicks are passed
 * by position to an optional MyOnItemClickListener. Attaching to a window resumes the cycle once
 * start has run, and detaching stops it.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告图片轮播：定时切换图片，下方圆点标出当前图片
 */
public class MyAdGallery extends Gallery {

	private Context mContext;
	/** 网络图片地址，为null时显示本地图片 */
	private String[] mUris;
	private int[] mImageIds;
	private int mSwitchTime;
	private LinearLayout mOvalLayout;
	private int mFocusedId;
	private int mNormalId;
	/**
	 * The number of images, taken from mUris when it is not null and from mImageIds otherwise; the
	 * adapter, the dots and the wrap-around all use it.
	 */
	private int mCount;
	/**
	 * Set by start, so that onAttachedToWindow only resumes a banner that has been configured.
	 */
	private boolean mStarted = false;
	private MyOnItemClickListener mMyOnItemClickListener;

	private Handler mHandler = new Handler();
	/** 切换到下一张，最后一张之后回到第一张 */
	private Runnable mSwitchTask = new Runnable() {
		@Override
		public void run() {
			if (mCount > 0) {
				// The modulo wraps around: with 3 images, position 2 moves to 0.
				setSelection((getSelectedItemPosition() + 1) % mCount);
			}
			// The task posts itself again even when mCount is 0, so the cycle keeps running until
			// removeCallbacks stops it.
			mHandler.postDelayed(this, mSwitchTime);
		}
	};

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	public MyAdGallery(Context context) {
		super(context);
	}

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mMyOnItemClickListener = listener;
	}

	/**
	 * 开始轮播
	 * 
	 * @param uris 网络图片地址，可为null
	 * @param imageIds 本地图片
	 * @param switchTime 切换间隔（毫秒）
	 * @param ovalLayout 放圆点的布局
	 * @param focusedId 当前图片的圆点
	 * @param normalId 其他图片的圆点
	 */
	public void start(Context context, String[] uris, int[] imageIds,
			int switchTime, LinearLayout ovalLayout, int focusedId, int normalId) {
		mContext = context;
		mUris = uris;
		mImageIds = imageIds;
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		// When uris is null, imageIds must not be null, or this line throws.
		mCount = mUris != null ? mUris.length : mImageIds.length;

		initOvalLayout();
		setAdapter(new AdAdapter());
		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setDot(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mMyOnItemClickListener != null) {
					mMyOnItemClickListener.onItemClick(position);
				}
			}
		});

		mStarted = true;
		// Removing the task first keeps a repeated start from running two chains, which would
		// switch images twice per interval.
		mHandler.removeCallbacks(mSwitchTask);
		mHandler.postDelayed(mSwitchTask, mSwitchTime);
	}

	/** 每张图片一个圆点，第一个为选中 */
	private void initOvalLayout() {
		if (mOvalLayout == null) {
			return;
		}
		mOvalLayout.removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			dot.setLayoutParams(params);
			// The first dot starts focused because a newly set adapter selects position 0.
			dot.setBackgroundResource(i == 0 ? mFocusedId : mNormalId);
			mOvalLayout.addView(dot);
		}
	}

	private void setDot(int position) {
		if (mOvalLayout == null) {
			return;
		}
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			// Every dot is reset on each selection so that only the one at position is focused; a
			// position beyond the dot count leaves all dots normal.
			mOvalLayout.getChildAt(i).setBackgroundResource(
					i == position ? mFocusedId : mNormalId);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 重新显示时继续轮播
		if (mStarted) {
			mHandler.removeCallbacks(mSwitchTask);
			mHandler.postDelayed(mSwitchTask, mSwitchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 不显示时停止轮播
		mHandler.removeCallbacks(mSwitchTask);
		super.onDetachedFromWindow();
	}

	class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			// Both the item and the id are the position itself; no image object is stored per
			// item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A convertView is reused when one is passed in; only newly created views get the
			// scale type and full-size layout params.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
			}
			if (mUris != null) {
				// The shared ImageLoader loads the remote image asynchronously into this possibly
				// reused view.
				ImageLoader.getInstance().displayImage(mUris[position], imageView);
			} else {
				imageView.setImageResource(mImageIds[position]);
			}
			return imageView;
		}
	}
}
