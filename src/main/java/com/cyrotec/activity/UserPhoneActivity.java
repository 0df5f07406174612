/*
 * First step of binding a phone number or recovering a password. The user types a number, the app
 * checks it, and it asks the server to send an SMS code before handing over to
 * UserPhoneSMSActivity. The launching intent's "userid" extra sets the mode: absent means binding
 * and present means recovery, and it decides both the title and the request flag. checkPhone
 * validates the number and picks the flag, requestPhoneSMS sends the request while a loading
 * dialog shows, and on success sentPhoneModify forwards the phone, the returned code and the
 * userid, then finishes this screen. The phone field is set in checkPhone and read by the
 * forwarding methods, so they rely on checkPhone having run first.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.EditCheckUtil;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhoneActivity extends Activity implements TextWatcher{
	
	static final String TAG = "UserPhoneActivity";
	static final String KEY_SMS_PHONE_login = "sms.login";// 传递手机号码到下一级的activity
	static final String KEY_SMS_NUM_login = "num.login"; // 传递验证码到下一级的activity
	static final String KEY_SMS_USERID_login = "userid.login";// 传递userid到下一级的activity
	
	/**
	 * UserPhoneSMSActivity reads the phone and code under these plain keys, while for the user id
	 * it reads KEY_SMS_USERID_login.
	 */
	static final String KEY_SMS_PHONE = "sms";// 传递手机号码到下一级的activity
	static final String KEY_SMS_NUM = "num"; // 传递验证码到下一级的activity

	Context mContext;
	/**
	 * Number last taken from the edit box by checkPhone; the forwarding methods send this stored
	 * value, not a fresh read of the field.
	 */
	String phone;
	@ViewInject(R.id.et_write_phone)private EditText mPhoneEdit;
	private LoadingDialog dialog;
	@ViewInject(R.id.btn_getSMS)private Button mBtnGetSmS;
	@ViewInject(R.id.iv_clear)private ImageView mClear;
	
	@ViewInject(R.id.iv_back)private ImageView iv_back;
	@ViewInject(R.id.tv_city)private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)private TextView tv_dingdan;// 隐藏这个textview
	String reger = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	
	
	/**
	 * Extras from the launching intent; loginuserid being null is what marks binding mode rather
	 * than recovery.
	 */
	String loginPhone;
	String loginuserid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_phone);
		ViewUtils.inject(this);
		mContext =this;
		
		loginPhone = getIntent().getStringExtra("phone");
		loginuserid = getIntent().getStringExtra("userid");// 登录的userid，没有的为空
		
		// Runs after loginuserid is read because the title chosen in initWidget depends on it.
		initWidget();
		
		Log.e(TAG, "loginPhone="+loginPhone);
		Log.e(TAG, "loginuserid="+loginuserid);
	}
	
	/**
	 * Sets the title from the mode, hides the secondary header text and makes the back arrow close
	 * this screen without sending anything.
	 */
	private void initWidget(){
		if(loginuserid ==null){
			tv_city.setText("手机绑定");
		}else{
			tv_city.setText("找回密码");
		}
		tv_dingdan.setVisibility(View.INVISIBLE);// 隐藏这个textview
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Registers this activity as watcher on the phone field; the three watcher callbacks at the
	 * end are empty, so edits trigger nothing.
	 */
	public void initView(){
		mPhoneEdit.addTextChangedListener(this);
	}
	
	/**
	 * Re-reads the box on every tap. Recovery (flag 2) is chosen only when no session user id
	 * exists and the launch supplied one; e.g. opened from login with userid "u1" and nobody
	 * signed in, the request goes out as userid u1, flag 2. Every other combination, including a
	 * signed-in user, sends the session id with flag 1.
	 */
	public void checkPhone(){ // 点击进入下一步
		phone = mPhoneEdit.getText().toString();
		if(!EditCheckUtil.isMobileNO(phone)){ // 公共方法
			MyHttpUtils.showToask(mContext, "手机格式不匹配");
		}else{
			if(MyHttpUtils.getUserId()==null&&loginuserid!=null){// 找回密码
				requestPhoneSMS(loginuserid,phone,2);
				Log.e(TAG, "找回密码");
			}else{//个人中心修改手机号码，或者绑定手机号码
				Log.e(TAG, "手机绑定Volley"+phone);
				requestPhoneSMS(MyHttpUtils.getUserId(),phone,1);
			}
			
		}
	}
	
	/**
	 * Bound to the get-code button through the xUtils click injection done in onCreate.
	 */
	@OnClick(R.id.btn_getSMS)
	public void getSMS(View view){
		checkPhone();
	}
	
	
	/**
	 * Creates a new dialog on each call and stores it in the field that closeDialog later
	 * dismisses; back can cancel it but a touch outside cannot.
	 */
	public void showDialog(){
		dialog = new LoadingDialog(mContext, "正在获取...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Dismisses only a dialog that exists and is showing, so a repeated call does nothing.
	 */
	private void closeDialog(LoadingDialog dialog){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Posts userid, phone and flag as form fields through the application's shared Volley queue;
	 * the response is only logged, and no dialog, toast or navigation follows.
	 */
	public void VolleyQuery(final String userId,final String phone,final int flag){
		
		Log.e(TAG, "userId"+userId);
		Log.e(TAG, "phone"+phone);
		Log.e(TAG, "flag"+flag);
		StringRequest loginRequest = new StringRequest(
				Request.Method.POST, HttpUrls.USER_PHOTO_CHECK,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Log.e(TAG, "arg0="+response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.getCause();
						Log.e(TAG, "错误信息"+error.getMessage());
						// When no HTTP response came back there is no body to print; otherwise the
						// raw body bytes are logged as text.
						if(error.networkResponse == null){
							Log.e(TAG, "打印信息");
						}
						if(error!=null&&error.networkResponse!=null){
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e(TAG, new String(htmlBodyBytes),error);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("phone", phone);
				params.put("flag", String.valueOf(flag));
				return params;
			}
		};
		
		MyApplication.getInstance().getRequestQueue().add(loginRequest);
				
	}
	
	
	/**
	 * Sends the code request as a GET with query parameters, with the number wrapped between fixed
	 * prefix and suffix strings under the "telephone" key. onStart shows the loading dialog, and
	 * both onFailure and the finally block of onSuccess close it, so the dialog does not outlive
	 * the request.
	 */
	public void requestPhoneSMS(final String userId, final String phone,final int flag) {
		RequestParams param = new RequestParams();
		
		param.addQueryStringParameter("userid", userId);
		param.addQueryStringParameter("telephone", "metor"+phone+"phone");
		param.addQueryStringParameter("flag", String.valueOf(flag));
		
		Log.e(TAG, "userId"+userId);
		Log.e(TAG, "phone"+phone);
		
		HttpUtils http = new HttpUtils();
		String url = HttpUrls.USER_PHOTO_CHECK;
		
		http.send(HttpRequest.HttpMethod.GET, url, param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "result" + error.getExceptionCode() + error.toString() +error.getStackTrace());
						Log.i(TAG, "D"+error.getLocalizedMessage());
						MyHttpUtils.showToask(mContext, "发送短信失败"+error.getExceptionCode());
						closeDialog(dialog);
						
					}
					
					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							
							// Result 1 carries the code in codeNum and moves on, 2 means the
							// number is already registered, and any other value, a missing key or
							// an unparsable body ends in the generic failure toast.
							int result = object.getInt("result");
							if (result == 1) {
								String codeNume = object.getString("codeNum");
								// The server's code travels with the intent so the next screen can
								// compare what the user types against it locally.
								sentPhoneModify(codeNume);// 跳转页面
								MyHttpUtils.showToask(mContext, "验证码已发送至您的手机");
								
							} else if (result ==2) {
								MyHttpUtils.showToask(mContext, "该手机已经被注册了");
							}else{
								MyHttpUtils.showToask(mContext, "发送短信失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "发送短信失败");
						}finally{
							closeDialog(dialog);
						}
					}
				});
		
	}
	
	/**
	 * Keys match what UserPhoneSMSActivity reads in onCreate; finishing here means back from the
	 * code screen does not return to number entry.
	 */
	public void sentPhoneModify(String num) {
		Intent intent = new Intent(UserPhoneActivity.this,UserPhoneSMSActivity.class);
		intent.putExtra(KEY_SMS_PHONE, phone);
		intent.putExtra(KEY_SMS_NUM, num);
		intent.putExtra(KEY_SMS_USERID_login, loginuserid);
		
		this.startActivity(intent);
		UserPhoneActivity.this.finish();
	}
	
	/**
	 * Same navigation, but passes phone and code under the _login keys and no user id.
	 */
	public void sentPwdModify(String num) {
		Intent intent = new Intent(UserPhoneActivity.this,UserPhoneSMSActivity.class);
		intent.putExtra(KEY_SMS_PHONE_login, phone);
		intent.putExtra(KEY_SMS_NUM_login, num);
		
		intent.putExtra(KEY_SMS_NUM_login, num);
		this.startActivity(intent);
		UserPhoneActivity.this.finish();
	}
	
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
