/*
 * Pager adapter backed by an ordered list of fragments, where list position equals page position
 * and each fragment supplies its own tab title.
 */
package com.le.legamesdk.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragAdapter extends FragmentPagerAdapter {

	protected List<AbsBaseFragment> mFragList = new ArrayList<AbsBaseFragment>();

	public FragAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Null and already present fragments are ignored, so each fragment appears once.
	 */
	public void addFrag(AbsBaseFragment baseFrag) {
		if (baseFrag != null && !mFragList.contains(baseFrag)) {
			mFragList.add(baseFrag);
		}
	}

	public void addFrags(List<AbsBaseFragment> list) {
		if (list != null) {
			for (AbsBaseFragment base : list) {
				if (!mFragList.contains(base)) {
					mFragList.add(base);
				}
			}
		}
	}

	public boolean removeFrag(AbsBaseFragment baseFrag) {
		if (baseFrag != null) {
			return mFragList.remove(baseFrag);
		}
		return false;
	}

	/**
	 * Returns the live list, so changes made by a caller alter the pages.
	 */
	public List<AbsBaseFragment> getFrags() {
		return mFragList;
	}

	@Override
	public AbsBaseFragment getItem(int pos) {
		// An out-of-range position yields null instead of throwing.
		if (pos >= 0 && pos < mFragList.size()) {
			return mFragList.get(pos);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mFragList.size();
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		// An out-of-range position gives an empty title.
		if (pos >= 0 && pos < mFragList.size()) {
			return mFragList.get(pos).getFragmentTitle();
		}
		return "";
	}

	public void clear() {
		if (null != mFragList) {
			mFragList.clear();
		}
	}
}
