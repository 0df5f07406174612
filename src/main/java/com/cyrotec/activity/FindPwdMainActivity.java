/*
 * Screen where a user enters a username or phone number and the app checks it with the server
 * before moving on. A tap on btn_getSMS posts the raw text to the lookup endpoint. The request
 * callbacks open and close the loading dialog held in the dialog field. A reply with result 1
 * passes the returned userid and phone to UserPhoneActivity and closes this screen. Any other
 * result, or a reply that does not parse, only shows a toast.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdMainActivity extends Activity implements TextWatcher {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	@ViewInject(R.id.iv_clear)
	private ImageView mClear;
	@ViewInject(R.id.btn_getSMS)
	private Button mBtnGetSmS;
	@ViewInject(R.id.et_write_phone)
	private EditText mPhoneEdit;

	String reger = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	String phone;

	/**
	 * Rebuilt by showDialog on every request and read by the callbacks, so closeDialog always acts
	 * on the most recently created dialog.
	 */
	private LoadingDialog dialog;
	static final String TAG = "LoginFindPassWordActivity";
	/**
	 * Response keys; sentIntent uses the same literal names as extras.
	 */
	static final String KEY_FIND_PHONE = "phone";
	static final String KEY_FIND_USERID = "userid";

	/**
	 * Set in onCreate and used for the toasts and for building the dialog.
	 */
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_user_sure);
		// Must run before initWidget and initView, because both use the injected views, which are
		// null until this call.
		ViewUtils.inject(this);
		mContext = this;
		initWidget();
		initView();
	}

	private void initWidget() {
		// Hides iv_back and tv_dingdan, so the title bar shows only its title text.
		iv_back.setVisibility(View.INVISIBLE);
		tv_city.setText("找回密码");
		tv_dingdan.setVisibility(View.INVISIBLE);
	}

	public void initView() {
		mPhoneEdit.addTextChangedListener(this);
		mPhoneEdit.setHint("用户名/手机号");
		// Plain text input, because both usernames and phone numbers are accepted.
		mPhoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	public void checkUserExsit() {
		// The text is sent untrimmed and unchecked, so an empty field is still posted as an empty
		// checkuser.
		requestPhoneSMS(mPhoneEdit.getText().toString());
	}

	@OnClick(R.id.btn_getSMS)
	public void getSMS(View view) {
		checkUserExsit();
	}

	/**
	 * 显示加载提示框
	 */
	public void showDialog() {
		dialog = new LoadingDialog(mContext, "正在获取...");
		dialog.setCancelable(true);
		// The back key can cancel the dialog, but a touch outside it cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 关闭加载提示框
	 */
	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void requestPhoneSMS(String checkuser) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("checkuser", checkuser);
		Log.e(TAG, "checkuser" + checkuser);
		HttpUtils http = new HttpUtils();
		MyHttpUtils.setHttpParam(http);
		// send returns at once; onStart runs first, then either onSuccess or onFailure.
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.LOGIN_FIND_PWD, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, "resultonFailure" + arg1 + "arg0" + arg0);
						MyHttpUtils.showToask(mContext, "请求失败");
						closeDialog(dialog);
					}

					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							Log.e("==Result", arg0.result);
							// Only 1 counts as found; 2 and every other value give the same
							// not-found toast. A missing "result" key throws and lands in the
							// catch block.
							int result = json.getInt("result");
							if (result == 1) {
								// getString throws if phone or userid is absent, so a result-1
								// reply without them shows the failure toast and does not
								// navigate.
								String phone = json.getString(KEY_FIND_PHONE);
								String userid = json.getString(KEY_FIND_USERID);
								Log.e("==phone", phone);
								sentIntent(userid, phone);
								MyHttpUtils.showToask(mContext, "用户名存在");
							} else if (result == 2) {
								MyHttpUtils.showToask(mContext, "用户不存在");
							} else {
								MyHttpUtils.showToask(mContext, "用户不存在");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "发送短信失败");
						} finally {
							// Closes the dialog on every onSuccess path, including parse errors.
							closeDialog(dialog);
						}

					}
				});

	}

	/**
	 * finish removes this screen, so pressing back in UserPhoneActivity does not return here.
	 */
	public void sentIntent(String userid, String phone) {
		Intent intent = new Intent(FindPwdMainActivity.this,
				UserPhoneActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("phone", phone);
		startActivity(intent);
		finish();
	}

	/**
	 * The TextWatcher callbacks are empty, so registering this activity in initView has no visible
	 * effect.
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
