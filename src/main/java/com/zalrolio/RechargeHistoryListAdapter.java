/*
 * Turns a list of string maps, one per recharge, into rows of recharge_history_list_item, with
 * every field shown after a fixed label, e.g. "Operator: Airtel". The list is held by reference in
 * a public field, so a caller can change its contents and then notify the adapter. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.zalrolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeHistoryListAdapter extends BaseAdapter {
	Context context;
	String userid;
	public ArrayList<HashMap<String, String>> list;
	/**
	 * Holds the map of the row drawn last; every getView call overwrites it.
	 */
	HashMap<String, String> map;

	public RechargeHistoryListAdapter(Context context, String userid,
			ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.userid = userid;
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
		// Positions double as ids, so an id names a different recharge once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout once and keeps its eight TextViews in a holder stored as
		// the tag. A recycled row reads them back from the tag instead of searching the layout
		// again.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.recharge_history_list_item, null);

			holder = new ViewHolder();
			holder.sn = (TextView) convertView.findViewById(R.id.sn);
			holder.mobileno = (TextView) convertView.findViewById(R.id.mobileno);
			holder.operator = (TextView) convertView.findViewById(R.id.operator);
			holder.apiTrans = (TextView) convertView.findViewById(R.id.api_trans);
			holder.operatorReference = (TextView) convertView
					.findViewById(R.id.operator_reference);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		map = list.get(position);

		// Keys are case-sensitive and must match the producer's maps, note APItrans and Status. A
		// missing key shows as the text null after its label, e.g. "Operator: null".
		holder.sn.setText(map.get("sn") + ")");
		holder.mobileno.setText("Mobile Number: " + map.get("mobileno"));
		holder.operator.setText("Operator: " + map.get("operator"));
		holder.apiTrans.setText("API TransID: " + map.get("APItrans"));
		holder.operatorReference.setText("Operator Ref: "
				+ map.get("operatorReference"));
		holder.date.setText("Date/Time: " + map.get("date"));
		holder.amount.setText("Amount: " + map.get("amount"));
		holder.status.setText("Status: " + map.get("Status"));

		return convertView;
	}

	/**
	 * One field per TextView of a row, filled once when the row is inflated.
	 */
	class ViewHolder {
		TextView sn, mobileno, operator, apiTrans, operatorReference, date,
				amount, status;
	}
}
