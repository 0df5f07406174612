/*
 * Shows one agent's profile and that agent's sales and profit over a chosen date range. onCreate
 * reads the AgentInfo parcel under key.agent.detail, fills the profile fields, seeds the start
 * date from the agent's start datetime and the end date from today, then runs a first query. The
 * start and end strings live in shared fields. Picking either date in its dialog re-queries
 * HttpUrls.QUERY_AGENT_SALE with the new value plus the other one's current value. A reply with
 * result 1 fills the total sale, agent profit and own profit fields.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.bean.AgentInfo;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.MyHttpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AgentDetailActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	@ViewInject(R.id.agent_id_detail)
	private TextView mAgentId;
	@ViewInject(R.id.agent_name_detail)
	private TextView mAgentName;
	@ViewInject(R.id.agent_cardid_detail)
	private TextView mAgentCardId;
	@ViewInject(R.id.agent_bank_num_detail)
	private TextView mAgentBankNum;
	@ViewInject(R.id.agent_phone_detail)
	private TextView mAgentPhone;
	@ViewInject(R.id.agent_real_name_detail)
	private TextView mAgentRealName;
	@ViewInject(R.id.agent_bankname_detail)
	private TextView mAgentBankName;
	@ViewInject(R.id.agent_email_detail)
	private TextView mAgentEmail;
	@ViewInject(R.id.agent_status_detail)
	private TextView mAgentStatus;
	@ViewInject(R.id.agent_login_time_detail)
	private TextView mAgentLoginTime;
	@ViewInject(R.id.agent_effect_time_detail)
	private TextView mEffectTime;
	@ViewInject(R.id.agent_type_tv)
	private TextView mAgentType;
	@ViewInject(R.id.agent_total_sale)
	private TextView mTotalMoney;
	@ViewInject(R.id.agent_total_profit)
	private TextView mAgentProfit;
	@ViewInject(R.id.my_profit)
	private TextView mMyProfit;
	@ViewInject(R.id.agent_photo_detail)
	private ImageView mAgentPhoto;
	
	/**开始时间*/
	@ViewInject(R.id.layout_income_datetime_start_agent)
	private TextView mStartTime;
	/**结束时间*/
	@ViewInject(R.id.layout_income_datetime_end_agent)
	private TextView mEndTime;
	
	Context mContext;
	
	/**
	 * Start date parts, with the month counted from 0 as Calendar and DatePickerDialog do.
	 * initFirstDate seeds them and the start picker updates them.
	 */
	private int year ; 
	private int month ;
	private int day;
	/**
	 * End date parts, also counting the month from 0. initCalendar seeds them from today and the
	 * end picker updates them.
	 */
	private int yearEnd ; 
	private int monthEnd ;
	private int dayEnd;
	/**
	 * Text sent as startDate and endTime on every query. Each date listener rewrites only its own
	 * string.
	 */
	String startTime;
	String endTime;
	Calendar mycalendar;
	
	static final String TAG = "AgentDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_detail);
		ViewUtils.inject(this);
		mContext = this;
		initWidget();
		// initCaledar and firstQuery both read mAgentInfo's start datetime, and firstQuery also
		// reads its user key, so both rely on this extra being present.
		mAgentInfo = getIntent().getParcelableExtra("key.agent.detail");
		if(mAgentInfo != null){
			Log.e(TAG,"mAgentInfo"+mAgentInfo.toString());
			updateUI(mAgentInfo);
		}
		// initCaledar must come before firstQuery, which builds endTime from the yearEnd, monthEnd
		// and dayEnd that it sets.
		initCaledar();
		firstQuery();
	}

	public void firstQuery() {
		// The first query starts at the agent's start datetime as received, not at a picked date.
		startTime = mAgentInfo.getStartDATETIME();
		// monthEnd is zero-based, so the +1 turns Calendar's 0 into the text 1. No part of the
		// string is zero-padded.
		endTime = yearEnd+"-"+(monthEnd+1)+"-"+dayEnd;
		if(mAgentLoginTime != null){
			Log.e(TAG,"mAgentLoginTime==null");
			mStartTime.setText(startTime);
		}
		if(mEffectTime != null){
			mEndTime.setText(UserActivity.formatData(endTime));
		}
		mStartTime.setTextColor(getResources().getColor(R.color.ftravel_blue));
		mEndTime.setTextColor(getResources().getColor(R.color.ftravel_blue));
		queryData(MyHttpUtils.getUserId(),mAgentInfo.getPk_userid(),startTime,endTime);
	}

	/*获取当前日期*/
	public void init(){
		// Copies the date held in mycalendar into the start fields, so initCalendar has to have
		// built mycalendar first.
		year = mycalendar.get(Calendar.YEAR);  
		month = mycalendar.get(Calendar.MONTH) ;
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public void selectDate(){
		Log.e(TAG,"======month"+month);
		// The picker opens on the current start fields, so it shows either the seeded date or the
		// last picked one.
		DatePickerDialog dpd=new DatePickerDialog(this,R.style.Translucent_NoTitle,
				Datelistener,year, month, day);
		dpd.setTitle("请选择起始日期");
		dpd.show();
	}
	public void selectDateEnd(){
		// Opens on the current end fields, which are today's date until the user picks another.
		DatePickerDialog dpd=new DatePickerDialog(this,R.style.Translucent_NoTitle,
				DatelistenerEnd,yearEnd, monthEnd, dayEnd);
		dpd.setTitle("请选择结束日期");
		dpd.show();
	}
	

	
	public void initCaledar(){
		//获取Calendar实例
		initCalendar();
		mEndTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 selectDateEnd();
			}
		});
		mStartTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectDate();
			}
		});
	}
	
	AgentInfo mAgentInfo;
	private void initWidget() {
		tv_city.setText("经销商详情");
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AgentDetailActivity.this.finish();
			}
		});
	}
	
	public void setAgentPhoto(String levelName){
		// Chooses the badge by the prefix of the level name. Any name that starts with neither the
		// silver nor the gold prefix gets the ordinary badge.
		if(levelName.startsWith("银牌")){
			mAgentPhoto.setImageResource(R.drawable.agent_photo_yin);
		}else if(levelName.startsWith("金牌")){
			mAgentPhoto.setImageResource(R.drawable.agent_photo_j);
		}else{
			mAgentPhoto.setImageResource(R.drawable.agent_photo_pu);
		}
	}
	/**更新UI*/
	private void updateUI(AgentInfo info) {
		mAgentId.setText(UserActivity.formatData(info.getLoginid()));
		mAgentStatus.setText(UserActivity.formatData(info.getStatus()));
		mAgentName.setText(UserActivity.formatData(info.getUsername()));
		String idnum = UserActivity.formatData(info.getIdnum());
		Log.e("AgentDetailActivity","logid"+idnum);
		mAgentCardId.setText(idnum);
		if(mAgentBankName!=null){
			mAgentBankName.setText(UserActivity.formatData(info.getBankname()));
		}
		mAgentBankNum.setText(UserActivity.formatData(info.getBankno()));
		String phone = UserActivity.formatData(info.getPhone());
		Log.e(TAG,"phone"+phone);
		mAgentPhone.setText(phone);
		mAgentEmail.setText(UserActivity.formatData(info.getEmail()));
		String startTime = UserActivity.formatData(info.getStartDATETIME());
		if(mAgentLoginTime != null){
			Log.e(TAG,"mAgentLoginTime==null");
			mAgentLoginTime.setText(startTime);
		}
		if(mEffectTime != null){
			mEffectTime.setText(UserActivity.formatData(info.getEndDATETIME()));
		}
		mAgentRealName.setText(UserActivity.formatData(info.getUsername()));
		
		mAgentType.setText(UserActivity.formatData(info.getLevelname()));
		setAgentPhoto(info.getLevelname());
	}
	/**选择开始日期监听*/
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked start date, writes it as text and queries again at once, paired
			// with the current endTime. monthOfYear is zero-based, so month 2 is shown as 3.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			startTime = year+"-"+(month+1)+"-"+day;
			mStartTime.setText(startTime);
			mStartTime.setTextColor(getResources().getColor(R.color.ftravel_blue));
			queryData(MyHttpUtils.getUserId(),mAgentInfo.getPk_userid(),startTime,endTime);
		}

	};
	/**选择结束时间监听*/
	private DatePickerDialog.OnDateSetListener DatelistenerEnd = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Mirrors the start listener for the end date and pairs it with the current startTime.
			yearEnd = myyear;
			monthEnd = monthOfYear;
			dayEnd = dayOfMonth;
			endTime = yearEnd + "-" + (monthEnd + 1) + "-" + dayEnd;
			mEndTime.setText(endTime);
			mEndTime.setTextColor(getResources().getColor(R.color.ftravel_blue));
			queryData(MyHttpUtils.getUserId(),mAgentInfo.getPk_userid(),startTime,endTime);
		}

	};
	public void initFirstDate(String date) {
		// Expects the year in the first four characters and a dash at position 4, with month and
		// day split by the last dash. Month text 3 is stored as 2, because the pickers count
		// months from 0. The day is read from after the last dash to the end, so any characters
		// after the day digits make parseInt throw NumberFormatException.
		int index = date.lastIndexOf("-");
		Log.e(TAG,"date"+date);
		year = Integer.parseInt(date.substring(0, 4));
		month = Integer.parseInt(date.substring(5, index))-1;
		day = Integer.parseInt(date.substring(index+1, date.length()));
		Log.e(TAG,"year"+year);
		Log.e(TAG,"month"+month);
		Log.e(TAG,"day"+day);
	}
	private void initCalendar() {

		// The Locale only sets calendar conventions. The fields read below come from the current
		// time set on the next lines.
		mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期
		/*
		 * 初始化开始日期
		 */
		initFirstDate(mAgentInfo.getStartDATETIME());
		yearEnd = mycalendar.get(Calendar.YEAR);
		monthEnd = mycalendar.get(Calendar.MONTH);
		dayEnd = mycalendar.get(Calendar.DAY_OF_MONTH);
		Log.e(TAG,"monthEnd"+monthEnd);
	}
	
	/**
	 * 查询销售信息
	 * */
	public void queryData(String userId,String pkId,String startTime,String endTime){
		// A GET request carries everything in the query string: the caller's id as userid, the
		// agent's key as opuserid, and the two date strings.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userId);
		params.addQueryStringParameter("opuserid", pkId);
		params.addQueryStringParameter("startDate", startTime);
		params.addQueryStringParameter("endTime", endTime);
		HttpUtils http = new HttpUtils();
		// The client is configured by MyHttpUtils.setHttpParam before it sends.
		MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.QUERY_AGENT_SALE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failure only logs and shows a toast, so the figures already on screen
						// stay.
						Log.e(TAG,"result"+arg1);
						MyHttpUtils.showToask(mContext, "数据加载失败");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//处理返回的Json数据，解析后交给Activity
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Only result 1 updates the figures, and any other value shows the
							// failure toast. A missing amount key throws JSONException, which the
							// catch below shows with the same toast, and the old figures stay on screen.
							int result = obj.getInt("result");
							if(result == 1){
								String totalMoney = obj.getString("saleMoney");
								String agentProfit = obj.getString("profit");
								String myProfit = obj.getString("myProfit");
								updateSaleProfit(totalMoney,agentProfit,myProfit);
							}else{
								MyHttpUtils.showToask(mContext, "数据加载失败");
							}
							
							Log.i(TAG, responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "数据加载失败");
						}
					}
				});
	}
	
	/**
	 * 更新销售利润
	 * */
	public void updateSaleProfit(String totalMoney,String agentProfit,String myProfit){
		// Each amount is passed through formatData and then formatMoney before display.
		mTotalMoney.setText(UserActivity.formatMoney(UserActivity.formatData(totalMoney)));
		mAgentProfit.setText(UserActivity.formatMoney(UserActivity.formatData(agentProfit)));
		mMyProfit.setText(UserActivity.formatMoney(UserActivity.formatData(myProfit)));
	}
	
}
