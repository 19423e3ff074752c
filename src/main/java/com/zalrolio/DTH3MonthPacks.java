/*
 * Shows the three-month packs for one operator and circle, fetched from a plan service as JSON.
 * newInstance stores the operator and circle as arguments and onCreate reads them back. Each
 * onCreateView starts a GetplanAsyncTask, whose background GET fills result and whose
 * onPostExecute turns the data array into row maps for DTHBrowsePlanAdapter. onDestroyView cancels
 * that task once its view is gone.
 */
package com.zalrolio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTH3MonthPacks extends Fragment {
	ListView topup_listview;
	ArrayList<HashMap<String, String>> topup_list = new ArrayList<HashMap<String, String>>();
	Context context;
	/**
	 * Cleared before each parse, so a repeated fetch replaces the rows instead of appending. The
	 * adapter gets this same list, not a copy.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	String operator,circle;

	public static DTH3MonthPacks newInstance(String operator,
			String circle) {

		DTH3MonthPacks fragment = new DTH3MonthPacks();
		Bundle args = new Bundle();
		args.putString("operator", operator);
		args.putString("circle", circle);
		Log.d("start plans:", operator + circle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments become empty strings, which then go into the query as empty codes.
		operator = getArguments().getString("operator", "");
		circle = getArguments().getString("circle", "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.browseplans, container, false);
		context = getActivity();

		topup_listview = (ListView) rootView.findViewById(R.id.browse_list);

		// get plans async task
		task = new GetplanAsyncTask();
		task.execute();
		return rootView;
	}

	/**
	 * Set anew by each onCreateView. execute runs onPreExecute before returning, so progressDialog
	 * is already set when onDestroyView dismisses it.
	 */
	GetplanAsyncTask task;

	// the view is gone: its request is dropped and its dialog closed; a new view fetches again
	@Override
	public void onDestroyView() {
		task.cancel(true);
		task.progressDialog.dismiss();
		super.onDestroyView();
	}

	private class GetplanAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		String result;

		@Override
		protected void onPreExecute() {
			// Uses the context that onCreateView stored before execute, and a touch outside the
			// dialog does not close it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// http client
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(
						"https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="
								+ operator
								+ "&Circle_Code="
								+ circle+"&rctype=3%20Month%20Packs");
				 Log.d("queryGetPlan","Operator_Code="
							+ operator
							+ "&Circle_Code="
							+ circle+"&rctype=3%20Month%20Packs");
				// Execute HTTP GET request
				HttpResponse response = httpclient.execute(httpget);

				result = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				System.out.println("error");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// A failed request leaves result null. As "" it makes the JSONObject parse throw, so
			// the user sees "No data Found!".
			if (result == null) result = "";
			Log.d("res:", result);
			progressDialog.dismiss();
			list.clear();
			try {
				JSONObject obj = new JSONObject(result);
				// A reply without a data array also throws here and ends in the same toast.
				JSONArray data = obj.getJSONArray("data");

				// Example: a data array of two objects gives rows with sn "1" and "2". Each row's
				// recharge_validity holds the item's recharge_type and its recharge_long_desc
				// holds recharge_shortdesc. optString turns a missing field into "" instead of
				// throwing.
				for (int i = 0; i < data.length(); i++) {
					JSONObject insideObject = data.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sn", (i + 1) + "");
					map.put("recharge_validity",
							insideObject.optString("recharge_type"));
					map.put("recharge_amount",
							insideObject.optString("recharge_amount"));
					map.put("recharge_talktime",
							insideObject.optString("recharge_talktime"));
					map.put("recharge_long_desc",
							insideObject.optString("recharge_shortdesc"));
					list.add(map);
				}
				DTHBrowsePlanAdapter adapter = new DTHBrowsePlanAdapter(context, list);
				topup_listview.setAdapter(adapter);
				System.out.println("list size " + list.size());

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "No data Found!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
