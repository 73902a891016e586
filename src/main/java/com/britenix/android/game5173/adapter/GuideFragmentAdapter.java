/*
 * Serves a fixed list of fragments as pages through FragmentStatePagerAdapter, returning the
 * fragment at each position and the list size as the page count.
 */
package com.britenix.android.game5173.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 类名称：GuideFragmentAdapter
 * 类描述：加载fragment的数据
 */
public class GuideFragmentAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = null;

	public GuideFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
