/*
 * Part of the stand-in backend (see StubServer): a distributor's customers: the list, renewals, registering a new one, their sales.
 */
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A distributor's customers are the users whose parentid is the distributor. Their sales and
 * profit come from their orders that are paid or issued (status 1 or 2), counted on the day they
 * were ordered. Every seller in the chain earns the gap between what it sells a ticket for and
 * what it pays for it:
 * <ul>
 * <li>the customer pays the order's price (OrderGoods.saleprice) and sells the ticket at the park's
 * listed price (Goods.price): its sales are the listed prices, its profit listed price minus what
 * it paid;</li>
 * <li>the distributor gets from its customer what the customer paid, and pays its own price for the
 * ticket (the park's Goods.saleprice, the price to a distributor): its profit is what the customer
 * paid minus that price.</li>
 * </ul>
 * A ticket the park no longer sells counts at what was paid for it, with no profit.
 */
class CustomerApi {

	/** Customers in one page of myCustomer.do. */
	static final int PAGE_SIZE = 10;
	/** The contract types: a customer may ask to renew, has asked, or has a running contract. */
	static final String CONTRACT_RENEW = "申请续约";
	static final String CONTRACT_ASKED = "续约申请中";
	static final String CONTRACT_SIGNED = "已签约";

	private final StubServer server;

	CustomerApi(StubServer server) {
		this.server = server;
		server.register("/myCustomer.do", this::myCustomer);
		server.register("/applyContract.do", this::applyContract);
		server.register("/addCustomer.do", this::addCustomer);
		server.register("/checkProfit.do", this::checkProfit);
	}

	/** The users whose distributor is this user, in the order of their ids. */
	static List<Data.User> customers(Data data, String userid) {
		List<Data.User> customers = new ArrayList<Data.User>();
		for (Data.User user : data.users) {
			if (userid.equals(user.parentid)) {
				customers.add(user);
			}
		}
		customers.sort((a, b) -> Integer.compare(Integer.parseInt(a.userid), Integer.parseInt(b.userid)));
		return customers;
	}

	/** The member label of a user type. */
	static String typeName(String usertypeid) {
		return "A".equals(usertypeid) ? "金牌会员" : "B".equals(usertypeid) ? "银牌会员" : "普通会员";
	}

	/**
	 * One page of the customers, of one type (customertype) and one status (customerstatus) when
	 * these are sent, with the count of each type and of each status among all the customers. A
	 * status is sent back as its own text.
	 */
	private Object myCustomer(StubServer.Request request) {
		if (server.data.user(request.get("userid")) == null) {
			return StubServer.answer(0, "用户不存在");
		}
		String type = request.get("customertype");
		String status = request.get("customerstatus");
		int page = Integer.parseInt(request.get("page"));
		Map<String, Integer> types = new LinkedHashMap<String, Integer>();
		Map<String, Integer> statuses = new LinkedHashMap<String, Integer>();
		List<Map<String, String>> infos = new ArrayList<Map<String, String>>();
		int index = 0;
		for (Data.User user : customers(server.data, request.get("userid"))) {
			types.merge(user.usertypeid, 1, Integer::sum);
			statuses.merge(user.status, 1, Integer::sum);
			if ((type == null || type.equals(user.usertypeid)) && (status == null || status.equals(user.status))
					&& index++ / PAGE_SIZE == page - 1) {
				infos.add(info(user));
			}
		}
		List<Map<String, String>> customertypes = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Integer> entry : types.entrySet()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("usertypeid", entry.getKey());
			row.put("customertypes", typeName(entry.getKey()));
			row.put("num", String.valueOf(entry.getValue()));
			customertypes.add(row);
		}
		List<Map<String, String>> customerstatus = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Integer> entry : statuses.entrySet()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("status", entry.getKey());
			row.put("statusname", entry.getKey());
			row.put("num", String.valueOf(entry.getValue()));
			customerstatus.add(row);
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("customertypes", customertypes);
		answer.put("customerstatus", customerstatus);
		answer.put("customerInfos", infos);
		return answer;
	}

	private static Map<String, String> info(Data.User user) {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("pk_userid", user.userid);
		info.put("loginid", user.loginid);
		info.put("username", user.username);
		info.put("levelname", user.msgBean != null ? user.msgBean : typeName(user.usertypeid));
		info.put("startDATETIME", user.startDATETIME);
		info.put("endDATETIME", user.endDATETIME);
		info.put("contracttype", user.contracttype);
		info.put("status", user.status);
		info.put("bankname", user.bankname);
		info.put("bankno", user.bankno);
		info.put("phone", user.phone);
		info.put("email", user.email);
		info.put("idnum", user.idnum);
		return info;
	}

	/** The user's customer opuserid asks to renew its contract; only a contract open to renewal can be. */
	private Object applyContract(StubServer.Request request) {
		Data.User customer = server.data.user(request.get("opuserid"));
		if (customer == null || request.get("userid") == null || !request.get("userid").equals(customer.parentid)) {
			return StubServer.answer(0, "不是您的客户");
		}
		if (!CONTRACT_RENEW.equals(customer.contracttype)) {
			return StubServer.answer(0, "该客户不能续约");
		}
		customer.contracttype = CONTRACT_ASKED;
		return StubServer.answer(1, "续约申请已提交");
	}

	/**
	 * A new customer of the user: a silver member (B) with a contract of one year from today, the
	 * user's parks, no balance and the agreements still to accept. Its first password is the last
	 * six characters of its ID number. Silver (B) and plain (C) members may not have customers, and
	 * a login name may be taken once.
	 */
	private Object addCustomer(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		if ("B".equals(user.usertypeid) || "C".equals(user.usertypeid)) {
			return StubServer.answer(0, "不能申请,您的权限不足");
		}
		for (Data.User other : server.data.users) {
			if (other.loginid.equals(request.get("loginid"))) {
				return StubServer.answer(0, "该登录名已被使用");
			}
		}
		Data.User customer = new Data.User();
		customer.userid = String.valueOf(server.data.nextId++);
		customer.loginid = request.get("loginid");
		customer.username = request.get("username");
		customer.idnum = request.get("idnum");
		customer.password = customer.idnum.substring(Math.max(0, customer.idnum.length() - 6));
		customer.phone = request.get("phone");
		customer.email = request.get("email");
		customer.bankname = request.get("bankname");
		customer.bankno = request.get("bankno");
		customer.usertypeid = "B";
		customer.msgBean = typeName("B");
		customer.doPro = 1;
		customer.parks = new ArrayList<String>(user.parks);
		customer.status = "正常";
		LocalDate today = LocalDate.now();
		customer.startDATETIME = today.toString();
		customer.endDATETIME = today.plusYears(1).minusDays(1).toString();
		customer.contracttype = CONTRACT_SIGNED;
		customer.parentid = user.userid;
		server.data.users.add(customer);
		Map<String, Object> answer = StubServer.answer(1, "新增客户成功");
		answer.put("userid", customer.userid);
		return answer;
	}

	/**
	 * The sales of the user's customer opuserid between startDate and endTime (both days counted,
	 * written y-M-d with or without zeros): saleMoney its sales, profit its profit, myProfit the
	 * user's profit on them (see the rule above).
	 */
	private Object checkProfit(StubServer.Request request) {
		Data.User customer = server.data.user(request.get("opuserid"));
		if (customer == null || request.get("userid") == null || !request.get("userid").equals(customer.parentid)) {
			return StubServer.answer(0, "不是您的客户");
		}
		LocalDate start = IncomeApi.day(request.get("startDate"));
		LocalDate end = IncomeApi.day(request.get("endTime"));
		double sale = 0;
		double profit = 0;
		double myProfit = 0;
		for (Data.Order order : server.data.orders) {
			if (!order.userid.equals(customer.userid) || !IncomeApi.counts(order, start, end)) {
				continue;
			}
			for (Data.OrderGoods goods : order.orderdetail) {
				double listed = IncomeApi.listedPrice(server.data, order.parkid, goods);
				sale += listed * goods.num;
				profit += (listed - goods.saleprice) * goods.num;
				myProfit += (goods.saleprice - IncomeApi.distributorPrice(server.data, order.parkid, goods)) * goods.num;
			}
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("saleMoney", UserApi.money(sale));
		answer.put("profit", UserApi.money(profit));
		answer.put("myProfit", UserApi.money(myProfit));
		return answer;
	}
}
