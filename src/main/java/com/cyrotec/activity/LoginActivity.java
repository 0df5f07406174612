/*
 * Logs a user in by posting the name, the password and a timestamp to the login URL. On create it
 * refills the fields from saved preferences and tries an automatic login with them unless the
 * intent sets isExit. The login button logs in with the typed values. On result 1 the callback
 * saves the credentials, fills the Distributor singleton from the response, opens FirstActivity
 * and finishes. Any other result shows the server's message instead. A loading dialog is shown in
 * onStart and is closed on failure, success or parse error.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.btn_login)
	private Button btn_login;
	@ViewInject(R.id.et_account)
	private EditText et_account;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.forgive_password)
	private TextView mTvFindPassWord;

	private LoadingDialog dialog;

	private boolean isExit;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Holds the application context, used for preferences and for starting
		// FindPwdMainActivity; dialogs use the activity itself.
		mContext = getApplicationContext();
		init();

		// Registers with MyApplication so that exitAllActivity, called from onBackPressed, can
		// close this screen with the rest.
		MyApplication.getInstance().addOneActivity(this);
	}

	/** 退出所有Activity **/
	@Override
	public void onBackPressed() {
		// Back closes every registered activity instead of only returning from this one.
		MyApplication.getInstance().exitAllActivity();
	}

	private void init() {
		ViewUtils.inject(this);

		String username = (String) SharedPreferencesUtils.getData(mContext,
				"username", "");
		String password = (String) SharedPreferencesUtils.getData(mContext,
				"password", "");
		et_account.setText(username);
		et_pwd.setText(password);

		if (getIntent() != null) {
			isExit = getIntent().getBooleanExtra("isExit", false);
		}

		// An intent carrying isExit=true skips the automatic login and only prefills the fields.
		if (!isExit) {

			if (username != "" && password != "") {
				loginByXutilsGet(username, password);
			}
		}

		btn_login.setOnClickListener(this);
		mTvFindPassWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FindPwdMainActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:

			String account = et_account.getText().toString();
			String pwd = et_pwd.getText().toString();
			// Empty account or password only shows a toast and sends no request.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "账号或者密码不能为空", Toast.LENGTH_SHORT).show();
			} else {

				loginByXutilsGet(account, pwd);
			}
			break;

		default:
			break;
		}
	}

	/** 关闭 Dialog **/
	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 通过 Xutils 实现网络请求
	 * */
	private void loginByXutilsGet(final String userName, final String userPass) {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("userPassword", userPass);
		// Current milliseconds, so each request body carries a different value.
		params.addBodyParameter("t", System.currentTimeMillis() + "");

		http.send(HttpRequest.HttpMethod.POST, HttpUrls.LOGIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(LoginActivity.this, "网络故障...",
								Toast.LENGTH_SHORT).show();
						error.printStackTrace();
						closeDialog(dialog);
					}

					@Override
					public void onStart() {
						super.onStart();
						// Built on the activity rather than mContext, because a dialog needs an
						// activity window.
						dialog = new LoadingDialog(LoginActivity.this,
								"正在登录...");
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {
							JSONObject object = new JSONObject(arg0.result);
							Log.e("==LoginResult", arg0.result);
							// getInt or getString throws JSONException when a field is missing. If
							// "result" is present but a later field is not, the credentials are
							// already saved, Distributor is only partly filled and the catch shows
							// the failure toast.
							if (object.getInt("result") == 1) {

								// 保存登录信息
								SharedPreferencesUtils.saveData(mContext,
										"username", userName);
								SharedPreferencesUtils.saveData(mContext,
										"password", userPass);

								Distributor.getInstance().setUserid(
										object.getString("userid"));
								Distributor.getInstance()
										.setUsertypeid(
												object.getString("usertypeid"));
								Distributor.getInstance().setPhoto(
										object.getString("photo"));
								Distributor.getInstance().setMsgBean(
										object.getString("msgBean"));
								Distributor.getInstance().setUsername(
										object.getString("username"));
								Distributor.getInstance().setFangtecoin(
										object.getString("fangtecoin"));
								Distributor.getInstance().setDoPro(
										object.getInt("doPro"));

								Toast.makeText(LoginActivity.this, "登录成功...",
										Toast.LENGTH_SHORT).show();

								// 进入主界面
								Intent intent = new Intent(LoginActivity.this,
										FirstActivity.class);
								startActivity(intent);
								LoginActivity.this.finish();
							} else {
								String message = (String) object.get("message");
								Toast.makeText(LoginActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "网络故障...",
									Toast.LENGTH_SHORT).show();
						} finally {
							// finally closes the dialog on both result branches and on a parse
							// error.
							closeDialog(dialog);
						}
					}
				});

	}

}
