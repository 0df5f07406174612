/*
 * Collects feedback text, contact and address, and POSTs them with the current user's id when the
 * title bar's send text is tapped. Content that is empty after trimming is refused with a toast
 * before any request. Each request's onStart creates a new loading dialog, and onFailure and
 * onSuccess dismiss the one held in the field. A result of 1 clears the three inputs and thanks
 * the user.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.ToastUtil;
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

public class FeedBackActiviy extends Activity implements View.OnClickListener {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.tv_city)
	private TextView tv_city;

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	@ViewInject(R.id.edit_content)
	private EditText edit_content;
	@ViewInject(R.id.edit_contact)
	private EditText edit_contact;
	@ViewInject(R.id.edit_address)
	private EditText edit_address;

	private LoadingDialog dialog;
	/**
	 * The activity itself, kept so the anonymous callback can pass it to the toasts and the
	 * dialog.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_feedback);
		this.initWidget();
	}

	private void initWidget() {
		ViewUtils.inject(this);
		tv_city.setText("意见反馈");
		// Reuses the title bar's right-hand text view as the send button.
		tv_dingdan.setText("发送");
		context = this;
		iv_back.setOnClickListener(this);
		tv_dingdan.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_dingdan:
			String content = edit_content.getText().toString().trim();
			String contact = edit_contact.getText().toString().trim();
			String address = edit_address.getText().toString().trim();
			// Only content is required; contact and address may be sent as empty strings.
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showCenterShort(context, "反馈内容不能为空...");
				return;
			}
			loadFeedback(content, contact, address);
			break;
		}

	}

	private void loadFeedback(String content, String contact,String address) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Reads the user id from the Distributor singleton at the moment of sending.
		params.addBodyParameter("userid", Distributor.getInstance().getUserid());
		params.addBodyParameter("context", content);
		params.addBodyParameter("contract", contact);
		params.addBodyParameter("address", address);
		params.addBodyParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.INSERTFEEDBACK, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "网络故障...", Toast.LENGTH_SHORT)
								.show();
						arg0.printStackTrace();
						dialog.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						// A new dialog replaces the field on each request, and the callbacks below
						// dismiss whichever dialog is stored there.
						dialog = new LoadingDialog(context, "正在提交信息...");
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("arg0", arg0.result);
						try {
							JSONObject object = new JSONObject(arg0.result);
							if (object.getInt("result") == 1) {
								edit_content.setText("");
								edit_contact.setText("");
								edit_address.setText("");
								ToastUtil.showShortToask(context, "感谢您的宝贵意见...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sits outside the try, so it also runs after a JSON parse error; a result
						// other than 1 only closes the dialog.
						dialog.dismiss();
					}
				});
	}

}
