/*
 * Shows the distributor management entry screen with today's date and two buttons. One opens agent
 * registration if the current user's type allows it, and the other always opens agent management.
 * A new view is inflated on each onCreateView, and ViewUtils.inject binds the @OnClick handlers.
 */
package com.cyrotec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.activity.AgentManageActivity;
import com.cyrotec.activity.AgentRegisterActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.Distributor;
import com.cyrotec.utils.MyHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

public class Fragment_Distributor extends Fragment{
	@ViewInject(R.id.current_date)
	private TextView mTvDate;
	@ViewInject(R.id.agent_login_main)
	private Button mBtnAgentLogin;
	@ViewInject(R.id.agent_cancle_main)
	private Button mBtnAgentManage;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_dingdan)
    private TextView tv_dingdan;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_distributor, container,false);
		ViewUtils.inject(this, view);
        initWidget();
		getDate();
		mTvDate.setText(getDate());
		return view;
	}
	private void initWidget() {
        iv_back.setVisibility(View.INVISIBLE);
        tv_city.setText("我的直销商管理");
        tv_dingdan.setVisibility(View.INVISIBLE);
		
	}
	public String getDate() {
		Calendar c = Calendar.getInstance();

		// Calendar months count from 0, so 1 is added. Month index 2 becomes 3 and formatTime pads
		// it to 03, and day 5 becomes 05, giving year-03-05.
		String time = String.valueOf(c.get(Calendar.YEAR)) + "-"
				+formatTime((c.get(Calendar.MONTH) + 1) )+ "-"
				+formatTime((c.get(Calendar.DAY_OF_MONTH)));

		Log.e("ddddddd", "time=" + time);
		return time;
	}
	private String formatTime(int t) {
		 // Values below 10 get one leading zero; 10 and above are returned unchanged.
		 if (t >= 10) {
		      return t + "";
		    } else {
		     return "0"+t ;
		    } 
	}
	@OnClick(R.id.agent_login_main)
	public void agentRegister(View v) {
		
		String T = Distributor.getInstance().getUsertypeid();
		// User types B and C get a toast and stay on this screen. Any other value opens the
		// registration screen, including null, since equals is called on the literal.
		if ("B".equals(T) || "C".equals(T)) {
			MyHttpUtils.showToask(getActivity(), "不能申请,您的权限不足");
		} else {
			Intent intent=new Intent(getActivity(),AgentRegisterActivity.class);
			startActivity(intent);
		}

	}
	@OnClick(R.id.agent_cancle_main)
	public void agentManage(View v){
		Intent intent=new Intent(getActivity(), AgentManageActivity.class);
		startActivity(intent);
	}

}
