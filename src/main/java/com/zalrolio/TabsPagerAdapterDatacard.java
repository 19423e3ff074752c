/*
 * Two-page pager adapter: position 0 and position 1 each build their fragment from the stored
 * operator and circle. getCount returns two to match.
 */
package com.zalrolio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapterDatacard extends FragmentPagerAdapter {

	String operator,circle;

	public TabsPagerAdapterDatacard(FragmentManager fm,String operator,String circle) {
		super(fm);
		this.operator=operator;
		this.circle=circle;
	}
 
	@Override
	public Fragment getItem(int index) {
 
		switch (index) { 
		case 0:
			return Datacard2GPlan.newInstance(operator, circle);
		case 1:
			return Datacard3GPlan.newInstance(operator, circle);
		}
		// Any index other than 0 or 1 gets null.
		return null;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 2;
	}

}
