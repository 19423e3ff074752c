/*
 * Supplies a view pager with six fragments, each created for the operator and circle given to the
 * constructor. getCount fixes the page count at six, which matches the cases in getItem, and any
 * index outside 0 to 5 yields null.
 */
package com.zalrolio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Both values go unchanged to every page's newInstance.
	 */
	String operator,circle;

	public TabsPagerAdapter(FragmentManager fm,String operator,String circle) {
		super(fm);
		this.operator=operator;
		this.circle=circle;
	}
 
	@Override
	public Fragment getItem(int index) {
 
		// FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
		// position, so each page is built once and then reused.
		switch (index) { 
		case 0:
			return TopupPlan.newInstance(operator, circle);
		case 1:
			return Internet.newInstance(operator, circle);
		case 2:
			return Roaming.newInstance(operator, circle);
		case 3:
			return Validity.newInstance(operator, circle);
		case 4:
			return SMS.newInstance(operator, circle);
		case 5:
			return Others.newInstance(operator, circle);
			
		}
		return null;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 6;
	}

}
