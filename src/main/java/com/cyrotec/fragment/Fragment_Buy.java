/*
 * Shows the ticket-buying home screen: a header with an image gallery sits above an expandable
 * list of parks, and each group holds that park's goods. The park list is fetched over HTTP as
 * JSON into a TicketResultBean and kept in dataBean, which the group-expand listener and
 * getParkids read later. On success the comma-joined park IDs are saved to shared preferences and
 * a new ExpandFirstAdapter is set. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy reloads the list when ACTION_BESPOKEPARK arrives. The view tree is built once and
 * reused across onCreateView calls.
 */
package com.cyrotec.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrotec.activity.R;
import com.cyrotec.adapter.ExpandFirstAdapter;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.TicketResultBean;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyAdGallery;
import com.cyrotec.utils.SharedPreferencesUtils;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Fragment_Buy extends Fragment {

	private String TAG = "Fragment_Buy";
	private View rootView;
	private LoadingDialog dialog;
	/**
	 * Action string that makes this fragment fetch the park list again when broadcast; the
	 * receiver's filter holds only this action.
	 */
	public static final String ACTION_BESPOKEPARK = "bespokepark.ok";
	private ExpandFirstAdapter adapter;
	@ViewInject(R.id.expand_listview)
	private ExpandableListView expand_listview;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	@ViewInject(R.id.tv_addcar)
	private TextView tv_addcar;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	/**
	 * Last parsed server response. It is null until the first request returns and is replaced on
	 * each reload.
	 */
	private TicketResultBean dataBean;
	public static String TOCARACTIVITY = "tocar";
	private MyAdGallery gallery;
	LinearLayout ovalLayout;
	/**
	 * Local drawables passed to the gallery together with mris.
	 */
	private int[] imageId = new int[] { R.drawable.photo1,
			R.drawable.photo2 };

	private String[] mris = null;
	public TextView getTv_addcar() {
		return tv_addcar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// The dialog is created here, before any view exists, because each request's onStart shows
		// it and both callbacks dismiss it.
		dialog = new LoadingDialog(getActivity(), "数据加载中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		// Registered on the activity context; it needs exactly one matching unregister, done in
		// onDestroy, since unregistering a receiver that is not registered throws.
		registerBoradcastReceiver(getActivity());
	}
	public void initGallery(View view) {
		gallery = (MyAdGallery) view.findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) view.findViewById(R.id.ovalLayout);

		// Passes the image sources, 3000, the dot container and two drawables to the gallery; taps
		// are only logged with their index.
		gallery.start(getActivity(), mris, imageId, 3000, ovalLayout, R.drawable.yindao_daohang_on, R.drawable.yindao_daohang_off);
		gallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
			
			@Override
			public void onItemClick(int curIndex) {
				Log.e(TAG, "点击的是"+curIndex);
			}
		});
	}

	private void initWidget() {
		iv_back.setVisibility(View.INVISIBLE);
		tv_city.setText("购票首页");
		tv_dingdan.setVisibility(View.INVISIBLE);
	}

	private void initHeadview() {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.headview_first, null);
		// The header is added before any adapter is set, because the request that sets the adapter
		// is started afterwards in initCreateView.
		expand_listview.addHeaderView(headView);
		initGallery(headView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is kept when the view is recreated. A kept view is first detached from its
		// old parent, since a View that has a parent cannot be added to another one. All setup in
		// initCreateView runs only on the first inflate.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

		} else {
			rootView = inflater.inflate(R.layout.fragment_buy, null);
			initCreateView(rootView);
		}
		return rootView;
	}

	public void initCreateView(View view) {
		// Fills the @ViewInject fields; every later step reads them, so this must come first.
		ViewUtils.inject(this, view);
		Log.e(TAG, "onCreateView");
		initWidget();
		initHeadview();
		getParksAndTicketsList();
		expand_listview.setGroupIndicator(null);
		expand_listview
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// A park with a null or empty goods list still expands but shows a toast.
						// The loop then collapses every other open group so at most one stays
						// expanded; for example, with group 2 open, expanding group 0 collapses 2.
						if (dataBean.getParkList().get(groupPosition)
								.getGoodsList() == null
								|| dataBean.getParkList().get(groupPosition)
										.getGoodsList().size() == 0) {
							ToastUtil.showCenterShort(getActivity(),
									"该公园售票期限已至...");
						}
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							if (i != groupPosition
									&& expand_listview.isGroupExpanded(i))
								expand_listview.collapseGroup(i);
						}
					}
				});
	}

	
	/**
	 * 获取公园和门票列表数据
	 */
	private void getParksAndTicketsList() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", Distributor.getInstance()
				.getUserid());
		// The current time in milliseconds makes each request's query string distinct.
		params.addQueryStringParameter("t", System.currentTimeMillis() + "");
		Log.e("-------", HttpUrls.PARKLIST+"?userid="+Distributor.getInstance().getUserid());
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.PARKLIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Gson gson = new Gson();
						dataBean = gson
								.fromJson(arg0.result, TicketResultBean.class);
						// Only a result of 1 counts as success. Any other value shows the server's
						// message and leaves the existing adapter in place.
						if (dataBean.getResult() == 1) {
							// Saves the park IDs joined by commas under the key com.set.park;
							// getParkids reads the dataBean assigned just above.
							SharedPreferencesUtils.saveData(getActivity(),
									"com.set.park",
									getParkids());
							adapter = new ExpandFirstAdapter(dataBean
									.getParkList(), getActivity(),Fragment_Buy.this);
							expand_listview.setAdapter(adapter);
						} else {
							Toast.makeText(getActivity(), dataBean.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
				});
	}

	BroadcastReceiver mBroadcastReceiverY = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "action" + action);
			// Only ACTION_BESPOKEPARK triggers a reload, which shows the dialog and, on success,
			// replaces dataBean and the adapter.
			if (action.equals(ACTION_BESPOKEPARK)) {
				getParksAndTicketsList();
			}

		}
	};

	public void unRegisterBroadcastReceiver(Context context) {
		context.unregisterReceiver(mBroadcastReceiverY);
	}

	public void registerBoradcastReceiver(Context context) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_BESPOKEPARK);
		context.registerReceiver(mBroadcastReceiverY, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		unRegisterBroadcastReceiver(getActivity());
		super.onDestroy();
	}
	/**
	 * Joins every park ID with commas and drops the trailing comma. For example, IDs 3 and 7 build
	 * 3,7, and the method returns 3,7. It returns null when there is no response or no park.
	 */
	private String getParkids() {
		if (dataBean!=null&&dataBean.getParkList() != null&&dataBean.getParkList().size()>0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < dataBean.getParkList().size(); i++) {
				sb.append(dataBean.getParkList().get(i).getParkID());
				sb.append(",");
			}
			return sb.toString().substring(0, sb.toString().length() - 1);
		}
		return null;
	}
	
}
