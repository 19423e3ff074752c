/*
 * Lists the plans of type Others for one operator and circle. Each time its view is created, the
 * fragment starts a GetplanAsyncTask. The task stores the raw reply in its result field off the
 * main thread, then parses it on the main thread into list and shows it through BrowsePlanAdapter.
 * The fragment and the task share list, context and topup_listview. onDestroyView cancels the task
 * and closes its dialog, so nothing is drawn into a view that has gone.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Others extends Fragment{
	ArrayList<HashMap<String, String>> topup_list=new ArrayList<HashMap<String, String>>();
	ListView topup_listview;
	Context context;
	String operator,circle;
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	/**
	 * The codes travel in the arguments Bundle rather than in fields, so the fragment manager can
	 * rebuild the fragment with them after recreation.
	 */
	public static Others newInstance(String operator, String circle) {
		Others fragment = new Others();

		Bundle args = new Bundle();
		args.putString("operator", operator);
		args.putString("circle", circle);
		Log.d("start plans:", operator+circle);
		fragment.setArguments(args);
 
		return fragment;
		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// getString with a default gives "" both for a missing key and for a stored null. A null
	// operator from the intent therefore puts an empty code in the URL, not the word null.
	operator = getArguments().getString("operator", "");
	circle = getArguments().getString("circle", "");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.browseplans, container, false);
        // context is the hosting activity, which the progress dialog and the adapter are built
        // with.
        context=getActivity();
        topup_listview=(ListView)rootView.findViewById(R.id.browse_list);
        // Each new view gets a new task, so a page the pager destroys and rebuilds fetches its
        // plans again.
        task = new GetplanAsyncTask();
        task.execute();
		return rootView;
	}
	GetplanAsyncTask task;

	// the view is gone: its request is dropped and its dialog closed; a new view fetches again
	@Override
	public void onDestroyView() {
		// Once a task is cancelled, AsyncTask runs onCancelled instead of onPostExecute. The
		// dialog would then never be closed by the task, so it is dismissed here.
		task.cancel(true);
		task.progressDialog.dismiss();
		super.onDestroyView();
	}

	private class GetplanAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// rctype=Others is what selects this page's plan type. The operator and circle
				// codes are appended as they are.
				HttpGet httpget = new HttpGet("https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=Others");
				// the password is masked so it never reaches the log
				Log.d("queryGetPlan", "https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=****&Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=Others");
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// Any failure is only printed, which leaves result null.
				result = EntityUtils.toString(entity);
			} catch (Exception e) {
				System.out.println("error");
			}

			return null;
		}
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask runs the two in that
		 * order, so the field needs no locking.
		 */
		String result;
		@Override
		protected void onPostExecute(Void args) {
			// A null reply becomes "", which makes the JSONObject constructor throw, and the catch
			// then shows "No data Found!".
			if (result == null) result = "";
			Log.d("res:", result);
			progressDialog.dismiss();
			// The same list instance is filled by every task of this fragment, so old rows are
			// cleared first.
			list.clear();
			try {
				JSONObject json = new JSONObject(result);
				// The reply is expected as an object whose data array holds one object per plan. A
				// missing data key throws into the catch. optString gives "" for any missing plan
				// field.
				JSONArray jArray = json.getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject item = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Rows are numbered from 1, so the first plan has sn "1".
					map.put("sn", i + 1 + "");
					map.put("recharge_validity", item.optString("recharge_validity"));
					map.put("recharge_amount", item.optString("recharge_amount"));
					map.put("recharge_talktime", item.optString("recharge_talktime"));
					map.put("recharge_long_desc", item.optString("recharge_long_desc"));
					list.add(map);
				}
				// A new adapter is built over the shared list each time the fetch completes.
				BrowsePlanAdapter adapter = new BrowsePlanAdapter(context,list);
				topup_listview.setAdapter(adapter);
				System.out.println("list size " + list.size());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "No data Found!", Toast.LENGTH_SHORT).show();			}
		}
	}
}
