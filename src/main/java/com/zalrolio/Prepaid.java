/*
 * Runs a mobile recharge screen. The user enters a 10-digit number and an amount, picks an
 * operator and a circle from spinners that background tasks fill, can check a promo code, and then
 * confirms in a dialog. The dialog either sends a wallet recharge or asks the server for a gateway
 * transaction and then opens PayMentGateWay. The operator and circle lists and their spinners are
 * static, so the static lookup task can select spinner entries by matching returned codes.
 * Selection listeners write operatorcode, circlecode and surchargeString, and the recharge button
 * and the confirm dialog later read them. The lookup and the recharge both need the lists that
 * DownloadOperator and DownloadCircle build during onCreate.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Prepaid extends Activity {

	/**
	 * Request code used when the contacts picker is launched through the parent activity.
	 */
	public static final int PICK_CONTACT = 1;

	/**
	 * Entry i of each list sits at spinner position i + 1, because position 0 holds the "Select
	 * ..." placeholder.
	 */
	static ArrayList<WorldPopulation> operators;
	static ArrayList<WorldPopulation1> circles;
	static Spinner operator;
	static Spinner circle;
	ProgressDialog pd;
	/**
	 * Set in onCreate to the current instance and read by the static lookup task and the dialogs,
	 * so it must be set before any task starts.
	 */
	static Context context;
	LinearLayout browseplan;
	ArrayList<String> operatorNames;
	ArrayList<String> circleNames;

	/**
	 * Shared by GET and HttpAsyncTaskoperator; the last request to finish overwrites it.
	 */
	static String result;
	String userid;
	JSONObject jsonobject;
	JSONObject jsonobject1;
	JSONArray jsonarray;
	JSONArray jsonarray1;
	String circleID, circleName;
	/**
	 * Filled by the number lookup and reset to empty at the start of each lookup.
	 */
	static String circle_string = "";
	static String operator_string = "";
	String circlecode;
	String operatorcode;
	String mobilenumber;
	String amount;
	String balan;
	String historyid;
	/**
	 * Counts back presses for the "Tap again to Exit" logic in onBackPressed.
	 */
	int backButtonCount;
	Button referEarn;
	TextView mbal;
	String profile_code;
	String history_id;

	ProgressDialog progress;

	/**
	 * Set only when a real spinner entry is chosen, so it keeps the last real code after
	 * operatorcode or circlecode is reset to empty by the placeholder.
	 */
	String finalCircle;
	String finalOperator;

	/**
	 * Controls whether typing or picking a number starts the automatic operator and circle lookup.
	 */
	static Boolean operatorFetch = true;

	TextView surchargeCommisionDes;

	TextView promoDescription;

	EditText customer_name, customer_number;

	/**
	 * Set to "evoilat" or "gateway" depending on the payment option chosen in the confirm dialog.
	 */
	String mode = "";

	RadioButton pre;
	RadioButton post;

	String imei_number;

	/**
	 * The fragment goes into frame_container and is added to the back stack, so onBackPressed can
	 * pop it before it counts exit presses.
	 */
	public void replaceFragment(Fragment someFragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frame_container, someFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	static EditText numberField;
	EditText amountField;

	String ip_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepaid);

		// Missing keys come back as empty strings, and those values are placed directly into
		// request URLs.
		SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		userid = settings.getString("userid", "");
		ip_address = settings.getString("IPaddress", "");
		imei_number = settings.getString("imei_number", "");

		// Defaults to true, so the lookup stays on unless the stored value turns it off.
		operatorFetch = settings.getBoolean("operatorFetch", true);

		context = this;

		final ImageView contactImage = (ImageView) findViewById(R.id.contact);
		numberField = (EditText) findViewById(R.id.edit_messagenumber);
		amountField = (EditText) findViewById(R.id.edit_message1);
		customer_name = (EditText) findViewById(R.id.cust_name);
		customer_number = (EditText) findViewById(R.id.cust_number);

		final Button rechargeButton = (Button) findViewById(R.id.recharge);
		browseplan = (LinearLayout) findViewById(R.id.browse);

		final EditText promoCode = (EditText) findViewById(R.id.promo_code);
		final Button promoCheck = (Button) findViewById(R.id.promo_check);
		final TextView phoneRemain = (TextView) findViewById(R.id.phone_number_remain);
		promoDescription = (TextView) findViewById(R.id.promo_description_prepaid);

		surchargeCommisionDes = (TextView) findViewById(R.id.surcharge_commision);

		pre = (RadioButton) findViewById(R.id.pre);
		post = (RadioButton) findViewById(R.id.post);

		// Shows the digit count as "n/10", for example "7/10". The ok icon appears only at exactly
		// 10 characters.
		numberField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (numberField.length() == 10) {
					numberField.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ok, 0);
					phoneRemain.setTextColor(Color.parseColor("#6b8d06"));
					phoneRemain.setText(String.valueOf(numberField
							.length()) + "/10");
				} else {
					numberField.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.cancel, 0);
					phoneRemain.setText(String.valueOf(numberField
							.length()) + "/10");
				}
			}
		});

		// Runs on every key event and returns false, so the EditText still handles the key. A
		// lookup starts whenever the field holds 10 characters.
		numberField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int p, KeyEvent e) {

				if (numberField.getText().length() == 10 && operatorFetch) {
					new HttpAsyncTaskoperator(
							"https://cyrusrecharge.in/API/CyrusOperatorFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&MOBILENUMBER="
									+ numberField.getText()
											.toString().trim()
									+ "&FORMAT=JSON").execute();
					// Logs the lookup URL without the credential parameters.
					Log.d("opertar fetch:",
							"https://cyrusrecharge.in/API/CyrusOperatorFatchAPI.aspx?MOBILENUMBER="
									+ numberField.getText()
											.toString().trim()
									+ "&FORMAT=JSON");
				}

				return false;
			}
		});

		// The last message field selects the operator list: "1" when the prepaid button is clicked
		// and "2" when the postpaid button is clicked. A new DownloadOperator replaces both lists.
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				new DownloadOperator(
						getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&message=6%20OPTRS%20"
								+ userid + "%201").execute();

				postpaidFlag = false;
			}
		});

		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DownloadOperator(
						getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&message=6%20OPTRS%20"
								+ userid + "%202").execute();

				postpaidFlag = true;
			}
		});

		// operatorcode and circlecode can be empty if a placeholder is showing, while
		// finalOperator and finalCircle still hold the last real choice. Both pairs are passed
		// along.
		browseplan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowsePrice.setId(amountField);
				Intent intent = new Intent(Prepaid.this, PrepaidPlanTabActivity.class);
				intent.putExtra("operator", operatorcode);
				intent.putExtra("circle", circlecode);
				intent.putExtra("finalOperator", finalOperator);
				intent.putExtra("finalCircle", finalCircle);
				intent.putExtra("rOption", "Prepaid");
				System.out.println("codes::: " + operatorcode + ",cf"
						+ circlecode + opname + circlename);
				startActivity(intent);
			}
		});

		promoCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The typed code goes through Gas.encodeField before it is appended.
				// AsyncPromoCode sets promoFlag from the reply.
				new AsyncPromoCode(
						getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"
								+ userid + "%20"
								+ Gas.encodeField(promoCode.getText().toString())).execute();
				Log.d("",
						getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"
								+ userid + "%20"
								+ promoCode.getText().toString());
			}
		});

		// Initiate AsyncTask to download circle data.
		new DownloadCircle().execute();

		// Initiate AsyncTask to download operator data.
		new DownloadOperator(
				getString(R.string.domain_name)
						+ "/api/android.aspx?from=123&message=6%20OPTRS%20"
						+ userid + "%201").execute();

		// Checks are made in this order: number length 10, amount not empty, operator chosen,
		// circle chosen. Only the first check that fails shows its toast.
		rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (numberField.getText().length() == 10
						&& numberField.getText().toString() != "") {
					if (amountField.getText().length() != 0
							&& amountField.getText().toString() != "") {
						if (operatorcode.compareTo("") != 0) {
							if (circlecode.compareTo("") != 0) {

								try {
									mobilenumber = numberField.getText()
											.toString();
									amount = amountField.getText().toString();
									// An empty optional field is sent as "$". The customer number
									// is kept only if it has exactly 10 characters, so a 9-digit
									// entry is also sent as "$".
									if (customer_name.getText().toString()
											.length() != 0) {
										customer_name_string = customer_name
												.getText().toString();
									} else {
										customer_name_string = "$";
									}

									if (customer_number.getText().toString()
											.length() == 10) {
										customer_number_string = customer_number
												.getText().toString();
									} else {
										customer_number_string = "$";
									}

									// The promo text is read now, from whatever the field holds at
									// this moment, and is sent only if the last check returned
									// status 0.
									if (promoFlag) {
										promoCodeString = promoCode.getText()
												.toString();
									} else {
										promoCodeString = "$";
									}
									// The dialog reads mobilenumber, amount and the three strings
									// set just above. Any exception it throws while building, such
									// as a balance parse failure, ends in the "Request Failed"
									// toast.
									ConfirmDiaolog();

								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Request Failed", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"Please Select Circle",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Please Select Operator",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Please Enter Amount", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Enter valid Mobile number", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		contactImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is started from getParent(), so this activity has to be hosted inside
				// a parent activity, which then receives the picked contact.
				Activity parentActivity = getParent();
				final Intent cIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				parentActivity.startActivityForResult(cIntent, PICK_CONTACT);
			}
		});
	}

	Boolean postpaidFlag = false;
	Boolean promoFlag = false;

	/**
	 * Static so it can be reached without an instance. It uses the static numberField and context,
	 * which onCreate must already have set.
	 */
	static void onContactResult() {
		Log.d("After getting contact:", "xxxxxxxxxxxxx");
		numberField.append("");

		// This lookup calls a different service, but the task still reads the same "CircleCode"
		// and "OperatorCode" keys from the reply.
		if (operatorFetch) {
			new HttpAsyncTaskoperator(
					"https://www.pay2all.in/web-api/get-number?api_token=YOUR_PAY2ALL_API_TOKEN&number="
							+ numberField.getText().toString())
					.execute();
		}
	}

	/**
	 * Shows the browse link only when both an operator name and a circle name are set and prepaid
	 * is checked. If both are set but postpaid is checked, the visibility stays as it was.
	 */
	public void showbrowse() {
		if (opname.compareTo("") != 0 && circlename.compareTo("") != 0) {
			if (pre.isChecked()) {
				System.out.println("visible");
				browseplan.setVisibility(View.VISIBLE);
			}
		} else {
			System.out.println("invisible");
			browseplan.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Blocks until the response arrives, so callers run it inside doInBackground. On any exception
	 * it returns "", because result is cleared first. It returns "Did not work!" when the response
	 * has no content stream.
	 */
	public static String GET(String url) {

		result = "";
		InputStream inputStream = null;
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

	/**
	 * Joins lines without their line breaks, so a body of "a\nb" becomes "ab".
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
	 * Reports true only when an active network exists and is connected.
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
	 * Static so that onContactResult can start it. It reaches the spinners, lists and context only
	 * through static fields. The reply is one JSON object holding the detected codes.
	 */
	private static class HttpAsyncTaskoperator extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		JSONObject resultObject;
		String call_operator;

		public HttpAsyncTaskoperator(String path) {
			this.call_operator = path;
		}

		@Override
		protected void onPreExecute() {
			// Uses the static context, so the dialog belongs to the most recently created Prepaid
			// instance.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first so that a failed request or a parse failure leaves both codes empty
			// and normally matches no spinner entry.
			circle_string = "";
			operator_string = "";
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(call_operator);
			HttpResponse response;

			try {
				response = httpclient.execute(httpGet);
				result = EntityUtils.toString(response.getEntity());

				resultObject = new JSONObject(result);

				Log.d("auto", resultObject.toString());

				// optString gives "" for a missing key, so a reply without these keys matches
				// nothing.
				circle_string = resultObject.optString("CircleCode");
				operator_string = resultObject.optString("OperatorCode");

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("Login:", operators.size() + result);
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			progressDialog.cancel();

			String operatorStringPay2all = MapOperatorCircle
					.mapPay2allPrepaidoperator(operator_string);

			Log.d("yyyy",
					circle_string
							+ " "
							+ MapOperatorCircle
									.mapPay2allCircleList((circle_string))
							+ " "
							+ operator_string
							+ MapOperatorCircle
									.mapPay2allPrepaidoperator(operator_string)
							+ operatorStringPay2all + "X" + operators.size());
			// Codes are compared case-insensitively. A match at list index 2 selects spinner
			// position 3, and the spinner's listener then updates operatorcode, opname and the
			// surcharge text.
			try {
				for (int i = 0; i < operators.size(); i++) {
					Log.d("CC:", operators.get(i).getOperatorCode() + " X "
							+ operator_string);
					if (operator_string
							.compareToIgnoreCase(operators.get(i)
									.getOperatorCode()) == 0) {
						operator.setSelection(i + 1);
						Log.d("loop 1:",
								operator.getItemAtPosition(i + 1).toString());
					}
					Log.d("loop 1:",
							"D" + operator.getItemAtPosition(i + 1).toString()
									+ "D");
				}
				Log.d("size :", "" + circles.size());
				// Same matching for circles: list index i maps to spinner position i + 1.
				for (int i = 0; i < circles.size(); i++) {
					Log.d("DD:", "" + circles.get(i).getCircleCode());
					if (circle_string
							.compareToIgnoreCase(circles.get(i)
									.getCircleCode()) == 0) {
						circle.setSelection(i + 1);
						Log.d("loop 2:",
								circle.getItemAtPosition(i + 1).toString());
					}
				}

			} catch (Exception ex) {
				// Any failure, for example a spinner that has not been built yet, is only printed,
				// and the current selections stay as they were.
				System.out.println("error post" + ex.toString());
			}
		}
	}

	/**
	 * Shows the confirm dialog with the wallet balance. When the dialog's button is clicked, it
	 * works out the final amount from the selected operator's surcharge text and sends either a
	 * wallet or a gateway request.
	 */
	public void ConfirmDiaolog() {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmbox);
		final TextView ebal = (TextView) dialog.findViewById(R.id.ebal);
		final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rgroup);

		Button button = (Button) dialog.findViewById(R.id.recharge);

		// Drops the first character of MainActivity.bal and parses the rest as a float, so text
		// such as "X250.50" gives 250.5. Any other layout throws NumberFormatException.
		final float walletBalance = Float
				.parseFloat(MainActivity.bal
						.getText()
						.subSequence(1, MainActivity.bal.getText().length())
						.toString());
		ebal.setText("(Your balance "
				+ getResources().getString(R.string.rs) + walletBalance + " )");

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// get selected radio button from radioGroup
				int selectedId = group.getCheckedRadioButtonId();

				// find the radiobutton by returned id
				RadioButton radioButton = (RadioButton) dialog
						.findViewById(selectedId);

				// The description is split on spaces: the first word marks a surcharge and the
				// third token is a percentage. For "Surcharge of 2" with amount 100, the result is
				// 100 × 102 / 100 = 102. A description with fewer than three tokens counts as 0
				// percent.
				if (!surchargeString.equals("")) {

					String surcharge[] = surchargeString.split(" ");

					Log.d("sur length:", "" + surcharge.length);

					if (surcharge[0].equals("Surcharge")) {
						isSurcharge = true;
					} else {
						isSurcharge = false;
					}

					surchargeAmount = surcharge.length > 2 ? Float.parseFloat(surcharge[2]) : 0;
					System.out.println(surchargeAmount + " " + surchargeString);
					if (isSurcharge) {
						finalAmount = (Float.parseFloat(amount) * (100 + surchargeAmount)) / 100.00f;
					} else {
						finalAmount = Float.parseFloat(amount);
					}
					System.out.println(finalAmount + " " + surchargeAmount
							+ " " + " # " + walletBalance);
				} else {
					finalAmount = Float.parseFloat(amount);
				}

				// Only wallet mode compares the final amount with the balance. Gateway mode skips
				// that check.
				if (selectedId == R.id.evoilat) {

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

							// The message is a list of fields separated by %20, with the
							// user-entered values encoded and five trailing "NIL" fields. The
							// reply is comma-separated text that HttpAsyncTask handles.
							new HttpAsyncTask()
									.execute(getString(R.string.domain_name)
											+ "/api/android.aspx?from=979950555&message=6%20"
											+ userid
											+ "%20"
											+ operatorcode
											+ "%20"
											+ Gas.encodeField(mobilenumber)
											+ "%20"
											+ Gas.encodeField(amount)
											+ "%20"
											+ circlecode
											+ "%20"
											+ caNumber
											+ "%20"
											+ ip_address
											+ "%20"
											+ imei_number
											+ "%20"
											+ Gas.encodeField(customer_name_string)
											+ "%20"
											+ Gas.encodeField(customer_number_string)
											+ "%20"
											+ Gas.encodeField(promoCodeString)
											+ "%20" + "NIL"
											+ "%20" + "NIL"
											+ "%20" + "NIL"
											+ "%20" + "NIL"
											+ "%20" + "NIL");

							// Logs the same request with the fields unencoded.
							System.out.println(getString(R.string.domain_name)
									+ "/api/android.aspx?from=979950555&message=6%20"
									+ userid + "%20" + operatorcode + "%20"
									+ mobilenumber + "%20" + amount + "%20"
									+ circlecode + "%20" + caNumber + "%20"
									+ ip_address + "%20" + imei_number + "%20"
									+ customer_name_string + "%20"
									+ customer_number_string + "%20"
									+ promoCodeString + "%20" + "NIL"
									+ "%20" + "NIL" + "%20" + "NIL"
									+ "%20" + "NIL" + "%20" + "NIL");
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"request Failed", Toast.LENGTH_SHORT).show();
					}
				} else {

					// Any checked option other than the wallet one, or no option at all, goes to
					// the gateway. That request uses the RCREQ message with six trailing "NIL"
					// fields, and AAsyncTasks handles the JSON reply.
					mode = "gateway";

					try {
						new AAsyncTasks()
								.execute(getString(R.string.domain_name)
										+ "/api/android.aspx?from=979950555&message=6%20RCREQ%20"
										+ userid + "%20" + operatorcode + "%20"
										+ Gas.encodeField(mobilenumber) + "%20" + Gas.encodeField(amount) + "%20"
										+ circlecode + "%20" + ip_address
										+ "%20" + imei_number + "%20"
										+ Gas.encodeField(customer_name_string) + "%20"
										+ Gas.encodeField(customer_number_string) + "%20"
										+ Gas.encodeField(promoCodeString) + "%20" + "NIL"
										+ "%20" + "NIL" + "%20" + "NIL"
										+ "%20" + "NIL" + "%20" + "NIL"
										+ "%20" + "NIL");

						System.out.println(getString(R.string.domain_name)
								+ "/api/android.aspx?from=979950555&message=6%20RCREQ%20"
								+ userid + "%20" + operatorcode + "%20"
								+ mobilenumber + "%20" + amount + "%20"
								+ circlecode + "%20" + ip_address + "%20"
								+ imei_number + "%20" + customer_name_string
								+ "%20" + customer_number_string + "%20"
								+ promoCodeString + "%20" + "NIL"
								+ "%20" + "NIL" + "%20" + "NIL"
								+ "%20" + "NIL" + "%20" + "NIL"
								+ "%20" + "NIL");
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Gateway request Failed", Toast.LENGTH_SHORT)
								.show();
					}
				}

				// The dialog closes in every branch, including after the insufficient-balance
				// toast.
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * Replaced by the promo code or "$" before each dialog opens, so the default is never what
	 * gets sent from the button path.
	 */
	String promoCodeString = "NIL";
	String customer_name_string;
	String customer_number_string;
	/**
	 * Sent as the CA field in wallet requests and never changed here.
	 */
	String caNumber = "NIL";

	/**
	 * isSurcharge and surchargeAmount are set in the confirm dialog and read again by AAsyncTasks
	 * to add the surcharge to the gateway amount.
	 */
	Boolean isSurcharge = false;

	float surchargeAmount;

	float finalAmount = 0.00f;

	/**
	 * Holds the Description text of the selected operator. An empty string means no surcharge
	 * applies.
	 */
	String surchargeString = "";

	String opname = "";
	String circlename = "";

	String samount;

	// loads operator detail
	private class DownloadOperator extends AsyncTask<Void, Void, String> {

		/**
		 * The dialog cannot be cancelled, so the screen stays blocked until onPostExecute.
		 */
		ProgressDialog progressDialog;
		String result = "";
		String op_path;

		public DownloadOperator(String path) {
			this.op_path = path;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Prepaid.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(op_path);

				Log.d("circle:", op_path);
				HttpResponse response = client.execute(request);

				InputStream in = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
				in.close();
				result = str.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After an IOException the result stays "", the JSONArray parse fails, and the spinner
			// shows only the placeholder.
			Log.d("", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			// Both lists are rebuilt on each run, so switching between prepaid and postpaid
			// replaces the old entries. Only entries with Status 0 are added, which keeps the two
			// lists aligned index for index.
			operators = new ArrayList<WorldPopulation>();
			operatorNames = new ArrayList<String>();
			operatorNames.add("Select Operator");
			try {
				jsonarray = new JSONArray(result);
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					if (jsonobject.getInt("Status") == 0) {
						WorldPopulation operatorItem = new WorldPopulation();

						operatorItem.setOperatorCode(jsonobject
								.optString("OperatorCode"));
						// The stored name is uppercased, but the spinner shows the name as
						// received. opname therefore holds the uppercased form.
						operatorItem.setOperatorName(jsonobject.optString(
								"OperatorName").toUpperCase());
						operatorItem.setCommisionDescription(jsonobject
								.optString("Description"));
						operators.add(operatorItem);
						operatorNames.add(jsonobject.optString("OperatorName"));

					}
				}
			} catch (Exception e) {
			}
			operator = (Spinner) findViewById(R.id.spinner2);
			operator.setAdapter(new ArrayAdapter<String>(Prepaid.this,
					android.R.layout.simple_spinner_dropdown_item, operatorNames));
			operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Position 0 is the placeholder and clears the codes. Any other position p
					// reads list entry p - 1.
					if (position != 0) {
						operatorcode = operators.get(position - 1).getOperatorCode();
						opname = operators.get(position - 1).getOperatorName();
						surchargeString = operators.get(position - 1)
								.getCommisionDescription();
						// The description is shown only when it does not start with 'C'. Text
						// starting with "C" is hidden, while text such as "Surcharge ..." is
						// displayed.
						if (!surchargeString.equals("")) {
							if (operators.get(position - 1).getCommisionDescription()
									.charAt(0) != 'C') {
								surchargeCommisionDes.setText(operators.get(
										position - 1).getCommisionDescription());
							} else {
								surchargeCommisionDes.setText("");
							}
						} else {
							surchargeCommisionDes.setText("");
						}
						finalOperator = operatorcode;
						Log.d("final:", "X" + finalOperator + "$" + opname + "$"
								+ operatorcode + "$");

					} else {
						operatorcode = "";
						opname = "";
					}
					// The operator listener refreshes the browse link only when this string
					// resource is "true". The circle listener refreshes it every time.
					if (getString(R.string.operator_fetch_activated).equals("true")) {
						showbrowse();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		}

	}

	// progress to load circle detail
	private class DownloadCircle extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Prepaid.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread. An exception part way through leaves whatever entries
			// were added before it.
			circles = new ArrayList<WorldPopulation1>();
			circleNames = new ArrayList<String>();
			circleNames.add("Select State");
			try {
				jsonobject1 = JSONfunctions
						.getJSONfromURL(getString(R.string.domain_name)
								+ "/api/android.aspx?from=123&message=6%20CIRCLE%20"
								+ userid);
				// The reply is expected to be an object whose "Circle" array holds CircleID and
				// CircleName pairs.
				jsonarray1 = jsonobject1.getJSONArray("Circle");
				for (int i = 0; i < jsonarray1.length(); i++) {
					jsonobject1 = jsonarray1.getJSONObject(i);
					WorldPopulation1 circleItem = new WorldPopulation1();
					circleItem.setCircleCode(jsonobject1.optString("CircleID"));
					circleItem.setCircleName(jsonobject1.optString("CircleName"));
					circles.add(circleItem);
					circleNames.add(jsonobject1.optString("CircleName"));
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progressDialog.cancel();
			circle = (Spinner) findViewById(R.id.spinner1);
			circle.setAdapter(new ArrayAdapter<String>(Prepaid.this,
					android.R.layout.simple_spinner_dropdown_item, circleNames));
			circle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// As with operators, position 0 resets the codes and position p reads list
					// entry p - 1.
					if (position != 0) {
						circleID = circles.get(position - 1).getID();
						circlecode = circles.get(position - 1).getCircleCode();
						circlename = circles.get(position - 1).getCircleName();

						finalCircle = circlecode;
						Log.d("Final Circle:",
								"X" + circlecode + "X"
										+ circlename + "X");

					} else {
						circlecode = "";
						circlename = "";
					}
					showbrowse();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

	}

	/**
	 * Checks a promo code. The reply is a JSON array whose first object holds Status: 0 accepts
	 * the code with its Description, and 1 rejects it with its "Error Description".
	 */
	private class AsyncPromoCode extends AsyncTask<Void, Void, String> {

		ProgressDialog progressDialog;
		String op_path;

		public AsyncPromoCode(String path) {
			this.op_path = path;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Prepaid.this);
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
			HttpResponse response;

			try {
				response = httpclient.execute(httpGet);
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
				JSONArray jsonarray = new JSONArray(result);
				JSONObject jsonobject = jsonarray.getJSONObject(0);

				int status = jsonobject.getInt("Status");
				// Any other status leaves promoFlag and the description text unchanged.
				if (status == 0) {
					promoFlag = true;
					promoDescription.setTextColor(Color.parseColor("#6b8d06"));
					promoDescription.setText("* "
							+ jsonobject.getString("Description"));

				} else if (status == 1) {
					promoFlag = false;

					promoDescription.setTextColor(Color.RED);
					promoDescription.setText("* "
							+ jsonobject.getString("Error Description"));
				}

			} catch (JSONException e) {
				// A reply that cannot be parsed, including the "" returned after a network error,
				// clears the flag and the description.
				promoFlag = false;
				promoDescription.setText("");
			}

		}

	}

	@Override
	public void onBackPressed() {
		// The first press only shows the toast and increments the counter. Later presses pop a
		// fragment if the back stack has one, and otherwise send the user to the home screen
		// instead of finishing this activity.
		if (backButtonCount >= 1) {
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				if (backButtonCount >= 1) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT)
							.show();
					backButtonCount++;
				}
			} else {
				// pop the fragment back stack
				getFragmentManager().popBackStack();
			}
		} else {
			Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT)
					.show();
			backButtonCount++;
		}
	}

	/**
	 * Handles the gateway reply. It expects JSON with Status "0" plus TransactionID and NetAmount,
	 * and any other status shows the reply's "Error Description".
	 */
	private class AAsyncTasks extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(Prepaid.this);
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

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			System.out.println("result:::::RCREQreq " + result);
			try {

				// A non-JSON or empty reply throws here, and the catch below shows it in a toast.
				JSONObject resultObject = new JSONObject(result);

				String f = resultObject.getString("Status");
				int e = Integer.parseInt(f);
				if (e == 0) {
					history_id = resultObject.getString("TransactionID");

					samount = resultObject.getString("NetAmount");

					float pgFinalAmount;

					// Adds the surcharge percentage of the entered amount to the server's net
					// amount. With NetAmount 100, amount 100 and a 2% surcharge, pgFinalAmount is
					// 100 + 2 = 102.
					if (surchargeString.equals("") || !isSurcharge) {

						pgFinalAmount = Float.parseFloat(samount);

					} else {

						pgFinalAmount = Float.parseFloat(samount)
								+ ((Float.parseFloat(amount) * surchargeAmount) / 100.00f);
					}
					// The amount goes to the gateway screen as a string together with the
					// transaction id returned by the server.
					Intent intent = new Intent(Prepaid.this,
							PayMentGateWay.class);

					intent.putExtra("userid", userid);
					intent.putExtra("mobileno", mobilenumber);
					intent.putExtra("type", "Mobile");
					intent.putExtra("amount", String.valueOf(pgFinalAmount));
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
				Toast.makeText(getApplicationContext(),
						"Some Problem--------" + e.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the wallet recharge reply, which is comma-separated text. Field 0 is the status, and
	 * the fields after it carry the messages shown to the user.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		String result;
		/**
		 * Created when the task is constructed, so it uses whichever context is current at that
		 * moment.
		 */
		AlertDialogBox alertDialogBox = new AlertDialogBox(context);

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(Prepaid.this);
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

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			Log.d("Recharge Result:", result);
			try {
				String r[] = result.split(",");
				String f = r[0];
				int e = Integer.parseInt(f);
				// Status 1 is success and shows field 2. For example, "1,x,Success" shows
				// "Recharge Success".
				if (e == 1) {
					alertDialogBox.createdialog("Recharge " + r[2]);
					Toast.makeText(getApplicationContext(),
							"Recharge " + r[2], Toast.LENGTH_SHORT).show();

					// Clears the form after a success. Selecting position 0 lets the spinner
					// listeners reset the codes.
					numberField.setText("");
					amountField.setText("");

					circle.setSelection(0);
					operator.setSelection(0);

				} else if (e == 0) {
					// With more than four fields, "Pending" in field 2 or "PEN" in field 3 means
					// the recharge was submitted; otherwise field 2 is the message. Shorter
					// replies show field 1.
					if (r.length > 4) {

						if (r[2].equals("Pending") || r[3].equals("PEN")) {
							alertDialogBox.createdialog("Recharge Submitted");
							Toast.makeText(getApplicationContext(),
									"Recharge Submitted", Toast.LENGTH_SHORT)
									.show();
						} else {
							alertDialogBox.createdialog(r[2]);
							Toast.makeText(getApplicationContext(), r[2],
									Toast.LENGTH_SHORT).show();
						}

					} else {
						alertDialogBox.createdialog(r[1]);
						Toast.makeText(getApplicationContext(), r[1],
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "request failed",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// Too few fields or a non-numeric status lands here.
				Toast.makeText(getApplicationContext(), "Some Problem",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
