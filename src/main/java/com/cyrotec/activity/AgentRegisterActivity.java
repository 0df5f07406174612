/*
 * Collects a new customer's login name, real name, ID number, phone, email and bank details,
 * checks them on the device, then posts them together with the logged-in user's id. Views are
 * bound by annotation in onCreate. The submit button runs register, which stops at the first
 * failing check and otherwise hands the trimmed values to requestRegister. The request opens a
 * loading dialog when it starts and closes it on both success and failure. The screen finishes
 * when the reply's result is 1, or when the back arrow or cancel button is pressed.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增客户：填写客户资料，校验后提交 addCustomer.do
 */
public class AgentRegisterActivity extends Activity {

	/**
	 * Log tag for the raw server reply and for network failures.
	 */
	static final String TAG = "AgentRegisterActivity";
	Context mContext;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	/**
	 * Null until the first submit. showDialog replaces it each time a request starts, and the
	 * callbacks close whichever dialog was created last.
	 */
	private LoadingDialog dialog;

	@ViewInject(R.id.agent_photo)
	private ImageView mAgentPhoto;// 头像
	@ViewInject(R.id.agent_name)
	private EditText mAgentName;// 登录用户名
	@ViewInject(R.id.agent_real_name)
	private EditText mAgentRealName;// 真实姓名
	@ViewInject(R.id.agent_idcard)
	private EditText mAgentIdCard;// 身份证号
	@ViewInject(R.id.agent_phone_num)
	private EditText mAgentPhone;// 手机号
	@ViewInject(R.id.agent_email)
	private EditText mAgentEmail;// 邮箱
	@ViewInject(R.id.agent_bank_num)
	private EditText mAgentBankNum;// 银行卡号
	@ViewInject(R.id.agent_bank_name)
	private EditText mAgentBankName;// 开户银行
	@ViewInject(R.id.agent_login)
	private Button mBtnRegister;// 提交
	@ViewInject(R.id.agent_cancle)
	private Button mBtnCancle;// 取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_regster);
		// Injection must follow setContentView, because it looks the views up in that layout.
		ViewUtils.inject(this);
		// Set after injection and used for every toast and for the loading dialog, including
		// inside the HTTP callbacks.
		mContext = this;
		initWidget();
	}

	/**
	 * Fills the shared title bar. It sets the title text and hides tv_dingdan with INVISIBLE, so
	 * the view still keeps its space in the layout.
	 */
	private void initWidget() {
		tv_city.setText("新增客户");
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 校验输入后提交。Checks run in this order: any field empty, ID number, phone, email, bank
	 * card length (15-19 digits), bank card check digit. Each failure shows a toast and sends
	 * nothing. Values are trimmed.
	 */
	@OnClick(R.id.agent_login)
	public void register(View view) {
		// Every value is trimmed before the empty check, so a field holding only spaces counts as
		// empty.
		String loginid = mAgentName.getText().toString().trim();
		String username = mAgentRealName.getText().toString().trim();
		String idnum = mAgentIdCard.getText().toString().trim();
		String phone = mAgentPhone.getText().toString().trim();
		String email = mAgentEmail.getText().toString().trim();
		String bankno = mAgentBankNum.getText().toString().trim();
		String bankname = mAgentBankName.getText().toString().trim();

		if (loginid.isEmpty() || username.isEmpty() || idnum.isEmpty()
				|| phone.isEmpty() || email.isEmpty() || bankno.isEmpty()
				|| bankname.isEmpty()) {
			MyHttpUtils.showToask(mContext, "输入不能为空");
			return;
		}
		if (!EditCheckUtil.IDCardValidate(idnum)) {
			MyHttpUtils.showToask(mContext, "身份证不合法");
			return;
		}
		if (!EditCheckUtil.isMobileNO(phone)) {
			MyHttpUtils.showToask(mContext, "手机格式不匹配");
			return;
		}
		if (!EditCheckUtil.checkEmail(email)) {
			MyHttpUtils.showToask(mContext, "邮箱格式不正确");
			return;
		}
		// Digits only, 15 to 19 of them. A 16-digit card passes, while a number containing a space
		// or one with 20 digits fails here, before checkBankCard ever sees it.
		if (!bankno.matches("^\\d{15,19}$")) {// 银行卡长度
			MyHttpUtils.showToask(mContext, "银行账号长度不对");
			return;
		}
		if (!EditCheckUtil.checkBankCard(bankno)) {// 检测银行卡是否正确
			MyHttpUtils.showToask(mContext, "银行账号格式不对或输入有误");
			return;
		}
		// userid comes from MyHttpUtils.getUserId(), not from the form. Note that the argument
		// order puts bankname before bankno.
		requestRegister(MyHttpUtils.getUserId(), loginid, username, idnum,
				phone, email, bankname, bankno);
	}

	@OnClick(R.id.agent_cancle)
	public void cancle(View view) {
		finish();
	}

	public void showDialog() {
		dialog = new LoadingDialog(mContext, "正在提交...");
		// The back key can close the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The null and isShowing checks make this a no-op when no dialog was created or the user
	 * already closed it.
	 */
	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Posts the new customer under the logged-in user (userid). The reply's result 1 means the
	 * customer was added; otherwise its message is shown.
	 */
	public void requestRegister(String userid, String loginid, String username,
			String idnum, String phone, String email, String bankname,
			String bankno) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("loginid", loginid);
		params.addBodyParameter("username", username);
		params.addBodyParameter("idnum", idnum);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("email", email);
		params.addBodyParameter("bankname", bankname);
		params.addBodyParameter("bankno", bankno);
		HttpUtils http = new HttpUtils();
		// Shared client settings from MyHttpUtils are applied before send.
		MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.AGENT_REGISTER, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog appears before the network work begins.
						showDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d(TAG, "arg0.result=" + arg0.result);
						try {
							JSONObject object = new JSONObject(arg0.result);
							// getInt throws JSONException when result is missing or not a number.
							// The same happens to getString when message is missing on a non-1
							// reply. Both cases end in the catch and show the generic failure
							// toast.
							int result = object.getInt("result");
							if (result == 1) {
								MyHttpUtils.showToask(mContext, "新增客户成功");
								finish();
							} else {
								// 服务器给出失败原因
								MyHttpUtils.showToask(mContext,
										object.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyHttpUtils.showToask(mContext, "新增客户失败");
						} finally {
							// Runs after every parse outcome, including after finish() has been
							// called.
							closeDialog(dialog);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, "onFailure" + arg1);
						MyHttpUtils.showToask(mContext, "新增客户失败");
						// Only the error text arg1 is logged. The user sees the generic failure
						// toast.
						closeDialog(dialog);
					}
				});
	}

}
