/*
 * Shows an offers page in a WebView. onCreateView reads the stored userid, fixes the page to
 * OFFERS and starts DownloadJSON. That task fetches a JSON object through
 * JSONfunctions.getJSONfromURL behind a progress dialog that cannot be cancelled. onPostExecute
 * rewrites the first comma-separated piece of the reply into parseable JSON and takes pageDesc
 * from the first POINTS entry. It wraps that text in a minimal HTML body and loads it.
 */
package com.zalrolio;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticPage extends Fragment {

	WebView webView1;
	String useridd, page_id, pagedesc;
	TextView page_name;
	ProgressDialog pdia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.static_page, container,
				false);
		SharedPreferences login_details = getActivity()
				.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
		useridd = login_details.getString("userid", "");
		webView1 = (WebView) rootView.findViewById(R.id.webView1);
		page_name = (TextView) rootView.findViewById(R.id.page_name);

		page_id = "OFFERS";
		page_name.setText("OFFERS");
		new DownloadJSON().execute();
		return rootView;
	}

	/**
	 * Returns the response body with line breaks removed. It gives "Did not work!" when the entity
	 * has no stream, and an empty string when any exception is thrown.
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {
			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();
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

	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// Each line is appended without its line ending, so the result is one unbroken string.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays empty if the fetch throws, which ends in an empty page.
		 */
		String result = "";

		@Override
		protected void onPreExecute() {
			// pdia is a fragment field, so the dialog opened here is the one that onPostExecute
			// closes.
			pdia = new ProgressDialog(getActivity());
			pdia.setCancelable(false);
			pdia.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject jsonobject = JSONfunctions
						.getJSONfromURL(getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&message=6%20offers");
				System.out.print(getString(R.string.domain_name)
						+ "/api/android.aspx?from=123&message=6%20offers");
				// If jsonobject is null, toString throws and the empty catch leaves result as "".
				result = jsonobject.toString();
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			pdia.cancel();
			// Only the text before the first comma is parsed. For an empty result, str[0] is "",
			// the parse below fails, and points stays empty.
			String[] str = result.split(",");
			String pd = str[0];
			String points = "";
			// This rewrites the key into quoted form, turning { POINTS:[ into {"POINTS":[, so
			// JSONObject reads it as the key POINTS.
			pd = pd.replaceAll(" POINTS", "\"POINTS\"");
			try {
				JSONObject jObject = new JSONObject(pd);
				JSONArray jArray = jObject.getJSONArray("POINTS");
				JSONObject c1 = jArray.getJSONObject(0);
				// Only the first POINTS entry is shown; a missing array, entry or pageDesc leaves
				// points empty.
				points = c1.getString("pageDesc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String mimeType = "text/html";
			final String h = "<html><body>";
			// Any failure above still reaches this line, so the WebView shows an empty body
			// instead of an error.
			pd = h + points + "</body></html>";
			webView1.loadData(pd, mimeType, null);

		}
	}
}
