/*
 * Lets the signed-in user change the password by showing the stored user id, checking three fields
 * and sending a change command in the background. The click handler builds a query URL,
 * HttpAsyncTask passes it to POST, which sends the query as a form body, and onPostExecute reads
 * the comma-separated reply. On a reply whose first field is 1, the new password is stored in
 * LoginPrefs. The progress dialog and the entered passwords live in fields shared by the handler
 * and the task.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChangePassword extends Fragment {

	String userid, oldpassword, newpassword;
	TextView number;
	EditText oldpass, newpass, repass;
	Button change;
	ProgressDialog pd;
	public static String s1;
	LoginActivity loginActivity;

	public static final int PICK_CONTACT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.change_password, container,
				false);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Falls back to an empty id when LoginPrefs holds none, and that empty id is what gets
		// shown and sent.
		userid = getActivity().getSharedPreferences("LoginPrefs",
				Context.MODE_PRIVATE).getString("userid", "");
		number = (TextView) rootView.findViewById(R.id.number);

		oldpass = (EditText) rootView.findViewById(R.id.old_pass);
		newpass = (EditText) rootView.findViewById(R.id.new_pass);
		repass = (EditText) rootView.findViewById(R.id.re_pass);

		number.setText(userid);

		change = (Button) rootView.findViewById(R.id.change);

		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order and stop at the first failure: empty old, empty new, empty
				// retype, then a new/retype mismatch. Only when all pass are the fields read and
				// sent.
				if (oldpass.getText().length() == 0
						|| oldpass.getText().toString() == "") {
					Toast.makeText(getActivity(), "Enter Old Password", Toast.LENGTH_SHORT)
							.show();
				} else if (newpass.getText().length() == 0
						|| newpass.getText().toString() == "") {
					Toast.makeText(getActivity(), "Enter New Password", Toast.LENGTH_SHORT)
							.show();
				} else if (repass.getText().length() == 0
						|| repass.getText().toString() == "")
					Toast.makeText(getActivity(), "Enter Re-Type Password", Toast.LENGTH_SHORT)
							.show();
				else if (newpass.getText().toString()
						.compareTo(repass.getText().toString()) != 0)
					Toast.makeText(getActivity(), "Password Not Match", Toast.LENGTH_SHORT)
							.show();
				else {
					oldpassword = oldpass.getText().toString();
					newpassword = newpass.getText().toString();

					HttpAsyncTask task = new HttpAsyncTask();

					// The command's parts are joined with %20: the user id, then the new password,
					// then the old one. Each password goes through Gas.encodeField.
					task.execute(getString(R.string.domain_name)
							+ "/api/android.aspx?from=9000000000&message=6%20CPASS%20"
							+ userid
							+ "%20"
							+ Gas.encodeField(newpassword)
							+ "%20"
							+ Gas.encodeField(oldpassword));

				}
			}
		});

		return rootView;
	}

	/**
	 * Runs one change request: the dialog is shown on the UI thread, the POST runs off it, and
	 * onPostExecute closes the dialog and reports the reply.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0]);
		}

		@Override
		protected void onPreExecute() {
			// pd is a fragment field, so a second run replaces it and onPostExecute cancels only
			// the dialog made last.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			pd.cancel();

			try {

				// Example: the reply "1,Done" gives status 1 and the toast "Done", and any other
				// status gives the failure toast. An empty reply from a failed POST makes parseInt
				// throw, and the catch shows the same failure toast.
				String s[] = result.split(",");
				// The first field of the latest reply stays in the public static s1.
				s1 = s[0];
				int status = Integer.parseInt(s1);
				if (status == 1) {
					// the transfers send the stored password: it must be the new one
					getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE)
							.edit().putString("password", newpassword).commit();
					Toast.makeText(getActivity(), s[1], Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "Failed ! try again", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				Toast.makeText(getActivity(), "Failed ! try again", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Returns the whole body as one string. It returns "" when the request throws and "Did not
	 * work!" when the entity has no content stream.
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		} catch (Exception e) {
			Log.d("InputStream", e.toString());
		}
		return result;
	}

	// sends the query as a form in the body, so that no password stands in the request address
	public static String POST(String url) {
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Everything before the first '?' is the target and everything after it is the body.
			// For example, "host/a.aspx?x=1&y=2" posts "x=1&y=2" to "host/a.aspx". With no '?',
			// substring throws and the catch leaves the result empty.
			HttpPost httppost = new HttpPost(url.substring(0, url.indexOf('?')));
			StringEntity form = new StringEntity(url.substring(url.indexOf('?') + 1));
			form.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(form);
			result = EntityUtils.toString(httpclient.execute(httppost).getEntity());
		} catch (Exception e) {
			Log.d("InputStream", e.toString());
		}
		return result;
	}

	/**
	 * Joins the lines with no separator, so line breaks in the body are dropped, and closes the
	 * stream when done.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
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
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

}
