/*
 * Runs a wallet-to-wallet fund transfer screen. The screen reads the signed-in user's id and
 * password from the "LoginPrefs" preferences and takes a recipient mobile number and an amount.
 * The button handler builds one SENDMONEY command URL whose fields are joined by "%20" and end in
 * a fresh random UUID. It hands that URL to WalletAsyncTask, which shows a progress dialog, calls
 * ChangePassword.POST off the main thread, and turns the comma-separated reply into a dialog
 * message. The static GET and its stream reader fetch any URL body as a single string.
 */
package com.zalrolio;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;

public class WalletToWallet extends Fragment {
	/**
	 * userID and password are loaded once per view creation, amt is overwritten on every valid
	 * tap, and ip_address is filled from getMobileIP.
	 */
	String userID, password, amt, ip_address;
	EditText mobileNumber, amount;
	Button fundTransfer;
	/**
	 * Set to the hosting activity in onCreateView; onPostExecute uses it to build the result
	 * dialog.
	 */
	static Context context;
	/**
	 * Shared by every GET call, which resets it to "" before each request.
	 */
	static String result;
	static String walletHistory_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wallet_to_wallet_activity,
				container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mobileNumber = (EditText) rootView.findViewById(R.id.mobile_number);

		amount = (EditText) rootView.findViewById(R.id.amount);
		fundTransfer = (Button) rootView.findViewById(R.id.fund_transfer_btn);
		context = getActivity();

		SharedPreferences settings = getActivity().getSharedPreferences(
				"LoginPrefs", Context.MODE_PRIVATE);
		// Both default to "" when nothing was saved, and the request then carries that empty
		// field.
		userID = settings.getString("userid", "");
		password = settings.getString("password", "");

		// Holds the first non-loopback IPv4 address found, or null.
		ip_address = getMobileIP();

		fundTransfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty amount box stops here with a toast and sends no request.
				if (amount.getText().length() == 0
						|| amount.getText().toString() == "") {
					Toast.makeText(getActivity(), "Enter Amount",
							Toast.LENGTH_LONG).show();
				} else {
					amt = amount.getText().toString();

					// Logs the request with "****" in the password slot, so the logged URL differs
					// from the sent one in that field.
					System.out
							.println(getString(R.string.domain_name)
									+ "/api/android.aspx?from=123&message=6%20SENDMONEY%20"
									+ userID + "%20" + "****" + "%20"
									+ mobileNumber.getText().toString()
									+ "%20" + amt + "%20" + getGuid());

					// Field order after "6 SENDMONEY" is user id, password, mobile number, amount,
					// GUID; the user id goes in as stored, while the next three pass through
					// Gas.encodeField.
					new WalletAsyncTask().execute(getString(R.string.domain_name)
							+ "/api/android.aspx?from=123&message=6%20SENDMONEY%20"
							+ userID + "%20" + Gas.encodeField(password) + "%20"
							+ Gas.encodeField(mobileNumber.getText().toString()) + "%20" + Gas.encodeField(amt)
							+ "%20" + getGuid());
				}

			}
		});

		return rootView;
	}

	/**
	 * A new random UUID on every call, so two taps with the same inputs still send different URLs.
	 */
	public String getGuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first whose text
	 * form is IPv4 and is not loopback; returns null when none match or when listing interfaces
	 * throws SocketException.
	 */
	public static String getMobileIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr
							.nextElement();
					if ((!inetAddress.isLoopbackAddress())
							&& (InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress()) == true)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("c", "Exception in Get IP Address: " + ex.toString());
		}
		return null;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread.
	 */
	private class WalletAsyncTask extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
			return ChangePassword.POST(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			System.out.println("result:::::: " + result);
			AlertDialogBox alertDialogBox = new AlertDialogBox(context);

			try {
				// The reply is read as "code,message". Code 1 shows "Fund Transfered :  " plus the
				// first 7 characters of the second field, so "1,1234567890" shows "1234567"; any
				// other number shows the second field unchanged. A null reply, a non-numeric code,
				// a missing second field, or a second field under 7 characters on code 1 throws,
				// and the dialog says "Error".
				String[] s = result.split(",");
				String f = s[0];
				int e = Integer.parseInt(f);
				if (e == 1) {

					alertDialogBox.createdialog("Fund Transfered :  "
							+ s[1].substring(0, 7));
				} else if (e == 0) {
					alertDialogBox.createdialog(s[1]);
				} else {
					alertDialogBox.createdialog(s[1]);
				}
			} catch (Exception e) {
				alertDialogBox.createdialog("Error");
			}

		}
	}

	/**
	 * Each call uses a new DefaultHttpClient. A null content stream gives "Did not work!", and any
	 * exception leaves the result at "".
	 */
	public static String GET(String url) {
		result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Lines are concatenated without separators, so a body of "a\nb" comes back as "ab"; the
	 * stream is closed after the last line.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();

		return result;

	}

}
