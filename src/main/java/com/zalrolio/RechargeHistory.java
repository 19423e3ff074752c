/*
 * Shows the signed-in user's recharge history as a list whose length is picked from a spinner.
 * onCreateView reads userid from LoginPrefs and starts HttpAsyncTask, which fetches the history
 * text with GET off the UI thread. onPostExecute stores that text in f_result and only then
 * installs the spinner listener, so SetData, which splits f_result into rows and binds them
 * through RechargeHistoryListAdapter, never runs before a response exists.
 */
package com.zalrolio;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RechargeHistory extends Fragment {
	TextView TransactionView0;
	/**
	 * Row limits offered by the spinner; the chosen one reaches SetData as text and is parsed with
	 * Integer.parseInt.
	 */
	String[] count_list = { "10", "25", "50", "100" };
	Spinner spin_count;
	EditText userNameET;
	ListView listView;
	String userid, edit, str3, f_result;
	
	ArrayList<HashMap<String, String>> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.recharge_history, container,
				false);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		spin_count = (Spinner) rootView.findViewById(R.id.count_spin);
		list = new ArrayList<HashMap<String, String>>();
		listView = (ListView) rootView.findViewById(R.id.recharge_listview);
		TransactionView0 = (TextView) rootView.findViewById(R.id.transaction_view0);
		SharedPreferences settings = getActivity().getSharedPreferences(
				"LoginPrefs", Context.MODE_PRIVATE);
		userid = settings.getString("userid", "");
		// The response to this request becomes f_result once the task finishes.
		new HttpAsyncTask()
				.execute(getString(R.string.domain_name)+ "/api/android.aspx?from=9000000000&message=6%20LAST%20"
						+ userid
						);
		System.out.println(getString(R.string.domain_name)
				+ "/api/android.aspx?from=123&message=6%20LAST%20" + userid
				);
		return rootView;
	}

	/**
	 * Records are separated by ",", with the last two pieces not treated as records; fields within
	 * a record are split by "- ", and the first field splits on "." into serial and mobile number.
	 * E.g. "1.98765- OpX- x- T1- R1- D1- 10- OK" gives mobileno 98765, operator OpX, APItrans T1,
	 * operatorReference R1, date D1, amount 10, Status OK; the third field is skipped.
	 */
	protected void SetData(String count) {
		try {
			String s[] = f_result.split(",");

			String data = "";

			list.clear();
			int i;
			for (i = 0; i < s.length - 2 && i < (Integer.parseInt(count)); i++) {
				String str[] = s[i].split("- ");
				String s1[] = str[0].split("\\.");
				data = data + s1[0] + ") ";
				data = data + "Mobile Number: " + s1[1] + "\n";
				data = data + "Operator: " + str[1] + "\n";
				data = data + "API TransID: " + str[3] + "\n";
				data = data + "Operator Ref: " + str[4] + "\n";
				data = data + "Date/Time: " + str[5] + "\n";
				data = data + "Amount: " + str[6] + "\n";
				data = data + "Status: " + str[7];
				data = data + "\n\n";
			}

			// Rows stop at the smaller of count and s.length - 2: count "10" with 30 records adds
			// 10 maps, with sn numbered from 1.
			for (i = 0; i < s.length - 2 && i < (Integer.parseInt(count)); i++) {
				String str[] = s[i].split("- ");
				String s1[] = str[0].split("\\.");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("sn", "" + (i + 1));
				map.put("mobileno", s1[1]);
				map.put("operator", str[1]);
				map.put("APItrans", str[3]);
				map.put("operatorReference", str[4]);
				map.put("date", str[5]);
				map.put("amount", str[6]);
				map.put("Status", str[7]);
				list.add(map);

			}

			RechargeHistoryListAdapter adapter = new RechargeHistoryListAdapter(
					getActivity(), userid, list);
			listView.setAdapter(adapter);
			// Exactly two pieces means no records, so the empty message is shown over the empty
			// list.
			if (s.length == 2) {
				TransactionView0.setText("No Any Transactions.");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "No data Found!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Returns the body as one string, "Did not work!" when the entity gives no stream, and ""
	 * after any failure, which is only logged, so "" cannot be told apart from an empty body.
	 */
	public static String GET(String url) {
		String result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			// receive response as inputStream
			InputStream inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", e.toString());
		}

		return result;
	}

	// convert inputstream to String
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// readLine drops line breaks, so lines are joined with nothing between them; the parser
		// relies only on "," and "- ".
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Built along with the task, so the fragment must be attached to an activity when
		 * HttpAsyncTask is constructed.
		 */
		ProgressDialog progressDialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading...");
			progressDialog.show();

			// Clears rows from any earlier load before the new request starts.
			list.clear();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			progressDialog.cancel();

			try {

				// f_result is set before the listener exists, so every SetData call sees this
				// response.
				f_result = result;
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_list_item_1, count_list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin_count.setAdapter(adapter);
				// The spinner also reports its initial selection, so the first list shown uses
				// count "10".
				spin_count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						SetData(count_list[position]);
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

			} catch (Exception e) {
				Toast.makeText(getActivity(),
						"Server error !", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
