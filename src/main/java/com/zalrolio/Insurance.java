/*
 * Lets the user pay an insurance premium against a policy number. On start it downloads an
 * operator list into a spinner, then collects the policy number, amount, birth date and an
 * optional promo code, and opens a confirmation popup that sends either a wallet request or a
 * gateway request. The download, the promo check and both payment requests run as AsyncTasks:
 * doInBackground does the HTTP call and onPostExecute updates views on the UI thread. State passes
 * through fields. The spinner sets operatorcode and surchargeString, the promo task sets
 * promoFlag, the recharge button copies the inputs, and the popup reads them all to build a
 * request whose tokens are joined with %20 into the message query parameter.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class Insurance extends Activity {

	TextView tn,te;
	Spinner operator;
	/**
	 * Date the picker opens on. It starts as today and is overwritten by each date the user picks.
	 */
	private int year;
	private int month;
	private int day;
	Button referEarn ;

	String imei_number,ip_address;
    /**
     * Recomputed on each confirm tap from amount and the surcharge percentage, and compared
     * against the wallet balance only in wallet mode.
     */
    float finalAmount=0;
    TextView mbal,bt;
    public static final int PICK_CONTACT=1;
    JSONObject jsonobject,jsonobject1;
    JSONArray jsonarray,jsonarray1;
    ArrayList<WorldPopulation> operators;
    ArrayList<WorldPopulation1> circles;
    ArrayList<String> operatorNames,circleNames;
    EditText cust_number,cust_name,amount_edit,policyNumber, unit_no,dob;
    String amount,profile_code,operatorcode,circlecode,unit_number;
    String userid,policyNumber_text,balan;
    String  history_id,samount;
    /**
     * Shared by every call to GET, which resets it to empty before each request.
     */
    static String result;
    /**
     * Counts Back presses for onBackPressed. Nothing in this class resets it.
     */
    private int backButtonCount;
    ProgressDialog progress,pd;
    TextView promoDescription;
    /**
     * Set only by AsyncPromoCode. When true the typed promo code is sent; otherwise the
     * placeholder $ goes in its place.
     */
    Boolean promoFlag=false;
    Boolean isSurcharge=false;
    String mode="";
    /**
     * Description of the selected operator, taken from the Description field of the downloaded
     * list and parsed for a surcharge on each confirm tap.
     */
    String surchargeString = "";
    TextView surchargeCommisionDes;
    /**
     * Percentage parsed from surchargeString, kept after the confirm tap so AAsyncTask can add the
     * same surcharge to the gateway amount.
     */
    float surchargeAmount=0;
    String promoCodeString = "";
    String dateOfBirth;

    Context context;
    /**
     * Sent as-is in the wallet request; nothing in this class assigns it, so the token is empty.
     */
    String caNumber = "";
    /**
     * Nothing in this class changes this or customer_number, so both are sent as $.
     */
    String customer_name = "$";
    String customer_number = "$";
    ProgressDialog progressDialog;


	/**
	 * Reads the user id, IP address and device id stored under LoginPrefs, binds the form views,
	 * seeds the picker with today's date, starts the operator download and wires the recharge,
	 * birth-date and promo listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance);
		SharedPreferences settings = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE); 

		userid= settings.getString("userid", "");

		// DownloadJSON.onPreExecute replaces this dialog with a new one before anything is shown.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Progress...");

		context=this;
		policyNumber=(EditText)findViewById(R.id.policy_no);
		amount_edit=(EditText)findViewById(R.id.ins_amount);
        final Button promoCheck = (Button) findViewById(R.id.promo_check);
        final EditText promoCode = (EditText) findViewById(R.id.promo_code);
        promoDescription = (TextView) findViewById(R.id.promo_description);
        surchargeCommisionDes = (TextView) findViewById(R.id.surcharge_commision);


        dob=(EditText)findViewById(R.id.birth_date);



        ip_address= settings.getString("IPaddress", "");
        imei_number= settings.getString("imei_number", "");
        cust_number=(EditText)findViewById(R.id.ins_cust_number);

		Button rechargeButton=(Button)findViewById(R.id.recharge);
		final Calendar c = Calendar.getInstance();
		year  = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day   = c.get(Calendar.DAY_OF_MONTH);

		// Runs asynchronously. The operator spinner gets its adapter and listener only in
		// DownloadJSON.onPostExecute.
		new DownloadJSON().execute();

		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// operatorcode is set to empty when the placeholder entry at spinner position 0 is
				// selected.
				if(operatorcode.compareTo("")!=0)
				{

				// Accepts policy numbers of 7 to 12 characters, so lengths of 6 or 13 are
				// rejected.
				if (policyNumber.getText().length() < 7 || policyNumber.getText().length() > 12) {
                    Toast.makeText(getApplicationContext(), "Please Policy No.",
                            Toast.LENGTH_SHORT).show();
                } else if (amount_edit.getText().length() == 0
                        || amount_edit.getText().toString() == "") {
                    Toast.makeText(getApplicationContext(),
                            "Please Enter Amount", Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        policyNumber_text = policyNumber.getText().toString();
                        amount = amount_edit.getText().toString();


                        // Empty if no date was picked; encodeField then encodes it as an empty
                        // token.
                        dateOfBirth = dob.getText().toString().trim();
                        if (promoFlag) {
                            promoCodeString = promoCode.getText().toString();
                        } else {
                            promoCodeString = "$";
                        }

                        // Only opens the popup; the request is built when the popup's own recharge
                        // button is tapped.
                        ConfirmDiaolog();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "request Failed",
                                Toast.LENGTH_SHORT).show();
                    }
                }
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please Select Provider",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
        // Every touch opens the date picker. Returning false leaves the event unconsumed, so the
        // EditText still receives it.
        dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setDate();
                return false;
            }
        });

        promoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the user id and the typed code (whitespace removed, URL-encoded) as tokens
                // of the message parameter; AsyncPromoCode interprets the reply.
                new AsyncPromoCode(getString(R.string.domain_name) + "/api/android.aspx?from=123&message=6%20GETPROMOCODE%20" + userid + "%20" + encodeField(promoCode.getText().toString())).execute();
                Log.d("",getString(R.string.domain_name) + "/api/android.aspx?from=123&message=6%20GETPROMOCODE%20" + userid + "%20" + encodeField(promoCode.getText().toString()));

            }
        });

	}

	/**
	 * Swaps the fragment into frame_container and adds the transaction to the back stack, so Back
	 * returns to the previous fragment.
	 */
	public void replaceFragment(Fragment someFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, someFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
	/**
	 * Uses id 999, the only id onCreateDialog answers.
	 */
	public void setDate() {
		showDialog(999);
 }

 @Override
 protected Dialog onCreateDialog(int id) {
     // Any other id returns null, so no dialog is created for it.
     if (id == 999) {
         return new DatePickerDialog(this,
                 pickerListener, year, month, day);
     }
     return null;
 }

 /**
  * Stores the pick and writes it as MM-DD-YYYY. The picker's month is zero-based, so 1 is added:
  * year 1990, month 2, day 5 gives 03-05-1990.
  */
 private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

     // when dialog box is closed, below method will be called.
     @Override
     public void onDateSet(DatePicker view, int selectedYear,
             int selectedMonth, int selectedDay) {
         year  = selectedYear;
         month = selectedMonth;
         day   = selectedDay;

         // Show selected date 
         dob.setText(new StringBuilder().append(pad(month + 1))
        	       .append("-").append(pad(day)).append("-").append(year));
     }
 };

 /**
  * Removes every whitespace character before URL-encoding, so "AB 12" becomes "AB12" and each
  * value stays one token between the %20 separators. UTF-8 is a required charset in Java, so the
  * catch only rethrows unchecked.
  */
 private static String encodeField(String value) {
     try {
         return URLEncoder.encode(value.replaceAll("\\s", ""), "UTF-8");
     } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
     }
 }

 /**
  * Zero-pads to two digits: 7 becomes "07", while 12 stays "12".
  */
 private static String pad(int c) {
     if (c >= 10)
        return String.valueOf(c);
     else
        return "0" + String.valueOf(c);
}
	/**
	 * Called from the background thread of both payment tasks. It returns the body with line
	 * breaks removed, "Did not work!" when the entity gives no stream, or an empty string on any
	 * exception, which is only logged.
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		 result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputStream to string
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
	 * Joins lines with no separator, so a body of "a" and "b" on two lines comes back as "ab".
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
	 * Builds the payment popup and shows the wallet balance. Surcharge, final amount, mode and the
	 * request are all worked out inside the popup button's listener, so they use the field values
	 * at the moment of the tap.
	 */
	public void ConfirmDiaolog() {

		float walletBalance;
		//Creating the confirmation dialog
		final Dialog dialog = new Dialog(context);

		//Hiding the title of the PopUp Dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Set the layout from xml to PopUp
		dialog.setContentView(R.layout.confirmbox);

		//Finding the view by their ID's
		TextView ebal = (TextView) dialog.findViewById(R.id.ebal);
		final RadioGroup rgroup = (RadioGroup) dialog.findViewById(R.id.rgroup);
		Button recharge = (Button) dialog.findViewById(R.id.recharge);

		// Drops the first character of the balance text in MainActivity.bal and parses the rest as
		// a float. If that remainder is not a number the exception leaves this method and is
		// caught by the recharge listener, which shows "request Failed".
		walletBalance = Float.parseFloat(MainActivity.bal.getText().subSequence(1, MainActivity.bal.getText().length()).toString());

		//Current wallet balance

		ebal.setText("(Your balance " + getResources().getString(R.string.rs)+walletBalance+" )");

		// Copied into a final local so the anonymous listener below can read it.
		final float currentBalance = walletBalance;

		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Returns -1 when no radio button is checked; that case falls into the gateway
				// branch below.
				int selectedId = rgroup.getCheckedRadioButtonId();
				final RadioButton radioButton = (RadioButton) dialog.findViewById(selectedId);

				if (surchargeString.equals("") == false)
				{
					// The description is split on single spaces. The third token, where there is
					// one, must parse as a float. If the first token is "Surcharge", the third is a
					// percentage added to the amount. Any other first token leaves the amount as
					// entered.
					String[] sr = surchargeString.split(" ");

					Log.d("sur length:", "" + sr.length);
					if (sr[0].equals("Surcharge")) {
						isSurcharge = true;
					} else {
						isSurcharge = false;
					}
					surchargeAmount = sr.length > 2 ? Float.parseFloat(sr[2]) : 0;

					System.out.println(surchargeAmount + " " + surchargeString);

					if (isSurcharge == true) {
						// For example, amount 500 with surcharge 2 gives 500 * 102 / 100 = 510.
						finalAmount = (Float.parseFloat(amount) * (surchargeAmount + 100))/ 100;

					} else {
						finalAmount = Float.parseFloat(amount);
					}


					System.out.println(finalAmount + " " + surchargeAmount + " " + " # " + currentBalance);

				} else
				{
					finalAmount = Float.parseFloat(amount);
				}


				// All four values pass through encodeField, which strips whitespace, before being
				// joined into the message.
				String policyParam = encodeField(policyNumber_text);
				String amountParam = encodeField(amount);
				String promoParam = encodeField(promoCodeString);
				String dobParam = encodeField(dateOfBirth);

				// Wallet mode sends only when finalAmount is within the balance read when the
				// popup opened. Any other choice, including none, goes to the gateway.
				if (selectedId == R.id.evoilat)
				{
					mode = "evoilat";
					try
					{

						if (finalAmount > currentBalance) {
							Toast.makeText(context, "" + finalAmount + " is greater than account balance " + currentBalance, Toast.LENGTH_LONG).show();
						} else
						{
							// Tokens in order: user id, operator code, policy, amount, a fixed 19,
							// caNumber, IP, device id, customer name, customer number and promo,
							// then NIL placeholders around the birth date. HttpAsyncTask parses
							// the reply as comma-separated text.
							new HttpAsyncTask().execute(getString(R.string.domain_name) + "/api/android.aspx?from=979950555&message=6%20" + userid + "%20" + operatorcode + "%20" + policyParam + "%20" + amountParam + "%20" + "19" + "%20" + caNumber + "%20" + ip_address + "%20" + imei_number + "%20" + customer_name + "%20" + customer_number + "%20" + promoParam + "%20" + "NIL" + "%20" + dobParam + "%20" + "NIL" + "%20" + "NIL" + "%20" + "NIL");
							System.out.println(getString(R.string.domain_name) + "/api/android.aspx?from=979950555&message=6%20" + userid + "%20" + operatorcode + "%20" + policyParam + "%20" + amountParam + "%20" + "19" + "%20" + caNumber + "%20" + ip_address + "%20" + imei_number + "%20" + customer_name + "%20" + customer_number + "%20" + promoParam + "%20" + "NIL" + "%20" + dobParam + "%20" + "NIL" + "%20" + "NIL" + "%20" + "NIL");
						}

					}
					catch (Exception e)
					{ Toast.makeText(getApplicationContext(), "request Failed", Toast.LENGTH_SHORT).show();   }
				} else
				{
					mode = "gateway";
					// Gateway request: RCREQ comes before the user id, a fixed 0 takes the place
					// of the 19 and caNumber tokens, and two NILs come before the birth date.
					// AAsyncTask parses the reply as JSON.
					new AAsyncTask().execute(getString(R.string.domain_name) + "/api/android.aspx?from=979950555&message=6%20RCREQ%20"+userid+"%20"+operatorcode+"%20"+policyParam+"%20"+	amountParam+"%20"+"0"+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+promoParam+"%20"+"NIL"+"%20"+"NIL"+"%20"+dobParam+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");
					System.out.println(getString(R.string.domain_name) + "/api/android.aspx?from=979950555&message=6%20RCREQ%20"+userid+"%20"+operatorcode+"%20"+policyParam+"%20"+	amountParam+"%20"+"0"+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+promoParam+"%20"+"NIL"+"%20"+"NIL"+"%20"+dobParam+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");

				}


				// Closed as soon as a task starts or the balance check fails; a started task shows
				// its own progress dialog while it waits.
				dialog.cancel();
			}
		});

		//Displaying the PopUp Dialogue
		dialog.show();
	}

	/**
	 * Handles the wallet reply as comma-separated fields, where the first field is a numeric
	 * status: 1 is success and 0 is a failure or pending message.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Built with the activity context when the task is created, and used for every outcome
		 * message.
		 */
		AlertDialogBox alertDialogBox = new AlertDialogBox(Insurance.this.context);


		@Override
		protected void onPreExecute() {
			// pd is the same field AAsyncTask uses. Whichever task started last owns it.
			pd = new ProgressDialog(Insurance.this);
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			try {

				// For example, a reply of "1,a,Success" gives s[2] = "Success" and the message
				// "Recharge Success".
				String[] s = result.split(",");

				String f = s[0];
				int e = Integer.parseInt(f);

				if (e == 1) {
					alertDialogBox.createdialog("Recharge " + s[2]);
					Toast.makeText(getApplicationContext(), "Recharge " + s[2],
							Toast.LENGTH_SHORT).show();
					// On success the form is cleared. unit_no is never assigned in this class, so
					// it stays null and is skipped.
					policyNumber.setText("");
					amount_edit.setText("");
					if (unit_no != null) {
						unit_no.setText("");
					}
					dob.setText("");


					// Moving the spinner back to the placeholder fires its listener, which sets
					// operatorcode to empty.
					operator.setSelection(0);

				} else if (e == 0) {
					// With more than four fields, "Pending" in the third or "PEN" in the fourth
					// reports a submission; otherwise the third field is shown. Shorter replies
					// such as "0,Low balance" show the second field.
					if(s.length>4)
					{
						if (s[2].equals("Pending")||s[3].equals("PEN")) {
							alertDialogBox.createdialog("Recharge Submitted");
							Toast.makeText(getApplicationContext(),
									"Recharge Submitted", Toast.LENGTH_SHORT)
									.show();
						} else {
							alertDialogBox.createdialog(s[2]);
							Toast.makeText(getApplicationContext(), s[2],
									Toast.LENGTH_SHORT).show();

						}
					}
					else
					{
						alertDialogBox.createdialog(s[1]);
						Toast.makeText(getApplicationContext(), s[1],
								Toast.LENGTH_SHORT).show();

					}




				}


				else {
					Toast.makeText(getApplicationContext(), "request failed",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Reached when the first field is not a number, which includes an empty reply from
				// GET, or when an expected field is missing.
				Toast.makeText(getApplicationContext(), "Some Problem",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Downloads the operator list on the background thread, then builds the spinner from it on the
	 * UI thread.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		String result = "";
		JSONObject jsonobject1;

		@Override
		protected void onPreExecute() {

			// Not cancelable, so the form is blocked until the list has arrived or the download
			// has failed.
			progressDialog = new ProgressDialog(Insurance.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fetch the insurance operator list

			try {

				try {
					HttpClient client = new DefaultHttpClient();

					// Asks for operators with the user id and a fixed 9 as message tokens.
					HttpGet request = new HttpGet(getString(R.string.domain_name) + "/api/android.aspx?from=123&message=6%20OPTRS%20" + userid + "%209");
					Log.d("circle:", getString(R.string.domain_name) + "/api/android.aspx?from=123&message=6%20OPTRS%20" + userid + "%209");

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

					// On any failure result stays empty, and onPostExecute then offers only the
					// placeholder entry.
					result = str.toString();



				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			// Both lists are rebuilt here. The placeholder is added first, so it sits at spinner
			// position 0.
			operators = new ArrayList<WorldPopulation>();
			operatorNames = new ArrayList<String>();
            operatorNames.add("Select Operator");



            progressDialog.cancel();


			try {
				// An empty or non-array reply throws here, leaving only "Select Operator". An item
				// without Status ends the loop, but items already added stay.
				jsonarray = new JSONArray(result);

				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					// Only operators with Status 0 are listed. operators and operatorNames are filled
					// in the same branch, so spinner position p always maps to operators.get(p - 1).
					if (jsonobject.getInt("Status") == 0) {
						WorldPopulation operatorItem = new WorldPopulation();
						operatorItem.setOperatorCode(jsonobject.optString("OperatorCode"));
						operatorItem.setOperatorName(jsonobject.optString("OperatorName"));
						operatorItem.setCommisionDescription(jsonobject.optString("Description"));

						operators.add(operatorItem);
						operatorNames.add(jsonobject.optString("OperatorName"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			operator = (Spinner) findViewById(R.id.ins_provider);

			// Populate spinner with operator names
			operator.setAdapter(new ArrayAdapter<String>(Insurance.this,
					android.R.layout.simple_spinner_dropdown_item, operatorNames));

			operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (position != 0) {
						operatorcode = operators.get(position - 1).getOperatorCode();

                        surchargeString=operators.get(position - 1)
                                .getCommisionDescription();

                        // Descriptions whose first character is C are kept for the surcharge parse
                        // but not displayed; any other non-empty description is shown under the
                        // spinner.
                        if(surchargeString.equals("")==false){
                            if(operators.get(position - 1)
                                    .getCommisionDescription().charAt(0)!='C'){
                                surchargeCommisionDes.setText(operators.get(position - 1)
                                        .getCommisionDescription());
                            }
                            else{
                                surchargeCommisionDes.setText("");
                            }
                        }
                        else{
                            surchargeCommisionDes.setText("");
                        }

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
     * Checks a promo code. The reply must be a JSON array whose first object has Status 0
     * (accepted) or 1 (rejected). Any other status leaves promoFlag unchanged; a reply that
     * can't be parsed clears it.
     */
    private class AsyncPromoCode extends AsyncTask<Void, Void, String> {
        /**
         * This task's own dialog, separate from the activity's progressDialog field.
         */
        ProgressDialog progressDialog;
        String op_path = "";

        public AsyncPromoCode (String path)
        {
            op_path = path;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Insurance.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            HttpResponse response;
            String result = "";

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(op_path);

            try {
                response = httpclient.execute(httpGet);
                // On IOException result stays empty, so onPostExecute fails to parse it and clears
                // promoFlag.
                result = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("promo:", "" + result);


            return result;

        }

        @SuppressWarnings("ResourceType")
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            int status = 0;
            JSONObject resultObject;

            try {
                JSONArray resultArray = new JSONArray(result);

                resultObject = resultArray.getJSONObject(0);
                status = resultObject.getInt("Status");
                if (status == 0) {
                    promoFlag = true;
                    // In the accepted branch promoFlag is set before getString runs, so a missing
                    // Description throws and the catch clears the flag again.
                    promoDescription.setTextColor(Color.parseColor("#6b8d06"));
                    promoDescription.setText("* " + resultObject.getString("Description"));
                } else if (status == 1) {
                    promoFlag = false;
                    promoDescription.setTextColor(Color.RED);
                    promoDescription.setText("* " + resultObject.getString("Error Description"));
                }

            } catch (JSONException e) {
                promoFlag = false;
                promoDescription.setText("");
            }

        }
    }

    /**
     * Handles the gateway reply as one JSON object. Status 0 opens PayMentGateWay with the
     * server's TransactionID and an amount based on NetAmount.
     */
    private class AAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Insurance.this);
            pd.setMessage("Loading...");
            pd.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.cancel();

            System.out.println("result:::::: "+result);


            try {
                JSONObject obj = new JSONObject(result);

                String f = obj.getString("Status");
                int e = Integer.parseInt(f);
                if (e == 0) {

                    history_id = obj.getString("TransactionID");
                    samount= obj.getString("NetAmount");

                    float pgFinalAmount=0;

                    if ((surchargeString.equals("") == false) && (isSurcharge == true))
                    {
                        // Adds the surcharge back to the server's net amount: NetAmount 495,
                        // amount 500 and surcharge 2 give 495 + 10 = 505. isSurcharge comes from
                        // the latest confirm tap.
                        pgFinalAmount = (Float.parseFloat(samount) + (Float.parseFloat(amount) * surchargeAmount / 100));
                    } else
                    {
                        pgFinalAmount = Float.parseFloat(samount);
                    }

                    // The policy number travels under the "mobileno" key, with type set to
                    // "Insurance".
                    Intent i = new Intent(Insurance.this, PayMentGateWay.class);
                    i.putExtra("userid", userid);
                    i.putExtra("mobileno", policyNumber_text);
                    i.putExtra("type", "Insurance");
                    i.putExtra("amount",""+pgFinalAmount);
                    i.putExtra("history_id", history_id);
                    startActivity(i);

                } else if (e == 0) {
                    Toast.makeText(getApplicationContext(),
                            obj.getString("Error Description"), Toast.LENGTH_LONG)
                            .show();


                } else {
                    Toast.makeText(getApplicationContext(), obj.getString("Error Description"), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                // Shown for a non-JSON reply, a missing key or a non-numeric Status.
                Toast.makeText(getApplicationContext(), "Some Problem--------", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

	/**
	 * The first press only warns. Because backButtonCount is never reset, every later press
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		if (backButtonCount >= 1) {
			finish();
		} else {
			Toast.makeText(this, "Tap again to Exit",
					Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}

	}
}
