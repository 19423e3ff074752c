/*
 * Lets a logged-in user send an amount to a ten-digit mobile number. onCreateView reads the stored
 * user id and password from LoginPrefs. It wires a send button that checks both fields and builds
 * a SENDMONEY request URL, and a contact button that opens the contact picker. onActivityResult
 * fills the mobile field from the chosen contact's phone numbers. HttpAsyncTask sends the request
 * off the UI thread, turns the comma-separated reply into a dialog and clears both inputs.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TransferMoney extends Fragment {
	Button contactButton;
	Button sendButton;
	EditText mobileInput;
	EditText amountInput;
	TextView infoText;
	TextView noteText;
	Context context;
	int errorCount;
	int pendingCount;
	int retryCount;

	String amount;
	String mobile, successCount;
	/**
	 * Request code sent with the contact-picker intent.
	 */
	public static final int PICK_CONTACT = 1;
	LoginActivity loginActivity;
	/**
	 * Static, so it is shared by every instance; it is overwritten from the preferences each time
	 * a view is created.
	 */
	public static String useridrecharge;
	public static String flag;
	public static String s1, s2, s3, s4, s5;
	public static String str;
	ProgressDialog pd;
	String password;
	String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.transfermoney, container,
				false);
		context = getActivity();
		SharedPreferences settings = getActivity().getSharedPreferences(
				"LoginPrefs", Context.MODE_PRIVATE);
		// Missing preferences give empty strings, which are still placed into the request URL.
		useridrecharge = settings.getString("userid", "");
		password = settings.getString("password", "");
		userid = useridrecharge;
		contactButton = (Button) rootView.findViewById(R.id.contact);
		sendButton = (Button) rootView.findViewById(R.id.send);
		mobileInput = (EditText) rootView.findViewById(R.id.mobo);
		amountInput = (EditText) rootView.findViewById(R.id.mobo1);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The number must be exactly ten characters long: 9 or 11 shows the toast. The
				// amount only has to be non-empty.
				if ((mobileInput.getText().length()) != 10
						|| (mobileInput.getText().toString() == "")) {
					Toast.makeText(getActivity(), "Please enter Mobile number",
							Toast.LENGTH_SHORT).show();
				} else if ((amountInput.getText().length()) == 0
						|| (amountInput.getText().toString() == "")) {
					Toast.makeText(getActivity(), "Please enter amount",
							Toast.LENGTH_SHORT).show();
				} else {
					mobile = mobileInput.getText().toString();
					amount = amountInput.getText().toString();
					// the password is masked in the log
					Log.d("send:",
							getString(R.string.domain_name)
									+ "/api/android.aspx?from=555000111&message=6%20SENDMONEY%20"
									+ userid + "%20" + "****" + "%20"
									+ mobile + "%20" + amount + "&guiId="
									+ getGuid());

					// Password, number and amount pass through Gas.encodeField, but the user id is
					// inserted as it is. The log line above calls getGuid on its own, so its guiId
					// differs from the one actually sent.
					new HttpAsyncTask()
							.execute(getString(R.string.domain_name)
									+ "/api/android.aspx?from=555000111&message=6%20SENDMONEY%20"
									+ userid + "%20" + Gas.encodeField(password) + "%20"
									+ Gas.encodeField(mobile) + "%20" + Gas.encodeField(amount) + "&guiId="
									+ getGuid());

				}
			}
		});
		contactButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);
				
			}
		});
		return rootView;
	}

	/**
	 * Each call returns a new random UUID as a string, so every request carries a different guiId.
	 */
	public String getGuid() {
		return UUID.randomUUID().toString();

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		super.onActivityResult(reqCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			Uri contactData = data.getData();
			ContentResolver cr = getActivity().getContentResolver();
			// Each contact row whose has-phone flag is above zero gets its phones queried. Every
			// number found overwrites the field, so the last one read stays.
			Cursor c = getActivity().managedQuery(contactData, null, null,
					null, null);

			while (c.moveToNext()) {
				String id = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));

				if (Integer
						.parseInt(c.getString(c
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id },
									null);
					while (pCur.moveToNext()) {
						String phone = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						mobileInput.setText(deleteAllNonDigit(phone));

					}
					pCur.close();

				}
			}
		}
	}

	// keeps only the digits, at most the last ten of them
	private static String deleteAllNonDigit(String s) {
		// All non-digits are stripped, and the result is cut only when it is longer than ten. For
		// example, "+00 12345 67890" becomes "001234567890" (twelve digits), and the last ten give
		// "1234567890"; shorter strings, even empty ones, are returned unchanged.
		String temp = s.replaceAll("\\D", "");
		if (temp.length() <= 10) {
			return temp;
		}
		return temp.substring(temp.length() - 10, temp.length());
	}

	/**
	 * Returns the response body as a single string, "Did not work!" when the entity has no content
	 * stream, or an empty string when an exception is caught and logged.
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
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}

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
		// readLine strips the line breaks, so a reply of several lines comes back joined with no
		// separators.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * True only when there is an active network and it reports being connected.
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
		@Override
		protected String doInBackground(String... urls) {

			// The single URL is handed to ChangePassword.POST, and its string becomes the result
			// given to onPostExecute.
			return ChangePassword.POST(urls[0]);
		}

		@Override
		protected void onPreExecute() {
			// Stored in the field so onPostExecute can dismiss the same dialog.
			pd = new ProgressDialog(getActivity());

			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();
			System.out.print("Arun " + result);
			AlertDialogBox alertDialogBox = new AlertDialogBox(context);
			try {
				// The reply is split on commas: the first field is a numeric flag and the second a
				// message. With flag 1, only the first seven characters of the message are shown,
				// so "1,ABC1234567" displays "ABC1234". A null reply, a flag that is not a number,
				// a missing second field, or a success message shorter than seven characters
				// throws here and shows "Error".
				String st[] = result.split(",");
				String flag = st[0];
				if (Integer.parseInt(flag) == 1) {
					alertDialogBox.createdialog("Fund Transfered :  " + st[1].substring(0, 7));
				} else if (Integer.parseInt(flag) == 0) {
					alertDialogBox.createdialog(st[1]);

				} else {
					alertDialogBox.createdialog(st[1]);

				}

			} catch (Exception e) {
				alertDialogBox.createdialog("Error");
			}

			// Both inputs are cleared whatever the outcome, including the error path.
			mobileInput.setText("");
			amountInput.setText("");
		}
	}
}
