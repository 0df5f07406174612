/*
 * Shows the about screen with a back button and a version check. On creation it injects the views,
 * wires both clicks and reads the installed versionName into currentVersion. Tapping the
 * new-version text posts that version to HttpUrls.QUERY_VERSION. When the reply carries a download
 * address, a confirm dialog opens, and accepting it starts NotificationUpdateActivity with that
 * address and marks the application as downloading.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.bean.HttpUrls;
import com.cyrotec.update.NotificationUpdateActivity;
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

/**
 * Serves as the click listener for both the back arrow and the version text, so onClick switches
 * on the view id.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener{
	
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	@ViewInject(R.id.tv_newversion)
	private TextView tv_newversion;
	/**
	 * Set only by getCurrentVersion from the package's versionName. It stays null if the package
	 * lookup fails, and it is the value the version check sends.
	 */
	private String currentVersion;
	
	private Context mContext;
	private MyApplication app;
	private String TAG = "AboutUsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Injection has to run before initWidget, because that method uses the @ViewInject fields.
		ViewUtils.inject(this);
		initWidget();
		// mContext must be assigned before getCurrentVersion, which reaches the package manager
		// through it.
		mContext = this;
		getCurrentVersion();
	}
	
	private void initWidget() {
		app = (MyApplication)getApplication();
		tv_city.setText("关于我们");
		// INVISIBLE hides the header's order text but keeps its space in the layout.
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(this);
		tv_newversion.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_newversion:
			updateVersion(currentVersion);
			break;
		case R.id.iv_back:
			AboutUsActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	
	private void getCurrentVersion() {
        /** 获取当前版本号 */
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi;
        try {
            // Flag 0 asks only for basic package info, which is enough to read versionName.
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            currentVersion = pi.versionName;
            Log.e(TAG,"currentVersion"+currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * 显示对话框
	 *
	 * @param url
	 */
	private void showUpdateDialog(final String url){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本");
		builder.setMessage("是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the download address to the update screen under the key updateURL, then
				// marks the download as started through MyApplication.setDownload.
				Intent intent = new Intent(mContext, NotificationUpdateActivity.class);
				intent.putExtra("updateURL", url);
				startActivity(intent);
				app.setDownload(true);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			// Cancel only closes the dialog and changes no state.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private void updateVersion(String version) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", version);
		// t carries the current time in milliseconds, so each request body differs even when the
		// version is the same.
		params.addBodyParameter("t", System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.QUERY_VERSION, params , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				// A network failure only shows a toast and prints the trace; nothing is retried.
				Toast.makeText(mContext, "网络故障...", Toast.LENGTH_SHORT).show();
				exception.printStackTrace();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("------version", responseInfo.result);
				// An empty reply means no newer version exists. A non-empty reply must be JSON
				// with "androidURL". Otherwise the JSONException is printed, and the user gets the
				// failure toast.
				if(!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String url = object.getString("androidURL");
						showUpdateDialog(url);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "网络故障...", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					ToastUtil.showShortToask(mContext, "当前已是最新版本...");
				}
			}
		});
	}
}
