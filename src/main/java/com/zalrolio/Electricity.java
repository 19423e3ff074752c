/*
 * Takes an electricity bill payment. On start it loads the operator list into a spinner. The user
 * then enters a CA number, an amount, a unit number and a due date, plus an optional customer
 * name, phone number and promo code. The recharge button checks the form and copies it into shared
 * fields. It then opens ConfirmDiaolog, which works out finalAmount from the selected operator's
 * description. From there the user pays from the wallet through HttpAsyncTask, or goes to
 * PayMentGateWay through AAsyncTask. DownloadJSON must finish first, because its spinner listener
 * sets operatorcode and surchargeString. AsyncPromoCode sets promoFlag, which decides whether the
 * typed promo code is sent.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are written by listeners and task callbacks on the UI thread and read later by the
 * dialog and tasks, so the order of user actions decides their values.
 */
public class Electricity extends Activity {

	Spinner operator;
	ProgressDialog progressDialog;
	ArrayList<String> operatorNames;
	ArrayList<String> circleNames;
	/**
	 * Holds only entries whose Status was 0, in the same order as operatorNames after its leading
	 * placeholder, so spinner position p maps to operators.get(p - 1).
	 */
	ArrayList<WorldPopulation> operators;
	ArrayList<WorldPopulation1> circles;
	// Trenscation id variable
	String history_id;
	JSONArray jsonarray;
	JSONArray jsonarray1;
	JSONObject jsonobject;
	JSONObject jsonobject1;
	/**
	 * "$" is also what gets sent when the name is left empty or the number is not exactly ten
	 * characters.
	 */
	String customer_name = "$";
	String customer_number = "$";
	/**
	 * Set by the spinner listener to the code at the chosen position, or to an empty string for
	 * the placeholder, which the recharge button treats as no provider chosen.
	 */
	String operatorcode;
	EditText ca_no, amount_edit, unitNumber, dueDate, cust_name, cust_number;
	TextView bt, promoDescription, surchargeCommisionDes;

	ProgressDialog pd;
	/**
	 * Reset to an empty string at the start of each GET, so a request that throws returns an empty
	 * body.
	 */
	static String result;

	String ip_address;
	String imei_number;
	String balan;
	TextView mbal, te, tn;
	String userid;
	String ca_no_text;
	String amount;
	String unit_number, date;
	String profile_code;
	String circlecode;

	/**
	 * Taken from the third space-separated word of surchargeString in ConfirmDiaolog and reused by
	 * AAsyncTask as a percentage when the first word is Surcharge.
	 */
	float surchargeAmount;
	float finalAmount = 0;
	/**
	 * The typed code is sent only when the last promo check returned Status 0; otherwise "$" is
	 * sent.
	 */
	String promoCodeString = "NIL";
	String caNumber = "NIL";
	Boolean promoFlag = false;
	Boolean isSurcharge = false;

	/**
	 * Holds the selected operator's Description; empty means finalAmount is simply the entered
	 * amount.
	 */
	String mode = "";
	String surchargeString = "";

	/**
	 * Seeded with today's date for the picker's first display and updated with each chosen date.
	 */
	private int year;
	private int month;
	private int day;
	public static final int PICK_CONTACT = 1;
	String samount; 
	ProgressDialog progress;
	Context context;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricity);

		// Missing keys give empty strings, and userid, IPaddress and imei_number go into request
		// URLs as stored.
		SharedPreferences settings = getSharedPreferences("LoginPrefs",
				MODE_PRIVATE);
		userid = settings.getString("userid", "");

		progressDialog = new ProgressDialog(Electricity.this);
		progressDialog.setMessage("Progress...");

		context = this;
		ca_no = (EditText) findViewById(R.id.ca_no);
		amount_edit = (EditText) findViewById(R.id.amount_edit);

		Button promoCheck = (Button) findViewById(R.id.promo_check);
		final EditText promoCode = (EditText) findViewById(R.id.promo_code);
		promoDescription = (TextView) findViewById(R.id.promo_description);
		surchargeCommisionDes = (TextView) findViewById(R.id.surcharge_commision);

		unitNumber = (EditText) findViewById(R.id.unit_no);
		dueDate = (EditText) findViewById(R.id.due_date);

		ip_address = settings.getString("IPaddress", "");
		imei_number = settings.getString("imei_number", "");

		cust_name = (EditText) findViewById(R.id.cust_name);
		cust_number = (EditText) findViewById(R.id.cust_number);

		Button rechargeButton = (Button) findViewById(R.id.recharge);

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// The spinner and its listener exist only after this task's onPostExecute runs, so
		// operatorcode is unset until then.
		new DownloadJSON().execute();

		rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Checks run in order and stop at the first failure: a provider is chosen, the CA
				// number is 7 to 12 characters long, and the amount is not empty.
				if (operatorcode.compareTo("") == 0) {

					Toast.makeText(getApplicationContext(),
							"Please Select Provider", Toast.LENGTH_SHORT)
							.show();
				} else if (ca_no.getText().length() < 7
						|| ca_no.getText().length() > 12) {
					Toast.makeText(getApplicationContext(),
							"CA No. must be 7 to 12 digits", Toast.LENGTH_SHORT)
							.show();

				} else if (amount_edit.getText().length() == 0
						|| amount_edit.getText().toString() == "") {
					Toast.makeText(getApplicationContext(),
							"Please Enter Amount", Toast.LENGTH_SHORT).show();
				} else {
					try {

						// Freezes the form values at this click; ConfirmDiaolog and both payment
						// tasks read these fields rather than the views.
						ca_no_text = ca_no.getText().toString();

						amount = amount_edit.getText().toString();
						unit_number = unitNumber.getText().toString();
						date = dueDate.getText().toString().trim();

						if (cust_name.getText().toString().length() != 0) {
							customer_name = cust_name.getText().toString();
						} else {
							customer_name = "$";
						}

						// A phone number is sent only at exactly ten characters; 9 or 11
						// characters fall back to "$".
						if (cust_number.getText().toString().length() == 10) {
							customer_number = cust_number.getText().toString();
						} else {
							customer_number = "$";
						}

						// promoFlag is changed only by AsyncPromoCode, so the box is read at this
						// click and its text is sent only if the latest check returned Status 0.
						if (promoFlag) {
							promoCodeString = promoCode.getText().toString();
						} else {
							promoCodeString = "$";
						}

						// call confirm dialog
						ConfirmDiaolog();

					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"request Failed", Toast.LENGTH_SHORT).show();

					}
				}

			}

		});

		// Any touch on the due-date box opens the picker; returning false lets the EditText go on
		// handling the event.
		dueDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setDate();
				return false;
			}

		});

		// Sends a GETPROMOCODE request with the user id and the encoded code; its reply only
		// updates promoFlag and promoDescription.
		promoCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// call AsynTask to perform network operation on separate thread
				new AsyncPromoCode(getString(R.string.domain_name)
						+ "/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"
						+ userid + "%20" + Gas.encodeField(promoCode.getText().toString()))
						.execute();
				Log.d("",
						getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"
								+ userid + "%20"
								+ promoCode.getText().toString());
			}
		});
	}

	/**
	 * Id 999 is the one onCreateDialog maps to the date picker; Activity caches a managed dialog
	 * after first creation, so later calls reuse it.
	 */
	public void setDate() {
		showDialog(999);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 999 yields null.
		switch (id) {
		case 999:
			return new DatePickerDialog(this, pickerListener,
					year, month, day);
		}
		return null;
	}

	/**
	 * DatePicker months are zero-based, so selecting (year, 2, 5) shows "03-05-" followed by the
	 * year, in month-day-year order.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			dueDate.setText(new StringBuilder().append(pad(month + 1))
					.append("-").append(pad(day)).append("-").append(year));

		}
	};

	/**
	 * Left-pads one-digit values: 3 gives "03", 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// method to access data from server
	public static String GET(String url) {
		// Called from the tasks' background threads. Any exception leaves the empty string in
		// result; "Did not work!" is returned only when the entity has no content stream.
		result = "";
		InputStream inputStream = null;

		try {

			// create HttpClient instance
			HttpClient httpclient = new DefaultHttpClient();

			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			// get inputstream from connection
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

	/**
	 * Joins lines with no separator, so line breaks in the response are dropped before callers
	 * split or parse it.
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
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	// =============ConfirmBox====================

	public void ConfirmDiaolog() {
		// Builds a title-less dialog whose radio group picks wallet (R.id.evoilat) or gateway; any
		// other choice, including none checked, takes the gateway path.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmbox);
		TextView ebal = (TextView) dialog.findViewById(R.id.ebal);
		final RadioGroup group = (RadioGroup) dialog
				.findViewById(R.id.rgroup);

		Button button = (Button) dialog.findViewById(R.id.recharge);

		// wallet balance
		final float walletBalance = Float.parseFloat(MainActivity.bal.getText()
				.subSequence(1, MainActivity.bal.getText().length()).toString());

		ebal.setText("(Your balance " + getResources().getString(R.string.rs)
				+ walletBalance + " )");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns -1 when no radio button is checked.
				int selected = group.getCheckedRadioButtonId();
				RadioButton radioButton = (RadioButton) dialog
						.findViewById(selected);

				// If commision description is not available scharge amount will
				// be zero
				if (!surchargeString.equals("")) {
					// Word 0 decides whether it is a surcharge and word 2, if present, is the
					// rate: for "Surcharge x 2.5" and an amount of 200, finalAmount is 200 × 102.5
					// / 100 = 205. A non-numeric third word throws NumberFormatException, which
					// this handler does not catch.
					String[] sr = surchargeString.split(" ");
					Log.d("sur length:", "" + sr.length);
					if (sr[0].equals("Surcharge")) {
						isSurcharge = true;
					} else {
						isSurcharge = false;
					}

					surchargeAmount = sr.length > 2 ? Float.parseFloat(sr[2]) : 0;
					System.out.println(surchargeAmount + " " + surchargeString);
					// When the first word is not Surcharge, the amount is charged as entered,
					// though surchargeAmount still keeps the parsed rate.
					if (isSurcharge)
						finalAmount = Float.parseFloat(amount) * (surchargeAmount + 100) / 100;
					else
						finalAmount = Float.parseFloat(amount);

					System.out.println(finalAmount + " " + surchargeAmount
							+ " " + " # " + walletBalance);
				} else {
					finalAmount = Float.parseFloat(amount);
				}

				// Wallet path: it refuses locally when finalAmount exceeds the parsed balance.
				// Otherwise it sends the raw amount, not finalAmount, with user-entered fields
				// passed through Gas.encodeField and the stored ids inserted as they are.
				if (selected == R.id.evoilat) {

					mode = "evoilat";
					try {
						if (finalAmount > walletBalance) {
							Toast.makeText(
									context,
									finalAmount
											+ " is greater than account balance "
											+ walletBalance, Toast.LENGTH_LONG)
									.show();

						} else {

							// call AsynTask to perform network operation on
							// separate thread
							new HttpAsyncTask()
									.execute(getString(R.string.domain_name)
											+ "/api/android.aspx?from=979950555&message=6%20"
											+ userid + "%20" + operatorcode
											+ "%20" + Gas.encodeField(ca_no_text) + "%20"
											+ Gas.encodeField(amount) + "%20" + "19" + "%20"
											+ Gas.encodeField(ca_no_text) + "%20" + ip_address
											+ "%20" + imei_number + "%20"
											+ Gas.encodeField(customer_name) + "%20"
											+ Gas.encodeField(customer_number) + "%20"
											+ Gas.encodeField(promoCodeString) + "%20"
											+ Gas.encodeField(unit_number) + "%20" + Gas.encodeField(date) + "%20"
											+ "NIL" + "%20" + "NIL" + "%20"
											+ "NIL");
							System.out.println(getString(R.string.domain_name)
									+ "/api/android.aspx?from=979950555&message=6%20"
									+ userid + "%20" + operatorcode + "%20"
									+ ca_no_text + "%20" + amount + "%20"
									+ "19" + "%20" + ca_no_text + "%20"
									+ ip_address + "%20" + imei_number + "%20"
									+ customer_name + "%20" + customer_number
									+ "%20" + promoCodeString + "%20"
									+ unit_number + "%20" + date + "%20" + "NIL"
									+ "%20" + "NIL" + "%20" + "NIL");
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"request Failed", Toast.LENGTH_SHORT).show();

					}
				} else {

					// Gateway path: sends an RCREQ request without a balance check; AAsyncTask
					// turns the reply into the amount handed to PayMentGateWay.
					mode = "gateway";
					System.out.println("mode== " + mode);

					new AAsyncTask()
							.execute(getString(R.string.domain_name)
									+ "/api/android.aspx?from=979950555&message=6%20RCREQ%20"
									+ userid + "%20" + operatorcode + "%20"
									+ Gas.encodeField(ca_no_text) + "%20" + Gas.encodeField(amount) + "%20"
									+ "19" + "%20" + ip_address + "%20"
									+ imei_number + "%20" + Gas.encodeField(customer_name)
									+ "%20" + Gas.encodeField(customer_number) + "%20"
									+ Gas.encodeField(promoCodeString) + "%20" + Gas.encodeField(unit_number)
									+ "%20" + Gas.encodeField(date) + "%20" + "NIL" + "%20"
									+ "NIL" + "%20" + "NIL" + "%20" + "NIL");
					System.out
							.println(getString(R.string.domain_name)
									+ "/api/android.aspx?from=979950555&message=6%20RCREQ%20"
									+ userid + "%20" + operatorcode + "%20"
									+ ca_no_text + "%20" + amount + "%20"
									+ "19" + "%20" + ip_address + "%20"
									+ imei_number + "%20" + customer_name
									+ "%20" + customer_number + "%20"
									+ promoCodeString + "%20" + unit_number
									+ "%20" + date + "%20" + "NIL" + "%20"
									+ "NIL" + "%20" + "NIL" + "%20" + "NIL");

				}

				// The dialog closes after either path starts, and also after the local balance
				// refusal.
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Never reset, so once the first warning has shown, any later back press finishes the
	 * activity.
	 */
	private int backButtonCount;

	@Override
	public void onBackPressed() {

		if (backButtonCount >= 1) {
			finish();

		} else {
			Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}

	}

	// Pays the bill from the e-wallet balance
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Built with the activity context when the task object is created, so each task owns one
		 * dialog helper.
		 */
		AlertDialogBox alertDialogBox = new AlertDialogBox(context);

		@Override
		protected void onPreExecute() {

			// pd is shared with AAsyncTask; whichever task runs replaces it and cancels it in
			// onPostExecute.
			pd = new ProgressDialog(Electricity.this);
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {

			// Only the first URL is used.
			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			try {

				// The reply is a comma-separated line whose first field is a numeric status;
				// "1,a,b" shows "Recharge b" and clears the form. An empty body from a failed GET
				// makes Integer.parseInt throw, which ends in the Some Problem toast.
				String[] s = result.split(",");

				String f = s[0];
				int e = Integer.parseInt(f);

				if (e == 1) {

					alertDialogBox.createdialog("Recharge "+s[2]);
					Toast.makeText(getApplicationContext(), "Recharge "+s[2],
							Toast.LENGTH_SHORT).show();

					ca_no.setText("");
					amount_edit.setText("");
					unitNumber.setText("");
					dueDate.setText("");
					// Going back to the placeholder triggers onItemSelected when the spinner was
					// elsewhere, which sets operatorcode to an empty string.
					operator.setSelection(0);

				} else if (e == 0) {

					// With more than four fields, status 0 counts as submitted when field 2 is
					// Pending or field 3 is PEN; otherwise field 2 is shown. With four or fewer
					// fields, field 1 is shown, and a one-field reply throws into the catch.
					if (s.length > 4) {
						if (s[2].equals("Pending")||s[3].equals("PEN")) {
							alertDialogBox.createdialog("Recharge Submitted");
							Toast.makeText(getApplicationContext(),
									"Recharge Submitted", Toast.LENGTH_SHORT).show();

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

					Toast.makeText(getApplicationContext(), "request failed",
							Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {

				Toast.makeText(getApplicationContext(), "Some Problem",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// ===========in case of payment gateway this part of code will
	// execute===============

	private class AAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(Electricity.this);
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String value) {

			pd.cancel();
			System.out.println("result:::::: " + value);
			try {
				// Expects a JSON object whose Status is a numeric string; Status 0 carries
				// TransactionID and NetAmount and opens PayMentGateWay, and any other status shows
				// Error Description.
				JSONObject resultObject = new JSONObject(value);

				String f = resultObject.getString("Status");
				int e = Integer.parseInt(f);
				if (e == 0) {

					// for inserting history
					history_id = resultObject.getString("TransactionID");
					samount = resultObject.getString("NetAmount");
					float pgFinalAmount;

					// For a percent surcharge, NetAmount is raised by that percent of the entered
					// amount: NetAmount 100, amount 100 and rate 2 give 102.
					if (!surchargeString.equals("") && isSurcharge)// surcharge
																	// is in %
																	// so we
																	// have to
																	// calculate
																	// amount
						pgFinalAmount = Float.parseFloat(samount)
								+ (Float.parseFloat(amount) * (surchargeAmount) / 100);
					else
						// surcharge is amount which we will get in net amount
						// no need to absorb it
						pgFinalAmount = Float.parseFloat(samount);

					// for payment gateway so save data in activity and send to
					// payment gateway
					Intent intent = new Intent(Electricity.this,
							PayMentGateWay.class);
					intent.putExtra("userid", userid);
					// The CA number travels under the mobileno key, and the amount as a float
					// string, so 102 becomes "102.0".
					intent.putExtra("mobileno", ca_no_text);
					intent.putExtra("type", "Electricity");
					intent.putExtra("amount", "" + pgFinalAmount);
					intent.putExtra("history_id", history_id);
					startActivity(intent);

				} else if (e == 0) {
					Toast.makeText(getApplicationContext(),
							resultObject.getString("Error Description"),
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(getApplicationContext(),
							resultObject.getString("Error Description"),
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {

				// Reached for non-JSON bodies, including the empty string from a failed GET.
				Toast.makeText(getApplicationContext(), "Some Problem--------",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// //////////==========Dynamic Sppiner /////////////

	private class DownloadJSON extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays empty when the request fails; JSONArray then throws and the spinner holds only the
		 * placeholder.
		 */
		String result = "";
		JSONObject jsonobject1;

		@Override
		protected void onPreExecute() {
			// Create a progressdialog
			progressDialog = new ProgressDialog(Electricity.this);

			// Set progressdialog message
			progressDialog.setMessage("Loading...");
			// Not cancelable, so the screen waits until onPostExecute cancels it.
			progressDialog.setCancelable(false);
			
			// Show progressdialog
			progressDialog.show();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				try {
					HttpClient httpclient = new DefaultHttpClient();
					// Requests the operator list for this user with OPTRS; the trailing 7 is sent
					// as given.
					HttpGet httpGet = new HttpGet(
							getString(R.string.domain_name)
									+ "/api/android.aspx?from=123&message=6%20OPTRS%20"
									+ userid + "%207");
					Log.d("circle:", getString(R.string.domain_name)
							+ "/api/android.aspx?from=123&message=6%20OPTRS%20"
							+ userid + "%207");

					HttpResponse response = httpclient.execute(httpGet);

					InputStream inputStream = response.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;

					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					inputStream.close();
					result = stringBuilder.toString();

				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			// The lists are rebuilt on each run; operatorNames starts with the placeholder, so
			// spinner positions run one ahead of operators indices.
			operators = new ArrayList<WorldPopulation>();
			circles = new ArrayList<WorldPopulation1>();
			operatorNames = new ArrayList<String>();

			operatorNames.add("Select Operator");

			progressDialog.cancel();

			try {
				jsonarray = new JSONArray(result);

				for (int i = 0; i < jsonarray.length(); i++) {

					jsonobject = jsonarray.getJSONObject(i);

					// Entries whose Status is not 0 are left out of both lists, keeping them
					// aligned. An entry without Status throws and ends the loop, keeping the
					// entries added so far.
					if (jsonobject.getInt("Status") == 0) {

						// Create a new class object for each list element
						WorldPopulation operatorItem = new WorldPopulation();
						operatorItem.setOperatorCode(jsonobject
								.optString("OperatorCode"));
						operatorItem.setOperatorName(jsonobject
								.optString("OperatorName"));
						operatorItem.setCommisionDescription(jsonobject
								.optString("Description"));

						operators.add(operatorItem);

						// Populate spinner with operator names

						operatorNames.add(jsonobject.optString("OperatorName"));
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The spinner is looked up only here, so operator is null until this task finishes.
			operator = (Spinner) findViewById(R.id.elec_provider);

			operator.setAdapter(new ArrayAdapter<String>(Electricity.this,
					android.R.layout.simple_spinner_dropdown_item, operatorNames));
			operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Position 0 is the placeholder; other positions map to operators.get(position
					// - 1).
					if (position != 0) {
						operatorcode = operators.get(position - 1).getOperatorCode();
						surchargeString = operators.get(position - 1)
								.getCommisionDescription();

						if (!surchargeString.equals("")) {
							// Descriptions starting with 'C' are hidden from the label but still
							// stored in surchargeString; their first word can never be Surcharge,
							// so ConfirmDiaolog charges the plain amount for them.
							if (operators.get(position - 1).getCommisionDescription()
									.charAt(0) != 'C') {
								surchargeCommisionDes.setText(operators
										.get(position - 1).getCommisionDescription());
							} else {
								surchargeCommisionDes.setText("");
							}

						} else {
							surchargeCommisionDes.setText("");
						}
					} else
						operatorcode = "";

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});

		}
	}

	/**
	 * Checks a promo code; the caller passes the full request URL.
	 */
	private class AsyncPromoCode extends AsyncTask<Void, Void, String> {

		/**
		 * A separate dialog from the activity's progressDialog, so DownloadJSON's dialog is left
		 * alone.
		 */
		ProgressDialog progressDialog;
		String op_path;

		public AsyncPromoCode(String path) {
			op_path = path;
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(Electricity.this);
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
				// Reads the whole entity as a string; an IOException leaves result empty.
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

				// Expects a JSON array whose first object holds Status. 0 accepts the code and
				// shows Description in green; 1 rejects it and shows Error Description in red.
				// Other statuses change nothing, and bad JSON or an empty array clears the label
				// and the flag.
				JSONArray arr = new JSONArray(result);

				JSONObject resultObject = arr.getJSONObject(0);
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
				promoFlag = false;
				promoDescription.setText("");
			}

		}

	}

}
