/*
 * Shows the signed-in user's account details and wallet balance, and links to the screens that
 * change them. onCreate binds views, posts a request for account info, draws what the AccountInfo
 * singleton already holds, and registers with EventBus. onResume, which also runs right after
 * onCreate, redraws the phone number and re-queries the balance. The balance reply is stored in
 * Distributor and read back by updataRemainMoney. Account info is redrawn from the AccountInfo
 * singleton after its reply. Email changes arrive as EmailUpdateEvent, and recharge completion
 * through onActivityResult.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.bean.AccountInfo;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.JSONUtil;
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

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity {
    static final String TAG = "AccountActivity";

    /**
     * Request codes for startActivityForResult; only the recharge code is acted on in
     * onActivityResult.
     */
    static final int REQUEST_CODE_EMAIL = 1001;
    static final int REQUEST_CODE_RECHARGE = 1002;

    /**
     * Set in onCreate and used by the dialogs and toasts inside the network callbacks.
     */
    Context mContext;

    @ViewInject(R.id.user_level_number_tv)
    private TextView mTvLevel;

    @ViewInject(R.id.user_idcard_number_tv)
    private TextView mTvIDcard;

    @ViewInject(R.id.user_regiser_time_number_tv)
    private TextView mTvRegisterTime;

    @ViewInject(R.id.user_effect_time_number_tv)
    private TextView mTvEffectTime;

    @ViewInject(R.id.user_state_number_tv)
    private TextView mTvState;

    @ViewInject(R.id.user_name_flag)
    private TextView mTvUserName;

    @ViewInject(R.id.user_purse_money_tv)
    private TextView mTvRemainMoney;

    @ViewInject(R.id.user_phone_number_tv)
    private TextView mTvPhone;

    @ViewInject(R.id.user_email_number_tv)
    private TextView mTvEmail;

    @ViewInject(R.id.exit)
    private Button mBtnExit;	//退出按钮
    
    @ViewInject(R.id.user_phone_view)
    private RelativeLayout mPhoneView; //手机

	/**
	 * Closed by getfangtecoin's callbacks; closeDialog skips it while it is null or hidden.
	 */
	private LoadingDialog dialog2;

	/**
	 * Created by showLoadDialog when the account-info request starts, and closed when that request
	 * ends.
	 */
	private LoadingDialog dialog;
	
	@ViewInject(R.id.user_purchase_view)
	private RelativeLayout mPurchaseView;	//购买信息RelLayout
	
    @ViewInject(R.id.user_recharge_view)	
    private RelativeLayout mRechargeView; 	//充值RelLayout
    
    @ViewInject(R.id.user_bankcard_view) 	
    private RelativeLayout mBankCardView; 	//银行卡RelLayout
    
    @ViewInject(R.id.user_password_view)	
    private RelativeLayout mUserPassWordView; //修改密码RelLayout

    @ViewInject(R.id.tv_city) private TextView tv_city;
    @ViewInject(R.id.iv_back) private ImageView iv_back;
    @ViewInject(R.id.tv_dingdan) private TextView tv_dingdan;
    
    /**
     * Order matters: other activities are closed and the Distributor is cleared before
     * LoginActivity starts, and LoginActivity receives the extra "isExit" set to true.
     */
    @OnClick(R.id.exit)
	public void exit(View v) {
    	finish();
    	MyApplication.getInstance().exitAllActivity();
    	Distributor.setDistributor(null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isExit", true);
		startActivity(intent);
	}

    @OnClick(R.id.user_password_view)
    public void passwordModfiy(View v){
    	Intent intent = new Intent(this, UserPasswordActivity.class);
    	startActivity(intent);
    }
    
    @OnClick(R.id.user_email_view)
    public void emailModfiy(View v) {
        Intent intent = new Intent(this, UserEmailActivity.class);
        // Its result is not handled in onActivityResult; the email row is refreshed by
        // onEventMainThread instead.
        startActivityForResult(intent, REQUEST_CODE_EMAIL);
    }

    @OnClick(R.id.user_recharge_view)
    public void Recharge(View v){
    	Intent intent = new Intent(this,UserpayChargeActivity.class);
	    // A RESULT_OK return re-queries the balance in onActivityResult.
	    startActivityForResult(intent, REQUEST_CODE_RECHARGE);
    }
    
    @OnClick(R.id.user_bankcard_view)
    public void BankCardModfiy(View v){
		Intent intent = new Intent(this, UserBankCardActivity.class);
		startActivity(intent);
    }
    
    @OnClick(R.id.user_phone_view)
    public void PhoneModfiy(View v){
    	Intent intent = new Intent(this, UserPhoneActivity.class);
    	startActivity(intent);
    }
    
    private void initWidget(){
    	tv_city.setText("我的账户信息");
    	tv_dingdan.setVisibility(View.INVISIBLE);
		// initWidget runs after ViewUtils.inject, so this listener replaces the one bound by the
		// @OnClick back method; both just finish.
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @OnClick(R.id.iv_back)
	public void back() {
		finish();
	}
    
    @Override
    protected void onResume() {
        // onResume also runs after onCreate, so on first open both the account-info request and
        // the balance request go out.
        Log.e(TAG, "onResume");
        AccountInfo info = AccountInfo.getInstance();
        updataPhone(info);
        getfangtecoin(MyHttpUtils.getUserId());
        super.onResume();
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a recharge that returns RESULT_OK triggers a re-query; all other results are
        // ignored.
        if (resultCode == RESULT_OK) {
        	Log.e(TAG, "充值回调");
        	if (requestCode == REQUEST_CODE_RECHARGE) {
            	getfangtecoin(MyHttpUtils.getUserId());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateUI(AccountInfo info) {
        mTvLevel.setText(formatData(info.getLevel()));

        // formatData runs first, so a null number becomes "" before masking, and formatIdCard
        // never receives null from here.
        mTvIDcard.setText(formatIdCard(formatData(info.getIdcardnum())));

        mTvRegisterTime.setText(formatData(info.getRegisterdatetime()));
        mTvEffectTime.setText(formatData(info.getEffectdatetime()));
        mTvState.setText(formatData(info.getState()));
        // Only the user-name view is null-checked; the other views are used directly.
        if (mTvUserName != null ){
            mTvUserName.setText(formatData(info.getUsername()));
        }

        updataRemainMoney();

        updataEmail(info);
        updataPhone(info);
    }

    public void updataRemainMoney() {
    	// Shows the balance string exactly as getfangtecoin stored it, with no money formatting.
    	mTvRemainMoney.setText(Distributor.getInstance().getFangtecoin());
    }

    public void updataPhone(AccountInfo info) {
        mTvPhone.setText(formatPhone(formatData(info.getPhone())));
    }

    /**
     * 隐藏手机号中间四位
     * @param phone
     * @return
     */
    public String formatPhone(String phone) {
        String formatPhone = phone;
        // Strings of 7 characters or fewer are returned unchanged. Longer ones keep the first 3
        // characters and everything from index 7 on: "12345678901" becomes "123****8901", the same
        // length as the input.
        if (formatPhone.length() > 7) {
        	 formatPhone = phone.substring(0, 3)+"****"+phone.substring(7, phone.length());
        }
        return formatPhone;
    }
    
    /**
     * 格式化显示身份证
     * @param Idcard
     * @return
     */
    public String formatIdCard(String Idcard){
    	String formatIdcard = Idcard;
    	// For values longer than 14 characters, indexes 5 to 13 become nine stars:
    	// "ABCDEFGHIJKLMNOPQR" becomes "ABCDE*********OPQR", so the length is kept.
    	if (formatIdcard.length() > 14) {
    		formatIdcard = Idcard.substring(0, 5)+"*********"+Idcard.substring(14, Idcard.length());
    	}
    	return formatIdcard;
    }

    public static String formatData(Object object) {
        Log.e(TAG, "object=" + object);
        // Treats both null and the text "null" as missing and returns "", so the views show a
        // blank.
        if (object == null || (object.toString() != null && object.toString().equals("null"))) {
            return "";
        } else {
            return object.toString();
        }
    }

    public static String formatMoney(String money) {
        // An empty string gives "0.00"; otherwise the value is parsed and printed with two
        // decimals, so "3.5" becomes "3.50". Non-numeric text throws NumberFormatException, and
        // null throws NullPointerException.
        if (money.equals("") || money.isEmpty()  ) {
            return "0.00";
        }else{
        	money = String.format("%.2f", Double.parseDouble(money));
     	   Log.e(TAG, "money"+money);
        }
        return money;
    }

    public static String checkPhoto(Object object) {
        // Same null/"null" test as formatData, but it returns null instead of "".
        if (object == null || (object.toString() != null && object.toString().equals("null"))) {
            return null;
        } else {
            return object.toString();
        }
    }

    public void updataEmail(AccountInfo info) {
       mTvEmail.setText(formatData(info.getEmail()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        ViewUtils.inject(this);
        
        mContext = this;
        initWidget();
        
        // The reply arrives later; the next line draws the singleton's current contents right
        // away.
        getAccountInfo(MyHttpUtils.getUserId());
        updateUI(AccountInfo.getInstance());
        // Paired with unregister in onDestroy; without registration onEventMainThread never fires.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers this method on the main thread, so it can touch views directly.
     */
    public void onEventMainThread(EmailUpdateEvent event) {
        updataEmail(AccountInfo.getInstance());
    }

    public void showLoadDialog() {
        // Each call makes a new dialog and replaces the field; the back button cancels it, but a
        // touch outside does not.
        dialog = new LoadingDialog(mContext, "正在加载...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    public void showLoadDialog2() {
        dialog2 = new LoadingDialog(mContext, "正在加载...");
        dialog2.setCancelable(true);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();
    }
    private void closeDialog2(LoadingDialog dialog) {
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
    }
    
    private void closeDialog(LoadingDialog dialog) {
        // Does nothing when the dialog is null or not showing, so callbacks may call it whatever
        // state the dialog is in.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    
    public void getfangtecoin(String userId) {
	    RequestParams params = new RequestParams();
	    // The user id goes as a POST body field.
	    params.addBodyParameter("userid", userId);
	    HttpUtils http = new HttpUtils();
	    MyHttpUtils.setHttpParam(http);
	    http.send(HttpRequest.HttpMethod.POST, HttpUrls.FANGTECOIN_QUERY, params, new RequestCallBack<String>() {
	    	
            @Override
            public void onStart() {
                super.onStart();
            }
	    	
	        @Override
	        public void onSuccess(ResponseInfo<String> arg0) {
	            Log.e(TAG, "arg0.result=" + arg0.result);
	            closeDialog(dialog2);
	            
	            try {
					JSONObject object = new JSONObject(arg0.result);
					
					int result = object.getInt("result");
					// A reply without "fangtecoin" throws JSONException, which leaves the stored
					// balance and the view unchanged.
					String fangtecoin =object.getString("fangtecoin");
					
					// Stored in Distributor first, because updataRemainMoney reads the value from
					// there.
					Distributor.getInstance().setFangtecoin(fangtecoin);
					updataRemainMoney();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
	        }

	        @Override
	        public void onLoading(long total, long current, boolean isUploading) {
	            super.onLoading(total, current, isUploading);
	        }

	        @Override
	        public void onFailure(HttpException arg0, String arg1) {
	        	MyHttpUtils.showToask(mContext, "加载失败");
	            closeDialog(dialog2);
	        }
	    });
	}
    
    public void getAccountInfo(String userId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", userId);
        HttpUtils http = new HttpUtils();
        MyHttpUtils.setHttpParam(http);
        http.send(HttpRequest.HttpMethod.POST, HttpUrls.ACCOUNTINFO, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The reply holds the bank card number: numbers are logged masked to their last four digits.
                Log.e(TAG, "arg0.result=" + arg0.result.replaceAll("\\d(?=\\d{4})", "*"));
                closeDialog(dialog);
                
                // A null parse result shows a toast, but the UI is still redrawn from the
                // AccountInfo singleton in every case.
                AccountInfo accountInfo = JSONUtil.parseJsonByTokener(
                        arg0.result, null, UserActivity.this);
                if (accountInfo == null) {
                    MyHttpUtils.showToask(mContext, "加载出错了");
                }
                updateUI(AccountInfo.getInstance());
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	MyHttpUtils.showToask(mContext, "加载失败");
                // Even on failure the screen is redrawn from the singleton, so whatever it held
                // before stays visible.
                updateUI(AccountInfo.getInstance());
                closeDialog(dialog);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadDialog();
            }
        });
    }

}
