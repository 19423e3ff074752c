/*
 * Binds a list of plan maps to rows of a DTH plan layout, reusing row views through a holder kept
 * in each view's tag. Each row shows the plan's type, validity, price and description. Tapping the
 * price hands the amount to BrowsePrice and closes the hosting activity.
 */
package com.zalrolio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class DTHBrowsePlanAdapter extends BaseAdapter {
	
	public ArrayList<HashMap<String, String>> list;
	Context context;
	Bitmap bitmap;
	/**
	 * Overwritten by every getView call, so it only holds the most recently bound row.
	 */
	HashMap<String, String> map;
	
	public DTHBrowsePlanAdapter(Context context,
		ArrayList<HashMap<String, String>> bodylist) {
		this.context = context;
		list = bodylist;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are unique only within the current list.
		return position;
	}
	
	class ViewHolder {
			TextView planType, val, desc;
		Button price;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Child views are looked up only when the list offers no recycled view; a recycled view
		// already carries its holder in the tag.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.dth_browseplan_list_item, null);
			
			// Creates a ViewHolder and stores references to the child views
			final ViewHolder holder = new ViewHolder();
			holder.planType = (TextView) v.findViewById(R.id.plan_type);
			holder.val = (TextView) v.findViewById(R.id.validity);
			holder.price = (Button) v.findViewById(R.id.price);
			holder.desc = (TextView) v.findViewById(R.id.desc);
			
			v.setTag(holder);
		}
		
		// Bind the data efficiently with the holder.
		final ViewHolder holder = (ViewHolder) v.getTag();
		
		map = list.get(position);
		holder.planType.setText(map.get("recharge_type"));
		holder.val.setText(map.get("recharge_validity"));
		// A map without "recharge_amount" shows "Rs null".
		holder.price.setText("Rs " + map.get("recharge_amount"));
		holder.desc.setText(map.get("recharge_long_desc"));
        
		
		// The listener is set on every bind because recycled rows move between positions. It reads
		// the button text at click time, so "Rs 499" yields "499". The cast below requires the
		// adapter to be built with an Activity as its context.
		holder.price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Strip the "Rs " prefix to pass back only the amount
				BrowsePrice.setPrice(holder.price.getText().toString()
					.substring(3));
				((Activity) context).finish();
			}
		});
		return v;
	}
	
}
