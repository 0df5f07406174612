/*
 * Part of the stand-in backend (see StubServer): the data it serves, read from the data file and then
 * changed only in memory.
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Data {

	/** A distributor's account. */
	public static class User {
		public String userid;
		public String loginid;
		public String password;
		public String username;
		/** member type: "A", "B" or "C" */
		public String usertypeid;
		/** member level as shown */
		public String msgBean;
		public String photo;
		public double fangtecoin;
		/** 1 while the user still has agreements to accept */
		public int doPro;
		/** ids of the parks the user sells */
		public List<String> parks = new ArrayList<String>();
		// account details (customerInfo.do)
		public String status;
		public String startDATETIME;
		public String endDATETIME;
		public String idnum;
		public String bankname;
		public String bankno;
		public String phone;
		public String email;
		/** the distributor whose customer this user is; null for none */
		public String parentid;
		/** a customer's contract, shown on its renewal button: "申请续约" (may ask to renew), "续约申请中", "已签约" */
		public String contracttype = "已签约";
	}

	/** An order of tickets for one park and one visit date. */
	public static class Order {
		public String orderid;
		public String userid;
		public String parkid;
		public String parkname;
		/** when it was ordered, yyyy-MM-dd HH:mm:ss */
		public String orderdate;
		/** the visit date, yyyy-MM-dd */
		public String plandate;
		/** 0 unpaid, 1 paid, 2 tickets issued, 3 refunded */
		public int status;
		/** 1 once the visit date has been changed */
		public int ischange;
		public List<OrderGoods> orderdetail = new ArrayList<OrderGoods>();
	}

	/** One kind of ticket in an order, with its visitors. */
	public static class OrderGoods {
		public String goodsid;
		public String goodsname;
		public int num;
		/** the price of one ticket to the distributor */
		public double saleprice;
		public List<OrderCust> orderCust = new ArrayList<OrderCust>();
	}

	public static class OrderCust {
		public String custname;
		public String idnum;
		public String phone;
	}

	/** An order to recharge a user's fangte coin (addCDOrder.do); paid only through Alipay or WeChat. */
	public static class Recharge {
		public String orderid;
		public String userid;
		public double money;
		/** 0 unpaid, 1 paid */
		public int status;
		/** yyyy-MM-dd HH:mm:ss */
		public String orderdate;
	}

	/** An SMS code sendMess.do has sent for a user and a phone, kept until it is used. */
	public static class SmsCode {
		public String userid;
		public String phone;
		public String codeNum;
		/** 1 bind or change the phone, 2 find the password */
		public String flag;
	}

	/** A message sent with insertFeedback.do. */
	public static class Feedback {
		public String userid;
		public String content;
		public String contact;
		public String address;
		public String time;
	}

	/**
	 * An entry of a user's cart: tickets of one park for one visit date, not yet ordered. Its goods
	 * carry no price (saleprice 0): they are priced from the park's goods when shown or ordered.
	 */
	public static class CartEntry {
		public String scid;
		public String userid;
		public String parkid;
		/** the visit date, yyyy-MM-dd */
		public String plandate;
		/** when it was put in the cart, yyyy-MM-dd HH:mm:ss */
		public String inputdate;
		/** the tickets by kind, with the visitors known so far */
		public List<OrderGoods> goods = new ArrayList<OrderGoods>();
	}

	/** A park and the tickets sold for it, as queryParkList.do answers them. */
	public static class Park {
		public String parkID;
		public String parkName;
		public String address;
		public String phone;
		public List<Goods> goodsList = new ArrayList<Goods>();

		/** The park's goods of this id, or null when it sells none. */
		public Goods goods(String goodsid) {
			if (goodsList != null) {
				for (Goods goods : goodsList) {
					if (goods.goodsid.equals(goodsid)) {
						return goods;
					}
				}
			}
			return null;
		}
	}

	public static class Goods {
		public String goodsid;
		public String goodsname;
		public String price;
		public String saleprice;
	}

	public static class Protocol {
		public String protocolNO;
		public String protocolContent;
	}

	/** A notice of a park, as noticelist.do answers it. */
	public static class Notice {
		public String noticeid;
		public String noticetypename;
		public String noticetitle;
		public String noticecontext;
		public String inputtime;
		public String parkid;
		public String parkname;
	}

	/** The app version the server offers, and the size of its download. */
	public static class Version {
		public String versionName;
		public int size;
	}

	public List<User> users = new ArrayList<User>();
	public List<Park> parks = new ArrayList<Park>();
	public List<Protocol> protocols = new ArrayList<Protocol>();
	public List<Notice> notices = new ArrayList<Notice>();
	public Version version;
	public List<Order> orders = new ArrayList<Order>();
	public List<SmsCode> smsCodes = new ArrayList<SmsCode>();
	public List<Feedback> feedbacks = new ArrayList<Feedback>();
	public List<CartEntry> cart = new ArrayList<CartEntry>();
	public List<Recharge> recharges = new ArrayList<Recharge>();

	/** The next free number for orders, cart entries and customers. */
	public int nextId = 5000;

	static Data load(String file) throws IOException {
		return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
	}

	public User user(String userid) {
		for (User user : users) {
			if (user.userid.equals(userid)) {
				return user;
			}
		}
		return null;
	}

	public Park park(String parkID) {
		for (Park park : parks) {
			if (park.parkID.equals(parkID)) {
				return park;
			}
		}
		return null;
	}
}
