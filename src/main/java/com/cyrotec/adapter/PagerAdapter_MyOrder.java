/*
 * Feeds a ViewPager from a given fragment list, so page order and count match the list.
 * FragmentPagerAdapter calls getItem only for pages it has not already created.
 */
package com.cyrotec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的订单的四个页面：全部、未支付、已支付、已出票，按列表中的顺序
 */
public class PagerAdapter_MyOrder extends FragmentPagerAdapter {

	private ArrayList<Fragment> list;

	public PagerAdapter_MyOrder(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
