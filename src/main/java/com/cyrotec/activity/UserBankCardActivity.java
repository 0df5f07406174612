/*
 * Lets the user view and change the bank card on file. onCreate injects the views, titles the
 * header and prefills the form from the AccountInfo singleton. The confirm button then validates
 * the input and POSTs it to HttpUrls.BANKCARD_MODFY. The request callback shows a LoadingDialog on
 * start and closes it on every outcome; on a result of 1 it copies the submitted number and the
 * current name field back into AccountInfo and closes the screen. The number is held in
 * mNewBankNum between the click and the callback, and the dialog sits in a field shared by
 * showDialog and closeDialog.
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

import com.cyrotec.bean.AccountInfo;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBankCardActivity extends Activity {

	final static String TAG = "BankCardActivity";
	Context mContext;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
    private LoadingDialog dialog;
	@ViewInject(R.id.bankcard_sure)
	private Button mBtnBankCheck;
	@ViewInject(R.id.bankcard_cancle)
	private Button mBtnBankCancle;
	@ViewInject(R.id.bankcard_num)
	private EditText mBankNum;
	@ViewInject(R.id.bankcard_name)
	private EditText mBankName;
	/**
	 * Holds the number typed at submit time, so onSuccess stores exactly what was sent.
	 */
	String mNewBankNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bankcard);
		mContext = this;
		// Must run after setContentView so the @ViewInject fields and @OnClick handlers can find
		// their views; initWidget and autoInputText rely on those fields.
		ViewUtils.inject(this);
		initWidget();
		autoInputText();
	}
	 private void initWidget() {
		tv_city.setText("我的银行卡");
	    tv_dingdan.setVisibility(View.INVISIBLE);
	    iv_back.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        finishSelf();
	      }
	    });
	  }
	public void autoInputText() {
		String name = AccountInfo.getInstance().getBankcardname();
		String num = AccountInfo.getInstance().getBankcardnum();
		Log.d("BankCardActivity", "name" + name);
		// The card number is logged masked to its last four digits.
		Log.d("BankCardActivity", "num" + String.valueOf(num).replaceAll("\\d(?=\\d{4})", "*"));
		// The stored name can be the literal text "null", which is treated the same as no value.
		if (name != null && !name.toString().equals("null")) {
			mBankName.setText(name);
		}
		// Only the last four characters are shown, so a stored number ending 7890 appears as
		// 尾号7890, and a value of four characters or fewer leaves the field empty. The regex later
		// accepts digits only, so this prefilled text must be replaced with a full number before
		// it can be submitted.
		if (num != null && !num.toString().equals("null") && num.length() > 4) {
			String text = num.substring(num.length() - 4, num.length());
			mBankNum.setText("尾号" + text);
		}

	}
	/**
	     * 校验银行卡相关的逻辑
	     */
	    @OnClick(R.id.bankcard_sure)
	    public void checkBankCard(View view) {
	        String bankName = mBankName.getText().toString();
	        mNewBankNum = mBankNum.getText().toString();
	        // Each digit followed by at least four more digits becomes '*', so 123456789 logs as
	        // *****6789.
	        Log.e(TAG, "bankNum" + mNewBankNum.replaceAll("\\d(?=\\d{4})", "*"));
	        if (mNewBankNum.isEmpty()) {
	            // Toast 银行账号不能为空
	            MyHttpUtils.showToask(UserBankCardActivity.this,
					"银行账号不能为空");
	            
	        } else {
	        	// The whole string must be 15 to 19 digits: 16 digits pass, while 14 digits or any
	        	// space or letter fail.
	        	String regex="^\\d{15,19}$";//银行卡长度的正则表达式
	        	
	        	boolean isBankCard=checkLength(regex, mNewBankNum);
	        	if(!isBankCard){
	        		MyHttpUtils.showToask(UserBankCardActivity.this,
		                   "银行账号长度不对");
	        		return ;
	        	}
	        	// Reached only after the length check passes; the rules for this check live in
	        	// EditCheckUtil.
	        	boolean isTrueBankCard=EditCheckUtil.checkBankCard(mNewBankNum);//检测银行卡是否正确
	        	if(!isTrueBankCard){
	        		MyHttpUtils.showToask(UserBankCardActivity.this,
			                   "银行账号格式不对或输入有误");
	        		return ;
	        	}
	            // bankName is sent as typed, even when empty; only the number is validated.
	            requestBankCard(MyHttpUtils.getUserId(), bankName, mNewBankNum);
	        }
	    }
	   /**
	    * matches() requires the whole input to fit the pattern, so 1234567890123456x fails even
	    * though it starts with 16 digits. The pattern is compiled again on each call.
	    */
	   public boolean checkLength(String regex,String bank){
		   Pattern pattern = Pattern.compile(regex);
           Matcher matcher = pattern.matcher(bank);
           boolean b = matcher.matches();
           return b;
	   }
	    public void showDialog() {
	        // Each request start creates a new dialog and stores it in the field; the back key can
	        // cancel it, but taps outside cannot.
	        dialog = new LoadingDialog(mContext,
					"正在提交...");
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
	      
	    }

	    private void closeDialog(LoadingDialog dialog) {
	        // Does nothing if the dialog was never created or is already dismissed, so a second
	        // call or a failure before onStart has no effect.
	        if (dialog != null && dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    }

	    public void requestBankCard(String userid, String bankname,
				String bankNo) {
			// The three values are sent as form body fields named userid, bankname and bankno.
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", userid);
			params.addBodyParameter("bankname", bankname);
			params.addBodyParameter("bankno", bankNo);
			HttpUtils http = new HttpUtils();
	        // MyHttpUtils applies its shared settings to each new HttpUtils instance before
	        // sending.
	        MyHttpUtils.setHttpParam(http);
			http.send(HttpRequest.HttpMethod.POST, HttpUrls.BANKCARD_MODFY, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String result) {
							Log.e(TAG, "result" + result);
							MyHttpUtils.showToask(mContext,
									"银行卡修改失败");
							closeDialog(dialog);
						}
						
						 @Override
						    public void onStart() {
						        super.onStart();
						        showDialog();
						    }

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.d("==Result", arg0.result);
							try {
								JSONObject object = new JSONObject(arg0.result);
								int result = object.getInt("result");
								if (result == 1) {
									MyHttpUtils.showToask(mContext,
											"银行卡修改成功");
									// The name is read from the field again here, so any edit made
									// while the request was pending is what gets stored.
									AccountInfo.getInstance().setBankcardnum(
											mNewBankNum);
									AccountInfo.getInstance().setBankcardname(
											mBankName.getText().toString());
									finishSelf();
								} else {
									// If the message key is missing, a JSONException is thrown and
									// handled by the catch below, which shows the same failure
									// toast.
									String message = object
											.getString("message");
									MyHttpUtils.showToask(mContext,
											"银行卡修改失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								MyHttpUtils.showToask(mContext,
										"银行卡修改失败");
							}finally{
							// Runs on every path through onSuccess, including a JSON parse error.
							closeDialog(dialog);
							}
						}
					});

		}

	public void finishSelf() {
		finish();
	}
	@OnClick(R.id.bankcard_cancle)
	public void exit(View view) {
		finishSelf();
	}
}
