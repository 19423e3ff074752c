/*
 * Lets a user recharge a DTH account. On start it loads operator and circle lists from the server
 * into two spinners. The recharge button checks the input and opens a confirmation dialog. That
 * dialog either charges the wallet directly or requests a transaction and then opens a payment
 * gateway screen. Network calls run in AsyncTask subclasses whose onPostExecute writes back into
 * activity fields. Spinner listeners set operatorcode, circlecode and surchargeString, and the
 * dialog reads them later to build the request URL. A promo check sets promoFlag, which decides
 * whether the typed code or "$" is sent.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class DTH extends Activity {
	
	EditText numberField;
	EditText amountField;
	Context context;
	String imei_number;
	ProgressDialog pd;
	String userid;
	String ip_address;
	/**
	 * An empty string means the placeholder entry is selected; the spinner listeners set these and
	 * the recharge button checks them.
	 */
	String operatorcode,circlecode;
	String mobilenumber;
	String amount;
	/**
	 * Computed in the confirmation dialog from amount and any surcharge, then compared against the
	 * wallet balance.
	 */
	float finalAmount=0;
	String mode="";
	
	String opname,circlename;
	/**
	 * Counts back presses so onBackPressed can ask for a second tap before leaving.
	 */
	private int backButtonCount;
	
	/**
	 * Percentage parsed from the third space-separated word of surchargeString, or 0 when there
	 * are fewer than three words.
	 */
	float surchargeAmount;
	/**
	 * Description of the selected operator's commission or surcharge, taken from the operator
	 * list; empty when none is selected.
	 */
	String surchargeString="";
	String caNumber="NIL";
	String promoCodeString="";
	/**
	 * Set true only when the promo check returns Status 0; read when the recharge button builds
	 * promoCodeString.
	 */
	Boolean promoFlag=false;
	Boolean isSurcharge=false;
	String profile_code;
	/**
	 * Sent as is in both recharge URLs, together with customer_number.
	 */
	String customer_name="$";
	String customer_number="$";

	ProgressDialog progressDialog;
	JSONArray jsonarray,jsonarray1;
	JSONObject jsonobject;

	/**
	 * Holds only operators with Status 0, in spinner order, shifted one place to make room for the
	 * placeholder.
	 */
	ArrayList<WorldPopulation> operators;

	ArrayList<WorldPopulation1> circles;

	Spinner circle, operator;
	String samount, history_id;
	TextView mbal;
	EditText cust_name, cust_number;
	TextView promoDescription, surchargeCommisionDes;

	Button referEarn;

	LinearLayout browseplan;
	/**
	 * Index 0 is always the placeholder, so spinner position p maps to operators.get(p - 1);
	 * circleNames follows the same rule.
	 */
	ArrayList<String> operatorNames;
	ArrayList<String> circleNames;
	/**
	 * Copies of the selected codes; finalOperator controls whether the browse-plan link is shown,
	 * and both are passed to the plan screen.
	 */
	String finalOperator="", finalCircle ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dth);
		
		context = this;
		// Missing preference keys fall back to empty strings, which then go into the request URLs
		// unchanged.
		SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		userid = settings.getString("userid", "");
		ip_address = settings.getString("IPaddress", "");
		imei_number = settings.getString("imei_number", "");	
		  
		 
		numberField = (EditText) findViewById(R.id.edit_message);
		amountField = (EditText) findViewById(R.id.edit_message1);		
		final Button rechargeButton = (Button) findViewById(R.id.dthrecharge);
		final Button promoCheck = (Button) findViewById(R.id.promo_check);
		final EditText promoCode = (EditText) findViewById(R.id.promo_code);
		this.promoDescription= (TextView) findViewById(R.id.promo_description);
		this.surchargeCommisionDes= (TextView) findViewById(R.id.surcharge_commision);
		this.browseplan = (LinearLayout)findViewById(R.id.browse_dth);
		 
		cust_name= (EditText) findViewById(R.id.cust_name);
		cust_number= (EditText) findViewById(R.id.cust_number);
		circle = (Spinner) findViewById(R.id.spinner1);
		operator = (Spinner) findViewById(R.id.spinner2);

	
		
		rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepts 7 to 12 characters inclusive. The checks run as number, amount,
				// operator, then circle, and only the first failure shows its toast.
				if (numberField.getText().length() >= 7 && numberField.getText().length() <= 12) {
					if (!(amountField.getText().length() == 0)
							&& !(amountField.getText().toString() == "")) {
						if (operatorcode.compareTo("") != 0) {
							if (circlecode.compareTo("") != 0) {

								try {
									mobilenumber = numberField.getText().toString();
									amount = amountField.getText().toString();
									// The typed promo code is used only if the last promo check
									// succeeded; otherwise the literal "$" is sent.
									if(promoFlag){
									promoCodeString= promoCode.getText().toString();
									}
									else{
										promoCodeString="$";
									}
									// The dialog parses the wallet balance, so a failure there
									// lands in this catch and shows "Request Failed".
									ConfirmDiaolog();
								} catch (Exception e) {

									Toast.makeText(getApplicationContext(),
											"Request Failed",
											Toast.LENGTH_SHORT).show();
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
								"Enter amount",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Enter DTH number",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The spinners stay without adapters until DownloadJSON's onPostExecute fills them.
		new DownloadJSON().execute();
		browseplan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
			
				BrowsePrice.setId(amountField);
				// The plan screen receives the current codes, which are empty strings for any
				// spinner still on its placeholder.
				Intent intent= new Intent(DTH.this, DTHPlanTabActivity.class);
				intent.putExtra("operator", operatorcode);
				intent.putExtra("circle", circlecode);
				intent.putExtra("finalOperator", finalOperator);
				intent.putExtra("finalCircle", finalCircle);
				intent.putExtra("rOption", "DTH");
				System.out.println("codes::: "+operatorcode+",cf"+circlecode+"X"+finalOperator+"X"+finalCircle);
				startActivity(intent);
	     	    }
		});
		promoCheck.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
			// The request is built from the promo code at click time. AsyncPromoCode's result then
			// sets promoFlag and the description text.
			new AsyncPromoCode(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"+userid+"%20"+Gas.encodeField(promoCode.getText().toString())).execute();	
			Log.d("", getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"+userid+"%20"+promoCode.getText().toString());
			}});
	}
	/**
	 * Adding the transaction to the back stack lets onBackPressed pop it instead of leaving.
	 */
	public void replaceFragment(Fragment someFragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frame_container, someFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

		/**
		 * Looks only at finalOperator: the link is visible once an operator is chosen, whatever
		 * the circle.
		 */
		public void showbrowse() {
			 System.out.println("opname "+operatorcode+" circle "+circlecode);
			 if(finalOperator.compareTo("")==0) {
				 System.out.println("invisible");
				 browseplan.setVisibility(View.INVISIBLE);
			 }
			 else {
				 System.out.println("visible");
				 browseplan.setVisibility(View.VISIBLE);
			 }
			 
	}

	/**
	 * Returns "" on any exception and "Did not work!" when there is no content stream. Callers
	 * parse the result, so network failures show up as parse errors in their own catch blocks.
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
		// Lines are joined without separators, so line breaks in the response are dropped.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports itself connected.
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}


	/**
	 * Handles a wallet recharge whose reply is plain comma-separated text, with a numeric status
	 * in the first field.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		  /**
		   * Built when the task is created, using the activity context saved in onCreate.
		   */
		  AlertDialogBox	alertDialogBox=new AlertDialogBox(context);
		@Override
		protected void onPreExecute() {
			// pd is an activity field that every task overwrites, and onPostExecute cancels
			// whichever dialog it holds at that moment.
			pd = new ProgressDialog(DTH.this);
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
				// For example, "1,abc,Success" splits into three fields: status 1, so the user
				// sees "Recharge Success".
				String arr[] = result.split(",");

				String f = arr[0];
				int e = Integer.parseInt(f);
				if (e == 1) {
					 
					alertDialogBox.createdialog("Recharge "
							+ arr[2]);
					Toast.makeText(getApplicationContext(),
							"Recharge " + arr[2],
							Toast.LENGTH_SHORT).show();
					
					 
					numberField.setText("");
					amountField.setText("");
					// Moving the spinners back to the placeholder fires their listeners when the
					// position changes, which clears the operator and circle codes.
					circle.setSelection(0);
					operator.setSelection(0);
				}

				else if (e == 0) {
					if (arr.length > 4) {
						// Replies with more than four fields count as submitted if field 2 is
						// "Pending" or field 3 is "PEN"; otherwise field 2 is shown as the
						// message.
						if (arr[2].equals("Pending") || arr[3].equals("PEN")) {
							alertDialogBox.createdialog("Recharge Submitted");
							Toast.makeText(getApplicationContext(),
									"Recharge Submitted",Toast.LENGTH_SHORT).show();

						} else {
							 
							alertDialogBox.createdialog(arr[2]);
							Toast.makeText(getApplicationContext(),
									arr[2],Toast.LENGTH_SHORT).show();
						}
					} else {
						// Shorter replies carry their message in field 1.
						alertDialogBox.createdialog(arr[1]);
						Toast.makeText(getApplicationContext(),
								arr[1],Toast.LENGTH_SHORT).show();
					}
				}

				else {
					Toast.makeText(getApplicationContext(),
							"request failed",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {

				// A non-numeric status or a reply with too few fields, such as the empty string
				// GET returns on failure, ends up here.
				Toast.makeText(getApplicationContext(),
						"Some Problem",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Asks the server to open a gateway transaction. It expects a JSON object with Status,
	 * TransactionID and NetAmount, and on Status 0 opens PayMentGateWay.
	 */
	private class AAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(DTH.this);
			pd.setMessage("Loading...");
 			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
			
		}

		// onPostExecute opens the payment gateway on success.
		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			try {
				JSONObject jsonobject = new JSONObject(result);
				String f = jsonobject.getString("Status");
				int e = Integer.parseInt(f);
				if (e == 0) {
					
					history_id=jsonobject.getString("TransactionID");
					samount=jsonobject.getString("NetAmount");					
					float netAmount;
	        		 
					// With surcharge the amount charged is NetAmount plus the surcharge on the
					// entered amount. For example, NetAmount 200, amount 200 and surcharge 2.5
					// give 200 + 200*2.5/100 = 205. isSurcharge and surchargeAmount come from the
					// confirmation dialog, which sets them before starting this task.
					if(surchargeString.equals(""))
					{
						
						netAmount=Float.parseFloat(samount);
					}
					else
					{
						if(isSurcharge)
						{
							float paisa=Float.parseFloat(samount);
							float rs=Float.parseFloat(amount);
							
							 
						 
							netAmount=paisa+((rs*surchargeAmount)/100);
							
						}
						else
						{
							netAmount=Float.parseFloat(samount);
						}
					}
					
					
					Intent intent= new Intent(DTH.this, PayMentGateWay.class);
					intent.putExtra("userid", userid);
					intent.putExtra("mobileno", mobilenumber);
					intent.putExtra("type", "DTH");
					// The float is passed as text, so 205f arrives as "205.0".
					intent.putExtra("amount",  netAmount+"");
					intent.putExtra("history_id", history_id);
					startActivity(intent);
				} 
				else if (e == 0) {
					Toast.makeText(getApplicationContext(),
							jsonobject.getString("Error Description"),
							Toast.LENGTH_LONG).show();
				}

				else {
					Toast.makeText(getApplicationContext(),
							  jsonobject.getString("Error Description"),Toast.LENGTH_LONG)
							.show();
				}

			} catch (Exception e) {

				Toast.makeText(getApplicationContext(), "Some Problem--------",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Checks a promo code. The server returns a JSON array whose first object's Status decides
	 * between showing Description (0) and Error Description (1).
	 */
	private class AsyncPromoCode extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;
        String op_path;
    		
 		  public AsyncPromoCode(String activeOp) {
		   this.op_path=activeOp;
		  }
		@Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DTH.this);
            // Not cancelable, so only onPostExecute removes the dialog.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make GET request to the given URL
            HttpGet httpGet = new HttpGet(op_path);

            try {
                // 3. Receive response
                HttpResponse response = httpclient.execute(httpGet);

                // 4. convert response entity to string
                   result = EntityUtils.toString(response.getEntity());

            } catch (IOException e) {
                e.printStackTrace();
            }

          // An IOException leaves result as "", which then fails to parse in onPostExecute.
          Log.d("promo:", result+"");
            
            return result;
        }
    
 
        @Override
        protected void onPostExecute(String result) {
            try {
                progressDialog.dismiss();
            // An empty or non-array reply throws JSONException, which resets promoFlag and clears
            // the description.
            JSONObject jobj = new JSONArray(result).getJSONObject(0);
            
            int status = jobj.getInt("Status");
			// A status other than 0 or 1 leaves promoFlag and the text as they were.
			if (status == 0) {
				promoFlag=true;
				promoDescription.setTextColor(Color.parseColor("#6b8d06"));
				promoDescription.setText("* "+jobj.getString("Description"));

			}
			else if(status==1){
				promoFlag=false;
				promoDescription.setTextColor(Color.RED);
				promoDescription.setText("* "+jobj.getString("Error Description"));
			}
             
            }
            catch (JSONException e) {
            	promoFlag=false;
            	promoDescription.setText("");
			}
        
        } 
    }
	/**
	 * Fetches the circle list as JSON through JSONfunctions and the operator list as raw text,
	 * both in the background. Both are parsed on the UI thread in onPostExecute, where the spinner
	 * adapters and listeners are also attached.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {
		JSONObject jsonobject1;
		String result = "";

	    @Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(DTH.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// An exception other than an IOException here is swallowed by the outer catch and
				// skips the operator request. In that case result stays "".
				jsonobject1 = JSONfunctions
						.getJSONfromURL(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20CIRCLE%20"+userid);
			
			
				// Retrieve the operator list from the given URL address
	
			
			try {
			    HttpClient client = new DefaultHttpClient();  
			    HttpGet request = new HttpGet(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20OPTRS%20"+userid+"%205");
			    Log.d("circle:", getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20OPTRS%20"+userid+"%205");
			    HttpResponse response;
			     
				
					response = client.execute(request);
				 
			    InputStream in = response.getEntity().getContent(); //Get the data in the entity
			    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			    StringBuilder builder = new StringBuilder();
			    // Reads the whole body line by line into result; line breaks are dropped.
			    for (String line = null; (line = reader.readLine()) != null;) {
			        builder.append(line);
			    }
			    in.close();
			    result=builder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			 
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// The lists are rebuilt on every run, and the placeholder is added first so it always
			// sits at index 0.
			operators = new ArrayList<WorldPopulation>();
			circles = new ArrayList<WorldPopulation1>();
		    operatorNames = new ArrayList<String>();
			circleNames = new ArrayList<String>();
			circleNames.add("Select State");
			operatorNames.add("Select Operator");
			// The dialog is closed before parsing, so a parse failure still leaves the screen
			// usable, with only placeholders.
			progressDialog.cancel();

			// Get all the data from all the JSONObject and store them into the
			// Array
			try {
					
				jsonarray=new JSONArray(result);
				int len = jsonarray.length();
				for (int i = 0; i < len; i++) {
					jsonobject = jsonarray.getJSONObject(i);
					int opid = jsonobject.getInt("Status");
					// Entries with a non-zero Status are skipped in both lists together, so
					// operators and operatorNames stay aligned.
					if(opid==0){
					WorldPopulation operatorItem = new WorldPopulation();
					operatorItem.setOperatorCode(jsonobject.optString("OperatorCode"));
					operatorItem.setOperatorName(jsonobject.optString("OperatorName"));
					operatorItem.setCommisionDescription(jsonobject.optString("Description"));
					operators.add(operatorItem);
					operatorNames.add(jsonobject.optString("OperatorName"));
					}
				}
				// Locate the JSONArray
				jsonarray1 = jsonobject1.getJSONArray("Circle");

				// Get all the data from all the JSONObject and store them into
				// the
				// Array
				int len1 = jsonarray1.length();
				for (int i = 0; i < len1; i++) {
					// Reuses jsonobject1 for each item; the Circle array was already taken from
					// it.
					jsonobject1 = jsonarray1.getJSONObject(i);

					WorldPopulation1 circleItem = new WorldPopulation1();
					circleItem
							.setCircleCode(jsonobject1.optString("CircleID"));
					circleItem.setCircleName(jsonobject1.optString("CircleName"));
					circles.add(circleItem);
					circleNames.add(jsonobject1.optString("CircleName"));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These locals point to the same views as the circle and operator fields set in
			// onCreate.
			Spinner circle = (Spinner) findViewById(R.id.spinner1);
			Spinner operator = (Spinner) findViewById(R.id.spinner2);
			circle.setAdapter(new ArrayAdapter<String>(DTH.this, android.R.layout.simple_spinner_dropdown_item, circleNames));
			operator.setAdapter(new ArrayAdapter<String>(DTH.this, android.R.layout.simple_spinner_dropdown_item, operatorNames));
			
			circle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Position 0 is the placeholder, so position 3 maps to circles.get(2), and
					// choosing the placeholder resets the code to "".
					if(position!=0)
						circlecode = circles.get(position-1).getCircleCode();
					else
					circlecode="";

					finalCircle=circlecode;
					if(position!=0)
					Log.d("circleCode:", circles.get(position-1).getCircleCode()+"X"+circles.get(position-1).getCircleName()+"X");
					showbrowse();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					if(position!=0){
						operatorcode = operators.get(position-1).getOperatorCode();
						surchargeString=operators.get(position-1).getCommisionDescription();
						
						// The description is shown unless it starts with 'C'. The full text is
						// still kept in surchargeString for the dialog's surcharge check.
						if(!surchargeString.equals(""))
						{
							if(operators.get(position-1).getCommisionDescription().charAt(0)!='C')
								surchargeCommisionDes.setText(operators.get(position-1).getCommisionDescription());
							else
								surchargeCommisionDes.setText("");
									
						}
						else
							surchargeCommisionDes.setText("");
					}	
					else
						operatorcode="";
					
					finalOperator=operatorcode;
					// The browse link is updated on operator change only when the string resource
					// operator_fetch_activated is "true". The circle listener calls showbrowse
					// every time.
					if(getString(R.string.operator_fetch_activated).equals("true"))
					showbrowse();

if(position!=0)
					Log.d("operCode:", "X"+operators.get(position-1).getOperatorCode()+"X"+operators.get(position-1).getOperatorName());

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			
		}
	}
	 
						@Override
						public void onBackPressed() {
							// The first press only shows a toast and increments the counter. Later
							// presses pop a fragment if one is on the back stack, otherwise they
							// open the home screen.
							if(backButtonCount >= 1)
							{
								if (getFragmentManager().getBackStackEntryCount() == 0) {
									
									
									if(backButtonCount >= 1)
									{
										Intent intent = new Intent(Intent.ACTION_MAIN);
									    		intent.addCategory(Intent.CATEGORY_HOME);
									    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									    		startActivity(intent);
									}
									else
									{
										Toast.makeText(this, "Tap Back button again to Exit", Toast.LENGTH_SHORT).show();
										backButtonCount++;
									}
								}  else {
									getFragmentManager().popBackStack();
								}
							}
							else
							{
								Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT).show();
								backButtonCount++;
							}
						} 

	/**
	 * Shows the confirmation dialog with the wallet balance. The balance is parsed from
	 * MainActivity.bal after dropping its first character. On confirm it works out finalAmount and
	 * sends either a wallet or a gateway request, based on the selected radio button.
	 */
	public void ConfirmDiaolog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmbox);
		 
        TextView ebal=(TextView) dialog.findViewById(R.id.ebal);
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rgroup);
        Button button = (Button) dialog.findViewById(R.id.recharge);
        final float walletBalance=Float.parseFloat(MainActivity.bal.getText().subSequence(1, MainActivity.bal.getText().length()).toString());
        ebal.setText("(Your balance " + getResources().getString(R.string.rs) + walletBalance+" )");
        
     
       button.setOnClickListener(new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			
 			int selected = group.getCheckedRadioButtonId();
 			RadioButton btn = (RadioButton) dialog.findViewById(selected);
 			if(!surchargeString.equals(""))
 			{
 				// surchargeString is split on spaces. If the first word is "Surcharge" a surcharge
 				// applies, and the third word gives the percentage.
 				String [] sr=surchargeString.split(" ");
 				Log.d("sur length:", sr.length+"");
 				if(sr[0].equals("Surcharge"))
 				{
 					isSurcharge=true;
 				}
 				else
 				{
 					isSurcharge=false;
 				}
 				surchargeAmount=sr.length>2 ? Float.parseFloat(sr[2]) : 0;
 				System.out.println(surchargeAmount+" "+surchargeString);
 				if(isSurcharge)
 				{
 					
 					// For example, amount 200 and surcharge 2.5 give 200 * 102.5 / 100 = 205.
 					// Without a surcharge, finalAmount is just the entered amount.
 					finalAmount=(Float.parseFloat(amount)*(surchargeAmount+100))/100;
 					
 				}
 				else
 				{
 					finalAmount=Float.parseFloat(amount);
 				}
 				System.out.println(finalAmount+" "+surchargeAmount+" "+" # "+walletBalance);
 			}
 			else
 			{
 				finalAmount=Float.parseFloat(amount);
 				 
 			}
 			
 			// Only the evoilat button uses the wallet. Any other choice, including no selection,
 			// takes the gateway branch.
 			if (selected == R.id.evoilat) {
 				mode="evoilat";
 				try {
 					// The wallet request is sent only when finalAmount does not exceed the parsed
 					// balance, which includes any surcharge.
 					if(finalAmount>walletBalance)
 					{
 					Toast.makeText(context, finalAmount+" is greater than account balance "+walletBalance, Toast.LENGTH_LONG).show();
 					}
 					else
 					{
 				// The message is space-encoded words in a fixed order: userid, operator, number,
 				// amount, circle, caNumber, IP, IMEI, customer name and number, promo code, then
 				// five "NIL" words.
 				new HttpAsyncTask()
 						.execute(getString(R.string.domain_name)+"/api/android.aspx?from=555010100&message=6%20"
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
 								+ customer_name
								+ "%20"
 								+ customer_number
 								+ "%20"
 								+ Gas.encodeField(promoCodeString)+"%20NIL%20NIL%20NIL%20NIL%20NIL");
 				System.out
 						.println(getString(R.string.domain_name)+"/api/android.aspx?from=555010100&message=6%20"
 								+ userid
 								+ "%20"
 								+ operatorcode
 								+ "%20"
 								+ mobilenumber
 								+ "%20"
 								+ amount
 								+ "%20"
 								+ circlecode
 								+ "%20"
 								+ caNumber
 								+ "%20"
 								+ ip_address
 								+ "%20"
 								+ imei_number
								+ "%20"
 								+ customer_name
								+ "%20"
 								+ customer_number
 								+ "%20"
 								+ promoCodeString+"%20NIL%20NIL%20NIL%20NIL%20NIL");
 					}				} catch (Exception e) {
 					 
 					Toast.makeText(getApplicationContext(), "request Failed",
 							Toast.LENGTH_SHORT).show();
 				}
 			}
 			else
 			{
 				mode="gateway";
 				// The gateway message starts with "RCREQ", leaves out caNumber and ends with six
 				// "NIL" words. AAsyncTask expects a JSON reply to it.
 				new AAsyncTask()
 				.execute(getString(R.string.domain_name)+"/api/android.aspx?from=555010100&message=6%20RCREQ%20"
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
 						+ ip_address
 						+ "%20"
 						+ imei_number
						+ "%20"
 						+ customer_name
						+ "%20"
 						+ customer_number
 						+ "%20"
						+ Gas.encodeField(promoCodeString)+"%20NIL%20NIL%20NIL%20NIL%20NIL%20NIL");
 			 Log.d("DTH:", getString(R.string.domain_name)+"/api/android.aspx?from=555010100&message=6%20RCREQ%20"
 						+ userid
 						+ "%20"
 						+ operatorcode
 						+ "%20"
 						+ mobilenumber
 						+ "%20"
 						+ amount 
 						+ "%20"
 						+ circlecode
 						+ "%20"
 						+ ip_address
 						+ "%20"
 						+ imei_number
						+ "%20"
 						+ customer_name
						+ "%20"
 						+ customer_number
 						+ "%20"
						+ promoCodeString+"%20NIL%20NIL%20NIL%20NIL%20NIL%20NIL"); 		
 			}
 			
 			// The dialog closes in every branch, including after the low-balance toast, so the
 			// user must tap recharge again to retry.
 			dialog.cancel();
			}
 	});
               dialog.show();
	}

}
