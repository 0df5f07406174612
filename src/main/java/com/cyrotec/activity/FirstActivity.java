/*
 * Main screen with a ViewPager of four pages, a four-tab bottom bar and a sliding indicator
 * (iv_tab) one quarter of the screen wide. Tab taps and swipes both set currentIndex and call
 * changeButtomImage, which keeps the pager and the tab icons and colors in step; onPageScrolled
 * moves the indicator. On create, the app's versionName is posted to the version endpoint, and a
 * reply containing androidURL brings up a download prompt. If Distributor's doPro equals 1, the
 * protocol list is fetched and, once the window has focus, each entry is shown in turn in a
 * non-cancelable agreement dialog; after the last one, an update request sets doPro to 0. Exiting
 * takes two back presses within two seconds.
 */
package com.cyrotec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.adapter.PagerAdapter_First;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.fragment.Fragment_Buy;
import com.cyrotec.fragment.Fragment_Custom;
import com.cyrotec.fragment.Fragment_Me;
import com.cyrotec.fragment.Fragment_Message;
import com.cyrotec.update.NotificationUpdateActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	// 屏幕的宽度
	private int screenWidth;

	// ViewPager被滑动到的位置
	private int currentIndex;
	/**
	 * Its width and left margin are set only in code, by initTabLineWidth and onPageScrolled.
	 */
	@ViewInject(R.id.iv_tab)
	private ImageView iv_tab;
	@ViewInject(R.id.vp_first)
	private ViewPager vp_first;
	@ViewInject(R.id.layout_buttom)
	private LinearLayout layout_buttom;

	@ViewInject(R.id.buttom1)
	private LinearLayout buttom1;
	@ViewInject(R.id.iv_buttom1)
	private ImageView iv_buttom1;
	@ViewInject(R.id.tv_buttom1)
	private TextView tv_buttom1;

	@ViewInject(R.id.buttom2)
	private LinearLayout buttom2;
	@ViewInject(R.id.iv_buttom2)
	private ImageView iv_buttom2;
	@ViewInject(R.id.tv_buttom2)
	private TextView tv_buttom2;

	@ViewInject(R.id.buttom3)
	private LinearLayout buttom3;
	@ViewInject(R.id.iv_buttom3)
	private ImageView iv_buttom3;
	@ViewInject(R.id.tv_buttom3)
	private TextView tv_buttom3;

	@ViewInject(R.id.buttom4)
	private LinearLayout buttom4;
	@ViewInject(R.id.iv_buttom4)
	private ImageView iv_buttom4;
	@ViewInject(R.id.tv_buttom4)
	private TextView tv_buttom4;

	private Context mContext;
	/**
	 * Static, so it is shared by every instance; it stays true for 2 seconds after the first back
	 * press.
	 */
	private static Boolean isExit = false;

	Fragment_Buy mFragment1;
	Fragment_Message mFragment2;
	Fragment_Custom mFragment3;
	Fragment_Me mFragment4;

	private ArrayList<Fragment> list;
	private PagerAdapter_First adapter;

	/**
	 * True while an agreement dialog is open, so onWindowFocusChanged does not open a second one
	 * when focus comes back.
	 */
	private boolean flag;
	/**
	 * Counts the agreement dialogs shown so far, which is also the index of the next protocol to
	 * show.
	 */
	private int count;
	/**
	 * Set by the radio group; a confirm while it is false closes the activity.
	 */
	private boolean isAgree = true;
	/**
	 * Stays null until queryProtocol gets a result-1 reply.
	 */
	private ArrayList<HashMap<String, String>> protocols;
	
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first);
		mContext = this;
		// Uses mContext, so the assignment just above must come first.
		getCurrentVersion();
		app = (MyApplication) getApplication();
		initView();
		initViewPager();
		// Must follow initView, whose inject call sets iv_tab.
		initTabLineWidth();
		MyApplication.getInstance().addOneActivity(FirstActivity.this);
		if (Distributor.getInstance().getDoPro() == 1) {
			// The reply arrives later, so the first dialog is opened from onWindowFocusChanged
			// rather than here.
			queryProtocol();
		}
		// If the package lookup failed, currentVersion is null here and is posted as is.
		updateVersion(currentVersion);
	}

	@Override
	public void finish() {
		Log.e("FirstActivity", "finish");
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Log.e("===FirstAct", "onwindowfocuschanged");
			if (Distributor.getInstance().getDoPro() == 1) {
				// Opens the first protocol; the later ones are chained from the confirm button.
				if (!flag && protocols != null && !protocols.isEmpty()) {
					showArgDialog(protocols.get(0).get("protocolContent"));
				}
			}
		}
	}

	private void showArgDialog(String message) {
		if (protocols == null) {
			return;
		}
		if (protocols.size() == 0) {
			return;
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), so it replaces the content the dialog puts in its
		// window on first show.
		alertDialog.show();
		flag = true;
		// Example with 3 protocols: the first dialog makes count 1, and confirming shows
		// protocols[1] (count 2), then protocols[2] (count 3). The last confirm hits count == 3
		// and calls updateProtocol.
		count = count + 1;
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_agreement);

		TextView tv_message = (TextView) window
				.findViewById(R.id.tv_dialog_message);
		// Protocol text is rendered as HTML.
		tv_message.setText(Html.fromHtml(message));
		RadioGroup group = (RadioGroup) window.findViewById(R.id.radioGroup1);
		TextView text_comfirm = (TextView) window
				.findViewById(R.id.text_comfirm);
		text_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAgree) {
					alertDialog.dismiss();
					if (count < protocols.size()) {
						flag = false;
						showArgDialog(protocols.get(count).get("protocolContent"));
					} else if (count == protocols.size()) {
						// 修改协议
						updateProtocol();
					}
				} else {
					// Declining at any step closes the activity.
					finish();
				}
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0) {
					isAgree = true;
				} else {
					isAgree = false;
				}
			}
		});
	}

	private void initView() {
		ViewUtils.inject(this);
		buttom1.setOnClickListener(this);
		buttom2.setOnClickListener(this);
		buttom3.setOnClickListener(this);
		buttom4.setOnClickListener(this);
		vp_first.setOnPageChangeListener(this);
	}

	private void initViewPager() {
		list = new ArrayList<Fragment>();
		adapter = new PagerAdapter_First(getSupportFragmentManager(),
				R.id.vp_first, list, mFragment1, mFragment2, mFragment3,
				mFragment4);
		vp_first.setAdapter(adapter);
		// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept alive.
		vp_first.setOffscreenPageLimit(0);
		vp_first.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// Any other id leaves currentIndex unchanged, so the current page is simply re-selected.
		switch (v.getId()) {
		case R.id.buttom1:
			currentIndex = 0;
			break;
		case R.id.buttom2:
			currentIndex = 1;
			break;
		case R.id.buttom3:
			currentIndex = 2;
			break;
		case R.id.buttom4:
			currentIndex = 3;
			break;

		default:
			break;
		}
		// If the page changes, onPageSelected fires and repeats the image update with the same
		// index.
		vp_first.setCurrentItem(currentIndex); // 切换当前显示的页卡
		changeButtomImage(currentIndex);
	}

	private void changeButtomImage(int number) {
		int[] images_off = { R.drawable.menu_t, R.drawable.message_n,
				R.drawable.menu_k, R.drawable.menu_m };
		int[] images_on = { R.drawable.menu_t_on, R.drawable.message_p,
				R.drawable.menu_k_on, R.drawable.menu_m_on };
		ImageView[] imageViews = { iv_buttom1, iv_buttom2, iv_buttom3,
				iv_buttom4 };
		TextView[] textViews = { tv_buttom1, tv_buttom2, tv_buttom3,
				tv_buttom4 };
		// Number is a tab index from 0 to 3; the matching tab is set to #0796ff with its "on"
		// icon, and every other tab to #7d7d7d with its "off" icon.
		for (int i = 0; i < images_off.length; i++) {
			if (i == number) {
				textViews[i].setTextColor(Color.parseColor("#0796ff"));
				imageViews[i].setImageResource(images_on[i]);
			} else {
				textViews[i].setTextColor(Color.parseColor("#7d7d7d"));
				imageViews[i].setImageResource(images_off[i]);
			}
		}
		// Selecting tab 1 also reopens the dialog of that page's fragment.
		if (number == 1) {
			showDialog();
		}
	}

	/**
	 * Does nothing while mFragment2 or its dialog is null.
	 */
	public void showDialog() {
		if (mFragment2 != null) {
			if (mFragment2.dialog != null) {
				mFragment2.dialog.show();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * offset:当前页面偏移的百分比 offsetPixels：当前页面偏移的像素位置
	 */
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Moves the indicator by a quarter width for each page. Example with screenWidth 1080
		// (quarter 270): currentIndex 1, position 1, offset 0.5 gives 0.5*270 + 270 = 405. Swiping
		// back with currentIndex 1, position 0, offset 0.25 gives -0.75*270 + 270 = 67.5, cast to
		// 67. Any other pair leaves the margin unchanged.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab
				.getLayoutParams();
		if (currentIndex == 0 && position == 0) {// 0->1页面滑动
			lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 4) + currentIndex
					* (screenWidth / 4));// 虚拟控件左边的位置

		} else if (currentIndex == 1 && position == 0) { // 1->0页面滑动
			lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 4) + currentIndex
					* (screenWidth / 4));
		} else if (currentIndex == 1 && position == 1) { // 1->2页面滑动
			lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 4) + currentIndex
					* (screenWidth / 4));
		} else if (currentIndex == 2 && position == 1) { // 2->1页面滑动
			lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 4) + currentIndex
					* (screenWidth / 4));
		}
		if (currentIndex == 2 && position == 2) {
			lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 4) + currentIndex
					* (screenWidth / 4));
		} else if (currentIndex == 3 && position == 2) {
			lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 4) + currentIndex
					* (screenWidth / 4));
		}
		iv_tab.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {
		Log.e("dddd", "arg0" + position);
		changeButtomImage(position);
		// Keeps currentIndex in step with swipes, which onPageScrolled relies on.
		currentIndex = position;
	}

	// 实现退出功能
	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		// Every key, including back, returns false without calling super.
		return false;
	}

	/**
	 * 双击退出函数
	 */
	@SuppressLint("ShowToast")
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			// After 2000 ms the flag resets, so a second press only exits if it comes within that
			// window.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			// Ends the whole process, not just this activity.
			System.exit(0);
		}
	}

	/**
	 * 初始化滑动线
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		// Until this runs, screenWidth is 0 and onPageScrolled would compute zero margins.
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab
				.getLayoutParams();
		lp.width = screenWidth / 4;
		iv_tab.setLayoutParams(lp);
	}

	/**
	 * 查询经销商同意的协议条数
	 */
	private void queryProtocol() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", Distributor.getInstance()
				.getUserid());
		// The current time in milliseconds makes every query string different.
		params.addQueryStringParameter("t",
				System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.QUERYPROTOCOL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(FirstActivity.this, "网络故障...",
								Toast.LENGTH_SHORT).show();
						arg0.printStackTrace();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							Log.e("==FirstAct", arg0.result);
							int result = json.getInt("result");
							// On any other result, protocols keeps its previous value; JSON errors
							// are only logged.
							if (result == 1) {
								// 查询协议条数
								protocols = MyApplication
										.turnJsonToList(
												json.getJSONArray("proList"),
												new String[] { "protocolNO",
														"protocolContent" });
							}
							Log.e("--->protocols", String.valueOf(protocols));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 修改经销商同意的协议条数
	 */
	private void updateProtocol() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", Distributor.getInstance().getUserid());
		params.addBodyParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.UPDATEPROTOCOL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(FirstActivity.this, "网络故障...",
								Toast.LENGTH_SHORT).show();
						Log.e("---->error", arg1);
						arg0.printStackTrace();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							Log.e("==FirstAct", arg0.result);
							int result = json.getInt("result");
							if (result == 1) {
								// 修改协议条数
								Distributor.getInstance().setDoPro(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getCurrentVersion() {
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			// Left null if the package lookup throws.
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	private String currentVersion;
	
	private void showUpdateDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本");
		builder.setMessage("是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(mContext, NotificationUpdateActivity.class);
				it.putExtra("updateURL", url);
				startActivity(it);
				// Marks a download as started on the application object once the update screen is
				// launched.
				app.setDownload(true);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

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
		params.addBodyParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.QUERY_VERSION, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(mContext, "网络故障...", Toast.LENGTH_SHORT)
								.show();
						arg0.printStackTrace();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("------version", arg0.result);
						// No version comparison happens here: any non-empty reply containing
						// androidURL shows the prompt, and a reply without it throws and is only
						// logged.
						if (!TextUtils.isEmpty(arg0.result)) {
							JSONObject json;
							try {
								json = new JSONObject(arg0.result);
								String updateUrl = json.getString("androidURL");
								showUpdateDialog(updateUrl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
