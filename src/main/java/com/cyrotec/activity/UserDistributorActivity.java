/*
 * Shows the distributor management screen: a header with the back arrow hidden, today's date, and
 * two buttons that open the agent registration and agent management screens. Registration is
 * refused with a toast when the Distributor singleton reports user type B or C, while management
 * opens with no check.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.bean.Distributor;
import com.cyrotec.utils.MyHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

public class UserDistributorActivity extends Activity{
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	@ViewInject(R.id.current_date)
	private TextView mTvDate;
    @ViewInject(R.id.agent_login_main)
	private  Button mBtnAgentLogin;
    @ViewInject(R.id.agent_cancle_main)
    private  Button mBtnAgentManage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_distributor);
		ViewUtils.inject(this);
		initWidget();
		// The returned string is discarded here; the next line calls getDate again for the value
		// it displays.
		getDate();
		mTvDate.setText(getDate());
	}
	
	 private void initWidget() {
		iv_back.setVisibility(View.INVISIBLE);
		tv_city.setText("我的直销商管理");
	    tv_dingdan.setVisibility(View.INVISIBLE);
	    
	  }
	 public String getDate(){
		 String time;
		 // Calendar.MONTH counts from 0, hence the +1 below, so month index 2 prints as 03.
		 Calendar c = Calendar.getInstance();
	       time = c.get(Calendar.YEAR) + "-"
	                + formatTime(c.get(Calendar.MONTH) + 1) + "-"
	                + formatTime(c.get(Calendar.DAY_OF_MONTH));
	       
		        Log.e("ddddddd", "time=" + time);
		        return time;
		    }
	    /**
	     * Pads to two digits: 7 becomes "07" and 12 stays "12".
	     */
	    private String formatTime(int t) {
		        return t >= 10 ? "" + t : "0" + t;
		    }
	   
	 
	@OnClick(R.id.agent_login_main)
	public void agentRegister(View view){
		String typeid=Distributor.getInstance().getUsertypeid();
		// Calling equals on the literal lets a null type id fall through to registration instead
		// of throwing.
		if("B".equals(typeid)||"C".equals(typeid)){
			MyHttpUtils.showToask(UserDistributorActivity.this,
					"不能申请,您的权限不足");
			return;
		}
		Intent intent = new Intent(this,
				AgentRegisterActivity.class);
		startActivity(intent);	
		
	}
	@OnClick(R.id.agent_cancle_main)
	public void agentManage(View view) {
		Intent intent = new Intent(this,
				AgentManageActivity.class);
		startActivity(intent);
	}
	
	
}
