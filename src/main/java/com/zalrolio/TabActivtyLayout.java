/*
 * Hosts seven tabs in a portrait-locked screen, and each tab runs its own activity inside this
 * fragment's view through a LocalActivityManager. onCreateView builds the tab specs, creates the
 * manager from the saved state and attaches it to the TabHost, and only then adds the tabs, so
 * their activities start under that manager. A tab-change listener recolours the indicators so
 * that the selected tab stands out. The lifecycle overrides pass resume, pause and destroy on to
 * the manager so the embedded activities follow this fragment.
 */
package com.zalrolio;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

@SuppressLint("NewApi")
public class TabActivtyLayout extends Fragment {
	/**
	 * The TabHost found in the inflated layout; the change listener reads it again on every
	 * switch.
	 */
	public TabHost tabHost;
	LocalActivityManager mLocalActivityManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_main, container, false);
		
		// The orientation lock is set on the host activity, so it applies to the whole activity
		// and not only to this fragment.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tab) {
				// Every indicator is first reset to the action bar colour so the previous
				// highlight is cleared, and then only the current one is painted. With tab 2
				// selected, all seven get action_bar_color and index 2 then gets tab_host_color.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					tabHost.getTabWidget()
							.getChildAt(i)
							.setBackgroundDrawable(
									new ColorDrawable(getResources().getColor(
											R.color.action_bar_color)));
				}

				tabHost.getTabWidget()
						.getChildAt(tabHost.getCurrentTab())
						.setBackgroundDrawable(
								new ColorDrawable(getResources().getColor(
										R.color.tab_host_color)));
			}
		});

		// The tag given to newTabSpec is what the change listener receives; the label the user
		// sees is set separately by setIndicator.
		TabSpec mobilespec = tabHost.newTabSpec("Mobile");
		mobilespec.setIndicator("Mobile",
				getResources().getDrawable(R.drawable.icon_songs_tab));
		Intent mobileIntent = new Intent(getActivity(), Prepaid.class);
		mobilespec.setContent(mobileIntent);

		TabSpec dthspec = tabHost.newTabSpec("DTH");
		dthspec.setIndicator("DTH",
				getResources().getDrawable(R.drawable.icon_photo_tab));
		Intent dthIntent = new Intent(getActivity(), DTH.class);
		dthspec.setContent(dthIntent);

		TabSpec datacardspec = tabHost.newTabSpec("Data Card");
		datacardspec.setIndicator("Data Card",
				getResources().getDrawable(R.drawable.icon_videos_tab));
		Intent datacardIntent = new Intent(getActivity(), DataCard.class);
		datacardspec.setContent(datacardIntent);
		
		TabSpec landspec = tabHost.newTabSpec("Landline");
		landspec.setIndicator("Landline",
				getResources().getDrawable(R.drawable.icon_videos_tab));
		Intent landintent = new Intent(getActivity(), LandLine.class);
		landspec.setContent(landintent);
		
		
		TabSpec elecspec = tabHost.newTabSpec("Electricity");
		elecspec.setIndicator("Electricity",
				getResources().getDrawable(R.drawable.icon_videos_tab));
		Intent elecintent = new Intent(getActivity(),Electricity.class);
		elecspec.setContent(elecintent);
		
		TabSpec gasspec = tabHost.newTabSpec("Gas");
		gasspec.setIndicator("Gas",
				getResources().getDrawable(R.drawable.icon_videos_tab));
		Intent gasIntent = new Intent(getActivity(), Gas.class);
		gasspec.setContent(gasIntent);
		
		TabSpec insuespec = tabHost.newTabSpec("Insurance");
		insuespec.setIndicator("Insurance",
				getResources().getDrawable(R.drawable.icon_songs_tab));
		Intent insuIntent = new Intent(getActivity(), Insurance.class);
		insuespec.setContent(insuIntent);
		
		// With false, the manager can hold several activities at once. dispatchCreate puts it into
		// the created state and hands it the saved state before any tab activity is started.
		mLocalActivityManager = new LocalActivityManager(
				getActivity(), false);
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		// setup with the manager must come before addTab, because intent-based tab content needs
		// an activity manager to launch its activity.
		tabHost.setup(mLocalActivityManager);
		tabHost.addTab(mobilespec);
		tabHost.addTab(dthspec);
		tabHost.addTab(datacardspec);
		tabHost.addTab(landspec);
		tabHost.addTab(elecspec);
		tabHost.addTab(gasspec);
		tabHost.addTab(insuespec);
		// This runs after all the addTab calls, so every indicator view exists. It sets each title
		// to white and expects the default indicator layout, where android.R.id.title is a
		// TextView.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
		}

		// Makes the first tab the one shown when the view opens.
		tabHost.setCurrentTab(0);
		return rootView;
	}

	// the tabs' activities live as long as this view, and pause and resume with it
	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		// isFinishing tells the manager whether the embedded activities are ending together with
		// the host. The dispatch happens before super.onPause.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Destroying the manager in onDestroyView matches its creation in onCreateView, so a
		// recreated view always builds a fresh manager.
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
		super.onDestroyView();
	}
}
