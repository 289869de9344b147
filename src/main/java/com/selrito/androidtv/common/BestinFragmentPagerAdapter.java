/*
 * Serves ViewPager pages straight from a caller-owned list of CommonFragment instances, using the
 * position for getItem and the list size for getCount.
 */
package com.selrito.androidtv.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页各标签页的 ViewPager 适配器
 */
public class BestinFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Stored as given; getItem returns these same instances rather than creating new ones.
	 */
	private ArrayList<CommonFragment> fragmentsList;

	public BestinFragmentPagerAdapter(FragmentManager fm, ArrayList<CommonFragment> fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
