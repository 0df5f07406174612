/*
 * Second step of the phone flow. It receives the number, the server's code and the optional
 * recovery userid from UserPhoneActivity, lets the user type or auto-receive the code, and
 * compares it locally with the stored one. A 60-second CountDownTimer started in onCreate disables
 * the resend button until it runs out; a resend through requestPhoneSMS restarts it and replaces
 * mCode on success. An SMS receiver registered in onCreate and released in onDestroy pulls out a
 * six-digit code and passes it to a handler that fills the input. On a match, recovery mode opens
 * FindNewPwdActivity, while bind mode posts the change and caches the number in AccountInfo only
 * after the server confirms it.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.bean.AccountInfo;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhoneSMSActivity extends Activity implements TextWatcher {
	static final String TAG = "UserPhoneSMSActivity";
	/**
	 * Extra key under which sentIntentPWD passes the recovery user id to FindNewPwdActivity.
	 */
	static final String KEY_LOGIN_USERID = "com.userid";// 登录的userid传递至下一级activity
	Context mContext;
	@ViewInject(R.id.btn_submit)private Button mBtnSubmit;
	@ViewInject(R.id.timer_count)private Button mBtnCount;
	@ViewInject(R.id.et_put_identify)private EditText etIdentifyNum;
	
	
	@ViewInject(R.id.iv_back)private ImageView iv_back;
	@ViewInject(R.id.tv_city)private TextView tv_city;// 头部标题
	@ViewInject(R.id.tv_dingdan)private TextView tv_dingdan;// 隐藏这个textview
	
	/**
	 * Starts as the code passed by UserPhoneActivity and is overwritten by each successful resend,
	 * so only the most recent code is accepted.
	 */
	String mCode;// 验证码
	String reger = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	String mPhone;//手机号码
	String loginUserId;// 从登录页面传递过来的userid值
	
	private TimeCount timeCount;
	/**
	 * Total countdown of 60,000 ms ticking every 1,000 ms, which gives about one label update per
	 * second.
	 */
	static final int CountTIME = 60000, CountSingleTime = 1000;
	
	// 监听短信的功能
	private BroadcastReceiver smsReceiver;
    private IntentFilter filter; 
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_sms_getcode);
		mContext  = this;
		ViewUtils.inject(this);
		// 启动定时器
		timeCount = new TimeCount(CountTIME, CountSingleTime);// 这个函数是定时器的操作
		// Started right away because the previous screen has just had a code sent.
		timeCount.start();
		
		onreciver();// 监听短信的功能
		
		// 接收个人页面中更改手机号码的功能
        mPhone =getIntent().getStringExtra(UserPhoneActivity.KEY_SMS_PHONE);
		mCode =getIntent().getStringExtra(UserPhoneActivity.KEY_SMS_NUM);
		// 找回密码时传递过来的userid
		loginUserId = getIntent().getStringExtra(UserPhoneActivity.KEY_SMS_USERID_login);
		// 标题依赖loginUserId，需在取值之后初始化
		initWidget();
		setPhone(mPhone);
	}
	
	/**
	 * Resend uses the same mode test as the number screen: recovery with flag 2 only when nobody
	 * is signed in and a userid came with the intent, otherwise the session id with flag 1. The
	 * number is the one received, not re-entered.
	 */
	@OnClick(R.id.timer_count)
	public void countDown(View view) {
		if(MyHttpUtils.getUserId()==null&&loginUserId!=null){ // 找回密码
			requestPhoneSMS(loginUserId,mPhone,2);
			Log.e(TAG, "找回密码");
		}else{//个人中心修改手机号码，或者绑定手机号码
			requestPhoneSMS(MyHttpUtils.getUserId(),mPhone,1);
			Log.e(TAG, "手机绑定");
		}
	}
	
	/**
	 * Called after loginUserId is read, since a null id selects the binding title and any other
	 * value the recovery title.
	 */
	private void initWidget(){
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(loginUserId ==null){
			tv_city.setText("手机绑定");
		}else{
			tv_city.setText("找回密码");
		}
		tv_dingdan.setVisibility(View.INVISIBLE);// 隐藏这个textview
	}
	
	/**
	 * 获取手机上的验证码
	 */
	
	public void requestPhoneSMS(final String  userId,final String phone,final int flag) {
		// Unlike the first screen, sends the fields as POST body parameters with the plain number
		// under "phone", and applies the shared HTTP settings first.
		RequestParams param = new RequestParams();
		
		param.addBodyParameter("userid", userId);
		param.addBodyParameter("phone", phone);
		param.addBodyParameter("flag", String.valueOf(flag));
		Log.e(TAG, "userId"+userId);
		Log.e(TAG, "phone"+phone);
		
		HttpUtils http = new HttpUtils();
		MyHttpUtils.setHttpParam(http);// 设置http的配置
		String url = HttpUrls.USER_PHOTO_CHECK;
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "result" + msg);
						MyHttpUtils.showToask(mContext, "发送短信失败");
						// Cancel stops pending ticks, then calling onFinish by hand re-enables the
						// button at once so the user can retry without waiting out the minute.
						timeCount.cancel();
						timeCount.onFinish();
					}
					
					@Override
					public void onStart() {
						super.onStart();
						// CountDownTimer.start restarts from the full 60 s, so each resend attempt
						// resets the wait.
						timeCount.start();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							
							int result = object.getInt("result");
							if (result == 1) {
								// Replacing mCode makes checkPhone compare against the newest
								// code, so the earlier one is no longer accepted.
								mCode = object.getString("codeNum");
								MyHttpUtils.showToask(mContext, "验证码已发送至您的手机");
								
							} else if (result ==2) {
								MyHttpUtils.showToask(mContext, "该手机已经被注册了");
							}else{
								MyHttpUtils.showToask(mContext, "发送短信失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "发送短信失败");
						}
					}
				});
		
	}
	


	public void initView(){
		etIdentifyNum.addTextChangedListener(this);
	}
	
	/**
	 * Only logs the number; nothing is displayed.
	 */
	public void setPhone(String phone){
		
		Log.e(TAG, "phone"+phone);
	}
	
	
	/**
	 * Exact string comparison with mCode, so extra spaces or a partial entry fail; e.g. mCode
	 * "482913" and typed "482913" passes. Recovery mode then opens the password screen and closes
	 * this one, while bind mode waits for the server before closing.
	 */
	public void checkPhone(){// 点击进入下一步
		String code = etIdentifyNum.getText().toString();
		
		if(mCode.equals(code)){
			if(MyHttpUtils.getUserId()==null&&loginUserId!=null){ // 找回密码
				sentIntentPWD(loginUserId);
				finish();
			}else{//个人中心修改手机号码，或者绑定手机号码
				requestPhoneModify(MyHttpUtils.getUserId(),mPhone);
			}
		}else{
			MyHttpUtils.showToask(mContext, "验证码不对");
		}
		
	}
	
	
	/**
	 * The loginUserId field, not the parameter, is what goes into the intent; the one caller
	 * passes that same field.
	 */
	public void sentIntentPWD(String loguserid){// 传递登录的userid
		Intent i = new Intent(mContext,FindNewPwdActivity.class);
		i.putExtra(KEY_LOGIN_USERID, loginUserId);
		this.startActivity(i);
	}
	
	/**
	 * Called only after the server confirms the change with result 1, so the cached number in
	 * AccountInfo does not run ahead of the server.
	 */
	public void savePhone(){
		//缓存手机号码
		AccountInfo.getInstance().setPhone(mPhone);
		UserPhoneSMSActivity.this.finish();
		Log.e(TAG, "执行了没有 ");
	}
	
	
	@OnClick(R.id.btn_submit)
	public  void checkCode(View view){
		checkPhone();
	}
	
	
	//////////////////////////////////监听短信服务接口///////////////////////////////////
	public void onreciver() {
		// Maximum priority asks to be placed before other ordered receivers of the SMS broadcast;
		// receiving it needs the RECEIVE_SMS permission.
		filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(Integer.MAX_VALUE);// 优先级
		smsReceiver = new BroadcastReceiver() { // 动态接口
			public void onReceive(Context context, Intent i) {
				Object[] objs = (Object[]) i.getExtras().get("pdus");

				// Each PDU is handled on its own, so every part of a multi-part message is
				// searched separately for a code.
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					String from = sms.getOriginatingAddress();
					Log.d("短信来源", "from ：" + from);
					// Messages with no sender address are skipped; any sender whose body holds a
					// six-digit number fills the field.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							Message msg = new Message();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("messagecode", code);
							msg.setData(bundle);
							// Passes the code to the handler instead of setting the view here, so
							// the input is updated from the handler's message loop.
							handler.sendMessage(msg);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; cancelling the timer stops ticks from reaching
		// the button after the screen is gone.
		unregisterReceiver(smsReceiver);
		timeCount.cancel();
		super.onDestroy();

	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and
	 * handleMessage can update the input; what 1 is the only case acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String codeMsg = msg.getData().getString("messagecode");
				
				etIdentifyNum.setText(codeMsg);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Six digits with no digit directly before or after: "code 482913." gives 482913, while
	 * "1234567" gives no match because every six-digit run touches a seventh digit.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";// 验证码正则表达式

	// 匹配短信中间内容(验证码)
	private String patternCode(String patternContent) {
		// Returns null for empty text or no match, otherwise only the first match.
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;

	}
	
	
	/**
	 * Posts userid and phone to the confirm endpoint. Only result 1 saves the number and closes
	 * the screen; any other result, a parse error or a network failure leaves the user here with a
	 * failure toast.
	 */
	public void requestPhoneModify(final String  userId,final String phone) {
		RequestParams param = new RequestParams();
		
		param.addBodyParameter("userid", userId);
		param.addBodyParameter("phone", phone);
		Log.e(TAG, "userId"+userId);
		Log.e(TAG, "phone"+phone);
		
		HttpUtils http = new HttpUtils();
		MyHttpUtils.setHttpParam(http);// 设置http的配置
		String url = HttpUrls.USER_PHOTO_CHECK_OK;
		
		http.send(HttpRequest.HttpMethod.POST, url, param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "result" + msg);
						MyHttpUtils.showToask(mContext, "手机修改失败");
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							
							Log.e("==LoginResult",responseInfo.result);
							int result = object.getInt("result");
							if (result == 1) {
								MyHttpUtils.showToask(mContext, "手机修改成功");
								savePhone();
							} else if (result ==2) {
								MyHttpUtils.showToask(mContext, "手机修改失败");
							}else{
								MyHttpUtils.showToask(mContext, "手机修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "手机修改失败");
						}
					}
				});
		
	}
	
	
	//-----------------计时器
		/* 定义一个倒计时的内部类 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			/**
			 * Restores the enabled button, its label and the active background; requestPhoneSMS
			 * also calls it directly on failure.
			 */
			@Override
			public void onFinish() {// 计时完毕时触发
				Log.e(TAG, "onFinish");
				mBtnCount.setEnabled(true);
				mBtnCount.setText("获取验证码");
				mBtnCount.setBackgroundResource(R.drawable.bg_blue_solid);

			}

			/**
			 * Shows whole seconds by integer division, so 59,400 ms left shows as 59. Disabling
			 * the button on each tick keeps it locked through the countdown.
			 */
			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				Log.e(TAG, "onTick" + millisUntilFinished / 1000);
				mBtnCount.setText(millisUntilFinished / 1000 + "秒可重发");
				mBtnCount.setEnabled(false);
				mBtnCount.setBackgroundResource(R.drawable.bg_light_blue_solid);

			}
		}
	
	/**
	 * Watcher callbacks are empty, so typing triggers nothing and the code is checked only on
	 * submit.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
