/*
 * Four-page pager adapter: each position maps to one fragment class, built by its newInstance with
 * the stored operator and circle. getCount returns four, which matches the cases in getItem.
 */
package com.zalrolio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapterDTH extends FragmentPagerAdapter {

	String operator,circle;

	public TabsPagerAdapterDTH(FragmentManager fm,String operator,String circle) {
		super(fm);
		this.operator=operator;
		this.circle=circle;
	}
 
	@Override
	public Fragment getItem(int index) {
 
		switch (index) { 
		case 0:
			return DTHMonthlyPlan.newInstance(operator, circle);
		case 1:
			return DTH3MonthPacks.newInstance(operator, circle);
		case 2:
			return DTH6MonthPacks.newInstance(operator, circle);
		case 3:
			return DTHAnnualPacks.newInstance(operator, circle);
		}
		// Reached only for an index outside 0 to 3; the pager asks only for positions below
		// getCount.
		return null;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 4;
	}

}
