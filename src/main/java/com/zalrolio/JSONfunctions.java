/*
 * Holds one stateless static helper. Every call makes its own DefaultHttpClient and blocks until
 * the whole body is read, so it has to run off the main thread.
 */
package com.zalrolio;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONfunctions {

	// GETs the url and returns its body as a JSONObject, or null when the request or the parse fails
	public static JSONObject getJSONfromURL(String url) {
		JSONObject jArray = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			String result = EntityUtils.toString(response.getEntity());
			// A body that is a JSON array or plain text throws here, so the method gives null even
			// when the request itself went through.
			jArray = new JSONObject(result);
		} catch (Exception e) {
			Log.e("log_tag", "Error getting JSON " + e.toString());
		}
		return jArray;
	}
}
