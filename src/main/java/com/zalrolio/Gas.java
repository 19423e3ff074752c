/*
 * Runs a gas bill payment screen. At start it loads the provider list from the server into a
 * spinner. The user enters an account number, an amount, a unit number and a due date chosen from
 * a date dialog, and can check a promo code. A confirm dialog then either pays from the wallet
 * balance or requests a payment-gateway transaction. Shared fields carry state between these
 * steps: spinner selection sets operatorcode and surchargeString, the promo check sets promoFlag,
 * and the recharge button copies the inputs into fields that the confirm dialog reads. Network
 * calls run in AsyncTasks, and their replies are parsed on the UI thread.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gas extends Activity{
	/**
	 * Written by every GET call and returned by it, so overlapping tasks that call GET share this
	 * one value.
	 */
	static String result;
	JSONObject jsonobject,jsonobject1;
	JSONArray jsonarray,jsonarray1;
	ArrayList<WorldPopulation> operators;
	ArrayList<WorldPopulation1> circles;
	ArrayList<String> operatorNames;
	ArrayList<String> circleNames;
	String samount;
	String history_id,imei_number;
	/**
	 * Set in the confirm dialog as the amount plus any surcharge, then compared against the wallet
	 * balance.
	 */
	float finalAmount=0;
	float surchargeAmount;
	/**
	 * Becomes true only when the last promo check returned Status 0, and false when that check
	 * failed.
	 */
	Boolean promoFlag=false;
	Boolean isSurcharge=false;
	Spinner operator;
	private int year;
	TextView mbal,tn,te;
	String circlecode,mode="";
	String operatorcode,date;
	public static final int PICK_CONTACT = 1;
	EditText ca_no;
	/**
	 * surchargeString holds the selected provider's description, which the confirm dialog splits
	 * on spaces to find a surcharge percentage.
	 */
	String promoCodeString="",surchargeString="";
	String ca_no_text,amount,unit_number;
	String userid;
	TextView bt;
	EditText amount_edit;
	ProgressDialog progress,progressDialog,pd;
	Button referEarn;
	Context context;
	TextView promoDescription;
	EditText unitNumber,dueDate,cust_name,cust_number;
	String ip_address;
	String customer_name="",customer_number="";
	String caNumber="";
	/**
	 * Each row is {code, name}, and only DowndloadJSON reads it.
	 */
	String[][] gasOperator={{"MNG","Mahanagar GAS"}};
	/******To ChecK Back Button Press**/
	private int backButtonCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas);
		// userid, IPaddress and imei_number are read from the login preferences and default to an
		// empty string when absent.
		SharedPreferences settings = getSharedPreferences("LoginPrefs",  MODE_PRIVATE);
		userid = settings.getString("userid", "");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Progress...");

		context=this;
		ca_no = (EditText) findViewById(R.id.ca_no);
		amount_edit=(EditText) findViewById(R.id.amount_edit);
		Button promoCheck=(Button)findViewById(R.id.promo_check);
		final EditText promoCode=(EditText)findViewById(R.id.promo_code);
		promoDescription=(TextView)findViewById(R.id.promo_description);
		surchargeCommisionDes=(TextView)findViewById(R.id.surcharge_commision);
		unitNumber=(EditText)findViewById(R.id.unit_no);
		dueDate=(EditText)findViewById(R.id.due_date);
		ip_address=settings.getString("IPaddress", "");
		imei_number=settings.getString("imei_number", "");
		cust_name=(EditText)findViewById(R.id.cust_name);
		cust_number=(EditText)findViewById(R.id.cust_number);
		Button rechargeButton=(Button) findViewById(R.id.gas_recharge);
		// The date picker first opens on today's year, month and day.
		final Calendar c = Calendar.getInstance();
		year=c.get(Calendar.YEAR);
		month=c.get(Calendar.MONTH);
		day=c.get(Calendar.DAY_OF_MONTH);
		// Fills the provider spinner asynchronously, and the spinner listener it installs is what
		// sets operatorcode.
		new DownloadJSON().execute();
		rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Relies on operatorcode having been set by the spinner listener; spinner position
				// 0 sets it to an empty string, which leads to "Please Select Provider".
				if(operatorcode.compareTo("")!=0){
					// Accepts account numbers of 7 to 12 characters, so a 6-character entry shows
					// the CA toast.
					if(ca_no.getText().length()>=7 && ca_no.getText().length()<=12){
						if (amount_edit.getText().length()!=0 && amount_edit.getText().toString()!="") {
							try{
								ca_no_text=ca_no.getText().toString();
								amount=amount_edit.getText().toString();
								unit_number=unitNumber.getText().toString();
								date=dueDate.getText().toString().trim();
								// The typed promo code is sent only after a successful check;
								// otherwise the literal "$" goes in that slot of the request.
								if(promoFlag==true){
									promoCodeString=promoCode.getText().toString();
								}else{
									promoCodeString="$";
								}
								// The fields are filled first because the dialog's button reads
								// these copies rather than the edit texts.
								ConfirmDiaolog();
							}catch(Exception e){
								Toast.makeText(getApplicationContext(), "request Failed", Toast.LENGTH_SHORT).show();
							}

						}else{
							Toast.makeText(getApplicationContext(), "Please Enter Amount", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "Please Consumer Account(CA) No.", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Please Select Provider", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opens the date picker on touch, and returning false lets the field keep handling the
		// touch itself.
		dueDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				setDate();
				return false;
			}
		});
		promoCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// userid and the typed code are URL-encoded, and "%20" separates the words of the
				// message parameter.
				new AsyncPromoCode(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"+encodeField(userid)+"%20"+encodeField(promoCode.getText().toString())).execute();
				Log.d("",getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"+userid+"%20"+promoCode.getText().toString());
			}
		});
	}
	/**
	 * Puts the fragment into frame_container and adds the change to the back stack, so pressing
	 * back undoes it.
	 */
	public void replaceFragment (Fragment someFragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, someFragment);
		transaction.addToBackStack(null);
		transaction.commit();    
	}
	/**
	 * Stores the picked date in the fields and writes it as MM-DD-YYYY; month is zero-based, so a
	 * selectedMonth of 2 is shown as "03".
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			year  = selectedYear;
			month = selectedMonth;
			day   = selectedDay;

			// Show selected date
			dueDate.setText(new StringBuilder().append(pad(month+1))
					.append("-").append(pad(day)).append("-").append(year)
					);

		}
	};
	private int month;
	private int day;
	/**
	 * 999 is the id that onCreateDialog matches to build the date picker.
	 */
	public void setDate() {
		showDialog(999);

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android creates a managed dialog once per id and then reuses it, so later calls reopen
		// the same picker.
		if (id == 999) {
			return new DatePickerDialog(this,
					pickerListener, year, month,day);
		}
		return null;
	}
	/**
	 * Null becomes the text "null" through String.valueOf. URLEncoder turns spaces into "+", which
	 * the replace then turns into "%2B", so "a b" becomes "a%2Bb". UTF-8 is always supported, so
	 * the catch only rethrows the exception unchecked.
	 */
	static String encodeField(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%2B");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Gives two-digit day and month text: 7 becomes "07", and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	/**
	 * Blocking HTTP GET, so callers run it in doInBackground. It returns the body, returns "Did
	 * not work!" when there is no content stream, and returns an empty string after any exception,
	 * which is only logged.
	 */
	public static String GET(String url){
		InputStream inputStream = null;    
		result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", e.toString());
		}
		return result;
	}
	/**
	 * Joins the lines with no separators, so any line breaks in the response are dropped.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null)
		{
			result += line;
		}
		inputStream.close();
		return result;

	}

	//***********check internetconccetion*********//
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so this reports
		// false in that case.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}
	//==================================================================================//
	//after enter cardnumber that dialog conform
	TextView surchargeCommisionDes;
	/**
	 * Shows a confirm box with the wallet balance and a payment-mode radio group; its button
	 * computes the charge and starts the matching request.
	 */
	public void ConfirmDiaolog(){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmbox);		
		TextView ebal=(TextView)dialog.findViewById(R.id.ebal);
		final RadioGroup group = (RadioGroup)dialog.findViewById(R.id.rgroup);	
		Button button = (Button)dialog.findViewById(R.id.recharge);

		// Drops the first character of MainActivity.bal's text and parses the rest, so a symbol
		// followed by 250.50 gives 250.5. A parse failure here is caught by the caller's try and
		// shows "request Failed".
		final float balance=Float.parseFloat(MainActivity.bal.getText().subSequence(1,MainActivity.bal.getText().length()).toString());
		ebal.setText("(Your balance "+getResources().getString(R.string.rs)+balance+" )");
		button.setOnClickListener(new View.OnClickListener() {  

			@Override  
			public void onClick(View v) { 
				int selectedId = group.getCheckedRadioButtonId();
				RadioButton rb=(RadioButton) dialog.findViewById(selectedId);
				// A description whose first word is "Surcharge" is taken as a percentage in its
				// third word. For "Surcharge of 2" and an amount of 500, finalAmount is
				// 500*(2+100)/100 = 510. With fewer than three words the percentage is 0, and any
				// other first word leaves the amount unchanged.
				if(!surchargeString.equals("")){
					String str[]=surchargeString.split(" ");
					Log.d("sur length:",""+str.length);
					if(str[0].equals("Surcharge")){
						isSurcharge=true;
					}else{
						isSurcharge=false;
					}
					surchargeAmount=str.length>2 ? Float.parseFloat(str[2]) : 0;

					System.out.println(surchargeAmount+" "+surchargeString);
					if(isSurcharge){
						finalAmount=(Float.parseFloat(amount)*(surchargeAmount+100))/100;
					}else{
						finalAmount=Float.parseFloat(amount);
					}
					System.out.println(finalAmount+" "+surchargeAmount+" "+" # "+balance);
				}else{
					finalAmount=Float.parseFloat(amount);
				}
				// Wallet mode refuses the request when finalAmount exceeds the balance, but the
				// request itself sends the entered amount.
				if(selectedId==R.id.evoilat){
					mode="evoilat";
					try{
						if(finalAmount>balance){
							Toast.makeText(context,finalAmount+" is greater than account balance "+balance,Toast.LENGTH_LONG).show();				
						}else{
							// Fields go in a fixed order after the leading 6, separated by "%20",
							// and user values are encoded so they cannot add separators.
							new HttpAsyncTask().execute(getString(R.string.domain_name)+"/api/android.aspx?from=900000000&message=6%20"+encodeField(userid)+"%20"+encodeField(operatorcode)+"%20"+encodeField(ca_no_text)+"%20"+encodeField(amount)+"%20"+"19"+"%20"+encodeField(ca_no_text)+"%20"+encodeField(ip_address)+"%20"+encodeField(imei_number)+"%20"+encodeField(customer_name)+"%20"+encodeField(customer_number)+"%20"+encodeField(promoCodeString)+"%20"+encodeField(unit_number)+"%20"+encodeField(date)+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");
							System.out.println(getString(R.string.domain_name)+"/api/android.aspx?from=900000000&message=6%20"+userid+"%20"+operatorcode+"%20"+ca_no_text+"%20"+amount+"%20"+"19"+"%20"+ca_no_text+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+promoCodeString+"%20"+unit_number+"%20"+date+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");
						}
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "request Failed", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Any other choice, including no selection (the checked id is then -1), takes
					// the gateway path with no balance check.
					mode="gateway";
					System.out.println("mode== "+mode);
					// Starts with RCREQ, and the server replies with a transaction id that is then
					// paid through the gateway.
					new AAsyncTask().execute(getString(R.string.domain_name)+"/api/android.aspx?from=900000000&message=6%20"+"RCREQ"+"%20"+encodeField(userid)+"%20"+encodeField(operatorcode)+"%20"+encodeField(ca_no_text)+"%20"+encodeField(amount)+"%20"+"19"+"%20"+encodeField(ip_address)+"%20"+encodeField(imei_number)+"%20"+encodeField(customer_name)+"%20"+encodeField(customer_number)+"%20"+encodeField(promoCodeString)+"%20"+encodeField(unit_number)+"%20"+encodeField(date)+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");

					System.out.println(getString(R.string.domain_name)+"/api/android.aspx?from=900000000&message=6%20"+"RCREQ"+"%20"+userid+"%20"+operatorcode+"%20"+ca_no_text+"%20"+amount+"%20"+circlecode+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+promoCodeString+"%20"+unit_number+"%20"+date+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");
				}

				// The dialog closes once a request has started, and also after the
				// insufficient-balance toast.
				dialog.cancel();
			}

		});
		dialog.show();

	}    
	@Override
	public void onBackPressed() {

		// The first press only warns and counts. The counter is not reset in the code shown, so
		// any later press finishes the activity.
		if (backButtonCount >= 1) {
			finish();
		}
		else {
			Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}
	}


	//*********AsyncTask Gateway********//
	private class AAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			// Stores the spinner in the shared pd field, which HttpAsyncTask also uses.
			pd = new ProgressDialog(Gas.this);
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
		protected void onPostExecute(String result) {
			pd.cancel();
			System.out.println("result:::::: "+result);	
			try {
				// Expects a JSON object. Status 0 carries TransactionID and NetAmount.
				JSONObject jo=new JSONObject(result);
				String status=jo.getString("Status");
				int status_int=Integer.parseInt(status);
				if(status_int==0){
					history_id=jo.getString("TransactionID");
					samount=jo.getString("NetAmount");
					float pgfinalAmount;
					// Adds the surcharge to the server's NetAmount; with NetAmount 500, an amount
					// of 500 and 2 percent, the gateway gets 510.0.
					if(!surchargeString.equals("") && isSurcharge==true){
						pgfinalAmount=Float.parseFloat(samount)+((Float.parseFloat(amount)*surchargeAmount)/100);
					}else{
						pgfinalAmount=Float.parseFloat(samount);	
					}

					// The account number travels under the "mobileno" key, and the amount is
					// passed as a string.
					Intent intent=new Intent(Gas.this,PayMentGateWay.class);
					intent.putExtra("userid", userid);
					intent.putExtra("mobileno", ca_no_text);
					intent.putExtra("type", "Gas");
					intent.putExtra("amount", pgfinalAmount+"");
					intent.putExtra("history_id",history_id);
					startActivity(intent);

				}else if(status_int==0){
					Toast.makeText(getApplicationContext(), jo.getString("Error Description"), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), jo.getString("Error Description"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// A non-JSON or empty reply, such as the empty string from a failed GET, ends
				// here.
				Toast.makeText(getApplicationContext(), "Some Problem--------", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//*******AsyncTask recharge Process*///
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Created together with the task, using the activity context.
		 */
		AlertDialogBox alertDialogBox=new AlertDialogBox(context);
		protected void onPreExecute() {
			pd = new ProgressDialog(Gas.this);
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
		protected void onPostExecute(String result) {
			pd.cancel();			 
			try {
				// The reply is comma-separated with a numeric status first. Status 1 shows the
				// third field, so "1,x,Success" gives "Recharge Success" and clears the form.
				// Status 0 with more than four fields reports "Recharge Submitted" when the third
				// field is "Pending" or the fourth is "PEN", and otherwise shows the third field.
				// Status 0 with fewer fields shows the second field. A non-numeric status goes to
				// the catch.
				String[] separated = result.split(",");
				String status=separated[0];
				int status_int=Integer.parseInt(status);
				if(status_int==1){
					alertDialogBox.createdialog("Recharge "+separated[2]);
					Toast.makeText(getApplicationContext(), "Recharge "+separated[2], Toast.LENGTH_SHORT).show();
					ca_no.setText("");										
					amount_edit.setText("");
					unitNumber.setText("");
					dueDate.setText("");
					// When the position actually changes, the spinner listener runs and resets
					// operatorcode to an empty string, so a provider must be chosen again.
					operator.setSelection(0);
				}else if(status_int==0){
					if(separated.length>4){
						if(separated[2].equals("Pending") || separated[3].equals("PEN")){
							alertDialogBox.createdialog("Recharge Submitted");
							Toast.makeText(getApplicationContext(), "Recharge Submitted", Toast.LENGTH_SHORT).show();
						}else{
							alertDialogBox.createdialog(separated[2]);
							Toast.makeText(getApplicationContext(), separated[2], Toast.LENGTH_SHORT).show();
						}
					}else{
						alertDialogBox.createdialog(separated[1]);
						Toast.makeText(getApplicationContext(), separated[1], Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "request failed", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Some Problem", Toast.LENGTH_SHORT).show();
			}
		}
	}   
	//**************Asynck To Get OPRATOR CODE AND DESCRIPTION**************//
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			// Replaces the dialog created in onCreate with a non-cancelable one.
			progressDialog = new ProgressDialog(Gas.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		JSONObject jsonobject1;
		/**
		 * This result shadows the static Gas.result, so GET calls elsewhere do not overwrite it.
		 */
		String result = "";
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20OPTRS%20"+userid+"%208");
				Log.d("circle:",getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20OPTRS%20"+userid+"%208");
				HttpResponse response = client.execute(request);

				InputStream stream = response.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
				StringBuilder build = new StringBuilder();
				String line = null;
				while ((line = buffer.readLine()) != null) {
					build.append(line);
				}
				stream.close();
				result = build.toString();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch(Exception e){

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progressDialog.cancel();
			operators = new ArrayList<WorldPopulation>();
			operatorNames = new ArrayList<String>();
			// The prompt at index 0 shifts names by one, so spinner position p maps to operators
			// index p-1.
			operatorNames.add("Select Operator");
			try {
				jsonarray = new JSONArray(result);
				for(int i=0;i<jsonarray.length();i++){
					jsonobject = jsonarray.getJSONObject(i);
					// Only entries with Status 0 are added. An entry without Status throws, which
					// stops the loop and drops every entry after it.
					int status=jsonobject.getInt("Status");
					if(status==0){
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
			operator = (Spinner) findViewById(R.id.gas_provider);
			operator.setAdapter(new ArrayAdapter<String>(Gas.this,android.R.layout.simple_spinner_dropdown_item, operatorNames));
			operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(position!=0){
						operatorcode=operators.get(position-1).getOperatorCode();
						surchargeString=operators.get(position-1).getCommisionDescription();

						// Descriptions starting with 'C' are hidden, and all others, such as
						// surcharge text, are shown under the spinner.
						if(!surchargeString.equals("")){
							if(operators.get(position-1).getCommisionDescription().charAt(0)!='C')
								surchargeCommisionDes.setText(operators.get(position-1).getCommisionDescription());	
							else
								surchargeCommisionDes.setText("");
						}else{
							surchargeCommisionDes.setText("");
						}
					}else{
						operatorcode="";			
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	/*****Asynck To Get Oprator code***/
	private class DowndloadJSON extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows the dialog created in onCreate, because this class does not create its own.
		 */
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Adds to the operators and operatorNames lists, but onPostExecute replaces both
				// lists, so the spinner is built from gasOperator alone.
				jsonobject = JSONfunctions
						.getJSONfromURL(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20OPTRS%20"+userid+"%208");
				// Locate the array name in JSON
				jsonarray = jsonobject.getJSONArray("Country");

				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					WorldPopulation operatorItem = new WorldPopulation();
					operatorItem.setOperatorCode(jsonobject.optString("OperatorCode"));
					operatorItem.setOperatorName(jsonobject.optString("OperatorName"));
					operators.add(operatorItem);
					operatorNames.add(jsonobject.optString("OperatorName"));
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			progressDialog.cancel();
			operators = new ArrayList<WorldPopulation>();
			circles = new ArrayList<WorldPopulation1>();
			operatorNames = new ArrayList<String>();
			circleNames= new ArrayList<String>();
			operatorNames.add("Select Provider");
			operator = (Spinner) findViewById(R.id.gas_provider);
			for(int i=0;i<gasOperator.length;i++){
				operatorNames.add(gasOperator[i][1]);
			}
			// The inner loop runs once per column, so each two-column row adds the same item
			// twice; with one row, spinner position 1 still maps to index 0.
			for(int i=0;i<gasOperator.length;i++){
				for(int j=0;j<gasOperator[i].length;j++){
					WorldPopulation operatorItem = new WorldPopulation();
					operatorItem.setOperatorCode(gasOperator[i][0]);
					operatorItem.setOperatorName(gasOperator[i][1]);
					operators.add(operatorItem);
				}
			}
			operator.setAdapter(new ArrayAdapter<String>(Gas.this,android.R.layout.simple_spinner_dropdown_item, operatorNames));
			operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Unlike DownloadJSON, this listener sets no surchargeString.
					if(position!=0){
						operatorcode=operators.get(position-1).getOperatorCode();						
					} else{
						operatorcode="";
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/********AsyncTask To ChecK Promocode Validity*****/
	private class AsyncPromoCode extends AsyncTask<Void,Void,String>{
		/**
		 * This field shadows the activity's progressDialog, so this task's spinner is separate
		 * from it.
		 */
		ProgressDialog progressDialog;

		String op_path;
		public AsyncPromoCode(String path){
			op_path=path;
		}
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(Gas.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays an empty string on an IO failure, which makes the parse in onPostExecute throw
			// and lands in the catch.
			String resultstr="";
			HttpClient httpclient=new DefaultHttpClient();
			HttpGet httpget=new HttpGet(op_path);
			try {
				HttpResponse response=httpclient.execute(httpget);
				HttpEntity resEntity=response.getEntity();
				resultstr=EntityUtils.toString(resEntity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d("promo:",""+resultstr);
			return resultstr;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				JSONArray jsonarray=new JSONArray(result);
				JSONObject jsonobject=jsonarray.getJSONObject(0);
				int status=jsonobject.getInt("Status");
				// Status 0 marks the code valid and shows its description in the given color, and
				// Status 1 shows the error in red. Any other status leaves promoFlag as it was.
				// The flag describes the last checked code, while the recharge button sends
				// whatever text the field holds when it is pressed.
				if(status==0){
					promoFlag=true;
					promoDescription.setTextColor(Color.parseColor("#6b8d06"));
					promoDescription.setText("* "+jsonobject.getString("Description"));
				}else if(status==1){
					promoFlag=false;
					promoDescription.setTextColor(Color.RED);
					promoDescription.setText("* "+jsonobject.getString("Error Description"));
				}
			} catch (JSONException e) {
				// Any parse failure clears the description and sends "$" on the next recharge.
				promoFlag=false;
				promoDescription.setText("");
			}
		}
	}
}
