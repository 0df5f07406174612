/*
 * Part of the stand-in backend (see StubServer): a distributor's profit by day, park and ticket.
 */
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A distributor's profit comes from the tickets of its own orders and of its customers' orders
 * (users whose parentid is the distributor) that are paid or issued (status 1 or 2), counted on
 * the day they were ordered:
 * <ul>
 * <li>its own ticket: sold at the park's listed price (Goods.price), less what it paid for it
 * (OrderGoods.saleprice);</li>
 * <li>a customer's ticket: what the customer paid for it (OrderGoods.saleprice), less the
 * distributor's price for it (the park's Goods.saleprice), as CustomerApi says.</li>
 * </ul>
 * The profit is given as gifted coins (赠送蜂币), one coin a yuan: point is the profit in coins and
 * pointMoney what they are worth. getTicketPersons counts the tickets and getTicketMoney is what was
 * paid for them.
 */
class IncomeApi {

	/** Days in one page of profiteveryday.do. */
	static final int PAGE_SIZE = 10;

	private final StubServer server;

	IncomeApi(StubServer server) {
		this.server = server;
		server.register("/profiteveryday.do", this::profitEveryDay);
		server.register("/profitDetail.do", this::profitDetail);
	}

	/** A day written y-M-d, with or without leading zeros (and any time after a space ignored). */
	static LocalDate day(String text) {
		String[] parts = text.trim().split(" ")[0].split("-");
		return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	/** Whether the order's tickets count: paid or issued, and ordered between start and end. */
	static boolean counts(Data.Order order, LocalDate start, LocalDate end) {
		LocalDate ordered = day(order.orderdate);
		return (order.status == 1 || order.status == 2) && !ordered.isBefore(start) && !ordered.isAfter(end);
	}

	private static Data.Goods parkGoods(Data data, String parkid, Data.OrderGoods goods) {
		Data.Park park = data.park(parkid);
		return park == null ? null : park.goods(goods.goodsid);
	}

	/** The park's listed price of the ticket; what was paid for it if the park no longer sells it. */
	static double listedPrice(Data data, String parkid, Data.OrderGoods goods) {
		Data.Goods offered = parkGoods(data, parkid, goods);
		return offered == null ? goods.saleprice : Double.parseDouble(offered.price);
	}

	/** The park's price of the ticket to a distributor; what was paid for it if the park no longer sells it. */
	static double distributorPrice(Data data, String parkid, Data.OrderGoods goods) {
		Data.Goods offered = parkGoods(data, parkid, goods);
		return offered == null ? goods.saleprice : Double.parseDouble(offered.saleprice);
	}

	/** The tickets of one kind that a distributor profits by, with that profit. */
	static class Sold {
		LocalDate day;
		String parkid;
		String parkname;
		String goodsname;
		int persons;
		double money;
		double profit;
	}

	/** The distributor's tickets of the days from start to end, of all parks (null) or one: an entry a ticket kind of an order. */
	private List<Sold> sold(Data.User user, LocalDate start, LocalDate end, String parkid) {
		List<Sold> sold = new ArrayList<Sold>();
		for (Data.Order order : server.data.orders) {
			Data.User buyer = server.data.user(order.userid);
			boolean own = order.userid.equals(user.userid);
			if (!own && (buyer == null || !user.userid.equals(buyer.parentid))
					|| !counts(order, start, end) || parkid != null && !parkid.equals(order.parkid)) {
				continue;
			}
			for (Data.OrderGoods goods : order.orderdetail) {
				Sold one = new Sold();
				one.day = day(order.orderdate);
				one.parkid = order.parkid;
				one.parkname = order.parkname;
				one.goodsname = goods.goodsname;
				one.persons = goods.num;
				one.money = goods.saleprice * goods.num;
				one.profit = (own ? listedPrice(server.data, order.parkid, goods) - goods.saleprice
						: goods.saleprice - distributorPrice(server.data, order.parkid, goods)) * goods.num;
				sold.add(one);
			}
		}
		return sold;
	}

	/** "-1" or nothing for all parks, else the park's id. */
	private static String park(String parkid) {
		return parkid == null || parkid.isEmpty() || parkid.equals("-1") ? null : parkid;
	}

	/**
	 * The user's profit of each day between startDate and endDate (both counted) that has tickets,
	 * newest first, one page at a time, of all parks or of one (parkid "-1" or nothing: all); with
	 * the parks the user sells.
	 */
	private Object profitEveryDay(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		int page = Integer.parseInt(request.get("page"));
		TreeMap<LocalDate, Double> days = new TreeMap<LocalDate, Double>(Comparator.reverseOrder());
		for (Sold one : sold(user, day(request.get("startDate")), day(request.get("endDate")), park(request.get("parkid")))) {
			days.merge(one.day, one.profit, Double::sum);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int index = 0;
		for (Map.Entry<LocalDate, Double> entry : days.entrySet()) {
			if (index++ / PAGE_SIZE == page - 1) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("pk_userid", user.userid);
				row.put("profitDay", entry.getKey().toString());
				row.put("profitTotal", UserApi.money(entry.getValue()));
				rows.add(row);
			}
		}
		List<Map<String, String>> parks = new ArrayList<Map<String, String>>();
		for (String parkID : user.parks) {
			Map<String, String> park = new LinkedHashMap<String, String>();
			park.put("parkID", parkID);
			park.put("parkName", server.data.park(parkID).parkName);
			parks.add(park);
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("parklist", parks);
		answer.put("profittotal", rows);
		return answer;
	}

	/**
	 * The user's profit of one day (profitDate) by park and ticket: one element a park that has any
	 * (or the one park asked for, always), each with its tickets, and last the day's totals by
	 * ticket over these parks (parkname "合计").
	 */
	private Object profitDetail(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		LocalDate date = day(request.get("profitDate"));
		String parkid = park(request.get("parkid"));
		Map<String, Map<String, Sold>> parks = new TreeMap<String, Map<String, Sold>>();
		Map<String, String> names = new TreeMap<String, String>();
		if (parkid != null) {
			parks.put(parkid, new LinkedHashMap<String, Sold>());
			names.put(parkid, server.data.park(parkid) == null ? "" : server.data.park(parkid).parkName);
		}
		Map<String, Sold> totals = new LinkedHashMap<String, Sold>();
		for (Sold one : sold(user, date, date, parkid)) {
			names.put(one.parkid, one.parkname);
			add(parks.computeIfAbsent(one.parkid, id -> new LinkedHashMap<String, Sold>()), one);
			add(totals, one);
		}
		List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Map<String, Sold>> park : parks.entrySet()) {
			detail.add(element(names.get(park.getKey()), park.getKey(), park.getValue()));
		}
		detail.add(element("合计", parkid == null ? "-1" : parkid, totals));
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("profitdetail", detail);
		return answer;
	}

	/** Adds the tickets to the ones of the same name. */
	private static void add(Map<String, Sold> byName, Sold one) {
		Sold sum = byName.get(one.goodsname);
		if (sum == null) {
			sum = new Sold();
			sum.goodsname = one.goodsname;
			byName.put(one.goodsname, sum);
		}
		sum.persons += one.persons;
		sum.money += one.money;
		sum.profit += one.profit;
	}

	private static Map<String, Object> element(String parkname, String parkid, Map<String, Sold> byName) {
		double total = 0;
		List<Map<String, String>> profits = new ArrayList<Map<String, String>>();
		for (Sold sum : byName.values()) {
			Map<String, String> profit = new LinkedHashMap<String, String>();
			profit.put("goodsname", sum.goodsname);
			profit.put("parkid", parkid);
			profit.put("getTicketPersons", String.valueOf(sum.persons));
			profit.put("getTicketMoney", UserApi.money(sum.money));
			profit.put("point", UserApi.money(sum.profit));
			profit.put("pointMoney", UserApi.money(sum.profit));
			profits.add(profit);
			total += sum.profit;
		}
		Map<String, Object> element = new LinkedHashMap<String, Object>();
		element.put("parkname", parkname);
		element.put("parkid", parkid);
		element.put("profitTotal", UserApi.money(total));
		element.put("profits", profits);
		return element;
	}
}
