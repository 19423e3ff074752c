/*
 * Lists 2G data-card plans for an operator and circle. newInstance packs both codes into the
 * fragment's arguments, and onCreate unpacks them. onCreateView inflates the list, stores the
 * activity as context, and starts an AsyncTask. The task shows a progress dialog while an HTTP GET
 * runs on a worker thread, then parses the JSON "data" array into maps on the UI thread. Those
 * maps fill the fragment's list field, which is shown through BrowsePlanAdapter; on any parse
 * failure a "No data Found!" toast appears.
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

public class Datacard2GPlan extends Fragment {

	ListView topup_listview;
	ArrayList<HashMap<String, String>> topup_list = new ArrayList<HashMap<String, String>>();
	String operator, circle;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	Context context;

	/**
	 * Passing the codes through setArguments lets them be restored when the framework recreates
	 * this fragment.
	 */
	public static Datacard2GPlan newInstance(String operator, String circle) {
		Datacard2GPlan fragment = new Datacard2GPlan();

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
		// Bundle.getString with a default yields "" for an absent or null entry, so operator and
		// circle are never null after this.
		operator = getArguments().getString("operator", "");
		circle = getArguments().getString("circle", "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.browseplans, container, false);
		// The task's dialog and adapter are built from this context, so it has to be assigned
		// before execute is called.
		context = getActivity();
		topup_listview = (ListView) rootView.findViewById(R.id.browse_list);
		task = new GetplanAsyncTask();
		task.execute();
		return rootView;
	}

	GetplanAsyncTask task;

	// the view is gone: its request is dropped and its dialog closed; a new view fetches again
	@Override
	public void onDestroyView() {
		// Cancelling means onPostExecute will not run for this task, so its dialog is dismissed
		// here directly.
		task.cancel(true);
		task.p.dismiss();
		super.onDestroyView();
	}

	private class GetplanAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog p;
		String result;

		@Override
		protected void onPreExecute() {
			p = new ProgressDialog(context);
			p.setMessage("Loading...");
			p.setCanceledOnTouchOutside(false);
			p.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
					// rctype=2g selects 2G plans; the log line that follows prints the same URL
					// with the password masked.
					HttpGet httpget=new HttpGet("https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="
							+ operator+"&Circle_Code="+circle+"&rctype=2g");
					Log.d("queryGetPlan", "https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=****&Operator_Code="
							+ operator+"&Circle_Code="+circle+"&rctype=2g");

				// Make GET request to the given URL
				HttpResponse httpResponse = httpclient.execute(httpget);
				// Any exception here leaves result null, which ends in the "No data Found!" toast.
				result = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				System.out.println("error");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// A null result means the request threw; the empty string makes new JSONObject throw
			// JSONException, routing to the toast.
			if (result == null) result = "";
			Log.d("res:", result);
			p.dismiss();
			// Cleared before refilling so that repeated runs on one fragment do not stack
			// duplicate rows.
			list.clear();
			try {
				JSONObject jsonobj = new JSONObject(result);
				// If "data" is missing the toast is shown; if it is an empty array the list view
				// gets an empty adapter and no message.
				JSONArray jArray = jsonobj.getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jobj = jArray.getJSONObject(i);
					HashMap<String, String> record = new HashMap<String, String>();
					// 1-based serial: the first element (i = 0) is "1".
					record.put("sn", (i + 1) + "");
					record.put("recharge_validity",
							jobj.optString("recharge_validity"));
					record.put("recharge_amount", jobj.optString("recharge_amount"));
					record.put("recharge_talktime", jobj.optString("recharge_talktime"));
					// Unlike the DTH lists, the description here comes from the response's
					// recharge_long_desc field; optString leaves it empty when that field is
					// absent.
					record.put("recharge_long_desc",
							jobj.optString("recharge_long_desc"));

					list.add(record);
				}
				BrowsePlanAdapter adapter = new BrowsePlanAdapter(
						context, list);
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
