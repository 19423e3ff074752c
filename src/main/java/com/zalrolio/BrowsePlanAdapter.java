/*
 * Lists recharge plans, one row per map of string keys, showing talktime, validity, a price button
 * and a description. Rows are recycled through a ViewHolder kept as the row's tag. Tapping a price
 * passes the amount to BrowsePrice and finishes the host, so the context must be an Activity.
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

public class BrowsePlanAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Held by reference, not copied; getCount and getView read it on every call.
	 */
	public ArrayList<HashMap<String, String>> list;
	Bitmap bitmap;
	/**
	 * Scratch field that getView overwrites with the current row's map on each call.
	 */
	HashMap<String, String> map;
	
	public BrowsePlanAdapter(Context context,ArrayList<HashMap<String, String>> items)
	{
		this.context=context;
		this.list=items;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.browseplan_list_item, null);
			
			viewHolder=new ViewHolder();
			viewHolder.talktime = (TextView) convertView.findViewById(R.id.talktime);
			viewHolder.val = (TextView) convertView.findViewById(R.id.validity);
			viewHolder.price = (Button) convertView.findViewById(R.id.price);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			
			
			convertView.setTag(viewHolder);
		}
		// Runs for new and recycled rows alike, so every view below must be set on each bind or a
		// reused row would keep an older plan's text.
		viewHolder = (ViewHolder) convertView.getTag();
		map=list.get(position);
		viewHolder.talktime.setText(map.get("recharge_talktime"));
		viewHolder.val.setText(map.get("recharge_validity"));
		// Example: amount "199" shows as "Rs 199", and the click handler's substring(3) gives back
		// "199".
		viewHolder.price.setText("Rs "+map.get("recharge_amount"));
		viewHolder.desc.setText((map.get("recharge_long_desc")));
		
		// The anonymous listener can capture only a final local. The listener is attached again on
		// each bind, so a recycled button follows its new row.
		final ViewHolder clickedHolder = viewHolder;
		viewHolder.price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// strip the "Rs " prefix and hand the amount back, then close the plan browser
				BrowsePrice.setPrice(clickedHolder.price.getText().toString().substring(3));
				((Activity) context).finish();
				
			}
		});
		return convertView;

	}
	
	class ViewHolder {
		
		TextView talktime;
		TextView val;
		Button price;
		TextView desc;
	}
}
