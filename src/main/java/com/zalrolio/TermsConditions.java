/*
 * Shows a fixed layout and does nothing else.
 */
package com.zalrolio;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TermsConditions extends Fragment{

	TextView email;
	TextView website;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Passing false keeps the inflater from attaching the view; the fragment manager adds the
		// returned view to the container itself.
		View rootView = inflater.inflate(R.layout.terms_conditions, container, false);
		return rootView;
		
	}
}
