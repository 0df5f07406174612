/*
 * Builds shopping-cart items with bean() and passes them through CarBean2Order's three steps,
 * chained in orders(). It then checks how the resulting orders group those items by park and date,
 * and in what order the orders come.
 */
package com.cyrotec.utils;

import static org.junit.Assert.assertEquals;

import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.CustomInfo;
import com.cyrotec.bean.LoadInfoBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CarBean2OrderTest {

	/**
	 * Each date adds one visitor, named 游客0, 游客1 and so on. num is set on its own, so it can
	 * differ from the number of dates: TM has num 2 and one visitor.
	 */
	private static CarBean bean(String parkid, String goodsid, int num, String... dates) {
		CarBean bean = new CarBean();
		bean.setParkid(parkid);
		bean.setParkname("公园" + parkid);
		bean.setGoodsid(goodsid);
		bean.setGoodsname(goodsid + "票");
		bean.setPrice("100");
		bean.setSaleprice("80");
		bean.setUserid("1001");
		bean.setNum(num);
		for (String date : dates) {
			CustomInfo info = new CustomInfo();
			info.setDate(date);
			info.setName("游客" + bean.getList_infos().size());
			info.setIdnum("430202198001011234");
			info.setPhone("13800138000");
			bean.getList_infos().add(info);
		}
		return bean;
	}

	/** What CarEnsureActivity sends to addMoreOrders.do: one order per park and date. */
	private static ArrayList<LoadInfoBean> orders(CarBean... beans) throws Exception {
		// Arrays.asList gives a fixed-size list, so the items are copied into an ArrayList first.
		// The steps run as sortByDate, then reload, then change.
		return CarBean2Order.change(CarBean2Order.reload(CarBean2Order.sortByDate(new ArrayList<CarBean>(Arrays.asList(beans)))));
	}

	@Test
	public void makesOneOrderPerParkAndDate() throws Exception {
		ArrayList<LoadInfoBean> orders = orders(bean("1", "T0", 3, "2027-01-03", "2027-01-02", "2027-01-03"),
				bean("1", "TM", 2, "2027-01-02"), bean("2", "T0", 1, "2027-01-02"));

		// The three orders are (park 1, 2027-01-02), (park 1, 2027-01-03) and (park 2,
		// 2027-01-02). They are ordered by park first and then by date.
		assertEquals(3, orders.size());
		assertEquals("1", orders.get(0).getParkid());
		assertEquals("2027-01-02", orders.get(0).getOriderdate());
		// the adult ticket for the 2nd and the family ticket, which keeps its count as one visitor
		assertEquals(2, orders.get(0).getOrderCust().size());
		assertEquals("TM", orders.get(0).getOrderCust().get(1).getGoodsid());
		assertEquals("2", orders.get(0).getOrderCust().get(1).getNum());
		assertEquals("1", orders.get(1).getParkid());
		assertEquals("2027-01-03", orders.get(1).getOriderdate());
		assertEquals(2, orders.get(1).getOrderCust().size());
		// T0's two visitors on the 3rd become two entries of num 1 each, where TM kept its num of
		// 2.
		assertEquals("1", orders.get(1).getOrderCust().get(0).getNum());
		assertEquals("2", orders.get(2).getParkid());
	}
}
