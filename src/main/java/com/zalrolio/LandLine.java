/*
 * Runs a landline recharge form. On creation it downloads the operator and circle lists in the
 * background and fills two spinners with them, each headed by a "Select" row. The recharge button
 * checks the fields, copies them into activity fields and opens a confirmation dialog. That dialog
 * works out the surcharged amount and sends either a wallet request through HttpAsyncTask or a
 * gateway request through AAsyncTask, which hands off to PayMentGateWay. A separate promo check
 * sets promoFlag, which decides what goes into the promo slot. Every request is a GET whose
 * message parameter is a list of tokens joined by %20.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandLine extends Activity {

	public static final int PICK_CONTACT = 1;
	/**
	 * Holds only the operators whose entry had Status 0, in spinner order, so spinner position p
	 * maps to index p-1 because row 0 is the "Select Operator" row.
	 */
	ArrayList<WorldPopulation> operators;
	/**
	 * Circle list in spinner order; spinner position p maps to index p-1 for the same reason.
	 */
	ArrayList<WorldPopulation1> circles;
	String userid;
	String ip_address;
	String imei_number;
	String profile_code;
	EditText ca_number;
	EditText numberField;
	EditText amountField;
	EditText std; // code
	EditText cust_name;
	EditText cust_number;

	Button referEarn;
	TextView mbal;
	TextView promoDescription;
	TextView surchargeCommisionDes;
	Context context;
	Spinner operator;
	/**
	 * Set by the operator spinner listener to the selected code, or to "" when row 0 is chosen;
	 * the recharge click refuses to go on while it is "".
	 */
	String operatorcode;
	String mobilenumber;

	ArrayList<String> operatorNames;
	ArrayList<String> circleNames;

	JSONObject jsonobject;
	JSONArray jsonarray;

	JSONObject jsonobject1;
	JSONArray jsonarray1;
	String amount;
	String samount;
	String history_id;
	Spinner circle;
	/**
	 * Set by the circle spinner listener, or to "" on row 0; it must be non-empty before the
	 * confirmation dialog opens.
	 */
	String circlecode;
	ProgressDialog pd;
	ProgressDialog progressDialog;

	/**
	 * The amount compared with the wallet balance: the entered amount, raised by the surcharge
	 * percent when the operator's description starts with "Surcharge".
	 */
	float finalAmount = 0;
	String mode = "";
	/**
	 * Commission description of the selected operator; the confirm click splits it on single
	 * spaces and reads the first and third tokens.
	 */
	String surchargeString = "";
	/**
	 * True only after the last promo check returned Status 0; it decides whether the typed promo
	 * code or "$" is sent.
	 */
	Boolean promoFlag = false;
	Boolean isSurcharge = false;
	String promoCodeString = "";
	/**
	 * Starts as "NIL" and is replaced by the CA number field just before the confirmation dialog
	 * opens.
	 */
	String caNumber = "NIL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.land);
		context = this;
		final SharedPreferences settings = getSharedPreferences("LoginPrefs",
				MODE_PRIVATE);
		// Missing preferences come back as "", and those values are still placed into every
		// request URL.
		userid = settings.getString("userid", "");
		ip_address = settings.getString("IPaddress", "");
		imei_number = settings.getString("imei_number", "");

		Button contactButton = (Button) findViewById(R.id.contact);
		numberField = (EditText) findViewById(R.id.edit_message);
		amountField = (EditText) findViewById(R.id.edit_message1);
		Button rechargeButton = (Button) findViewById(R.id.recharge);
		Button promoCheck = (Button) findViewById(R.id.promo_check);

		final EditText promoCode = (EditText) findViewById(R.id.promo_code);
		promoDescription = (TextView) findViewById(R.id.promo_description);
		surchargeCommisionDes = (TextView) findViewById(R.id.surcharge_commision);

		std = (EditText) findViewById(R.id.code);
		cust_name = (EditText) findViewById(R.id.cust_name);
		cust_number = (EditText) findViewById(R.id.cust_number);
		ca_number = (EditText) findViewById(R.id.CANumber);

		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Checks run in order (STD code, then number and CA number, then amount), and the
				// first empty field stops with its own toast.
				if (std.getText().toString() == ""
						|| std.getText().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Enter Landline number", Toast.LENGTH_SHORT).show();
				} else if (numberField.getText().length() == 0 || ca_number.getText().length() == 0
						|| numberField.getText().toString() == "") {
					Toast.makeText(getApplicationContext(),
							"Enter Landline number", Toast.LENGTH_SHORT).show();
				} else if (amountField.getText().length() == 0
						|| amountField.getText().toString() == "") {
					Toast.makeText(getApplicationContext(), "Enter Amount",
							Toast.LENGTH_SHORT).show();
				} else {
					// Both spinners must have left row 0 before any field values are copied.
					if (operatorcode.compareTo("") != 0) {

						if (circlecode.compareTo("") != 0) {
							try {
								mobilenumber = numberField.getText().toString();
								amount = amountField.getText().toString();
								// An empty name is sent as "$"; the customer number is kept only
								// if it has exactly 10 characters, otherwise "$" is sent.
								if (cust_name.getText().toString().length() != 0)
									customer_name = cust_name.getText()
											.toString();
								else
									customer_name = "$";
								if (cust_number.getText().toString().length() == 10)
									customer_number = cust_number.getText()
											.toString();
								else
									customer_number = "$";
								
								caNumber = ca_number.getText().toString();
								// The promo field is read now, at click time, and used only if the
								// last check succeeded.
								if (promoFlag)
									promoCodeString = promoCode.getText().toString();
								else
									promoCodeString = "$";
								// The dialog and its click handler read mobilenumber, amount,
								// customer_name, customer_number, caNumber and promoCodeString, so
								// these must be set first.
								ConfirmDiaolog();

							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"Request Failed", Toast.LENGTH_SHORT)
										.show();
							}

						} else {

							Toast.makeText(getApplicationContext(),
									"Please Select Circle", Toast.LENGTH_SHORT)
									.show();

						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Please Select Operator", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		// The spinners get their adapters and listeners only when this task finishes, so the
		// operator and circle codes stay unset until then.
		new DownloadJSON().execute();

		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen contact comes back through onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);
			}
		});

		promoCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The reply sets promoFlag and promoDescription; only the typed code is passed
				// through Gas.encodeField.
				new AsyncPromoCode(
						getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&" + "message="
								+ "6" + "%20"
								+ "GETPROMOCODE" + "%20" + userid + "%20"
								+ Gas.encodeField(promoCode.getText().toString())).execute();

				Log.d("",
						getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&" + "message="
								+ "6" + "%20"
								+ "GETPROMOCODE" + "%20" + userid + "%20"
								+ promoCode.getText().toString());
			}
		});
	}

	/**
	 * Puts the fragment into frame_container and adds the change to the back stack, so Back
	 * restores the previous contents.
	 */
	public void replaceFragment(Fragment someFragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frame_container, someFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// reqCode is not checked, so any successful result is treated as a contact pick.
		if (resultCode == Activity.RESULT_OK) {

			Uri contactData = data.getData();
			ContentResolver cr = getContentResolver();
			Cursor c = managedQuery(contactData, null, null, null, null);
			// Each contact row that has a phone number is looked up in the phone table, and every
			// phone row overwrites numberField, so the last number read wins.
			while (c.moveToNext()) {
				String id = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));

				if (Integer
						.parseInt(c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { id }, null);
					while (pCur.moveToNext()) {
						String phone = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						numberField.setText(phone);
					}
					pCur.close();

				}
			}
		}
	}

	/**
	 * Blocking GET that returns the body. Any exception is only logged and "" is returned, and a
	 * null content stream gives "Did not work!". It must run off the main thread, so callers use
	 * it from doInBackground.
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			inputStream = httpResponse.getEntity().getContent();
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

	/**
	 * readLine drops line breaks, so a body of "1,\nOK" comes back as "1,OK".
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
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Shows the payment-choice dialog. Its button click works out the final amount and sends
	 * either the wallet request or the gateway request, then closes the dialog.
	 */
	public void ConfirmDiaolog() {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmbox);

		TextView ebal = (TextView) dialog.findViewById(R.id.ebal);

		final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rgroup);
		Button button = (Button) dialog.findViewById(R.id.recharge);

		// Wallet balance text starts with a currency symbol, skip it
		final float walletBalance = Float.parseFloat((MainActivity.bal.getText()
				.subSequence(1, MainActivity.bal.getText().length()))
				.toString());
		// walletBalance is parsed once, when the dialog opens, and the click handler compares
		// against this copy.
		ebal.setText("(Your balance "
				+ getResources().getString(R.string.rs) + walletBalance + " )");
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int selected = group.getCheckedRadioButtonId();
				RadioButton button = (RadioButton) dialog
						.findViewById(selected);
				String stdCode = std.getText().toString();

				// For a description such as "Surcharge of 2 %", sr[0] is "Surcharge" and sr[2] is
				// "2", giving a 2 percent surcharge.
				String sr[] = surchargeString.split(" ");

				if (sr[0].equals("Surcharge"))
					isSurcharge = true;
				else
					isSurcharge = false;

				// With fewer than three tokens the surcharge is 0; a third token must be a number
				// for parseFloat.
				surchargeAmount = sr.length > 2 ? Float.parseFloat(sr[2]) : 0;
				System.out.println(surchargeAmount + " " + surchargeString);

				// For example, amount 500 with surcharge 2 gives 500 * 102 / 100 = 510.
				if (isSurcharge)

					finalAmount = ((Float.parseFloat(amount) * (surchargeAmount + 100)) / 100);
				else
					finalAmount = (Float.parseFloat(amount));
				System.out.println(finalAmount + " " + surchargeAmount + " "
						+ " # " + walletBalance);
				// Joins the STD code and number, for example "011" and "23456789" give
				// "011-23456789".
				landline = stdCode + "-" + mobilenumber;
				// Only the evoilat radio takes the wallet path; any other choice, including none,
				// goes to the gateway.
				if (selected == R.id.evoilat) {
					mode = "evoilat";
					try {
						// With finalAmount 510 and a balance of 500 only the toast shows and
						// nothing is sent.
						if (finalAmount > walletBalance) {
							Toast.makeText(
									context,
									finalAmount + " is greater than "
											+ "account balance "
											+ walletBalance, Toast.LENGTH_LONG)
									.show();

						} else {
							// Tokens go in a fixed order that ends with five "NIL" tokens;
							// user-entered values pass through Gas.encodeField, while ids, codes,
							// ip and imei are added as they are.
							new HttpAsyncTask()
									.execute(getString(R.string.domain_name)
											+ "/api/android.aspx?from="
											+ "555000100"
											+ "&message="
											+ "6" + "%20"
											+ userid + "%20" + operatorcode
											+ "%20" + Gas.encodeField(landline) + "%20" + Gas.encodeField(amount)
											+ "%20" + circlecode + "%20"
											+ Gas.encodeField(caNumber) + "%20"
											+ ip_address + "%20" + imei_number
											+ "%20" + Gas.encodeField(customer_name) + "%20"
											+ Gas.encodeField(customer_number) + "%20"
											+ Gas.encodeField(promoCodeString) + "%20" + "NIL" + "%20"
											+ "NIL" + "%20" + "NIL" + "%20" + "NIL"
											+ "%20" + "NIL");
							System.out.println(
									getString(R.string.domain_name)
											+ "/api/android.aspx?from="
											+ "555000100"
											+ "&message="
											+ "6" + "%20"
											+ userid + "%20" + operatorcode
											+ "%20" + landline + "%20" + amount
											+ "%20" + circlecode + "%20"
											+ caNumber + "%20"
											+ ip_address + "%20" + imei_number
											+ "%20" + customer_name + "%20"
											+ customer_number + "%20"
											+ promoCodeString + "%20" + "NIL" + "%20"
											+ "NIL" + "%20" + "NIL" + "%20" + "NIL"
											+ "%20" + "NIL");
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"request Failed", Toast.LENGTH_SHORT).show();
					}

				} else {
					// The gateway request adds the RCREQ command, leaves out caNumber and ends
					// with six "NIL" tokens.
					mode = "gateway";
					try {

						new AAsyncTask()
								.execute(getString(R.string.domain_name)
										+ "/api/android.aspx?from="
										+ "555000100" + "&message="
										+ "6" + "%20"
										+ "RCREQ" + "%20"
										+ userid + "%20" + operatorcode + "%20"
										+ Gas.encodeField(landline) + "%20" + Gas.encodeField(amount) + "%20"
										+ circlecode + "%20" + ip_address + "%20"
										+ imei_number + "%20" + Gas.encodeField(customer_name)
										+ "%20" + Gas.encodeField(customer_number) + "%20"
										+ Gas.encodeField(promoCodeString) + "%20" + "NIL" + "%20"
										+ "NIL" + "%20" + "NIL" + "%20" + "NIL"
										+ "%20" + "NIL" + "%20" + "NIL");
						Log.d("landline:",
								getString(R.string.domain_name)
										+ "/api/android.aspx?from="
										+ "555000100" + "&message="
										+ "6" + "%20"
										+ "RCREQ" + "%20"
										+ userid + "%20" + operatorcode + "%20"
										+ landline + "%20" + amount + "%20"
										+ circlecode + "%20" + ip_address + "%20"
										+ imei_number + "%20" + customer_name
										+ "%20" + customer_number + "%20"
										+ promoCodeString + "%20" + "NIL" + "%20"
										+ "NIL" + "%20" + "NIL" + "%20" + "NIL"
										+ "%20" + "NIL" + "%20" + "NIL");
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Back..",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Runs on both paths, even when the balance check refused, so the user must press
				// recharge again to retry.
				dialog.cancel();

			}
		});
		dialog.show();
	}

	/**
	 * Sends the wallet request and reads a comma-separated reply whose first field is a numeric
	 * status.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		String result;
		AlertDialogBox alertDialogBox = new AlertDialogBox(context);

		@Override
		protected void onPreExecute() {
			// pd is shared with AAsyncTask; each task opens a new dialog into it and cancels it in
			// onPostExecute.
			pd = new ProgressDialog(LandLine.this);
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {

			try {
				// GET returns "" on failure, so onPostExecute then fails parseInt and shows "Some
				// Problem".
				result = GET(urls[0]);

			} catch (Exception e) {
				System.out.println("error");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			pd.cancel();
			try {

				// Status 1: s[2] is shown after "Recharge", the text fields are cleared and both
				// spinners go back to row 0. Any status other than 0 or 1 shows "request failed".
				String[] s = result.split(",");
				String f = s[0];
				int e = Integer.parseInt(f);
				if (e == 1) {
					alertDialogBox.createdialog("Recharge " + s[2]);
					Toast.makeText(getApplicationContext(),
							"Recharge " + s[2], Toast.LENGTH_SHORT).show();
					std.setText("");
					numberField.setText("");
					amountField.setText("");
					ca_number.setText("");
					operator.setSelection(0);
					circle.setSelection(0);
				} else if (e == 0) {
					// For status 0, a reply of more than four parts counts as submitted when s[2]
					// is "Pending" or s[3] is "PEN", otherwise s[2] is shown; shorter replies show
					// s[1]. A missing index throws into the catch.
					if (s.length > 4) {
						if (s[2].equals("Pending") || s[3].equals("PEN")) {
							alertDialogBox.createdialog("Recharge Submitted");
							Toast.makeText(getApplicationContext(),
									"Recharge Submitted", Toast.LENGTH_SHORT)
									.show();
						} else {
							alertDialogBox.createdialog(s[2]);
							Toast.makeText(getApplicationContext(), s[2],
									Toast.LENGTH_SHORT).show();
						}
					} else {
						alertDialogBox.createdialog(s[1]);
						Toast.makeText(getApplicationContext(), s[1],
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"request failed", Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Some Problem", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Sends the gateway request and expects a JSON object with Status, TransactionID, NetAmount
	 * and "Error Description".
	 */
	private class AAsyncTask extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(LandLine.this);
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				result = GET(urls[0]);

			} catch (Exception e) {
				System.out.println("error");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			pd.cancel();
			try {

				JSONObject resultObject = new JSONObject(result);
				String f = resultObject.getString("Status");
				int e = Integer.parseInt(f);
				// Status 0: the amount handed on is NetAmount plus the surcharge percent of the
				// entered amount, for example 500 + 500 * 2 / 100 = 510.
				if (e == 0) {
					history_id = resultObject.getString("TransactionID");
					samount = resultObject.getString("NetAmount");
					float pgFinalAmount;

					if (isSurcharge)
						pgFinalAmount = ((Float.parseFloat(samount)) + (Float
								.parseFloat(amount) * surchargeAmount) / 100);
					else
						pgFinalAmount = Float.parseFloat(samount);

					// PayMentGateWay receives the amount as a float string, such as "510.0", plus
					// the TransactionID as history_id.
					Intent intent = new Intent(LandLine.this,
							PayMentGateWay.class);
					intent.putExtra("userid", userid);
					intent.putExtra("mobileno", mobilenumber);
					intent.putExtra("type", "Landline");
					intent.putExtra("amount", pgFinalAmount + "");
					intent.putExtra("history_id", history_id);
					startActivity(intent);

				} else if (e == 0) {

					Toast.makeText(getApplicationContext(),
							resultObject.getString("Error Description"),
							Toast.LENGTH_LONG).show();

				} else {

					// Any non-zero status shows the server's "Error Description"; if that key is
					// missing, the catch shows "Something went wrong".
					Toast.makeText(getApplicationContext(),
							resultObject.getString("Error Description"),
							Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Something went wrong", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Fetches circles through JSONfunctions and operators through a raw HTTP GET, then builds both
	 * spinners on the main thread.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		JSONObject jsonobject1;
		String result = "";

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(LandLine.this);
			progressDialog.setMessage("Loading...");
			// Cannot be dismissed, so the form stays blocked until both lists have been handled.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Every failure is swallowed here. That can leave jsonobject1 null or result "", and
			// onPostExecute then leaves only the "Select" rows.
			try {
				jsonobject1 = JSONfunctions
						.getJSONfromURL(getString(R.string.domain_name)
								+ "/api/android.aspx?from="
								+ "123" + "&" + "message="
								+ "6" + "%20"
								+ "CIRCLE" + "%20" + userid);

				try {

					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(getString(R.string.domain_name)
							+ "/api/android.aspx?from=" + "123"
							+ "&message=" + "6" + "%20"
							+ "OPTRS" + "%20" + userid + "%206");

					Log.d("circle:", getString(R.string.domain_name)
							+ "/api/android.aspx?from=" + "123"
							+ "&message=" + "6" + "%20"
							+ "OPTRS" + "%20" + userid + "%206");

					HttpResponse response = client.execute(request);
					InputStream in = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					in.close();
					result = builder.toString();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			// The lists are rebuilt with the "Select" rows at index 0, which is why the listeners
			// subtract one from the position.
			progressDialog.cancel();
			operators = new ArrayList<WorldPopulation>();
			circles = new ArrayList<WorldPopulation1>();
			operatorNames = new ArrayList<String>();
			circleNames = new ArrayList<String>();
			circleNames.add("Select State");
			operatorNames.add("Select Operator");

			try {

				// Operators and circles share this try, so an error in the operator reply also
				// skips the circles.
				jsonarray = new JSONArray(result);
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					// Entries whose Status is not 0 are left out of both the operator list and the
					// spinner.
					if (jsonobject.getInt("Status") == 0) {
						WorldPopulation operatorItem = new WorldPopulation();
						operatorItem.setOperatorCode(jsonobject
								.optString("OperatorCode"));
						operatorItem.setOperatorName(jsonobject
								.optString("OperatorName"));
						operatorItem.setCommisionDescription(jsonobject
								.optString("Description"));
						operators.add(operatorItem);
						operatorNames.add(jsonobject.optString("OperatorName"));

					}
				}
				jsonarray1 = jsonobject1.getJSONArray("Circle");
				for (int i = 0; i < jsonarray1.length(); i++) {
					// Reusing jsonobject1 for each element is possible because the top-level
					// object is no longer needed once the "Circle" array has been taken.
					jsonobject1 = jsonarray1.getJSONObject(i);
					WorldPopulation1 circleItem = new WorldPopulation1();
					circleItem.setID(jsonobject1.optString("CircleID"));
					circleItem.setCircleName(jsonobject1.optString("CircleName"));
					circles.add(circleItem);
					circleNames.add(jsonobject1.optString("CircleName"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			circle = (Spinner) findViewById(R.id.circle_list);
			operator = (Spinner) findViewById(R.id.land_operator);
			circle.setAdapter(new ArrayAdapter<String>(LandLine.this,
					android.R.layout.simple_spinner_dropdown_item, circleNames));
			operator.setAdapter(new ArrayAdapter<String>(LandLine.this,
					android.R.layout.simple_spinner_dropdown_item, operatorNames));
			circle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// Position 0 is the "Select State" placeholder
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if(position != 0){
					circlecode = circles.get(position-1).getID();
					}
					else{
						circlecode = "";
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// Position 0 is the "Select Operator" placeholder
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (position != 0) {
						operatorcode = operators.get(position - 1).getOperatorCode();
						surchargeString = operators.get(position - 1)
								.getCommisionDescription();
						// Descriptions starting with "C" are kept in surchargeString but not
						// shown.
						if (!surchargeString.startsWith("C"))
							surchargeCommisionDes.setText(operators.get(position - 1)
									.getCommisionDescription());
						else
							surchargeCommisionDes.setText("");
					} else {

						operatorcode = "";
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		}
	}

	/**
	 * Written by the confirm click and read again by AAsyncTask when it works out the gateway
	 * amount.
	 */
	float surchargeAmount;
	String customer_name;
	String customer_number;
	String landline;

	/**
	 * Never reset, so after the first Back press, any later press finishes the activity.
	 */
	private int backButtonCount;

	/**
	 * Checks a promo code and records the outcome in promoFlag and promoDescription.
	 */
	private class AsyncPromoCode extends AsyncTask<Void, Void, String> {

		/**
		 * Its own dialog, separate from the activity's progressDialog field.
		 */
		ProgressDialog progressDialog;
		String op_path;

		public AsyncPromoCode(String path) {
			this.op_path = path;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LandLine.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(op_path);

			try {
				HttpResponse response = httpclient.execute(httpGet);
				// On IOException the result stays "", so JSON parsing fails and promoFlag is
				// cleared.
				result = EntityUtils.toString(response.getEntity());

			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.d("promo:", "" + result);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();

			try {
				// Only the first array element is read. Status 0 sets the flag and shows the
				// description in green, Status 1 clears it and shows the error in red, and any
				// other status leaves both as they were.
				JSONArray resultArray = new JSONArray(result);
				JSONObject resultObject = resultArray.getJSONObject(0);
				int status = resultObject.getInt("Status");
				if (status == 0) {
					promoFlag = true;
					promoDescription.setTextColor(Color.parseColor("#6b8d06"));
					promoDescription.setText("* "
							+ resultObject.getString("Description"));
				} else if (status == 1) {
					promoFlag = false;
					promoDescription.setTextColor(Color.RED);
					promoDescription.setText("* "
							+ resultObject.getString("Error Description"));
				}

			} catch (JSONException e) {
				// A reply that is not valid JSON clears the flag and the message.
				promoFlag = false;
				promoDescription.setText("");
			}

		}

	}

	/**
	 * The first press only shows a toast; the activity finishes from the second press on.
	 */
	@Override
	public void onBackPressed() {
		if (backButtonCount >= 1) {
			finish();

		} else {
			Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}
	}
}
