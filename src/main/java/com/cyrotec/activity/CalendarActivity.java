/*
 * Shows a month calendar in a grid and lets the user pick a day, either to hand the date back to
 * the caller or to send an order date change to the server. Today's date is fixed in the
 * constructor. The passed date sets the first month shown and the highlighted day. Buttons and
 * horizontal flings change jumpMonth and rebuild the CalendarAdapter, with limits measured against
 * today. When groupPosition comes in as -1, the title button posts the change. Otherwise a day
 * tap, the back icon and the back key each finish with result 455, carrying the date and the row
 * indexes.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.adapter.CalendarAdapter;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyHttpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener {
	public static final int POSITION = 7;
	static final String TAG = "CalendarActivity";
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private LinearLayout btn_next_month;//下个月日历
	private LinearLayout btn_prev_month;//前一个月日历
	private TextView topText = null;
	/**
	 * The month offset from today passed to every CalendarAdapter; onCreate sets it to -1, 0 or 1,
	 * and previous-month moves decrement it.
	 */
	private int jumpMonth = 0; // 每次滑到下一个月，jumpMonth ++
	private int jumpYear = 0;
	/**
	 * Today's year, month and day; every navigation limit compares the shown month against year_c
	 * * 12 + month_c.
	 */
	private int year_c = 0;//calendar
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = ""; //现在的时间
	private int currentIndex;//当前的item的选中位置
	/**
	 * Counts month changes made by the buttons; onFling declares a local of the same name, so
	 * flings leave this field unchanged.
	 */
	int gvFlag = 0;//切换月份的次数

	/**
	 * Parsed from mLigthDate; month and day go to each new adapter so the same day stays marked
	 * when the month changes.
	 */
	int mLigthYear;
	int mLigthMonth;
	int mLigthDay;

	/**
	 * -1 means no cart row was passed; the title then gets a confirm button that posts the change,
	 * and taps stay on this page.
	 */
	int groupPosition = -1;//修改签收的字段
	int childPosition = -1;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;

	private LoadingDialog dialog;
	Context mContext;
	
	
	/**
	 * Replaced on each day tap; the back paths return it when the adapter has no highlighted cell.
	 */
	private String mLigthDate;//传过来的需要显示日历切换到的日期
	private String mOrderId;
	public CalendarActivity() {

		Date date = new Date();
		// Pattern "yyyy-M-d" writes month and day without leading zeros, so splitting on "-"
		// always yields three integer parts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}
	
	/**
	 * Needs mLigthDate split into three dash-separated integers; padded parts such as "05" parse
	 * to 5, so both padded and unpadded dates work.
	 */
	public void getLigthTime() {
		mLigthYear = Integer.parseInt(mLigthDate.split("-")[0]);
		mLigthMonth = Integer.parseInt(mLigthDate.split("-")[1]);
		mLigthDay = Integer.parseInt(mLigthDate.split("-")[2]);
		Log.e(TAG, "mLightDay之前" + mLigthDay);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Fills the @ViewInject fields; it must run before any of iv_back, tv_dingdan or tv_city
		// is touched.
		ViewUtils.inject(this);
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setVisibility(View.VISIBLE);
		tv_city.setText("选择日期");
		iv_back.setOnClickListener(this);
		if (groupPosition == -1) {
			tv_dingdan.setText("确定改签");
			tv_dingdan.setVisibility(View.VISIBLE);
			tv_dingdan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击这个按钮 确定修改发货日期
					String date = tv_city.getText().toString();
					String orderid = mOrderId;
					// The title text is either the passed date or the last tapped day. mOrderId is
					// read at click time, so its assignment in onCreate after this listener is set
					// still counts.
					requestRechange(MyHttpUtils.getUserId(), orderid, date);
				}
			});

		}
	}

	public void sendBroadCast(Context context) {
		// Sent after a successful change so receivers registered for this action can refresh.
		Intent mIntent = new Intent("pay.ok.to.fresh.ui");
		context.sendBroadcast(mIntent);
	}

	/**
	 * Every call builds a new dialog and overwrites the field, so the one before it is closed
	 * first; closeDialog only reaches the latest one.
	 */
	public void showDialog() {
		closeDialog(dialog);
		dialog = new LoadingDialog(mContext, "正在提交...");
		dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		dialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
		dialog.show();
	}

	/**
	 * The parameter shadows the field; a null or already hidden dialog is left alone.
	 */
	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 获取改签日期
	 *
	 * @param userId
	 *            用户id
	 * @param orderid
	 *            订单编号
	 */
	public void getRechangeDate(String userId, String orderid) {
		// Posts userid and orderid. On success it only shows a toast and changes no state on this
		// page.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("orderid", orderid);
		HttpUtils http = new HttpUtils();// 创建xUtils实例
		MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.ORDER_RECHANGE_DATE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.e(TAG, "result" + msg);
						MyHttpUtils.showToask(mContext, "改签日期获取失败");
						closeDialog(dialog);
					}

					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("==Result", "改签的日期" + responseInfo.result);
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							// The reply is JSON with an integer "result": 1 means success, and any
							// other value shows the server's "message". A missing key throws
							// JSONException, which lands in the catch block.
							int result = object.getInt("result");
							if (result == 1) {
								MyHttpUtils.showToask(mContext, "改签日期获取成功");
							} else {
								String message = object.getString("message");
								MyHttpUtils.showToask(mContext, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "改签日期获取失败");
						} finally {
							// The finally block closes the dialog after success, server refusal
							// and parse failure alike.
							closeDialog(dialog);
						}
					}
				});
	}

	/**
	 * 发送改签请求
	 *
	 * @param userId
	 *            用户id
	 * @param orderid
	 *            订单编号
	 * @param plandate
	 *            改签日期
	 */
	public void requestRechange(String userId, String orderid,
			String plandate) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("orderid", orderid);
		params.addBodyParameter("plandate", plandate);
		HttpUtils http = new HttpUtils();
		MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.ORDER_RECHANGE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.e(TAG, "result" + msg);
						MyHttpUtils.showToask(mContext, "改签失败");
						closeDialog(dialog);
					}

					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("==Result", responseInfo.result);
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							int result = object.getInt("result");
							// On success the broadcast goes out and the activity finishes without
							// calling setResult, so the caller receives RESULT_CANCELED.
							if (result == 1) {
								MyHttpUtils.showToask(mContext, "改签成功");
								sendBroadCast(mContext);
								finish();
							} else {
								String message = object.getString("message");
								MyHttpUtils.showToask(mContext, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "改签失败");
						} finally {
							closeDialog(dialog);
						}
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		Log.e(TAG,"onCreate");
		// Set before any request, because the dialogs and toasts use mContext.
		mContext = this;
		gestureDetector = new GestureDetector(this);
		currentIndex = getIntent().getIntExtra("position", -1);
		// Both indexes are read before initTitleBar, which branches on groupPosition.
		groupPosition = getIntent().getIntExtra("groupPosition", groupPosition);
		childPosition = getIntent().getIntExtra("childPosition", childPosition);
		initTitleBar();
		
		// mLigthDate and theday come from the same extra; the title shows it only when it is
		// non-empty.
		mLigthDate = getIntent().getStringExtra("dfsdfsdf");
		mOrderId = getIntent().getStringExtra("DSDFSDFSE");
		Log.e("---->currentIndex month", currentIndex + ","
				+ mLigthDate);
		String theday = getIntent().getStringExtra("dfsdfsdf");
		Log.e(TAG, "theday=" + theday);
		if (!TextUtils.isEmpty(theday)) {
			tv_city.setText(theday);
		}

		// The extra must hold a date by this point, since getLigthTime parses it.
		getLigthTime();
		
			// Years and months are compared, and the offset is at most one. With a current
			// month of 3 and a passed month of 5, jumpMonth becomes 1; December to January is 1 too.
			if (year_c * 12 + month_c < mLigthYear * 12 + mLigthMonth) {
				jumpMonth ++;
			} else if (year_c * 12 + month_c > mLigthYear * 12 + mLigthMonth) {
				jumpMonth --;
			}
		
	
			
		Log.e(TAG, "jumpMonth" + jumpMonth);
		// The adapter works out the shown month from jumpMonth and today; this code only reads it
		// back through getShowYear and getShowMonth.
		calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c, currentIndex, mLigthMonth + "",
				mLigthDay);
		Log.e(TAG, "mLightDay" + mLigthDay);
		// addGridView assigns gridView, so it must run before setAdapter.
		addGridView(); // 添加一个gridview
		gridView.setAdapter(calV);

		topText = (TextView) findViewById(R.id.tv_month);

		// Needs calV already built, because the title is read from it.
		addTextToTopTextView(topText);

		btn_next_month = (LinearLayout) findViewById(R.id.btn_next_month);
		btn_prev_month = (LinearLayout) findViewById(R.id.btn_prev_month);
		
		btn_next_month.setOnClickListener(this);
		btn_prev_month.setOnClickListener(this);

	}



	/**
	 * 在顶部显示当前的年月
	 *
	 * @param view
	 */
	public void addTextToTopTextView(TextView view) {
		// For example, a shown month of 3 in year Y gives "Y年3月" followed by a tab.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Called again on every month change; it finds the same view and replaces its listeners. Those
	 * listeners read calV when an event arrives, so they always use the newest adapter.
	 */
	private void addGridView() {

		gridView = (GridView) findViewById(R.id.gridview);
		// 生成了calV就addGridView() 实现一些功能

		gridView.setOnTouchListener(new View.OnTouchListener() {
			// 将gridview中的触摸事件回传给gestureDetector
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes the detector's result back, so flings over the grid reach onFling.
				return gestureDetector.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// 获取开始位置和结束位置
				int startPosition = calV.getStartPosition();

				int endPosition = calV.getEndPosition();
				// Accepts positions from startPosition - 7 to endPosition - 7. With a start of 10
				// and an end of 45, taps at 3 through 38 pass and the rest are ignored.
				if (startPosition <= position + 7 && position <= endPosition - 7) {

					// The part before the first "." is the day number; the dot is escaped because
					// split takes a regex.
					String scheduleDay = calV.getDateByClickItem(position)
							.split("\\.")[0]; // 这一天的阳历

					if (scheduleDay.equals(day_c + "")
							|| calV.getShowMonth().equals(month_c + "")) {
					}

					// A second tap on the cell the adapter already flags does nothing.
					if (calV.getCurrentFlag() != position) { //判断是否点击的同一个item
						String date1 = calV.getDateByClickItem(position)
								.split("\\.")[0];
						String year = calV.getShowYear();
						String month = calV.getShowMonth();
						// Month and day are padded to two digits, so month 3 and day 5 become
						// "Y-03-05".
						if (month != null && month.length() == 1) {
							month = "0" + month;
						}
						if (date1 != null && date1.length() == 1) {
							date1 = "0" + date1;
						}
						tv_city.setText(year + "-" + month + "-" + date1);
						currentIndex = position;
						mLigthDate = year + "-" + month + "-" + date1;
						// Moves the adapter's highlight to the tapped cell.
						calV.setLigthSelect(position);

						// 点击一次 就要关闭自己 返回上一界面
						String date = tv_city.getText().toString();

						// With a cart row this returns at once with result 455, the code
						// CarActivity checks for. Without a row the page stays open for the
						// confirm button.
						if(groupPosition != -1) {
							Intent intent = new Intent();
							Log.e(TAG, "date" + date);
							Log.e(TAG, "groupPosition" + groupPosition);
							Log.e(TAG, "childPosition" + childPosition);
							intent.putExtra("choicedate", date);
							intent.putExtra("groupPosition", groupPosition);
							intent.putExtra("childPosition", childPosition);
							setResult(455, intent);
							finish();
						} 
					}
					
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btn_prev_month:

			// Going back stops once the shown month is not after the current month. Years and
			// months are compared.
			if(calV==null||shownMonths()<=year_c*12+month_c)  return;

			// Every month change, by button or fling, follows the same steps: rebuild the grid
			// listeners, shift jumpMonth, build a fresh adapter, attach it and retitle.
			addGridView(); // 添加一个gridView
			jumpMonth--; // 上一个月

			calV = new CalendarAdapter(this,this.getResources(), jumpMonth, jumpYear,
					year_c, month_c, day_c, currentIndex,mLigthMonth+"",mLigthDay);
			gridView.setAdapter(calV);
			gvFlag++;

			addTextToTopTextView(topText);

			break;

		case R.id.btn_next_month:

			// Without a cart row, forward moves are allowed up to month 12 of the current year.
			// With a row, they are allowed only while the shown month is at most the current month,
			// so from March the view can reach April, and from December January, and no further.
			if (groupPosition == -1) {
				if(calV==null||Integer.valueOf(calV.getShowMonth())>11
				||Integer.valueOf(calV.getShowYear())!=year_c)
				return;

			} else {
				if(calV==null||shownMonths()>year_c*12+month_c) 
					return;

			}

			addGridView(); // 添加一个gridView
			jumpMonth++; // 下一个月

			calV = new CalendarAdapter(this,this.getResources(), jumpMonth, jumpYear,
					year_c, month_c, day_c, currentIndex,mLigthMonth+"",mLigthDay);
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			gvFlag++;

			break;
			
		case R.id.iv_back:
			// 返回上一界面并带回选中的日期
			
			Intent intent = new Intent();
			
			int pos;
			// mFlag decides whether mLigthPos is already a grid position or must be shifted by 7;
			// a mLigthPos of 3 with mFlag false gives position 10.
			if(calV.mFlag) {
				pos = calV.mLigthPos;
			} else {
				pos =  calV.mLigthPos + 7;
			}
			
			Log.e(TAG, "pos" + pos);
			String date;
			// A negative position means no highlighted cell, so the last known mLigthDate is
			// returned.
			if(pos< 0 ) {
			date = mLigthDate;
			} else {
			String date1 = calV.getDateByClickItem(pos).split("\\.")[0];
			String year = calV.getShowYear();
			String month = calV.getShowMonth();
			if (month != null && month.length() == 1) {
				month = "0" + month;
			}
			if (date1 != null && date1.length() == 1) {
				date1 = "0" + date1;
			}
			tv_city.setText(year + "-" + month + "-" + date1);
			date = tv_city.getText().toString();
			}
			intent.putExtra("choicedate", date);
			Log.e(TAG, "dateonKeyDown" + date);
			intent.putExtra("groupPosition", groupPosition);
			intent.putExtra("childPosition", childPosition);
			// Result 455 is set whether or not a cart row was passed; the row indexes go back
			// exactly as they came in.
			setResult(455, intent);
			this.finish();
			break;

		default:
			break;
		}
	}

	/** The month the calendar shows, counted as year * 12 + month, to compare with year_c * 12 + month_c. */
	private int shownMonths() {
		return Integer.valueOf(calV.getShowYear()) * 12 + Integer.valueOf(calV.getShowMonth());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// This local shadows the field, so increments made here are lost when the method returns.
		int gvFlag = 0;
		// The horizontal distance must exceed 120 pixels; a leftward fling shows the next month, a
		// rightward one the previous, and shorter moves return false.
		boolean fling = false;
		// e1 手指开始触摸的位置 e2 当手指离开屏幕，点的位置
		if (e1.getX() - e2.getX() > 120) {
			// Fling left 向做滑动

			boolean canJump;
			// Same limits as the next-month button: without a row it stops after month 12 of the
			// current year, and with a row it stops one month past today.
			if(groupPosition==-1) {
				canJump = calV!=null&&Integer.valueOf(calV.getShowMonth())<=11 
						&&Integer.valueOf(calV.getShowYear())==year_c;

			} else {
				canJump = calV!=null&&shownMonths()<=year_c*12+month_c;

			}

			if (canJump) {
				addGridView();
				jumpMonth++;

				calV = new CalendarAdapter(this,this.getResources(), jumpMonth, jumpYear,
						year_c, month_c, day_c, currentIndex,mLigthMonth+"",mLigthDay);
				gridView.setAdapter(calV);
				addTextToTopTextView(topText);
				gvFlag++;
			}

			fling = true;
			
		} else if (e1.getX() - e2.getX() < -120) {
			// Fling right 向右滑动
			boolean canJump;
			// Both branches apply the same test: going back is allowed only while the shown month
			// is after the current one.
			if(groupPosition==-1) {
				canJump = calV!=null&&shownMonths()>year_c*12+month_c;

                } else {
                	canJump = calV!=null&&shownMonths()>year_c*12+month_c;

                }

			if (canJump) {
				addGridView(); // 添加一个gridView
				jumpMonth--; // 上一个月

				calV = new CalendarAdapter(this,this.getResources(), jumpMonth, jumpYear,
						year_c, month_c, day_c, currentIndex,mLigthMonth+"",mLigthDay);
				gridView.setAdapter(calV);
				gvFlag++;

				addTextToTopTextView(topText);
			}
			fling = true;
		}
		// True whenever a fling passed the threshold, even if the limits blocked the move.
		return fling;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false lets the grid handle the press itself, so item clicks still fire while
		// the detector watches for flings.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the grid reach the same detector, so flings work across the whole page.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 所在方向滚动一个距离,方向决定fling事件
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			
			int pos;
			// Same result building as the back icon; calV always exists here because onCreate
			// creates it.
			if(calV.mFlag) {
				pos = calV.mLigthPos;
			} else {
				pos =  calV.mLigthPos + 7;
			}
			
			Log.e(TAG, "pos" + pos);
			String date;
			if(pos< 0 ) {
			date = mLigthDate;
			} else {
			String date1 = calV.getDateByClickItem(pos).split("\\.")[0];
			String year = calV.getShowYear();
			String month = calV.getShowMonth();
			if (month != null && month.length() == 1) {
				month = "0" + month;
			}
			if (date1 != null && date1.length() == 1) {
				date1 = "0" + date1;
			}
			tv_city.setText(year + "-" + month + "-" + date1);
			date = tv_city.getText().toString();
			}
			intent.putExtra("choicedate", date);
			Log.e(TAG, "dateonKeyDown" + date);
			intent.putExtra("groupPosition", groupPosition);
			intent.putExtra("childPosition", childPosition);
			setResult(455, intent);
			this.finish();
		}
		// The key is still passed to the superclass after finish has been called.
		return super.onKeyDown(keyCode, event);
	}
}
