/*
 * Shows one checkbox that switches the operatorFetch flag stored in the LoginPrefs shared
 * preferences. onCreateView reads the flag to set the box's starting state. Each click writes the
 * box's new state back and confirms it with a toast.
 */
package com.zalrolio;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends Fragment{
	WebView webView1;
	String useridd, page_id, pagedesc;
	TextView page_name;
	ProgressDialog pdia;
	CheckBox operatorFetch;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_setting, container, false);
		operatorFetch = (CheckBox) rootView.findViewById(R.id.operator_fetch);
		SharedPreferences login_details=getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
		// A missing value counts as true, so a fresh install shows the box checked. When false is
		// stored, nothing is set here and the box keeps its layout state.
		if(login_details.getBoolean("operatorFetch", true)){
			operatorFetch.setChecked(true);
		}
		operatorFetch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences login_details=getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit=login_details.edit();
				// By the time onClick runs, the CheckBox has already toggled, so isChecked reports
				// the state the user just chose.
				if (((CheckBox) v).isChecked()) {
					edit.putBoolean("operatorFetch", true);
					Toast.makeText(getActivity(), "Operator Fetch Enabled", Toast.LENGTH_SHORT).show();
				}else{
					edit.putBoolean("operatorFetch", false);
					Toast.makeText(getActivity(), "Operator Fetch Disabled", Toast.LENGTH_SHORT).show();
				}
				// commit writes synchronously and returns only after storing. Any later read of
				// operatorFetch therefore sees the new value.
				edit.commit();
			}
		});
		return rootView;
	}
	
}
