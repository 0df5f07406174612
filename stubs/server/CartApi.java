/*
 * Part of the stand-in backend (see StubServer): the cart, and the parks a distributor sells.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CartApi {

	static final int PAGE_SIZE = 10;

	/** What the cart screens send as "result": {"userid":"...","sclist":[{"scid":"..."},...]}. */
	private static class CartIds {
		String userid;
		List<Map<String, String>> sclist;
	}

	/** One order addMoreOrders.do is asked for: one park, one visit date, its visitors. */
	private static class NewOrder {
		String userid;
		String parkid;
		String oriderdate;
		List<NewCust> orderCust;
	}

	/** One visitor of a new order; num is "1", or the count of a ticket for several (T1, TM). */
	private static class NewCust {
		String goodsid;
		String idnum;
		String name;
		String num;
		String phone;
	}

	private final StubServer server;
	private final Gson gson = new Gson();

	CartApi(StubServer server) {
		this.server = server;
		server.register("/addShoppingCar.do", this::addShoppingCar);
		server.register("/shoppingCarlist.do", this::shoppingCarlist);
		server.register("/shoppingCardel.do", this::shoppingCardel);
		server.register("/shoppingCardetail.do", this::shoppingCardetail);
		server.register("/shoppingCardetails.do", this::shoppingCardetails);
		server.register("/cartoorder.do", this::cartoorder);
		server.register("/addMoreOrders.do", this::addMoreOrders);
		server.register("/showbespokepark.do", this::showbespokepark);
		server.register("/bespokepark.do", this::bespokepark);
	}

	/**
	 * Puts num tickets of a park's goods into the user's cart, for tomorrow: into the entry the user
	 * already has for that park and day, or into a new one.
	 */
	private Object addShoppingCar(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		Data.Park park = server.data.park(request.get("parkid"));
		if (park == null || !user.parks.contains(park.parkID)) {
			return StubServer.answer(0, "您没有这个公园的门票");
		}
		Data.Goods goods = goods(park, request.get("goodsid"));
		if (goods == null) {
			return StubServer.answer(0, "该门票已停售");
		}
		int num;
		try {
			num = Integer.parseInt(request.get("num"));
		} catch (NumberFormatException e) {
			num = 0;
		}
		if (num < 1) {
			return StubServer.answer(0, "门票数量不正确");
		}
		String plandate = tomorrow();
		Data.CartEntry entry = null;
		for (Data.CartEntry e : server.data.cart) {
			if (e.userid.equals(user.userid) && e.parkid.equals(park.parkID) && e.plandate.equals(plandate)) {
				entry = e;
			}
		}
		if (entry == null) {
			entry = new Data.CartEntry();
			entry.scid = String.valueOf(server.data.nextId++);
			entry.userid = user.userid;
			entry.parkid = park.parkID;
			entry.plandate = plandate;
			entry.inputdate = now();
			server.data.cart.add(entry);
		}
		Data.OrderGoods kind = null;
		for (Data.OrderGoods g : entry.goods) {
			if (g.goodsid.equals(goods.goodsid)) {
				kind = g;
			}
		}
		if (kind == null) {
			kind = new Data.OrderGoods();
			kind.goodsid = goods.goodsid;
			kind.goodsname = goods.goodsname;
			entry.goods.add(kind);
		}
		kind.num += num;
		Map<String, Object> answer = StubServer.answer(1, "加入购物车成功");
		answer.put("scid", entry.scid);
		return answer;
	}

	/** One page (from 1) of the user's cart, the newest entry first. */
	private Object shoppingCarlist(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		List<Data.CartEntry> entries = new ArrayList<Data.CartEntry>();
		for (int i = server.data.cart.size() - 1; i >= 0; i--) {
			if (server.data.cart.get(i).userid.equals(user.userid)) {
				entries.add(server.data.cart.get(i));
			}
		}
		int from = Math.min((Integer.parseInt(request.get("page")) - 1) * PAGE_SIZE, entries.size());
		List<Map<String, String>> carlist = new ArrayList<Map<String, String>>();
		for (Data.CartEntry entry : entries.subList(from, Math.min(from + PAGE_SIZE, entries.size()))) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("scid", entry.scid);
			row.put("carname", server.data.park(entry.parkid).parkName);
			row.put("num", String.valueOf(OrderApi.tickets(entry.goods)));
			row.put("saleprice", UserApi.money(price(entry)));
			row.put("plandate", entry.plandate);
			carlist.add(row);
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("carlist", carlist);
		return answer;
	}

	/** Takes the listed entries out of the user's cart. */
	private Object shoppingCardel(StubServer.Request request) {
		List<Data.CartEntry> entries = entries(request);
		if (entries == null) {
			return StubServer.answer(0, "购物车中没有这些门票");
		}
		server.data.cart.removeAll(entries);
		return StubServer.answer(1, "删除成功");
	}

	/** One entry of the user's cart with its tickets. */
	private Object shoppingCardetail(StubServer.Request request) {
		Data.CartEntry entry = entry(request.get("userid"), request.get("scid"));
		if (entry == null) {
			return StubServer.answer(0, "购物车中没有这一项");
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.putAll(detail(entry));
		return answer;
	}

	/** The listed entries of the user's cart with their tickets, as the cart's confirmation shows them. */
	private Object shoppingCardetails(StubServer.Request request) {
		List<Data.CartEntry> entries = entries(request);
		if (entries == null) {
			return StubServer.answer(0, "购物车中没有这些门票");
		}
		List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
		for (Data.CartEntry entry : entries) {
			detailList.add(detail(entry));
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("detailList", detailList);
		return answer;
	}

	/** Makes an unpaid order of each listed entry, in the order listed, and takes them out of the cart. */
	private Object cartoorder(StubServer.Request request) {
		List<Data.CartEntry> entries = entries(request);
		if (entries == null) {
			return StubServer.answer(0, "购物车中没有这些门票");
		}
		for (Data.CartEntry entry : entries) {
			for (Data.OrderGoods g : entry.goods) {
				if (goods(server.data.park(entry.parkid), g.goodsid) == null) {
					return StubServer.answer(0, g.goodsname + "已停售");
				}
			}
		}
		StringBuilder ordersid = new StringBuilder();
		for (Data.CartEntry entry : entries) {
			Data.Order order = order(entry.userid, server.data.park(entry.parkid), entry.plandate);
			for (Data.OrderGoods g : entry.goods) {
				Data.OrderGoods kind = kind(order, goods(server.data.park(entry.parkid), g.goodsid));
				kind.num = g.num;
				kind.orderCust.addAll(g.orderCust);
			}
			server.data.cart.remove(entry);
			ordersid.append(ordersid.length() > 0 ? "," : "").append(order.orderid);
		}
		Map<String, Object> answer = StubServer.answer(1, "下单成功");
		answer.put("ordersid", ordersid.toString());
		return answer;
	}

	/**
	 * Makes the unpaid orders the buy screens ask for in "result" (a JSON list, one order per park
	 * and visit date), each ticket at the park's sale price.
	 */
	private Object addMoreOrders(StubServer.Request request) {
		List<NewOrder> wanted;
		try {
			wanted = gson.fromJson(request.get("result"), new TypeToken<List<NewOrder>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			wanted = null;
		}
		if (wanted == null || wanted.isEmpty()) {
			return StubServer.answer(0, "没有要下单的门票");
		}
		for (NewOrder o : wanted) {
			Data.User user = server.data.user(o.userid);
			if (user == null) {
				return StubServer.answer(0, "用户不存在");
			}
			Data.Park park = server.data.park(o.parkid);
			if (park == null || !user.parks.contains(park.parkID)) {
				return StubServer.answer(0, "您没有这个公园的门票");
			}
			if (o.oriderdate == null || o.orderCust == null || o.orderCust.isEmpty()) {
				return StubServer.answer(0, "订单信息不完整");
			}
			for (NewCust c : o.orderCust) {
				if (goods(park, c.goodsid) == null) {
					return StubServer.answer(0, "该门票已停售");
				}
			}
		}
		List<Map<String, String>> orderlist = new ArrayList<Map<String, String>>();
		for (NewOrder o : wanted) {
			Data.Park park = server.data.park(o.parkid);
			Data.Order order = order(o.userid, park, o.oriderdate);
			for (NewCust c : o.orderCust) {
				Data.OrderGoods kind = kind(order, goods(park, c.goodsid));
				kind.num += Integer.parseInt(c.num);
				Data.OrderCust cust = new Data.OrderCust();
				cust.custname = c.name;
				cust.idnum = c.idnum;
				cust.phone = c.phone;
				kind.orderCust.add(cust);
			}
			Map<String, String> made = new HashMap<String, String>();
			made.put("orderid", order.orderid);
			made.put("ordername", order.parkname);
			made.put("saleprice", UserApi.money(OrderApi.total(order)));
			orderlist.add(made);
		}
		Map<String, Object> answer = StubServer.answer(1, "下单成功，请尽快支付");
		answer.put("orderlist", orderlist);
		return answer;
	}

	/** Every park, with status "1" for those the user sells and "0" for the others. */
	private Object showbespokepark(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		List<Map<String, String>> parkList = new ArrayList<Map<String, String>>();
		for (Data.Park park : server.data.parks) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("parkID", park.parkID);
			row.put("parkName", park.parkName);
			row.put("status", user.parks.contains(park.parkID) ? "1" : "0");
			parkList.add(row);
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("parkList", parkList);
		return answer;
	}

	/** The parks the user sells from now on: bespokepark, their ids joined by ",". */
	private Object bespokepark(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		List<String> parks = new ArrayList<String>();
		String ids = request.get("bespokepark");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			if (server.data.park(id) == null) {
				return StubServer.answer(0, "公园不存在");
			}
			if (!parks.contains(id)) {
				parks.add(id);
			}
		}
		if (parks.isEmpty()) {
			return StubServer.answer(0, "至少需要选择一个公园");
		}
		user.parks = parks;
		return StubServer.answer(1, "设置成功");
	}

	/** The user's entries that "result" lists, in its order; null if it lists none, or one not in the cart. */
	private List<Data.CartEntry> entries(StubServer.Request request) {
		CartIds ids;
		try {
			ids = gson.fromJson(request.get("result"), CartIds.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
		if (ids == null || ids.sclist == null || ids.sclist.isEmpty()) {
			return null;
		}
		List<Data.CartEntry> entries = new ArrayList<Data.CartEntry>();
		for (Map<String, String> id : ids.sclist) {
			Data.CartEntry entry = entry(ids.userid, id.get("scid"));
			if (entry == null) {
				return null;
			}
			entries.add(entry);
		}
		return entries;
	}

	private Data.CartEntry entry(String userid, String scid) {
		for (Data.CartEntry entry : server.data.cart) {
			if (entry.scid.equals(scid) && entry.userid.equals(userid)) {
				return entry;
			}
		}
		return null;
	}

	/** An entry as the detail screens read it, with one row (cardetail) a ticket. */
	private Map<String, Object> detail(Data.CartEntry entry) {
		Data.Park park = server.data.park(entry.parkid);
		StringBuilder names = new StringBuilder();
		List<Map<String, String>> cardetail = new ArrayList<Map<String, String>>();
		for (Data.OrderGoods g : entry.goods) {
			names.append(names.length() > 0 ? " " : "").append(g.goodsname).append("x").append(g.num);
			for (int i = 0; i < g.num; i++) {
				Data.OrderCust cust = i < g.orderCust.size() ? g.orderCust.get(i) : new Data.OrderCust();
				Map<String, String> row = new HashMap<String, String>();
				row.put("custname", text(cust.custname));
				row.put("phone", text(cust.phone));
				row.put("idnum", text(cust.idnum));
				row.put("goodsid", g.goodsid);
				row.put("goodsname", g.goodsname);
				row.put("factprice", UserApi.money(price(park, g.goodsid)));
				cardetail.add(row);
			}
		}
		Map<String, Object> detail = new HashMap<String, Object>();
		detail.put("scid", entry.scid);
		detail.put("parkid", entry.parkid);
		detail.put("parkname", park.parkName);
		detail.put("plandate", entry.plandate);
		detail.put("inputdate", entry.inputdate);
		detail.put("carPrice", UserApi.money(price(entry)));
		detail.put("goodsnametotal", names.toString());
		detail.put("cardetail", cardetail);
		return detail;
	}

	/** A new unpaid order, in data.orders, with no tickets yet. */
	private Data.Order order(String userid, Data.Park park, String plandate) {
		Data.Order order = new Data.Order();
		order.orderid = String.valueOf(server.data.nextId++);
		order.userid = userid;
		order.parkid = park.parkID;
		order.parkname = park.parkName;
		order.orderdate = now();
		order.plandate = plandate;
		order.status = 0;
		server.data.orders.add(order);
		return order;
	}

	/** The order's tickets of this kind, added at the goods' sale price if it has none yet. */
	private static Data.OrderGoods kind(Data.Order order, Data.Goods goods) {
		for (Data.OrderGoods g : order.orderdetail) {
			if (g.goodsid.equals(goods.goodsid)) {
				return g;
			}
		}
		Data.OrderGoods kind = new Data.OrderGoods();
		kind.goodsid = goods.goodsid;
		kind.goodsname = goods.goodsname;
		kind.saleprice = Double.parseDouble(goods.saleprice);
		order.orderdetail.add(kind);
		return kind;
	}

	private static Data.Goods goods(Data.Park park, String goodsid) {
		return park == null ? null : park.goods(goodsid);
	}

	/** The park's sale price of one ticket; 0 for goods it no longer sells. */
	private static double price(Data.Park park, String goodsid) {
		Data.Goods goods = goods(park, goodsid);
		return goods == null ? 0 : Double.parseDouble(goods.saleprice);
	}

	private double price(Data.CartEntry entry) {
		double total = 0;
		for (Data.OrderGoods g : entry.goods) {
			total += g.num * price(server.data.park(entry.parkid), g.goodsid);
		}
		return total;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String tomorrow() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
}
