/*
 * Shows DTH plans as four swipeable pages under action-bar tabs. TabsPagerAdapterDTH builds the
 * pages from the operator and circle extras of the starting intent. A tab and a page are matched
 * only by position, so the order of the labels in tabs must follow the adapter's page order.
 */
package com.zalrolio;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class DTHPlanTabActivity extends FragmentActivity implements
		ActionBar.TabListener {

	private ViewPager viewPager;
	private ActionBar actionBar;
	private String[] tabs = { "Monthly", "3 Months", "6 Months", "Annual" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_tabs);

		String operator = getIntent().getStringExtra("operator");
		String circle = getIntent().getStringExtra("circle");

		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		viewPager.setAdapter(new TabsPagerAdapterDTH(
				getSupportFragmentManager(), operator, circle));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}

		// Without this listener a swipe would change the page but leave the old tab highlighted.
		// Selecting the tab calls onTabSelected, which asks for the page already shown, so the
		// round trip stops there.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
