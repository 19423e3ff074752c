/*
 * Feeds a fragment pager with FullTalktime pages, each built from the shared result string and one
 * tab name.
 */
package com.zalrolio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

public class BPlanTabsAdapter extends FragmentPagerAdapter{

	int position;
	String result;
	String[] tabs;

	public BPlanTabsAdapter(FragmentManager fm, String result, String tabs[]) {
		super(fm);
		this.result = result;
		// The names are copied element by element, so later changes to the caller's array do not
		// reach the pages.
		this.tabs = new String[tabs.length];
		for (int i = 0; i < tabs.length; i++) {
			this.tabs[i] = tabs[i];
		}
		for (int j = 0; j < tabs.length; j++) {
			Log.d("tabs:", tabs[j]);
		}
	}

	@Override
	public android.support.v4.app.Fragment getItem(int index) {
		Log.d("index:", "" + index);
		android.support.v4.app.Fragment fragment = null;
		// Example: with five tab names, index 6 takes the else branch and gets the page for
		// tabs[4]. An empty tabs array would make tabs[-1] throw.
		if (index < tabs.length) {
			fragment = FullTalktime.newInstance(result, tabs[index]);
		} else if (index >= tabs.length) {
			fragment = FullTalktime.newInstance(result,
					tabs[tabs.length - 1]);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// fixed page count; pages past the last tab reuse the last tab
		return 8;
	}

}
