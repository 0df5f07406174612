/*
 * Lets the user change the account password. The confirm button requires all three fields to be
 * filled, the confirmation to match and the new password to differ from the old one. Only then
 * does requestPassWord POST userid, oldPwd and newPwd to HttpUrls.PASSWORD_MODFY through xUtils.
 * Its callback shows a LoadingDialog on start and closes it on every outcome; result 1 finishes
 * the screen, while a network failure or any other result clears all three fields. VolleyQuery
 * builds the same form request with Volley on the application's shared RequestQueue, and it only
 * logs the reply or error rather than updating the screen.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class UserPasswordActivity extends Activity {

	final static String TAG = "PasswordActivity";
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	Context mContext;
	@ViewInject(R.id.password_sure)
	private Button mBtnPasswordCheck;
	@ViewInject(R.id.password_cancle)
	private Button mBtnCancle;
	@ViewInject(R.id.oldpasssword)
	private EditText mOldPassword;
	@ViewInject(R.id.newpassword)
	private EditText mNewPassWord;
	@ViewInject(R.id.newpassword_check)
	private EditText mNewPassWordCheck;
	private  LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_password);
		mContext = this;
		ViewUtils.inject(this);
		initWidget();
	}

	 private void initWidget() {
		tv_city.setText("修改账号密码");
	    tv_dingdan.setVisibility(View.INVISIBLE);
	    iv_back.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        finishSelf();
	      }
	    });
	  }
	/**
	 * 校验密码相关的逻辑
	 */
	@OnClick(R.id.password_sure)
	public void check(View view) {
		String oldPassWord = mOldPassword.getText().toString();
		String newPassWord = mNewPassWord.getText().toString();
		String newPassWordCheck = mNewPassWordCheck.getText().toString();
		// The checks run in order, so each toast names the first problem found: an empty field,
		// then a mismatch, then reuse of the old password.
		if (oldPassWord.isEmpty() || newPassWord.isEmpty()
				|| newPassWordCheck.isEmpty()) {
			// Toast 输入不能为空
			MyHttpUtils.showToask(UserPasswordActivity.this, "输入不能为空");

		} else {
			// The comparison is exact, so a trailing space makes the two entries differ.
			if (!newPassWord.equals(newPassWordCheck)) {
				MyHttpUtils.showToask(UserPasswordActivity.this, "两次密码输入不一致");
			} else {
				if (oldPassWord.equals(newPassWord)) {
					MyHttpUtils.showToask(UserPasswordActivity.this, "你已经使用了改密码");
				} else {
					requestPassWord(MyHttpUtils.getUserId(), oldPassWord,
							newPassWord);
				}
			}
		}
	}

	/**
	 * Used after a failed change so the user has to retype all three fields.
	 */
	public void clearText() {
		mOldPassword.setText("");
		mNewPassWord.setText("");
		mNewPassWordCheck.setText("");
	}

	public void showDialog() {
		dialog=new LoadingDialog(mContext, "正在提交...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
      
    }

    private void closeDialog(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

	public void VolleyQuery(final String userid, final String oldPwd,
			final String newPwd) {
		// Volley calls getParams below to build the form body of this POST.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				HttpUrls.PASSWORD_MODFY, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.d(TAG, "arg0=" + arg0);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.getCause();
						Log.e(TAG, "错误信息" + error.getMessage());
						if (error.networkResponse == null) {
							Log.e(TAG, "打印信息");
						}
						// The response body is logged only when the server actually answered; a
						// timeout or lost connection leaves networkResponse null.
						if (error != null && error.networkResponse != null) {
							byte[] htmlBodyBytes = error.networkResponse.data;
							// The bytes are decoded with the platform default charset.
							Log.e(TAG, new String(htmlBodyBytes), error);
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", userid);
				map.put("oldPwd", oldPwd);
				map.put("newPwd", newPwd);
				return map;
			}
		};
		// Queued on the application-wide queue; this path shows no dialog or toast.
		MyApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * Reached only from check, after all local validation has passed.
	 */
	public void requestPassWord(String userid, String oldPWd, String newPwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("oldPwd", oldPWd);
		params.addBodyParameter("newPwd", newPwd);
		HttpUtils http = new HttpUtils();
        MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.PASSWORD_MODFY, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String result) {
						Log.e(TAG, "result" + result);
						MyHttpUtils.showToask(mContext, "密码修改失败");
						// The inputs are cleared on a network failure as well as on a rejected
						// change, but not on a JSON parse error.
						clearText();
						closeDialog(dialog);
					}
					
					 @Override
					    public void onStart() {
					        super.onStart();
					        showDialog();
					    }

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("Result", arg0.result);
						try {
							JSONObject object = new JSONObject(arg0.result);
							int result = object.getInt("result");
							if (result == 1) {
								MyHttpUtils.showToask(mContext, "密码修改成功");
								finishSelf();
							} else {
								// If the message key is missing, the exception is handled by the
								// catch, which shows a generic failure and keeps the fields.
								String message = object.getString("message");
								MyHttpUtils.showToask(mContext, message);
								clearText();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "密码修改失败");
						}finally{
						// Runs on every path through onSuccess, so the dialog never stays open
						// after a reply.
						closeDialog(dialog);
					    }
					}
				});

	}

	public void finishSelf() {
		finish();
	}
	@OnClick(R.id.password_cancle)
	public void exit(View view) {
		finishSelf();
	}
}
