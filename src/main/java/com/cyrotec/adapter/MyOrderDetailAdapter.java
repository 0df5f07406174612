/*
 * Binds an order's goods lines as groups and each line's customers as children of an expandable
 * list, and lets each customer's ticket be refunded. A child row's button opens a confirmation
 * built by dialog(), whose positive button calls refund(). refund posts the ids to the
 * single-ticket refund URL, shows the loading dialog in onStart and closes it in both result
 * callbacks, so the shared dialog field links showLoadDialog and closeDialog. On a result of 1 it
 * broadcasts a refresh action, stores the returned coin balance in the Distributor singleton and
 * finishes the host, so the context must be an Activity.
 */
package com.cyrotec.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.MyOrderDetail;
import com.cyrotec.bean.MyOrderDetailCust;
import com.cyrotec.bean.MyOrderDetailResult;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailAdapter extends BaseExpandableListAdapter {

	/**
	 * Read on every call rather than copied out, so group and child counts follow whatever its
	 * order detail list holds when the list view asks.
	 */
	private MyOrderDetailResult result;
	private Context context;
	/**
	 * Set by showLoadDialog and closed through closeDialog; each request's onStart replaces it
	 * with a new instance.
	 */
	private LoadingDialog dialog;
	public MyOrderDetailAdapter(MyOrderDetailResult result,Context context) {
		this.result = result;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return result.getOrderdetail().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of that goods line's customer list; an empty list
		// gives a group with no children.
		return result.getOrderdetail().get(groupPosition).getOrderCust().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return result.getOrderdetail().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return result.getOrderdetail().get(groupPosition).getOrderCust().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_myorderdetail, parent, false);
		}
		TextView tv_goodsname = ViewHolder.get(convertView, R.id.tv_goodsname);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		ImageView image_ticket = ViewHolder.get(convertView, R.id.image_ticket);
		
		tv_goodsname.setText(result.getOrderdetail().get(groupPosition)
				.getGoodsname());
		String goodsid=result.getOrderdetail().get(groupPosition)
				.getGoodsid();
		// Only the ids T0, T1 and TM choose a ticket icon; any other goodsid leaves the ImageView
		// as it is.
		if("T0".equals(goodsid)){
			image_ticket.setImageResource(R.drawable.ticket_q3);
		}else if("T1".equals(goodsid)){
			image_ticket.setImageResource(R.drawable.ticket_t3);
		}else if("TM".equals(goodsid)){
			image_ticket.setImageResource(R.drawable.ticket_z3);
		}
		// For a num of 3 this shows "x   3", with three spaces after the x.
		tv_num.setText("x   "+result.getOrderdetail().get(groupPosition)
				.getNum());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_child_myorderdetail, parent, false);
		}
		TextView tv_cusname = ViewHolder.get(convertView, R.id.tv_cusname);
		TextView tv_idnum = ViewHolder.get(convertView, R.id.tv_idnum);
		TextView tv_phone = ViewHolder.get(convertView, R.id.tv_phone);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);

		Button btn_tuipiao = ViewHolder.get(convertView, R.id.btn_tuipiao);
		tv_cusname.setText(result.getOrderdetail()
				.get(groupPosition).getOrderCust().get(childPosition)
				.getCustname());
		tv_idnum.setText(result.getOrderdetail()
				.get(groupPosition).getOrderCust().get(childPosition)
				.getIdnum());
		tv_phone.setText(result.getOrderdetail()
				.get(groupPosition).getOrderCust().get(childPosition)
				.getPhone());
		// The price comes from the group, not the customer, so every customer under one goods line
		// shows that line's sale price.
		tv_price.setText("￥ "+result.getOrderdetail().get(groupPosition)
				.getSaleprice());
		// A new listener is set on each bind and captures the current positions, so a recycled row
		// refunds the customer it now shows; goodsid comes from the group and idnum from the
		// child.
		btn_tuipiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog(Distributor.getInstance().getUserid(), result.getOrderid(), result.getParkid(),
						result.getOrderdetail().get(groupPosition).getGoodsid(),
						result.getOrderdetail().get(groupPosition).getOrderCust().get(childPosition).getIdnum());
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only shows a non-cancelable confirmation whose message states a 5% fee and a refund as
	 * coins; nothing is sent unless the positive button is pressed, which passes all five ids to
	 * refund unchanged.
	 */
	public void dialog(final String userid, final String orderid,
			final String parkid, final String goodsid, final String idnum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("我们将以方特币的形式返回购票金额，并收取5%的费用，确定退票?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								refund(userid, orderid, parkid, goodsid, idnum);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showLoadDialog() {

		dialog = new LoadingDialog(context, "正在加载...");

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Checks both null and isShowing, so it does nothing when no request has started or the dialog
	 * is already gone.
	 */
	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void sendBroadCast(Context context){
		// Receivers registered for this exact action string are told a refund went through.
		Intent mIntent = new Intent("pay.ok.to.fresh.ui");
		context.sendBroadcast(mIntent);
	}
	private void refund(final String userid, final String orderid,
			final String parkid, final String goodsid, final String idnum) {
		// All five values go as POST body parameters to the single-ticket refund URL.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("orderid", orderid);
		params.addBodyParameter("parkid", parkid);
		params.addBodyParameter("goodsid", goodsid);
		params.addBodyParameter("idnum", idnum);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.ORDER_REFUND_SINGLE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {

						closeDialog(dialog);

						ToastUtil.showShortToask(context, "提交服务器失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e("--->payFangte", responseInfo.result);
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							// Only a numeric result of 1 counts as success; any other value, a
							// body that isn't JSON, or one lacking result shows the failure toast.
							if (object.getInt("result") == 1) {
								sendBroadCast(context);
								String fangtecoin = object
										.getString("fangtecoin");
								ToastUtil.showShortToask(context, "退款成功...");
								// The singleton's coin balance is overwritten with the server's
								// value before the Activity is finished.
								Distributor.getInstance().setFangtecoin(
										fangtecoin);// 设置单例下的方特币值
								((Activity) context).finish();
							}else{
								ToastUtil.showShortToask(context, "退款失败...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShortToask(context, "退款失败...");
						}
						// Runs after both branches and after a caught parse error, so the loading
						// dialog is closed whatever the response held.
						closeDialog(dialog);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog appears when the request starts, which is why
						// onFailure and onSuccess both close it.
						showLoadDialog();
					}
				});

	}

}
