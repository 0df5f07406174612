/*
 * Part of the stand-in backend (see StubServer): orders and their payment with the account balance, refunds, date changes and recharges.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class OrderApi {

	/** Orders in one page of orderlist.do. */
	static final int PAGE_SIZE = 10;
	/** What a refund keeps back: 5% of the tickets' price, as the app tells the user. */
	static final double REFUND_FEE = 0.05;
	static final String[] STATUS_TEXT = { "未支付", "已支付", "已出票", "已退票" };

	private final StubServer server;

	OrderApi(StubServer server) {
		this.server = server;
		server.register("/orderlist.do", this::orderList);
		server.register("/orderdetail.do", this::orderDetail);
		server.register("/orderdel.do", this::orderDel);
		server.register("/fangtecoinPay.do", this::fangtecoinPay);
		server.register("/orderRefund.do", this::orderRefund);
		server.register("/orderRefundSingle.do", this::orderRefundSingle);
		server.register("/orderchange.do", this::orderChange);
		server.register("/addCDOrder.do", this::addCDOrder);
	}

	/**
	 * One page of the user's orders, newest first, of one state (orderStatus -1: all). A row's
	 * orderdate is the visit date, which the paid tab hands to the date-change calendar.
	 */
	private Object orderList(StubServer.Request request) {
		if (server.data.user(request.get("userid")) == null) {
			return StubServer.answer(0, "用户不存在");
		}
		int status = Integer.parseInt(request.get("orderStatus"));
		int page = Integer.parseInt(request.get("page"));
		List<Data.Order> orders = new ArrayList<Data.Order>();
		for (Data.Order order : server.data.orders) {
			if (order.userid.equals(request.get("userid")) && (status == -1 || order.status == status)) {
				orders.add(order);
			}
		}
		orders.sort(Comparator.comparing((Data.Order order) -> order.orderdate).reversed());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(orders.size(), page * PAGE_SIZE); i++) {
			Data.Order order = orders.get(i);
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("orderid", order.orderid);
			row.put("ordername", order.parkname);
			row.put("num", String.valueOf(tickets(order.orderdetail)));
			row.put("saleprice", UserApi.money(total(order)));
			row.put("orderdate", order.plandate);
			row.put("orderstatus", STATUS_TEXT[order.status]);
			row.put("ischange", String.valueOf(order.ischange));
			rows.add(row);
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("orderlist", rows);
		return answer;
	}

	/** One order with its tickets and their visitors. */
	private Object orderDetail(StubServer.Request request) {
		Data.Order order = order(request.get("userid"), request.get("orderid"));
		if (order == null) {
			return StubServer.answer(0, "订单不存在");
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("orderid", order.orderid);
		answer.put("parkid", order.parkid);
		answer.put("parkname", order.parkname);
		answer.put("orderdate", order.orderdate);
		answer.put("plandate", order.plandate);
		answer.put("orderPrice", UserApi.money(total(order)));
		answer.put("status", STATUS_TEXT[order.status]);
		List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
		for (Data.OrderGoods goods : order.orderdetail) {
			Map<String, Object> detail = new HashMap<String, Object>();
			detail.put("goodsid", goods.goodsid);
			detail.put("goodsname", goods.goodsname);
			detail.put("num", String.valueOf(goods.num));
			detail.put("saleprice", UserApi.money(goods.saleprice));
			detail.put("orderCust", goods.orderCust);
			details.add(detail);
		}
		answer.put("orderdetail", details);
		return answer;
	}

	/** Deletes an unpaid order. */
	private Object orderDel(StubServer.Request request) {
		Data.Order order = order(request.get("userid"), request.get("orderid"));
		if (order == null) {
			return StubServer.answer(0, "订单不存在");
		}
		if (order.status != 0) {
			return StubServer.answer(0, "只能删除未支付的订单");
		}
		server.data.orders.remove(order);
		return StubServer.answer(1, "删除成功");
	}

	/**
	 * Pays unpaid orders with the balance: result = {"userid":…,"orderlist":[{"orderid":…},…]}.
	 * All of them or none; the balance must cover their total.
	 */
	private Object fangtecoinPay(StubServer.Request request) {
		JsonObject json = JsonParser.parseString(request.get("result")).getAsJsonObject();
		String userid = json.get("userid").getAsString();
		Data.User user = server.data.user(userid);
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		List<Data.Order> orders = new ArrayList<Data.Order>();
		double total = 0;
		for (JsonElement element : json.getAsJsonArray("orderlist")) {
			Data.Order order = order(userid, element.getAsJsonObject().get("orderid").getAsString());
			if (order == null || order.status != 0 || orders.contains(order)) {
				return StubServer.answer(0, "订单不存在或已支付");
			}
			orders.add(order);
			total += total(order);
		}
		if (orders.isEmpty()) {
			return StubServer.answer(0, "没有要支付的订单");
		}
		if (cents(total) > cents(user.fangtecoin)) {
			return StubServer.answer(0, "方特币余额不足");
		}
		for (Data.Order order : orders) {
			order.status = 1;
		}
		user.fangtecoin = (cents(user.fangtecoin) - cents(total)) / 100.0;
		Map<String, Object> answer = StubServer.answer(1, "支付成功");
		answer.put("fangtecoin", UserApi.money(user.fangtecoin));
		return answer;
	}

	/** Refunds a whole paid order into the balance, less the fee. */
	private Object orderRefund(StubServer.Request request) {
		Data.Order order = order(request.get("userid"), request.get("orderid"));
		if (order == null || order.status != 1) {
			return StubServer.answer(0, "只有已支付的订单可以退票");
		}
		Data.User user = server.data.user(order.userid);
		refund(user, total(order));
		order.status = 3;
		Map<String, Object> answer = StubServer.answer(1, "退票成功");
		answer.put("fangtecoin", UserApi.money(user.fangtecoin));
		return answer;
	}

	/**
	 * Refunds one visitor's ticket of a paid order into the balance, less the fee; the visitor
	 * leaves the order, which is refunded once it has no tickets left.
	 */
	private Object orderRefundSingle(StubServer.Request request) {
		Data.Order order = order(request.get("userid"), request.get("orderid"));
		if (order == null || order.status != 1 || !order.parkid.equals(request.get("parkid"))) {
			return StubServer.answer(0, "只有已支付的订单可以退票");
		}
		for (Iterator<Data.OrderGoods> goodsIt = order.orderdetail.iterator(); goodsIt.hasNext();) {
			Data.OrderGoods goods = goodsIt.next();
			if (!goods.goodsid.equals(request.get("goodsid"))) {
				continue;
			}
			for (Iterator<Data.OrderCust> custIt = goods.orderCust.iterator(); custIt.hasNext();) {
				if (custIt.next().idnum.equals(request.get("idnum"))) {
					Data.User user = server.data.user(order.userid);
					refund(user, goods.saleprice);
					custIt.remove();
					if (--goods.num == 0) {
						goodsIt.remove();
					}
					if (order.orderdetail.isEmpty()) {
						order.status = 3;
					}
					Map<String, Object> answer = StubServer.answer(1, "退票成功");
					answer.put("fangtecoin", UserApi.money(user.fangtecoin));
					return answer;
				}
			}
		}
		return StubServer.answer(0, "没有这张门票");
	}

	/** Moves a paid order's visit date, once, to a day not before today. */
	private Object orderChange(StubServer.Request request) {
		Data.Order order = order(request.get("userid"), request.get("orderid"));
		if (order == null || order.status != 1) {
			return StubServer.answer(0, "只有已支付的订单可以改签");
		}
		if (order.ischange == 1) {
			return StubServer.answer(0, "每个订单只能改签一次");
		}
		LocalDate plandate;
		try {
			plandate = LocalDate.parse(request.get("plandate"), DateTimeFormatter.ofPattern("y-M-d"));
		} catch (DateTimeParseException e) {
			return StubServer.answer(0, "请选择改签日期");
		}
		if (plandate.isBefore(LocalDate.now())) {
			return StubServer.answer(0, "改签日期不能早于今天");
		}
		order.plandate = plandate.toString();
		order.ischange = 1;
		return StubServer.answer(1, "改签成功");
	}

	/** A recharge order of the amount; it stays unpaid until Alipay or WeChat pays it. */
	private Object addCDOrder(StubServer.Request request) {
		if (server.data.user(request.get("userid")) == null) {
			return StubServer.answer(0, "用户不存在");
		}
		double money;
		try {
			money = Double.parseDouble(request.get("money"));
		} catch (NumberFormatException e) {
			return StubServer.answer(0, "充值金额不正确");
		}
		if (!(money > 0)) {
			return StubServer.answer(0, "充值金额不正确");
		}
		Data.Recharge recharge = new Data.Recharge();
		recharge.orderid = String.valueOf(server.data.nextId++);
		recharge.userid = request.get("userid");
		recharge.money = money;
		recharge.orderdate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		server.data.recharges.add(recharge);
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("orderid", recharge.orderid);
		return answer;
	}

	/** The user's order with this id, or null. */
	private Data.Order order(String userid, String orderid) {
		for (Data.Order order : server.data.orders) {
			if (order.orderid.equals(orderid) && order.userid.equals(userid)) {
				return order;
			}
		}
		return null;
	}

	private void refund(Data.User user, double amount) {
		user.fangtecoin = (cents(user.fangtecoin) + cents(amount * (1 - REFUND_FEE))) / 100.0;
	}

	/** How many tickets these goods are (an order's or a cart entry's). */
	static int tickets(List<Data.OrderGoods> kinds) {
		int tickets = 0;
		for (Data.OrderGoods goods : kinds) {
			tickets += goods.num;
		}
		return tickets;
	}

	/** What the order's tickets cost the distributor. */
	static double total(Data.Order order) {
		double total = 0;
		for (Data.OrderGoods goods : order.orderdetail) {
			total += goods.num * goods.saleprice;
		}
		return total;
	}

	private static long cents(double amount) {
		return Math.round(amount * 100);
	}
}
