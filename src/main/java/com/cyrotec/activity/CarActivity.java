/*
 * Shows a cart list of CarBean groups, each holding CustomInfo rows, passed in from Fragment_Buy.
 * A date picked in CalendarActivity comes back as result 455 and is written into the matching row,
 * and then the list is redrawn.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.adapter.CarAdapter_group;
import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.CustomInfo;
import com.cyrotec.fragment.Fragment_Buy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CarActivity extends Activity implements View.OnClickListener{


	/**
	 * Public getters let other classes holding this activity reach the total and pay views.
	 */
	@ViewInject(R.id.tv_payprice) private TextView tv_payprice; //实付总额
	public TextView getTv_payprice() {
		return tv_payprice;
	}
	@ViewInject(R.id.tv_topay) private TextView tv_topay; //去支付
	public TextView getTv_topay() {
		return tv_topay;
	}
	@ViewInject(R.id.iv_back) private ImageView iv_back; 
	@ViewInject(R.id.tv_city) private TextView tv_city; 
	@ViewInject(R.id.tv_dingdan) private TextView tv_dingdan;
	@ViewInject(R.id.lv_group) private ListView lv_group;
	
	@ViewInject(R.id.layout_parent) private LinearLayout layout_parent;
	
	
	private ArrayList<CarBean> beanInfos; //一级部分的内容
	private CarAdapter_group groupAdapter; //一级部分的adapter
	
	private String TAG = "CarActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);	
		
		setContentView(R.layout.activity_car);
		//初始化标题栏
		initTitleBar();
		// A null or empty list creates no adapter, so the list shows only its footer.
		beanInfos = (ArrayList<CarBean>) getIntent().getSerializableExtra(Fragment_Buy.TOCARACTIVITY);
		
		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		addfootview();
		if(beanInfos != null && beanInfos.size() > 0){
			groupAdapter = new CarAdapter_group(beanInfos, this);
			lv_group.setAdapter(groupAdapter);
		}
		
		//初始化显示区域
		lv_group.setSelection(0); 
		
	}
	
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		ViewUtils.inject(this);
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("购物车");
		iv_back.setOnClickListener(this);
	}
	
	private void addfootview(){
		View view = LayoutInflater.from(this).inflate(R.layout.footview_listview, null);
		lv_group.addFooterView(view);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult");
		// 455 is the code CalendarActivity sets. The returned indexes must address an existing
		// group and child, and beanInfos and groupAdapter must exist.
		if(455 == resultCode) {
			int groupPosition = data.getIntExtra("groupPosition", -1);
			int childPosition = data.getIntExtra("childPosition", -1);
			CustomInfo custom = beanInfos.get(groupPosition).getList_infos().get(childPosition);
			custom.setDate(data.getStringExtra("choicedate"));
			// The row object is changed in place, so notifying the adapter is enough to redraw it.
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: //返回图标
			finish();
			break;

		default:
			break;
		}
	}
	
	
	
	
}
