/*
 * Lets a user set a new password for the account whose id arrives in the "com.userid" extra. The
 * confirm handler checks that both fields are filled and equal and that an id was passed, then
 * POSTs userid and pwdnew. The request's onStart builds and shows a loading dialog, and the
 * completion callbacks close it through closeDialog. Result 1 toasts success and finishes the
 * activity; any other result shows the server's message and clears the fields.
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

/**
 *  这个界面实现对密码的修改提交到后台
 *
 */
public class FindNewPwdActivity extends Activity
	
{
	static final String TAG = "FindPwdMainActivity";
	
	Context mContext;
	
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.tv_city)
	private TextView tv_city;

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	
	
	@ViewInject(R.id.newpassword)
    private EditText mNewPassWord;
	
	@ViewInject(R.id.newpassword_check)
    private EditText mNewPassWordCheck;
	 
	@ViewInject(R.id.password_sure)
    private Button mBtnPasswordCheck;
	 
	@ViewInject(R.id.password_cancle)
    private Button mBtnCancle;
	
	/**
	 * Null when the intent lacks the extra; check then shows an error toast instead of sending.
	 */
	String mLoginUserID;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		mContext = this;
		
		// Injects the fields and binds the @OnClick methods check and exit to their buttons.
		ViewUtils.inject(this);
		initWidget();
		
		mLoginUserID = getIntent().getStringExtra("com.userid");
	}

	private void initWidget() {
		// Hides the back arrow and the right-hand text; the cancel button leaves through
		// finishSelf instead.
		iv_back.setVisibility(View.INVISIBLE);
		tv_city.setText("账号新密码");
		tv_dingdan.setVisibility(View.INVISIBLE);
	}
	/**
     * 事件监听器
     * @param view 事件源组件
     */
	@OnClick(R.id.password_sure)
	public void check(View view)
	{
		String newPassWord = mNewPassWord.getText().toString();
		String newPassWordCheck = mNewPassWordCheck.getText().toString();
		// Checks run in order: an empty field wins over a mismatch, and a mismatch over a missing
		// id, e.g. "abc" and "abd" toast the mismatch. Fields are compared untrimmed, so a lone
		// space counts as input.
		if(newPassWord.isEmpty() || newPassWordCheck.isEmpty())
		{
			MyHttpUtils.showToask(this, "输入不能为空");
		}else if(!newPassWord.equals(newPassWordCheck))
		{
			MyHttpUtils.showToask(this, "两次密码输入不一致");
		}
		else
		if(mLoginUserID != null)
		{
			requestPassWord(mLoginUserID, newPassWord);
			
		}else
		{
			MyHttpUtils.showToask(mContext, "出错了");
		}
	}
	@OnClick(R.id.password_cancle)
	public void exit(View view)
	{
		finishSelf();
	}
	public void clearText()
	{
		mNewPassWord.setText("");
		mNewPassWordCheck.setText("");
	}
	/**
	 * Creates a fresh dialog on each call and stores it in the field that closeDialog later
	 * receives.
	 */
	public void showDialog()
	{
		dialog = new LoadingDialog(mContext, "正在提交...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * Does nothing for a null dialog or one no longer showing.
	 */
	private void closeDialog(LoadingDialog dialog)
	{
		if(dialog != null && dialog.isShowing())
		dialog.dismiss();
	}
	public void requestPassWord(String userId,String newPwd)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid",userId);
		params.addBodyParameter("pwdnew",newPwd);
		HttpUtils http =new HttpUtils();
		// Applies MyHttpUtils' shared settings to this client before sending.
		MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST,
				HttpUrls.LOGIN_FIND_MODIFY_PWD,
				params,
				new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						Log.e(TAG,"result"+arg1);
						MyHttpUtils.showToask(mContext, "密码修改失败");
						clearText();
						closeDialog(dialog);
					}
					
					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{
						Log.d("Result", arg0.result);
						try
						{
							JSONObject object;
								object = new JSONObject(arg0.result);
							if(object.getInt("result") == 1)
							{
								MyHttpUtils.showToask(mContext, "密码修改成功");
								// Finishes the screen on success; the finally block still
								// dismisses the dialog afterward.
								finishSelf();
							}else
							{
								String message = object.getString("message");
								MyHttpUtils.showToask(mContext, message);
								clearText();
							}
						} catch (JSONException e)
						{
							// A body that isn't valid JSON, or lacks result or message, is
							// reported as a failure. Unlike the other failure paths, the entered
							// fields are kept.
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "密码修改失败");
						}finally
						{
							closeDialog(dialog);
						}
						
					}
					
				});
		
	}
	
	public void finishSelf()
	{
		finish();
	}
}
