/*
 * Shows paid orders, each with a rebook link and a status label that starts a refund. The rebook
 * link opens CalendarActivity with the row's date and order id. Tapping the status asks for
 * confirmation and, on yes, posts the user and order ids to the refund endpoint. A loading dialog
 * shows while that request runs. On a result of 1 the adapter broadcasts a UI refresh and stores
 * the returned coin balance on the Distributor singleton.
 */
package com.cyrotec.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.CalendarActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyHttpUtils;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter_Payed extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> list;

	public MyOrderAdapter_Payed(ArrayList<HashMap<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_myorder, parent, false);
		}
		
		TextView text_myordername=ViewHolder.get(convertView, R.id.text_myordername);
		TextView tv_saleprice=ViewHolder.get(convertView, R.id.tv_saleprice);
		TextView tv_num=ViewHolder.get(convertView, R.id.tv_num);
		final TextView tv_orderdate=ViewHolder.get(convertView, R.id.tv_orderdate);
		TextView tv_orderstatus=ViewHolder.get(convertView, R.id.tv_orderstatus);
		final TextView tv_order_rechange=ViewHolder.get(convertView, R.id.tv_order_rechange);
		// An ischange value of exactly "1" hides the rebook link, and INVISIBLE still keeps its
		// layout space. Any other value, including none, shows the link.
		if("1".equals(list.get(position).get("ischange"))){
			tv_order_rechange.setVisibility(View.INVISIBLE);
		}else{
			tv_order_rechange.setVisibility(View.VISIBLE);
		}
		tv_order_rechange.setText("改签");
		text_myordername.setText(list.get(position).get("ordername"));
		tv_saleprice.setText("￥ "+list.get(position).get("saleprice"));
		tv_num.setText("共  "+list.get(position).get("num")+" 张");
		tv_orderdate.setText(list.get(position).get("orderdate"));
		// Status text and colour are fixed here, whatever the row's orderstatus holds.
		tv_orderstatus.setText("已支付");
		tv_orderstatus.setBackgroundResource(R.drawable.bg_orange_solid);
		
		tv_order_rechange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showCenterShort(context, "友情提示：每个订单只能改签一次...");
				Intent intent=new Intent(context,CalendarActivity.class);
				// The extras go under the keys "dfsdfsdf" and KEY_ORDERID, and the receiving
				// activity must read them with the same keys.
				intent.putExtra("dfsdfsdf", tv_orderdate.getText());
				String orderid = list.get(position).get("orderid");
				intent.putExtra(KEY_ORDERID, orderid);
				context.startActivity(intent);
			}
		});
		// Each bind sets a fresh listener, so a recycled view opens the refund dialog for the
		// order now at this position.
		tv_orderstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog(position);
			}
		});
		return convertView;
	}
	
	/**
	 * The dialog cannot be cancelled by the back key, so the user must press one of the two
	 * buttons. Only the positive button calls refund.
	 */
	public void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("我们将以方特币的形式返回购票金额，并收取5%的费用，确定退票?")
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The order id is read when the button is pressed, from whatever the list
		        	   // holds at that position at that moment.
		        	   String orderId = list.get(position).get("orderid");
		        	   refund(MyHttpUtils.getUserId(), orderId);
		           }
		       })
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Holds the most recent loading dialog. Each showLoadDialog call replaces it, so closeDialog
	 * closes only the latest one.
	 */
	private LoadingDialog dialog;
	public void showLoadDialog(){
		dialog=new LoadingDialog(context,"正在加载...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void closeDialog(LoadingDialog dialog){
		// Does nothing when no dialog was ever shown or it has already been dismissed.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	private String TAG="PayActivity";
	
	public static final String KEY_ORDERID = "DSDFSDFSE";

	public void sendBroadCast(Context context){
		 // Any receiver registered for this action string gets the intent, which carries no
		 // extras.
		 Intent mIntent = new Intent("pay.ok.to.fresh.ui");
		 context.sendBroadcast(mIntent);
	}
	
	private void refund(String userid,String orderid){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("orderid", orderid);
		Log.e(TAG, "userid" + userid);
		Log.e(TAG, "orderid" + orderid);
		// onStart shows the loading dialog before the request goes out, and both the failure and
		// success callbacks close it.
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.ORDER_REFUND, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network or HTTP failure, the dialog closes and a submit-failed toast is
				// shown.
				closeDialog(dialog);
				ToastUtil.showShortToask(context,"提交服务器失败...");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("--->payFangte", arg0.result);
				try {
					JSONObject object=new JSONObject(arg0.result);
					// A result of 1 is success. The broadcast goes out before fangtecoin is read,
					// so a missing fangtecoin throws after the broadcast, and the failure toast
					// appears instead of the success one.
					if(object.getInt("result")==1){
						sendBroadCast(context);
						String fangtecoin=object.getString("fangtecoin");
						ToastUtil.showShortToask(context,"退款成功...");
						// Distributor may have no instance, and in that case the new balance is
						// not stored anywhere.
						if(Distributor.getInstance()!=null){
							Distributor.getInstance().setFangtecoin(fangtecoin);
						}
						
					}else{
						ToastUtil.showShortToask(context,"退款失败...");
					}
				} catch (JSONException e1) {
					// Malformed JSON or a missing result key lands here and shows the
					// refund-failed toast.
					e1.printStackTrace();
					ToastUtil.showShortToask(context,"退款失败...");
				}
				// Runs after both branches and after the catch, so the loading dialog closes
				// whether the refund succeeded or not.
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
