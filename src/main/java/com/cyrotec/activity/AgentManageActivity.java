/*
 * Shows the current user's distributors in a pull-to-refresh list that can be filtered by type and
 * status through two drop-down popups, and lets the user open a distributor's details or start a
 * registration. Every load goes through query, which turns an "all" filter into an omitted
 * parameter and posts userid, page and any filters with xUtils HttpUtils. A successful reply is
 * parsed by Gson into mAgentReslutBean, which rebuilds the rows of both popups and hands the
 * distributor list to mHandler. The handler then appends to or replaces mAgentInfoList depending
 * on mPullLoadMode and mIsChanged, so those flags and mPage must be set before each call to query.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.adapter.AgentManageListAdapter;
import com.cyrotec.adapter.AgentStatusListAdapter;
import com.cyrotec.adapter.AgentTypeListAdapter;
import com.cyrotec.bean.AgentInfo;
import com.cyrotec.bean.AgentResultBean;
import com.cyrotec.bean.AgentState;
import com.cyrotec.bean.AgentType;
import com.cyrotec.bean.Distributor;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentManageActivity extends Activity {
    Context mContext;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_dingdan)
    private TextView tv_dingdan;
    // 代理商管理

    static final String KEY_AGENT_DETAIL="key.agent.detail";
    static final String TAG = "AgentManageActivity";
    /**
     * What the handler switches on; onSuccess posts it with the fetched AgentInfo list as msg.obj.
     */
    private static final int MSG_LOAD_DATA_FINISH = 10;

    static final int CurrentType = 0;

    /**
     * Bound by xUtils injection to the register button; user types "B" and "C" get a refusal
     * toast, and any other value, including null because the literal's equals is used, opens
     * AgentRegisterActivity.
     */
    @OnClick(R.id.btn_agent_agister)
    public void agentRegister(View view){
        String usertypeid = Distributor.getInstance().getUsertypeid();
        if ("B".equals(usertypeid) || "C".equals(usertypeid)) {
            MyHttpUtils.showToask(AgentManageActivity.this, "不能申请,您的权限不足");
        } else {
            Intent intent=new Intent(AgentManageActivity.this,AgentRegisterActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Applies the rule from agentRegister to the button's visibility: INVISIBLE (still taking its
     * space) for "B" and "C", visible for null or any other type. It reads mBtnAgentRegister, so
     * it must run after ViewUtils.inject.
     */
    public void initAgentRegister(){
        String usertypeid = Distributor.getInstance().getUsertypeid();
        if (usertypeid == null) {
            mBtnAgentRegister.setVisibility(View.VISIBLE);
            return;
        }
        if (usertypeid.equals("B") || usertypeid.equals("C")) {//B为银牌会员
            mBtnAgentRegister.setVisibility(View.INVISIBLE);
        } else {
            mBtnAgentRegister.setVisibility(View.VISIBLE);
        }

    }

    // 申请按钮
    @ViewInject(R.id.btn_agent_agister)
    private Button mBtnAgentRegister;

    // 列表
    private PullToRefreshListView mAgentListView;
    private AgentManageListAdapter mAgentDetailAdapter;
    AgentTypeListAdapter adapter;
    AgentStatusListAdapter cla;

    // 数据
    List<AgentType> mCustomertypes;
    List<AgentState> mCustomerStatus;

    private LoadingDialog dialog;

    /**
     * Latest parsed reply; only parseData assigns it, so it stays null until the first successful
     * response, and initView, updateTypeList, updateStatusList and onSuccess read from it.
     */
    AgentResultBean mAgentReslutBean;
    /**
     * Rows behind the list adapter; the handler edits this list in place and then notifies
     * mAgentDetailAdapter, which was built from it in initView.
     */
    List<AgentInfo> mAgentInfoList;

    private LinearLayout mPopActionBar;//菜单
    private TextView mTVagentMode;
    private TextView mTVagentState;
    private LinearLayout mRootView;
    private LinearLayout mRootView2;
    private LinearLayout mPopActionBar2;

    private PopupWindow mPopWindow;
    private PopupWindow mPopWindow2;

    private LinearLayout popWindowLayout;
    private LinearLayout popWindowLayout2;

    private ListView popWindowListView;
    private ListView popWindowListView2;
    /**
     * Popup rows as maps: status rows carry "name", "count" and "status", while type rows carry
     * only "name" and "count", and a type row's "name" doubles as the filter value.
     */
    private ArrayList<HashMap<String, Object>> mStatusList;
    private ArrayList<HashMap<String, Object>> mTypeitemList;

    /**
     * Page sent with each query; starts at 1, is reset to 1 by pull-down and by any filter pick,
     * is raised by pull-up and is lowered again when that load fails.
     */
    int mPage = 1;
    /**
     * True when the next result should be appended (pull-up, and the first load since it starts
     * true); false after a pull-down, so the result replaces the list.
     */
    boolean mPullLoadMode = true;

    /**
     * Current filters; "all" means no filter and query turns it into an omitted request parameter.
     */
    String mCurType = "all";
    String mCurStatu = "all";
    String mPreType = "all";
    String mPreStatu = "all";
    /**
     * Selected row in the status popup; the handler reapplies it to cla after each load.
     */
    int mStatusPos;
    static final int CurrentStatus = 0;

    /**
     * Selected row in the type popup; the handler reapplies it to adapter after each load.
     */
    int mTypePos;

    /**
     * Set through checkChange when a popup row is picked; when true the handler clears the list
     * before adding the new page, and it is reset to false after every load.
     */
    boolean mIsChanged;

    /**
     * Created while the activity is constructed, so it runs on the main thread; the HTTP callback
     * posts the fetched list here instead of touching the list views itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_FINISH:
                    // After a pull-down (mPullLoadMode false) the new page replaces the old rows;
                    // after a pull-up the old rows stay and the page is appended below them.
                    if (!mPullLoadMode) {
                        // 清空
                        mAgentInfoList.clear();
                    }
                    // A filter pick also discards the old rows even when the last gesture was a
                    // pull-up, since those rows were fetched under the previous filter.
                    if (mIsChanged) {
                        mAgentInfoList.clear();
                        Log.e(TAG, "清空数据");
                    }
                    if (mAgentDetailAdapter != null) {
                        Log.e(TAG, "尺寸"+mAgentDetailAdapter.mList.size());
                        List<AgentInfo> list = (List<AgentInfo>) msg.obj;
                        Log.e(TAG,"获取的list="+list);
                        mAgentInfoList.addAll(list);
                        mAgentDetailAdapter.notifyDataSetChanged();
                    }
                    hideLoadMOre();
                    // Reapply the chosen popup rows so the highlight survives the popup row lists
                    // being rebuilt from the new reply.
                    if (adapter != null) {
                        Log.e(TAG, "adapter!=null");
                        adapter.setSelect(mTypePos);
                        adapter.notifyDataSetChanged();
                    }
                    if (cla != null) {
                        cla.setSelect(mStatusPos);
                    }
                    mIsChanged = false;
                    break;
            }
        }
    };
    public void hideLoadMOre(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_manage_main);
        mContext = AgentManageActivity.this;
        // Injection has to come before initWidget and initAgentRegister, which use injected views,
        // and initView has to run before query so mAgentInfoList and the list adapter exist by the
        // time a reply reaches the handler.
        ViewUtils.inject(this);

        // 初始化弹出菜单
        initPopupWindow();
        // 初始化布局
        initView();
        //设置title
        initWidget();
        // 查询
        query(mCurStatu, mCurType, mPage);
        //初始化代理申请按钮
        initAgentRegister();

        hideLoadMOre();

    }

    /**
     * 设置标题
     */
    private void initWidget() {
        // Reuses the shared title bar: sets the title text, hides the order text and makes the
        // back arrow close this screen.
        tv_city.setText("我的分销商");
        tv_dingdan.setVisibility(View.INVISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        // 初始化数据集
        mAgentInfoList = new ArrayList<AgentInfo>();
        // Only parseData assigns mAgentReslutBean and it has not run yet during onCreate, so the
        // adapter normally starts with the empty list created above.
        if (mAgentReslutBean != null) {
            mAgentInfoList = mAgentReslutBean.getCustomerInfos();
        }
        mAgentListView = (PullToRefreshListView) findViewById(R.id.lv_category);
        // BOTH enables the pull-down gesture (reload from page 1) and the pull-up gesture (fetch
        // the next page).
        mAgentListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAgentDetailAdapter = new AgentManageListAdapter(this, mAgentInfoList);
        mAgentListView.setAdapter(mAgentDetailAdapter);

        mAgentListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                "最后加载时间:" + label);
                        refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                                "正在刷新");
                        refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                        refreshView.getLoadingLayoutProxy().setReleaseLabel(
                                "释放开始刷新");
                        // Pull-down restarts at page 1 in replace mode; for example, after
                        // scrolling through page 3, pulling down sends page 1 and the handler
                        // clears the list before adding it.
                        mPage = 1;
                        mPullLoadMode = false;
                        query(mCurStatu, mCurType, mPage);
                        Log.e(TAG, " 下拉刷新");

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setRefreshingLabel("正在加载");
                        refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        refreshView.getLoadingLayoutProxy().setReleaseLabel(
                                "释放开始加载");
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                "最后加载时间:" + label);
                        // Pull-up advances the page in append mode; for example, from page 2 it
                        // sends page 3, and if that load fails mPage drops back to 2.
                        mPullLoadMode = true;
                        mPage++;
                        Log.e(TAG,"onLoad"+mPage);
                        query(mCurStatu, mCurType,mPage);
                        Log.e(TAG,"上拉刷新");
                    }
                });


        mAgentListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Log.e(TAG,"click position:"+position);
                        // The code subtracts one from the reported position, so a tap reported as
                        // position 1 opens element 0 of mAgentInfoList; the chosen AgentInfo
                        // travels to AgentDetailActivity as a Parcelable under KEY_AGENT_DETAIL.
                        AgentInfo info = mAgentInfoList.get(position - 1);

                        Intent intent = new Intent(AgentManageActivity.this,AgentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(KEY_AGENT_DETAIL, info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Turns "all" into null for either filter, and queryData leaves out null parameters; for
     * example, query("all", "B", 1) posts userid, page=1 and customertype=B with no
     * customerstatus. Only the local parameters are rebound, so mCurStatu and mCurType keep "all".
     */
    public void query(String status, String type, int page) {
        if (type.equals("all")) {
            type = null;
        }
        if (status.equals("all")) {
            status = null;
        }

        queryData(MyHttpUtils.getUserId(), page, status, type);
        Log.e(TAG,"查询参数"+type+"type="+status+"page"+page);
    }

    /**
     * Wires the two labels of the filter bar: the first opens the type popup and the second the
     * status popup, both sized from root_view's width and height at the moment of the tap.
     */
    private void initPopupWindow() {
        mPopActionBar = (LinearLayout) findViewById(R.id.public_menu);
        mTVagentMode = (TextView) mPopActionBar.findViewById(R.id.text1);
        mTVagentState = (TextView) mPopActionBar.findViewById(R.id.text2);
        mRootView = (LinearLayout) findViewById(R.id.root_view);

        //popup1
        mTVagentMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowType(mRootView.getWidth(), mRootView.getHeight());
            }
        });

        //popup2
        mTVagentState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupWindowStatus(mRootView.getWidth(), mRootView.getHeight());
            }
        });
    }

    /**
     * Rebuilds mStatusList from the latest reply: a leading "全部" row with status "all" and the
     * summed count, then one row per status in reply order. With no status list received the
     * result is empty, which makes showPopupWindowStatus return without showing. Example: statuses
     * with counts "3" and "5" give three rows, the first with count 8.
     */
    public void updateStatusList() {
        mStatusList = new ArrayList<HashMap<String,Object>>();
        if (mAgentReslutBean != null) {
            mCustomerStatus = mAgentReslutBean.getCustomerstatus();
        }

        Log.i(TAG, "mCustomerStatus" + mCustomerStatus);
        if (mCustomerStatus != null) {

            //全部
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", "全部");
            item.put("count", getTotalStatusNum());
            item.put("status", "all");
            mStatusList.add(item);

            for (int i = 0; i < mCustomerStatus.size(); i++) {

                HashMap<String, Object> items = new HashMap<String, Object>();
                items.put("name", mCustomerStatus.get(i).getStatusname());
                items.put("count", mCustomerStatus.get(i).getNum());
                items.put("status", mCustomerStatus.get(i).getStatus());
                mStatusList.add(items);
            }
        }
        Log.e(TAG, "mStatusList" + mStatusList.toString());

    }
    /**
     * Same shape as updateStatusList but for customer types: the "全部" row has no filter key, and
     * each type row uses its usertypeid both as its label and as the value later sent as
     * customertype.
     */
    public void updateTypeList() {
        mTypeitemList = new ArrayList<HashMap<String, Object>>();
        if (mAgentReslutBean != null) {
            mCustomertypes = mAgentReslutBean.getCustomertypes();
        }
        Log.i(TAG, "mCustomertypes" + mCustomertypes);
        if (mCustomertypes != null) {

            //全部
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", "全部");
            item.put("count", getTotalTypeNum());
            mTypeitemList.add(item);

            for (int i = 0; i < mCustomertypes.size(); i++) {

                HashMap<String, Object> items = new HashMap<String, Object>();
                items.put("name", mCustomertypes.get(i).getUsertypeid());
                items.put("count", mCustomertypes.get(i).getNum());
                mTypeitemList.add(items);
            }
        }
        Log.e(TAG, "mTypeitemList" + mTypeitemList.toString());

    }

    /**
     * Sums the per-type counts, which arrive as strings; a null count adds zero and a non-numeric
     * one makes Integer.parseInt throw, which onSuccess catches. It assumes mCustomertypes is
     * non-null, which updateTypeList checks before calling it.
     */
    public int getTotalTypeNum() {
        int sum = 0;
        for (int i = 0; i < mCustomertypes.size(); i++) {
            int num = 0;
            if (mCustomertypes.get(i).getNum() == null) {
                num = 0;
            } else {
                num = Integer.parseInt(mCustomertypes.get(i).getNum());
            }
            sum += num;
        }
        Log.e(TAG, "sum" + sum);
        return sum;
    }

    /**
     * Status counterpart of getTotalTypeNum with the same null and parse rules; for example,
     * counts "2", null and "4" give 6.
     */
    public int getTotalStatusNum() {
        int sum = 0;
        for (int i = 0; i < mCustomerStatus.size(); i++) {
            int num = 0;
            if (mCustomerStatus.get(i).getNum() == null) {
                num = 0;
            } else {
                num = Integer.parseInt(mCustomerStatus.get(i).getNum());
            }
            sum += num;
        }
        Log.e(TAG, "sum" + sum);
        return sum;
    }

    //菜单1
    private void showPopupWindowType(int width, int height) {
        // Nothing is shown until a reply has filled mTypeitemList, so taps before the first
        // successful load do nothing. The adapter is created once and kept, so its selection
        // carries across openings, while the layout and PopupWindow are built anew each time.
        if (mTypeitemList == null || mTypeitemList.size() == 0) {
            return;
        }

        popWindowLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.agent_manage_popwin, null);
        popWindowListView = (ListView)popWindowLayout.findViewById(R.id.rootcategory);
        if (adapter == null) {
            adapter = new AgentTypeListAdapter(this,mTypeitemList);
        }
        popWindowListView.setAdapter(adapter);

        // The popup is focusable and takes half the root view's width and a quarter of its height;
        // a background drawable together with outside touch lets a tap outside close it.
        mPopWindow = new PopupWindow(popWindowLayout, width / 2, height/4, true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAsDropDown(mTVagentMode);
        mPopWindow.update();

        // The rows are rebuilt from the latest reply after the popup is shown and then pushed into
        // the kept adapter with setData.
        updateTypeList();
        // 更新列表
        adapter.setData(mTypeitemList);

        popWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Remember the row so the handler can highlight it again after the reload.
                mTypePos = position;
                adapter.setSelect(mTypePos);
                adapter.notifyDataSetChanged();
                mPopWindow.dismiss();
                HashMap<String, Object> map =(HashMap<String, Object>)adapter.getItem(position);
                String curType = "";
                // The row's "name" is the filter value: a usertypeid, or "全部" for row 0.
                if (map.containsKey("name")) {
                    curType = (String)map.get("name");

                }
                Log.e(TAG,"mCustomertypes.size()"+mCustomertypes.size()+"position="+position);
                // Label rule: row 0 shows "全部"; any other row looks up the type at position - 1,
                // where "B" shows 银牌会员 and any other id shows 金牌会员. Example: types [B, C] and row
                // 2 read "C" and show 金牌会员.
                if (mCustomertypes.size() == 1 || mCustomertypes.size()==0 || position == 0) {
                    if (position == 0) {
                        mTVagentMode.setText("全部");
                    }else{
                        String type = "银牌会员";
                        if (mCustomertypes.get(position - 1).getUsertypeid().equals("B")) {
                            type = "银牌会员";
                        } else {
                            type = "金牌会员";
                        }
                        mTVagentMode.setText(type);
                    }
                } else {
                    String type = "银牌会员";
                    if (mCustomertypes.get(position-1).getUsertypeid().equals("B")) {
                        type = "银牌会员";
                    } else {
                        type = "金牌会员";
                    }
                    mTVagentMode.setText(type);
                }

                // checkChange runs before "全部" is mapped to "all" and before mCurType is
                // overwritten, so it still sees the filters that were in force.
                mIsChanged = checkChange(curType, mCurStatu);
                if (curType.equals("全部")) {
                    curType = "all";
                }
                // A new type filter always restarts at page 1 and reloads with the kept status
                // filter.
                mCurType = curType;
                mPage = 1;
                query(mCurStatu, mCurType, mPage);

            }
        });

    }
    public boolean checkChange(String curType, String curStatus) {
        if (curType.equals("all") && curStatus.equals("all")) {
            return true;
        }

        if (!mCurStatu.equals(curType) ||
                !mCurType.equals(curStatus)) {
            return true;
        }

        return false;
    }
    //菜单2
    private void showPopupWindowStatus(int width, int height) {
        // Same guard as the type popup: no rows exist until a reply has been parsed. The cla
        // adapter is created once and reused across openings.
        if (mStatusList == null || mStatusList.size() == 0) {
            return;
        }

        popWindowLayout2 = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.agent_manage_popwin, null);
        popWindowListView2 = (ListView)popWindowLayout2.findViewById(R.id.rootcategory);
        if (cla == null) {
            cla = new AgentStatusListAdapter(this,mStatusList);
        }
        popWindowListView2.setAdapter(cla);

        mPopWindow2 = new PopupWindow(popWindowLayout2, width / 2, height/4, true);
        mPopWindow2.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow2.showAsDropDown(mTVagentState);
        mPopWindow2.update();

        // Rows are refreshed from the latest reply after showing and then handed to cla.
        updateStatusList();
        cla.setData(mStatusList);
        popWindowListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 carries status "all", so picking it clears the status filter; other rows
                // carry the status value from the reply.
                HashMap<String, Object> map =(HashMap<String, Object>)cla.getItem(position);
                mPopWindow2.dismiss();
                mStatusPos = position;
                cla.setSelect(position);
                String curStatus = "";
                if (map.containsKey("status")) {
                    curStatus = (String)map.get("status");

                }

                // Row 0 shows "全部"; any other row shows the status name at position - 1, because
                // row 0 is the added total row.
                if (mCustomerStatus.size()==1 || mCustomerStatus.size()==0 || position == 0){
                    if (position == 0) {
                        mTVagentState.setText("全部");
                    }else{
                        mTVagentState.setText(mCustomerStatus.get(position-1).getStatusname());
                    }
                } else {
                    mTVagentState.setText(mCustomerStatus.get(position - 1).getStatusname());
                }

                mIsChanged = checkChange(mCurType, curStatus);
                // mIsChanged is computed before mCurStatu changes; then the reload starts at page
                // 1 with the kept type filter.
                mCurStatu = curStatus;
                mPage = 1;
                query(mCurStatu, mCurType, mPage);
            }
        });

    }
    /**
     * Creates a fresh loading dialog on each call and stores it in dialog, so closeDialog(dialog)
     * dismisses the latest one; the back key can cancel it but a touch outside cannot.
     */
    public void showDialog() {
        dialog = new LoadingDialog(mContext,"正在加载...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls or calls before any
     * load do nothing.
     */
    private void closeDialog(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void VolleyQuery(final String userId,final int page,final String customer_status,final String customerType) {
        //初始化StringRequest对象
        StringRequest request = new StringRequest(Request.Method.POST,HttpUrls.AGENT_QUERY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "arg0=" + response);
                    }
                }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 Log.e(TAG,"错误信息" + error.getMessage(), error);
                 if (error.networkResponse == null) {
                     Log.e(TAG, "打印信息");
                 }
                 if (error != null && error.networkResponse != null) {
                     byte[] htmlBodyBytes = error.networkResponse.data;
                     Log.e(TAG, new String(htmlBodyBytes), error);
                 }
             }
         }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userid",userId);
                map.put("page",String.valueOf(page));
                return map;
            }
        };

        //将StringRequest对象添加入RequestQueue
        MyApplication.getInstance().getRequestQueue().add(request);

    }
    /**
     * Builds the POST body with userid and page always, and customerstatus and customertype only
     * when not null. HttpUtils is created per call and configured through MyHttpUtils.setHttpParam
     * before sending. onStart opens the loading dialog, and both onFailure and onSuccess close it
     * and end the pull-to-refresh animation.
     */
    public void queryData(final String userId,final int page,String customer_status,String customerType) {
        RequestParams params = new RequestParams();  //存放请求参数
        //具体请求参数填充
        params.addBodyParameter("userid",userId);
        params.addBodyParameter("page",String.valueOf(page));
        if (customer_status != null) {
            params.addBodyParameter("customerstatus",customer_status);
            Log.d(TAG, "customer_status"+customer_status);
        }
        if (customerType != null) {
            params.addBodyParameter("customertype",customerType);
            Log.d(TAG, "customerType"+customerType);

        }
        HttpUtils http = new HttpUtils();  //在外部先实例化，以便设置HTTP参数

        //HTTP参数设置
        MyHttpUtils.setHttpParam(http);

        //发送Post异步请求
        http.send(HttpRequest.HttpMethod.POST, HttpUrls.AGENT_QUERY, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Log.e(TAG, "result" + msg);
                        // A failed request shows a toast and still has to stop the refresh
                        // animation, or the list would stay in its refreshing state.
                        closeDialog(dialog);
                        MyHttpUtils.showToask(mContext, "数据加载失败");
                        // A failed pull-up asks for the same page again next time.
                        if (mPullLoadMode && mPage > 1) {
                            mPage--;
                        }
                        // 下拉刷新失败，复原
                        mAgentListView.onRefreshComplete();

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // 打开加载框 dialog
                        showDialog();
                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Log.i(TAG, responseInfo.result);

                            // Result code "1" marks success; the popup rows are rebuilt from the
                            // same reply before the page is posted, so menus and list agree. A
                            // null result code makes equals throw and lands in the catch below.
                            if (parseData(responseInfo.result).equals("1")) {
                                updateTypeList();
                                updateStatusList();
                                // This list travels as msg.obj; the handler adds its items to
                                // mAgentInfoList.
                                List<AgentInfo> list = mAgentReslutBean.getCustomerInfos();


                                Message msg = mHandler.obtainMessage(
                                        MSG_LOAD_DATA_FINISH, list);
                                Log.e(TAG,"发送的list="+list);
                                mHandler.sendMessage(msg);
                            } else {
                                // Any other result code counts as a failed load, and a pull-up
                                // page is rolled back as in onFailure.
                                MyHttpUtils.showToask(mContext, "数据加载失败");
                                if (mPullLoadMode && mPage > 1) {
                                    mPage--;
                                }
                            }

                        } catch (Exception e) {
                            // Parse or count errors, such as a malformed reply or a non-numeric
                            // count, are treated like a failed load.
                            e.printStackTrace();
                            MyHttpUtils.showToask(mContext, "数据加载失败");
                            if (mPullLoadMode && mPage > 1) {
                                mPage--;
                            }

                        } finally {
                            // 关闭dialog
                            closeDialog(dialog);
                            // 下拉刷新完成，复原视图
                            mAgentListView.onRefreshComplete();

                        }

                    }



                });
    }

    /**
     * Deserializes the whole reply with Gson into mAgentReslutBean, replacing the reply that
     * updateTypeList, updateStatusList and onSuccess read, and returns its result code. Any
     * exception from parsing propagates to the catch in onSuccess.
     */
    public String parseData(String result) {
        Gson gson = new Gson();
        mAgentReslutBean = gson.fromJson(result, AgentResultBean.class);
        Log.e(TAG, "结查询结果"+mAgentReslutBean.toString());
        return mAgentReslutBean.getResult();
    }
}
