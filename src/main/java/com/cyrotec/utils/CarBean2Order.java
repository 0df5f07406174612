/*
 * Static helpers that turn cart beans (one good plus its list of customer infos) into order
 * payloads grouped by date and park. sortByDate sorts each bean's customers in place. reload
 * splits each ordinary bean into one bean per run of adjacent equal dates, so it relies on that
 * sorting. change merges beans that share a park id and first-customer date into one LoadInfoBean,
 * seeded by fuzhi. Goods with id T1 or TM are never split and contribute only their first customer
 * with the bean's own count. change empties the list it is given.
 */
package com.cyrotec.utils;

import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.CustomInfo;
import com.cyrotec.bean.LoadInfoBean;
import com.cyrotec.bean.OrderCust;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarBean2Order {

	// 按时间先后排序组合
	public static ArrayList<CarBean> sortByDate(ArrayList<CarBean> carBeanList)
			throws Exception {
		// Each bean's info list is sorted in place by CustomInfo's natural ordering, and every
		// date is printed to standard output; empty lists are skipped.
		for (CarBean carBean : carBeanList) {
			List<CustomInfo> infoList = carBean.getList_infos();
			if (infoList.size() > 0) {
				// 先排序
				Collections.sort(infoList);
				for (CustomInfo info : infoList) {
					System.out.println(info.getDate());
				}
			}
		}
		// The same list object is returned, with its inner lists now reordered.
		return carBeanList;
	}

	// 重新加载商品信息，按日期拆分
	public static ArrayList<CarBean> reload(ArrayList<CarBean> carBeanList)
			throws Exception {

		// A fresh output list; a bean whose info list is empty adds nothing to it, so such beans
		// drop out.
		ArrayList<CarBean> carList = new ArrayList<CarBean>();
		for (CarBean carBean : carBeanList) {
			// A null current_date means no date group has been opened yet for this bean.
			String current_date = null;
			ArrayList<CustomInfo> newInfoList = new ArrayList<CustomInfo>();
			CarBean newCarBean = null;
			ArrayList<CustomInfo> infoList = carBean.getList_infos();
			if (infoList.size() > 0) {
				// T1、TM 类商品的特殊处理，不按日期拆分
				if (carBean.getGoodsid().equals("T1")
						|| carBean.getGoodsid().equals("TM")) {
					// T1 and TM beans go through as the same object, with all their customers kept
					// together.
					carList.add(carBean);
				} else {
					for (CustomInfo info : infoList) {
						// A new group opens on the first info or whenever the date differs from
						// the previous one. For dates d1, d1, d2, the first d1 opens a group, the
						// second joins it, and d2 closes it with num 2 and opens a new group.
						if (current_date == null
								|| (current_date != null && !current_date
										.equals(info.getDate()))) {
							if (current_date != null) {
								// 将上一日期的商品信息填充完毕，准备下一个
								newCarBean.setNum(newInfoList.size());
								// 批量的顾客加入
								newCarBean.setList_infos(newInfoList);
								// num is set to the group's customer count so the bean's quantity
								// matches the customers it carries.
								carList.add(newCarBean);
								// 下一个
								newInfoList = new ArrayList<CustomInfo>();
								newCarBean = new CarBean();
							} else {
								newCarBean = new CarBean();
							}
							// Only goods, park, price, sale price and user fields are copied; any
							// other CarBean field keeps its default in the split beans.
							newCarBean.setGoodsid(carBean.getGoodsid());
							newCarBean.setGoodsname(carBean.getGoodsname());
							newCarBean.setParkid(carBean.getParkid());
							newCarBean.setParkname(carBean.getParkname());
							newCarBean.setPrice(carBean.getPrice());
							newCarBean.setSaleprice(carBean.getSaleprice());
							newCarBean.setUserid(carBean.getUserid());
							newInfoList.add(info);
							current_date = info.getDate();
						} else {
							if (current_date == null) {

								newCarBean = new CarBean();
								newCarBean.setGoodsid(carBean.getGoodsid());
								newCarBean.setGoodsname(carBean.getGoodsname());
								newCarBean.setParkid(carBean.getParkid());
								newCarBean.setParkname(carBean.getParkname());
								newCarBean.setPrice(carBean.getPrice());
								newCarBean.setSaleprice(carBean.getSaleprice());
								newCarBean.setUserid(carBean.getUserid());
							}
							newInfoList.add(info);
							current_date = info.getDate();
						}
					}

					// 把最后一个加入
					newCarBean.setNum(newInfoList.size());
					// This closes the last open group. newCarBean is non-null here because a
					// non-empty list always opens a group on its first element.
					newCarBean.setList_infos(newInfoList);
					carList.add(newCarBean);
				}
			
			}
		}
		return carList;
	}

	// 订单对象组件转化
	public static ArrayList<LoadInfoBean> change(
			ArrayList<CarBean> carBeanList) throws Exception {
		ArrayList<LoadInfoBean> appList = new ArrayList<LoadInfoBean>();
		// Each pass removes at least the seed at index 0, so the loop ends with carBeanList empty.
		// Every bean must have a non-empty info list because get(0) is read on each of them.
		while (carBeanList.size() > 0) {
			// 建表第一个用户
			String current_parkid = carBeanList.get(0).getParkid();
			// The grouping key is the park id plus the first customer's date. After reload, every
			// customer in a bean shares that date.
			String current_date = carBeanList.get(0).getList_infos().get(0)
					.getDate();
			LoadInfoBean app = fuzhi(carBeanList.get(0));
			List<Integer> num_list = new ArrayList<Integer>();
			// num_list collects indices to delete in ascending order, starting with the seed at 0.
			num_list.add(0);
			// 基于第一个后再此查询多个人多个的用户
			List<OrderCust> custAPP = new ArrayList<OrderCust>();
			for (int i = 1; i < carBeanList.size(); i++) {
				if (current_parkid.equals(carBeanList.get(i).getParkid())
						&& current_date.equals(carBeanList.get(i)
								.getList_infos().get(0).getDate())) {
					// 特殊用户
					if (carBeanList.get(i).getGoodsid().equals("T1")
							|| carBeanList.get(i).getGoodsid().equals("TM")) {
						// A T1 or TM bean becomes a single OrderCust built from its first
						// customer, with num set to the bean's count as a string.
						OrderCust cust = new OrderCust();
						cust.setGoodsid(carBeanList.get(i).getGoodsid());
						cust.setGoodsname(carBeanList.get(i).getGoodsname());
						cust.setIdnum(carBeanList.get(i).getList_infos().get(0)
								.getIdnum());
						cust.setName(carBeanList.get(i).getList_infos().get(0)
								.getName());
						cust.setNum(carBeanList.get(i).getNum() + "");
						cust.setPhone(carBeanList.get(i).getList_infos().get(0)
								.getPhone());
						cust.setPrice(carBeanList.get(i).getPrice());
						cust.setSaleprice(carBeanList.get(i).getSaleprice());
						custAPP.add(cust);
					} else {
						for (CustomInfo info : carBeanList.get(i)
								.getList_infos()) {

							// Any other good yields one OrderCust per customer, each with num "1".
							OrderCust cust = new OrderCust();
							cust.setGoodsid(carBeanList.get(i).getGoodsid());
							cust.setGoodsname(carBeanList.get(i).getGoodsname());
							cust.setIdnum(info.getIdnum());
							cust.setName(info.getName());
							cust.setNum("1");
							cust.setPhone(info.getPhone());
							cust.setPrice(carBeanList.get(i).getPrice());
							cust.setSaleprice(carBeanList.get(i).getSaleprice());
							custAPP.add(cust);
						}
					}
					num_list.add(i);
				}
			}

			// 合并同园区同日期的顾客
			if (custAPP.size() > 0) {
				// The matched customers are appended to the list that fuzhi built for the seed,
				// after the seed's own customers.
				List<OrderCust> custAPP1 = app.getOrderCust();
				custAPP1.addAll(custAPP);
				app.setOrderCust(custAPP1);
			}

			// 删除集合中已合并的所有项目
			boolean flag;
			// Deleting from the highest index down keeps the lower indices valid. For example,
			// indices [0, 2] in a list of three remove index 2 and then index 0, leaving the
			// former index 1 for the next pass.
			for (int i = num_list.size() - 1; i > -1; i--) {
				flag = carBeanList.remove(carBeanList.get(num_list.get(i)));
				// The remove result and the new size are printed to standard output.
				System.out.println(flag);
				System.out.println(carBeanList.size());
			}
			appList.add(app);
		}
		return appList;
	}

	/**
	 * Builds the LoadInfoBean for one bean: park, user, and order date taken from its first
	 * customer, plus customers made by the same T1/TM rule used in change. It requires a non-empty
	 * info list.
	 */
	public static LoadInfoBean fuzhi(CarBean carBean) throws Exception {
		LoadInfoBean first = new LoadInfoBean();
		List<OrderCust> custAPP = new ArrayList<OrderCust>();
		// 特殊用户
		if (carBean.getGoodsid().equals("T1")
				|| carBean.getGoodsid().equals("TM")) {
			first.setParkid(carBean.getParkid());
			first.setParkname(carBean.getParkname());
			first.setUserid(carBean.getUserid());
			first.setOriderdate(carBean.getList_infos().get(0).getDate());
			OrderCust cust = new OrderCust();
			cust.setGoodsid(carBean.getGoodsid());
			cust.setGoodsname(carBean.getGoodsname());
			cust.setIdnum(carBean.getList_infos().get(0).getIdnum());
			cust.setName(carBean.getList_infos().get(0).getName());
			cust.setNum(carBean.getNum() + "");
			cust.setPhone(carBean.getList_infos().get(0).getPhone());
			cust.setPrice(carBean.getPrice());
			cust.setSaleprice(carBean.getSaleprice());
			custAPP.add(cust);
			first.setOrderCust(custAPP);
			return first;
		} else {
			first.setParkid(carBean.getParkid());
			first.setParkname(carBean.getParkname());
			first.setUserid(carBean.getUserid());
			first.setOriderdate(carBean.getList_infos().get(0).getDate());
			for (CustomInfo info : carBean.getList_infos()) {
				OrderCust cust = new OrderCust();
				cust.setGoodsid(carBean.getGoodsid());
				cust.setGoodsname(carBean.getGoodsname());
				cust.setIdnum(info.getIdnum());
				cust.setName(info.getName());
				cust.setNum("1");
				cust.setPhone(info.getPhone());
				cust.setPrice(carBean.getPrice());
				cust.setSaleprice(carBean.getSaleprice());
				custAPP.add(cust);
			}
			// 补充顾客信息
			if (custAPP.size() > 0) {
				first.setOrderCust(custAPP);
			}
			return first;
		}

	}

}
