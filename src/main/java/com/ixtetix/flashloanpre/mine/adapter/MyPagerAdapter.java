/*
 * Pages a caller-supplied list of fragments kept by reference, so changing that list and calling
 * notifyDataSetChanged changes the pages.
 */
package com.ixtetix.flashloanpre.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ixtetix.flashloanpre.main.fragment.MatchLoanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments = new ArrayList<Fragment>();

	HashMap<Integer, String> pageTitles = new HashMap<Integer, String>();

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getItemPosition(Object object) {
		int position;
		// On a data-set change, a MatchLoanFragment is refreshed in place and keeps its position.
		// Every other fragment returns POSITION_NONE, so the pager treats it as removed and
		// instantiates that page again.
		if (object instanceof MatchLoanFragment) {
			((MatchLoanFragment) object).refreshState();
			position = super.getItemPosition(object);
		} else {
			position = POSITION_NONE;
		}
		return position;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object item) {
		// pages are kept; nothing is destroyed
	}

}
