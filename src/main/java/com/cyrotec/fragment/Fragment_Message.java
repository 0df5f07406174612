/*
 * Shows the user's parking-lot notices in a pull-to-refresh list, using a local SQLite table of
 * notices as the list's source. Notices fetched from the server are merged into that table by
 * noticeid: new ones are inserted, and stored ones get a new time and text when the server's
 * inputtime differs. The list is then rebuilt from the table by queryAndUpdate. That call runs
 * when the view is created, after each fetch, when a location fix gives a city, and on the
 * ACTION_MESSAGE_FRESH broadcast. Which parks are shown comes from a comma-separated id
 * preference, and the number of ids decides between one row per park and every notice, newest
 * first.
 */
package com.cyrotec.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.activity.MessageDetailActivity;
import com.cyrotec.activity.MessageDetailByParkActivity;
import com.cyrotec.activity.R;
import com.cyrotec.adapter.MessageByParkAdapter;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.MessageBean;
import com.cyrotec.bean.MessageNoticeItem;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyHttpUtils;
import com.cyrotec.utils.SharedPreferencesUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_Message extends Fragment implements AdapterView.OnItemClickListener {
	static final String TAG = "Fragment_Message";
	private View rootView;
	Context mContext;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan; // 顶部条右边
	@ViewInject(R.id.iv_back)
	private ImageView iv_back; // 顶部条左边
	@ViewInject(R.id.tv_city)
	private TextView tv_city; // 顶部条中间
	@ViewInject(R.id.message_list)
	private PullToRefreshListView lv_message; // 消息列表

	public LoadingDialog dialog;

	MessageByParkAdapter adapter;
	MessageBean mMsgBean;
	public static final String ACTION_MESSAGE_FRESH = "message.refresh.ui";
	public static final String KEY_MESSAGE_DETAIL_INFO = "message.detail.info";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so a refresh broadcast is only handled
	 * while the fragment exists.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_MESSAGE_FRESH)) {
				Log.e(TAG, "ACTION_MESSAGE_FRESH");
				// Reloads the rows from the database, so notices just marked read show as read.
				queryAndUpdate(cityName);
			}
		}
	};

	/**
	 * Location is requested before the database is opened, but the fix arrives through a callback,
	 * and that callback is what reads the database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		mContext = getActivity();
		getLocation();
		mDbUtils = DbUtils.create(getActivity(), "fangte.db");
		registerBoradcastReceiver(mContext);

	}

	/*
	 * 第一次打开mframgent的消息加载能调用加载全部停车列表消息
	 */
	public void firstLoadData() {
		// The "first" preference defaults to 1, so only the very first run takes the all-park
		// fetch and stores 0. Every later run requests the current page of the paged list.
		int firstTime = (Integer) SharedPreferencesUtils.getData(mContext,
				"first", 1);
		if (firstTime == 1) {
			SharedPreferencesUtils.saveData(mContext, "first", 0);
			getMessageNewItemForAllPark(MyHttpUtils.getUserId());
		} else {
			getMessageList(MyHttpUtils.getUserId(), page);
		}
	}

	/**
	 * 注销广播
	 */
	public void unRegisterBroadcastReceiver(Context context) {
		context.unregisterReceiver(mBroadcastReceiver);

	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver(Context context) {
		// The receiver is registered on mContext, which is the activity stored in onCreate.
		// onDestroy unregisters it on getActivity(), the same activity.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_MESSAGE_FRESH);
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	@Override
	public void onDestroy() {
		// Stops location updates in case no fix with a city ever arrived to stop them.
		mLocationClient.stop();
		unRegisterBroadcastReceiver(getActivity());
		super.onDestroy();
	}

	/**
	 * Created in getLocation and stopped by the listener after the first fix that has a non-empty
	 * city.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListenner();

	/*
	 * 实现百度地图接口
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("Location", location.getLatitude() + "----"
					+ location.getLongitude());
			// Fixes without a city are ignored, and the client keeps running. The first fix with a
			// city replaces the default cityName, rebuilds the list so that city's parks sort
			// first, and stops further fixes.
			if (!TextUtils.isEmpty(location.getCity())) {
				cityName = location.getCity();
				Log.e(TAG, "cityName=" + cityName);
				queryAndUpdate(cityName);
				mLocationClient.stop();
			}

		}
	}

	public void getLocation() {
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		// 开始定位
		mLocationClient.start();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 返回的定位结果坐标系
		// With a 5000 ms span the client keeps reporting every five seconds until the listener
		// stops it.
		option.setScanSpan(5000);// 发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setNeedDeviceDirect(true);// 需要设备方向结果
		mLocationClient.setLocOption(option);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. When it is reused, it is detached from
		// its old parent first, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_message, null);
			initCreatView(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// Runs on every view creation, not only the first, so a reused view also shows the current
		// table contents.
		queryAndUpdate(cityName);
		return rootView;
	}

	public void queryAndUpdate(String cityName) {
		// getdataByAllPark must run before the adapter is built, because it sets isMin, which the
		// adapter receives. mMap is still null until the first all-park fetch succeeds.
		mDbModelList = getdataByAllPark(cityName);
		adapter = new MessageByParkAdapter(mContext, mDbModelList, isMin, mMap);
		lv_message.setAdapter(adapter);

	}

	public void initCreatView(View view) {
		// Injection fills the annotated view fields, so it must come before initWidget and
		// initListView, which use them.
		ViewUtils.inject(this, view);
		initWidget();
		mList = new ArrayList<>();
		firstLoadData();
		initListView();
		Log.e(TAG, "onCreateView");

	}

	/**
	 * The parkid, parkname and inputtime keys double as table column names read in onItemClick.
	 * The title and context keys are used only as Bundle keys.
	 */
	public static final String KEY_MESSAGE_PARKID = "parkid";
	public static final String KEY_MESSAGE_PARKNAME = "parkname";
	public static final String KEY_MESSAGE_INPUTTIME = "inputtime";
	public static final String KEY_MESSAGE_NOTICE_TITLE = "title";
	public static final String KEY_MESSAGE_NOTICE_CONTEXT = "context";
	/**
	 * Set by getdataByAllPark: true when at most PARK_COUNT park ids are configured and the list
	 * shows individual notices.
	 */
	boolean isMin=false;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is one higher than the index in mDbModelList, so position 1 maps to
		// the first row.
		String parkId = mDbModelList.get(position - 1).getString(
				KEY_MESSAGE_PARKID);
		String parkname = mDbModelList.get(position - 1).getString(
				KEY_MESSAGE_PARKNAME);
		String inputtime = mDbModelList.get(position - 1).getString(
				KEY_MESSAGE_INPUTTIME);
		String noticetitle = mDbModelList.get(position - 1).getString(
				"noticetitle");
		String noticecontext = mDbModelList.get(position - 1).getString(
				"noticecontext");
		String noticetypename = mDbModelList.get(position - 1).getString(
				"noticetypename");
		// A notice row (isMin) opens the single-notice screen with its title, text and time. A
		// per-park row opens the park's screen with only the park id and name.
		if (isMin) {
			Intent intent = new Intent(mContext, MessageDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_MESSAGE_PARKNAME, parkname);
			bundle.putString(KEY_MESSAGE_NOTICE_TITLE, noticetitle);
			bundle.putString(KEY_MESSAGE_NOTICE_CONTEXT, noticecontext);
			bundle.putString(KEY_MESSAGE_INPUTTIME, inputtime);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext,MessageDetailByParkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_MESSAGE_PARKID, parkId);
			bundle.putString(KEY_MESSAGE_PARKNAME, parkname);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * 初始化lv_message
	 */
	public void initListView() {
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		lv_message.setMode(PullToRefreshBase.Mode.BOTH);
		lv_message.setOnItemClickListener(this);
		lv_message
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils
								.formatDateTime(getActivity()
										.getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后加载时间:" + label);
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在刷新");
						refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放开始刷新");
						// Clearing mList and resetting page together make the next pull-up ask for
						// page 2.
						if (mList != null && mList.size() > 0) {
							mList.clear();
						}
						page = 1;
						getMessageList(MyHttpUtils.getUserId(), page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils
								.formatDateTime(getActivity()
										.getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在加载");
						refreshView.getLoadingLayoutProxy().setPullLabel(
								"上拉加载更多");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放开始加载");
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后加载时间:" + label);
						// Advances first and then requests, so after a pull-down the first pull-up
						// asks for page 2.
						page++;
						getMessageList(MyHttpUtils.getUserId(), page);
						Log.e(TAG, "上拉刷新");
					}

				});
	}

	public void showDialog() {
		// A new dialog replaces the field each time, and closeDialog only dismisses the one
		// currently stored.
		dialog = new LoadingDialog(mContext, "正在加载...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void closeDialog(LoadingDialog dialog) {
		// Tolerates a dialog that was never created or is already dismissed, which lets every
		// response path call it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void getMessageNewItemForAllPark(String userid) {
		RequestParams params = new RequestParams();
		// This request sends only the user id, without a page.
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.MESSAGE_NEW_ITEM, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, "onFailurearg1" + arg1);
						arg0.printStackTrace();
						int code = arg0.getExceptionCode();
						Log.e(TAG, "code" + code);
						MyHttpUtils.showToask(mContext, "加载失败");
						closeDialog(dialog);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e(TAG,
								"第一次获取的数据" + arg0.result.toString());
						Gson gson = new Gson();
						MessageBean mb = gson.fromJson(arg0.result,
								MessageBean.class);
						// The last parsed response is kept in mMsgBean whether or not it reports
						// success.
						mMsgBean = mb;
						Log.e(TAG, "mMsgBean" + mMsgBean);
						// An empty body parses to null: as in getMessageList, it is not read,
						// and the dialog is still closed and the refresh completed below.
						if (mb != null && mb.getResult().equals("1")) {
							List<MessageNoticeItem> list = mb.getNlist();
							// 把停车场对应的图片加进去
							mMap = new HashMap<String, Integer>();
							for (int i = 0; i < list.size(); i++) {
								String parkid = list.get(i).getParkId();
								// The background is chosen by the item's position in the response.
								// bgs holds 20 entries (message_1 to message_10 twice); from position
								// 20 on they are used again from the start. A later item with the
								// same parkid replaces the earlier mapping.
								mMap.put(parkid, bgs[i % bgs.length]);
								String noticeid = list.get(i).getNoticeid();
								try {
									MessageNoticeItem item = mDbUtils
											.findFirst(Selector
													.from(MessageNoticeItem.class)
													.where(WhereBuilder
															.b("noticeid",
																	"==",
																	noticeid)));
									// No stored notice with this noticeid means the server item is
									// new.
									if (item == null) {
										MessageNoticeItem itemForInsert = list
												.get(i);
										// The row is written with whatever isRead value the parsed
										// item already holds. The setIsRead(0) that follows
										// changes only the in-memory object.
										mDbUtils.save(itemForInsert);
										itemForInsert.setIsRead(0);
										Log.e(TAG, "插入item"
												+ list.get(i).toString());
									} else {
										Log.e(TAG, "noticeid" + noticeid);
										String ServerTime = list.get(i)
												.getInputtime();
										String sqlitTime = item.getInputtime();
										if (!ServerTime.equals(sqlitTime)) {
											item.setInputtime(ServerTime);
											item.setNoticecontext(list.get(i).getNoticecontext());
											mDbUtils.update(item);
										}
										// Marks only the response's copy as read. The stored row
										// keeps its own flag.
										list.get(i).setIsRead(1);
										Log.e(TAG, "设置已读"
												+ list.get(i).toString());
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}

							queryAndUpdate(cityName);
							// The list is rebuilt from the database before the response items are
							// appended to mList.
							mList.addAll((ArrayList) list);
						} else if (mb != null) {
							MyHttpUtils.showToask(mContext, "加载失败");
						}
						// Runs for success, for a result other than "1" and for an empty body, so
						// the dialog and the pull animation always finish.
						closeDialog(dialog);
						lv_message.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}

	/**
	 * Holds the items from each successful response. Pull-down clears it and appends start again
	 * from page 1.
	 */
	ArrayList<String> mList;

	// 消息列表请求
	private void getMessageList(String userid, int page) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		// The page is sent as a query string. This parameter shadows the field, so the callbacks
		// read the value that was requested.
		String pageString = String.valueOf(page);
		params.addQueryStringParameter("page", pageString);
		Log.e(TAG, "userid" + userid);
		Log.e(TAG, "pageString" + pageString);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.MESSAGE_TOASK, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, "onFailurearg1" + arg1);
						arg0.printStackTrace();
						int code = arg0.getExceptionCode();
						Log.e(TAG, "code" + code);
						MyHttpUtils.showToask(mContext, "加载失败");
						// A failed pull-up (a page above 1) steps the page back.
						if (page > 1) {
							Fragment_Message.this.page--;
						}
						closeDialog(dialog);
						lv_message.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e(TAG, "通知" + arg0.result.toString());
						// An empty body skips parsing and database work but still falls through to
						// close the dialog and complete the refresh.
						if (!arg0.result.toString().isEmpty()) {
							Gson gson = new Gson();
							MessageBean mb = gson.fromJson(arg0.result,
									MessageBean.class);
							mMsgBean = mb;
							// Only a result of "1" counts as success. Any other result shows a
							// failure toast and steps the page back, as a network failure does.
							if (mb.getResult().equals("1")) {
								List<MessageNoticeItem> list = mb.getNlist();
								for (int i = 0; i < list.size(); i++) {
									String noticeid = list.get(i)
											.getNoticeid();
									try {
										MessageNoticeItem itemDbUtil = mDbUtils
												.findFirst(Selector
														.from(MessageNoticeItem.class)
														.where(WhereBuilder
																.b("noticeid",
																		"==",
																		noticeid)));
										MessageNoticeItem itemServer=list.get(i);
										// A notice is inserted when its noticeid is not stored.
										// Example: noticeid 42 absent means save, and present with
										// a different inputtime means update.
										if (itemDbUtil == null) {
											mDbUtils.save(itemServer);
											itemServer.setIsRead(0);
											Log.e(TAG, "插入item"
													+ list.get(i).toString());
										} else {
											// Every stored notice has its inputtime and content
											// refreshed from the server copy when they differ.
											{
												String ServerTime = list.get(i)
														.getInputtime();
												String sqlitTime = itemDbUtil.getInputtime();
												Log.e(TAG, "noticeid"	+ noticeid);
												Log.e(TAG, "ServerTime"	+ ServerTime);
												Log.e(TAG, "sqlitTime"	+ sqlitTime);
												if (!ServerTime.equals(sqlitTime)) {
													itemDbUtil.setInputtime(itemServer.getInputtime());
													itemDbUtil.setNoticecontext(itemServer.getNoticecontext());
													mDbUtils.update(itemDbUtil);
													Log.e(TAG, "执行更新");
												}
											}
											// Flags only the response's copy as read, whether or
											// not the stored row changed.
											list.get(i).setIsRead(1);
											Log.e(TAG, "设置已读"
													+ list.get(i).toString());
											
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								queryAndUpdate(cityName);
								mList.addAll((ArrayList) list);
							} else {
								MyHttpUtils.showToask(mContext, "加载失败");
								if (page > 1) {
									Fragment_Message.this.page--;
								}
							}
						}

						// Always completes the pull animation, which otherwise keeps spinning
						// after a refresh.
						closeDialog(dialog);
						lv_message.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}

	private void initWidget() {
		iv_back.setVisibility(View.INVISIBLE);
		tv_city.setText("消息");
		tv_dingdan.setVisibility(View.INVISIBLE); // 顶部条右边	
	}
	
	/**
	 * 获取设置的停车场id
	 */
	public String[] getSetParkId() {
		// Example: "3,7" gives ["3","7"]. With no preference stored, the default "-1" gives
		// ["-1"], a single id.
		String[] id = ((String) SharedPreferencesUtils.getData(mContext,
				"com.set.park", "-1")).split(",");
		return id;
	}

	List<DbModel> mDbModelList;
	String[] setParkIdArrs;
	static final int PARK_COUNT = 2;

	/**
	 * 停车场id对应的背景图
	 */
	HashMap<String, Integer> mMap;
	private int[] bgs ={ R.drawable.message_1,
			R.drawable.message_2, R.drawable.message_3,
			R.drawable.message_4, R.drawable.message_5,
			R.drawable.message_6, R.drawable.message_7,
			R.drawable.message_8, R.drawable.message_9,
			R.drawable.message_10, R.drawable.message_1,
			R.drawable.message_2, R.drawable.message_3,
			R.drawable.message_4, R.drawable.message_5,
			R.drawable.message_6, R.drawable.message_7,
			R.drawable.message_8, R.drawable.message_9,
			R.drawable.message_10, };

	/**
	 * Used as the sort prefix until a location fix supplies the device's city.
	 */
	String cityName = "株洲";
	/**
	 * The page most recently requested from the paged list. Pull-down sets it to 1, pull-up
	 * increments it, and a failed request above 1 decrements it.
	 */
	private int page = 1;
	private List<DbModel> getdataByAllPark(String parkName) {
		// The argument is matched as a park-name prefix. The callers pass cityName.
		setParkIdArrs = getSetParkId();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < setParkIdArrs.length; i++) {
			sb.append(" parkid = ");
			sb.append(setParkIdArrs[i]);
			sb.append(" or");
		}

		String whereparkid = sb.toString();
		// Drops the final "or" and leaves a trailing space. Example: ids "3,7" give " parkid = 3
		// or parkid = 7 ", which the flat query follows directly with "order by".
		whereparkid = whereparkid.substring(0, whereparkid.length() - 2);
		Log.e(TAG, "whereparkid=" + whereparkid);
		String sql = "";
		isMin=false;
		boolean bindParkName = false;
		// More than two ids gives one row per parkid, ordered so that names starting with the
		// bound prefix come first, because LIKE yields 1 for those and sorting is descending. Two
		// or fewer ids give every notice, newest inputtime first.
		if (setParkIdArrs.length > PARK_COUNT) {
			isMin=false;
			// 当前城市名开头的停车场排在前面
			sql = "select * from "
					+ "(select * from com_cyrotec_bean_MessageNoticeItem where"
					+ whereparkid
					+ " order by inputtime) group by parkid order by parkname like ? desc";
			bindParkName = true;
		}else {
			sql = "select * from com_cyrotec_bean_MessageNoticeItem where"
						+ whereparkid+"order by inputtime desc";
			Log.e(TAG, "小的信息sql="+sql);
			isMin=true;
		}
		
		Log.e(TAG, "sql=" + sql);
		SqlInfo info = new SqlInfo(sql);
		if (bindParkName) {
			// The name is bound as an argument with a trailing %, so it acts as a prefix. Example:
			// "株洲" matches park names starting with 株洲.
			info.addBindArg(parkName + "%");
		}
		List<DbModel> list = null;
		try {
			// Each row comes back as a DbModel read by column name, which is how the adapter and
			// onItemClick take parkid, parkname and the notice fields.
			list = mDbUtils.findDbModelAll(info);
			for (int i = 0; i < list.size(); i++) {
				Log.e("---model" + i,
						list.get(i).getString("parkname"));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// On a DbException the list stays null, and null is returned.
		return list;
	}

	private DbUtils mDbUtils;

}
