/*
 * Lets the user change the stored email. onCreate injects the views, sets the header and prefills
 * the field from AccountInfo. The save button checks for empty input and EditCheckUtil.checkEmail,
 * then POSTs userid and email to HttpUrls.EMAIL_MODFY. On a result of 1 the new address is written
 * to AccountInfo, an EmailUpdateEvent is posted on the default EventBus and the screen finishes;
 * any other result shows the server's message. The entered address is held in mEmailString from
 * the click until the callback stores it.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.bean.AccountInfo;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.EditCheckUtil;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyEmailEditText;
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

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEmailActivity extends Activity {
	static final String TAG = "EmailActivity";
	Context mContext;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	  private  LoadingDialog dialog;
	@ViewInject(R.id.save_email)
	private  Button mSavaBtn;
	@ViewInject(R.id.cancle_email)
	private Button mCancleBtn;
	/**
	 * A custom widget; the text read and written here lives in its inner et_searchtext_search
	 * field.
	 */
	@ViewInject(R.id.email_edit)
	private MyEmailEditText mEdit;
	String mEmailString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_email_main);
		ViewUtils.inject(this);
		mContext = this;
		initWidget();
		autoInputText();

	}

	 private void initWidget() {
		tv_city.setText("邮箱修改");
	    tv_dingdan.setVisibility(View.INVISIBLE);
	    iv_back.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        finishSelf();
	      }
	    });
	  }
	/**
	 * Overloaded with checkEmail(String, String): this version handles the button click, and the
	 * other one sends the request.
	 */
	@OnClick(R.id.save_email)
	public void checkEmail(View view) {
		mEmailString = mEdit.et_searchtext_search.getText().toString();
		if (mEmailString.isEmpty()) {
			MyHttpUtils.showToask(mContext, "不能为空");
		} else {
			boolean isCorrectEmail=EditCheckUtil.checkEmail(mEmailString);
			if(!isCorrectEmail){
				MyHttpUtils.showToask(mContext, "邮箱格式不正确");
			}else{
				checkEmail(MyHttpUtils.getUserId(), mEmailString);
			}
		}

	}

	public void autoInputText() {
		String name = AccountInfo.getInstance().getEmail();
		Log.d("EmailActivity", "name" + name);
		// A stored literal "null" is skipped the same as a missing value.
		if (name != null && !name.toString().equals("null")) {
			mEdit.et_searchtext_search.setText(name);
		}
	}

	public void showDialog() {
		dialog = new LoadingDialog(mContext,
				"正在提交...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void checkEmail(String userid, String email) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("email", email);
		HttpUtils http = new HttpUtils();
        MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.EMAIL_MODFY, params,
				new RequestCallBack<String>() {

					// Only defers to the superclass; no upload progress is shown.
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("==Result", arg0.result);
						try {
							JSONObject object = new JSONObject(arg0.result);
							int result = object.getInt("result");
							if (result == 1) {
								MyHttpUtils.showToask(mContext,
										"邮箱修改成功");
								// AccountInfo is updated before the event is posted, so any
								// subscriber that reads it sees the new address.
								notifyData();
								EventBus.getDefault().post(new EmailUpdateEvent("update email"));
								finishSelf();
							} else {
								String message = object.getString("message");
								// The server's text is shown unchanged; if the message key is
								// missing, the exception is handled by the catch below.
								MyHttpUtils.showToask(mContext, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext,
									"邮箱修改失败");
						}finally{
						// Closes the dialog whether or not the reply parsed.
						closeDialog(dialog);
					    }
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyHttpUtils.showToask(mContext, "邮箱修改失败");
						closeDialog(dialog);
					}

					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}
				});
	}
	/**
	 * Called only after a successful reply, so mEmailString holds the address that was just
	 * validated and sent.
	 */
	public void notifyData() {
		AccountInfo.getInstance().setEmail(mEmailString);
	}
	@OnClick(R.id.cancle_email)
	public void cancle(View view) {
		finishSelf();
	}

	public void finishSelf() {
		finish();
	}
}
