/*
 * Feeds the transaction ListView from the list of string maps that the report screen builds, one
 * row per map. Each row shows the serial number and puts the amount under credit or debit
 * depending on the factor. It also shows the balance and narration and turns the server's date
 * text into a readable timestamp. Inflated row views are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.zalrolio;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class WalletTransAdapter extends BaseAdapter {
	Context context;
	Bitmap bitmap;
	public ArrayList<HashMap<String, String>> list;
	HashMap<String, String> map;

	public WalletTransAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {

		this.context = context;
		// The list is held by reference, and getCount reads its current size on every call.
		this.list = list;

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
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up the six text views only when no recycled view is supplied.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater
					.inflate(R.layout.wallettrans_list_item, null);

			holder = new ViewHolder();
			holder.sn = (TextView) convertView.findViewById(R.id.sn);
			holder.cr_amt = (TextView) convertView.findViewById(R.id.cr_amount);
			holder.dr_amt = (TextView) convertView.findViewById(R.id.dr_amount);
			holder.bal = (TextView) convertView.findViewById(R.id.balance);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.narr = (TextView) convertView.findViewById(R.id.narration);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		map = list.get(position);

		holder.sn.setText(map.get("sn"));
		// Only the exact text "Cr" counts as credit; any other factor, including "", goes to the
		// debit column. The other column is blanked because a recycled row may still show an older
		// amount.
		if(map.get("factor").compareTo("Cr") == 0){
		holder.cr_amt.setText(map.get("amount"));
		holder.dr_amt.setText("");
		}else{
			holder.dr_amt.setText(map.get("amount"));
			holder.cr_amt.setText("");
		}
		holder.bal.setText(map.get("balance"));

		// server date looks like "/Date(millis)/"
		String dat = map.get("date").substring(6,
				map.get("date").length() - 2);
		// Requires the "/Date(millis)/" shape: the substring drops the 6-character prefix and
		// 2-character suffix, so "/Date(1000)/" gives 1000 ms after the epoch.
		long d = Long.parseLong(dat);

		Date date2 = new Date(d);
		// Formatted in the device's default time zone and locale.
		DateFormat df = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
		holder.date.setText(df.format(date2));

		holder.narr.setText(map.get("narration"));

		return convertView;
	}

	/**
	 * Caches the row's six text views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView sn, cr_amt, dr_amt, bal, date, narr;

	}
}
