/*
 * Runs a data card recharge screen. On creation it downloads operator and circle lists into two
 * spinners. A recharge click checks the number, amount and both selections, then opens a
 * confirmation dialog that pays either from the wallet or through a payment gateway. The spinner
 * listeners fill operatorcode, circlecode and surchargeString, and the dialog and the gateway task
 * read them later, so a recharge works only after DownloadJSON has filled the lists. A separate
 * promo check sets promoFlag, which decides whether the typed code or "$" is sent. Every server
 * call is an HTTP GET whose message fields are joined with URL-encoded spaces (%20).
 */
package com.zalrolio;

import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class DataCard extends Activity
{
	/**
	 * Progress dialog for DownloadJSON. AsyncPromoCode declares its own field with this name and
	 * never touches this one.
	 */
	ProgressDialog progressDialog;
	/**
	 * Shared by HttpAsyncTask and AAsyncTask. Each assigns a new dialog in onPreExecute and
	 * cancels whatever pd holds in onPostExecute.
	 */
	ProgressDialog pd;
	
	JSONArray jsonarray;
	JSONObject jsonobject;
	JSONArray jsonarray1;
	JSONObject jsonobject1;
	/**
	 * Total checked against the wallet balance. Each confirm click recomputes it from amount plus
	 * any surcharge percentage.
	 */
	float finalAmount=0;
	String mobilenumber="";
	String amount="";
	String opname = "";
	String circlename = "";
	/**
	 * Set only by the operator spinner listener. An empty string means the placeholder row is
	 * selected.
	 */
	String operatorcode;
	String circlecode;
	String mode="";
	String imei_number;
	
	String userid;
	Spinner operator; 
	Spinner circle;
	String samount;
	EditText dataCardNumber;
	EditText amountET;
	TextView mbal;
	TextView promoDescription;
	TextView surchargeCommisionDes;
	String history_id;
	/**
	 * Description of the selected operator. When its first space-separated word is "Surcharge",
	 * its third word is read as a percentage.
	 */
	String surchargeString="";
	String profile_code;
	String ip_address;
	/**
	 * Set by the promo check reply. When it is false, the recharge sends "$" instead of the typed
	 * promo code.
	 */
	Boolean promoFlag=false;
	Boolean isSurcharge=false;
	String promoCodeString="";
	/**
	 * These three values are sent unchanged as request fields, and nothing in this class changes
	 * them.
	 */
	String caNumber="NIL";
	String customer_name="$";
	String customer_number="$";
	LinearLayout browseplan;
	String finalOperator="";
	String finalCircle="";
	/**
	 * Percentage parsed from surchargeString. It is kept as a field so AAsyncTask can add the same
	 * surcharge to the gateway amount.
	 */
	float surchargeAmount;

	/**
	 * These lists follow the spinner adapters but have no placeholder entry, so spinner position p
	 * maps to index p-1 here.
	 */
	ArrayList<WorldPopulation> operators;
	ArrayList<WorldPopulation1> circles;
	ArrayList<String> operatorNames;
	ArrayList<String> circleNames;
Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datacard);
		
		
		
		// Reads the values saved under LoginPrefs. A missing key becomes an empty string and is
		// still placed into request URLs.
		SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		userid = settings.getString("userid", "");
		ip_address = settings.getString("IPaddress", "");
		imei_number = settings.getString("imei_number", "");
		context=this;
		
		
		
		Button rechargeButton = (Button) findViewById(R.id.datarecharge);
		 dataCardNumber = (EditText) findViewById(R.id.datacard_number);
		 amountET = (EditText) findViewById(R.id.amount);
		Button promoCheck= (Button) findViewById(R.id.promo_check);
		final EditText promoCode= (EditText) findViewById(R.id.promo_code);
		 promoDescription=(TextView) findViewById(R.id.promo_description);
		 surchargeCommisionDes=(TextView) findViewById(R.id.surcharge_commision);
		 browseplan = (LinearLayout) findViewById(R.id.browse_datacard);	
		 circle = (Spinner) findViewById(R.id.spinner1);
		 operator = (Spinner) findViewById(R.id.spinner2);
		 // Loads operators and circles in the background. The spinner listeners are attached only
		 // when this task finishes.
		 new DownloadJSON().execute();
		rechargeButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				 
				// The checks run in this order: number length 7 to 12 inclusive, a non-empty
				// amount, an operator, then a circle. Only the first failed check shows a toast.
				if(dataCardNumber.getText().length()>=7 && dataCardNumber.getText().length()<=12)
				{
				if( amountET.getText().length()!=0 && amountET.getText().toString()!="")
				{
					if(operatorcode.compareTo("")!=0) // for operator
					{
						if(circlecode.compareTo("")!=0)
						{
						try
						{
							
						mobilenumber=dataCardNumber.getText().toString();
						amount=amountET.getText().toString();
						// The promo code is read at click time, so editing the field afterwards
						// does not change what the confirm dialog sends.
						if(promoFlag)
						promoCodeString=promoCode.getText().toString();
						else
						promoCodeString="$";
						ConfirmDiaolog();
						}
						catch(Exception e)
						{
							Toast.makeText(getApplicationContext(), "Request Failed", Toast.LENGTH_SHORT).show();
 
						}
						}
						else		
							Toast.makeText(getApplicationContext(), "Please Select Circle", Toast.LENGTH_SHORT).show();
								
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please Select Operator", Toast.LENGTH_SHORT).show();
						
					}
				}
			else
				{
				Toast.makeText(getApplicationContext(), "Enter Amount", Toast.LENGTH_SHORT).show();
				}
				}
			else
			{
				Toast.makeText(getApplicationContext(), "Data Card Number must be 7 to 12", Toast.LENGTH_SHORT).show();
			}

			}
			
		});
		
// Opens the plan browser with the current operator and circle codes, after first handing the
// amount field to BrowsePrice.
browseplan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BrowsePrice.setId(amountET);
			    Intent intent = new Intent(DataCard.this, DatacardPlanTabActivity.class);
			    intent.putExtra("operator", operatorcode);
			    intent.putExtra("circle", circlecode);
				intent.putExtra("finalOperator", finalOperator);
				intent.putExtra("finalCircle", finalCircle);
				intent.putExtra("rOption", "DataCard");
				System.out.println("codes "+operatorcode+",cf"+circlecode);
			    startActivity(intent);
			}
		});	

promoCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the promo code text passes through Gas.encodeField; userid is inserted
				// exactly as stored.
				new AsyncPromoCode(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"+userid+"%20"+Gas.encodeField(promoCode.getText().toString())).execute();
				Log.d("", getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20GETPROMOCODE%20"+userid+"%20"+promoCode.getText().toString());
				
			}
		});
		
	}
	
	

	/**
	 * Shows the plan browser link once an operator has been chosen. The circle is not checked
	 * here.
	 */
	public void showbrowse(){
		System.out.println("opname "+opname+" circle "+circlename); 
		if(finalOperator.compareTo("")==0)
		{
			System.out.println("invisible");
			browseplan.setVisibility(Button.INVISIBLE);
		}
		else
		{
			System.out.println("visible");
			browseplan.setVisibility(Button.VISIBLE);				
		}
		
	}
	
	/**
	 * Blocking GET that returns the whole body. Any exception is logged and the method returns an
	 * empty string, which callers then fail to parse. For example, HttpAsyncTask's parseInt of ""
	 * throws and shows "Some Problem".
	 */
	public static String GET(String url)
	{
		InputStream inputStream = null;
		String result = "";
		try
		{

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";

		}

		catch (Exception e)
		{
			Log.d("InputStream", e.toString());
		}

		return result;
	}

	/**
	 * Joins the lines returned by readLine, which strips line breaks, so a body of "a\nb" comes
	 * back as "ab".
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

		String result = "";
		String line = "";

		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

	/**
	 * Returns true only when an active network exists and reports itself as connected.
	 */
	public boolean isConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	public void ConfirmDiaolog()
	{
	
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmbox);
		TextView ebal = (TextView)dialog.findViewById(R.id.ebal);
		final RadioGroup group=(RadioGroup)dialog.findViewById(R.id.rgroup);

		Button button=(Button)dialog.findViewById(R.id.recharge);
		
		// Drops the first character of MainActivity.bal's text and parses the rest as a float. A
		// label made of one leading character followed by 250.5 gives 250.5. A non-numeric
		// remainder throws NumberFormatException, which the catch around this call in the recharge
		// click turns into "Request Failed".
		final float  walletBalance = Float.parseFloat(MainActivity.bal.getText().subSequence(1, MainActivity.bal.getText().length()).toString());
		ebal.setText("(Your balance "+getResources().getString(R.string.rs)+walletBalance+" )");
		
		
		
		button.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				int selected = group.getCheckedRadioButtonId();
				RadioButton  selectedButton=(RadioButton) dialog.findViewById(selected);
				

				// Example: the surchargeString "Surcharge : 2" splits into three words, so
				// isSurcharge becomes true and surchargeAmount 2. An amount of 500 then gives
				// finalAmount 500*102/100 = 510. A description with fewer than three words gives a
				// percentage of 0.
				if(!surchargeString.equals("")){
					
					String[] sr=surchargeString.split(" "); 
					Log.d("sur length:", ""+sr.length);
					if(sr[0].equals("Surcharge")){
						
						isSurcharge=true;
						
					}
					else{
						isSurcharge=false;
						
							}
					
					surchargeAmount=sr.length>2 ? Float.parseFloat(sr[2]) : 0;
					System.out.println(surchargeAmount+" "+surchargeString);
				if(isSurcharge)
					finalAmount=(Float.parseFloat(amount)*(surchargeAmount+100)/100);
				else
					finalAmount=(Float.parseFloat(amount));
				System.out.println(finalAmount+" "+surchargeAmount+" "+" # "+walletBalance );
				}
				else{
					finalAmount=(Float.parseFloat(amount));
				}
				// The wallet path runs only when the radio button with id evoilat is checked. Any
				// other choice, including none, goes to the gateway.
				if(selected==R.id.evoilat){
					mode="evoilat";
					try
					{
						
						// The wallet request is sent only when the surcharged total fits the
						// balance. The URL still carries the base amount, not finalAmount.
						if(finalAmount>walletBalance)
						{
							Toast.makeText(context, finalAmount+" is greater than account balance "+walletBalance, Toast.LENGTH_LONG).show();
						}
						
						else
						{
						new HttpAsyncTask().execute(getString(R.string.domain_name)+"/api/android.aspx?from=555010000&message=6%20"+userid+"%20"+operatorcode+"%20"+Gas.encodeField(mobilenumber)+"%20"+Gas.encodeField(amount)+"%20"+circlecode+"%20"+caNumber+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+Gas.encodeField(promoCodeString)+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");
						System.out.println(getString(R.string.domain_name)+"/api/android.aspx?from=555010000&message=6%20"+userid+"%20"+operatorcode+"%20"+mobilenumber+"%20"+amount+"%20"+circlecode+"%20"+caNumber+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+promoCodeString+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL"+"%20"+"NIL");
						}
						}
					
	
					catch(Exception e)
					{
						Toast.makeText(getApplicationContext(), "request Failed", Toast.LENGTH_SHORT).show();
	
					}
					
				}
				else
					{
					// The gateway request sends RCREQ and skips the balance check. AAsyncTask
					// opens the payment screen if the server accepts it.
					mode="gateway";
					
					
					new AAsyncTask().execute(getString(R.string.domain_name)+"/api/android.aspx?from=555010000&message=6%20RCREQ%20"+userid+"%20"+operatorcode+"%20"+Gas.encodeField(mobilenumber)+"%20"+Gas.encodeField(amount)+"%20"+circlecode+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+Gas.encodeField(promoCodeString)+"%20NIL%20NIL%20NIL%20NIL%20NIL%20NIL");
					System.out.println(getString(R.string.domain_name)+"/api/android.aspx?from=555010000&message=6%20RCREQ%20"+userid+"%20"+operatorcode+"%20"+mobilenumber+"%20"+amount+"%20"+circlecode+"%20"+ip_address+"%20"+imei_number+"%20"+customer_name+"%20"+customer_number+"%20"+promoCodeString+"%20NIL%20NIL%20NIL%20NIL%20NIL%20NIL");
					}
				// The dialog closes in every case, including a too-low wallet balance, so the user
				// must press recharge again.
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Nothing in this class resets backButtonCount, so after one press any later back press
		// finishes the activity.
		if (backButtonCount >= 1)
		{
			finish();
		}
		else
		{
			Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}
	}

	private int backButtonCount;

	/**
	 * Sends the wallet recharge and reads a comma-separated reply whose first field is a numeric
	 * status.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String>
	{
		String result;
		AlertDialogBox alertDialogBox=new AlertDialogBox(context);
		@Override
		protected void onPreExecute()
		{

			pd = new ProgressDialog(DataCard.this);
			pd.setMessage("Loading...");
			pd.show();
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls)
		{
			
			
			try
			{
				
						result = GET(urls[0]);

		

			}
			catch (Exception e)
			{

				System.out.println("error");
			}        
		
			
			return result;
		}
		

		@Override
		protected void onPostExecute(String result)
		{
			pd.cancel();
			try
			{
				
				
				
				// Example replies: "1,x,Success" shows "Recharge Success" and clears the form.
				// "0,x,Pending,PEN,y" has more than four fields and shows "Recharge Submitted".
				// "0,Low balance" shows its second field. Any other status shows "request failed".
				String s[] = result.split(",");
				
				String f=s[0];
				
				int e=Integer.parseInt(f);
				
				
				if(e==1)
				{
					alertDialogBox.createdialog("Recharge "+s[2]);
					Toast.makeText(getApplicationContext(), "Recharge "+s[2], Toast.LENGTH_SHORT).show();
					
					dataCardNumber.setText("");
					amountET.setText("");
					// Moving the spinners back to their placeholder rows also runs their
					// listeners, which clear operatorcode and circlecode when the position
					// changes.
					operator.setSelection(0);
					circle.setSelection(0);
					
	
				}else if(e==0)
				{
					if (s.length > 4)
					{
						if (s[2].equals("Pending") || s[3].equals("PEN"))
						{
							alertDialogBox.createdialog("Recharge Submitted");
							Toast.makeText(getApplicationContext(), "Recharge Submitted", Toast.LENGTH_SHORT).show();
						}
						else
						{
							alertDialogBox.createdialog(s[2]);
							Toast.makeText(getApplicationContext(), s[2], Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						alertDialogBox.createdialog(s[1]);
						Toast.makeText(getApplicationContext(), s[1], Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "request failed", Toast.LENGTH_SHORT).show();
				}
				
				

			}

			catch (Exception e)
			{

				Toast.makeText(getApplicationContext(), "Some Problem", Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	/**
	 * Starts a gateway payment. It expects a JSON object reply and, on Status 0, opens
	 * PayMentGateWay with the transaction id and the amount to pay.
	 */
	private class AAsyncTask extends AsyncTask<String, Void, String>
    {
    	String result;

    	@Override
    	protected void onPreExecute()
    	{
    		
    		pd = new ProgressDialog(DataCard.this);
    		pd.setMessage("Loading...");
    		pd.show();
    		super.onPreExecute();
    	}

    	@Override
    	protected String doInBackground(String... urls) 
    	{
    		try
    		{
    			
    			result=GET(urls[0]);
    			
    			
    		}
    		catch (Exception e) 
    		{
    			System.out.println("error");

    		}
    		

    		return result;
    	}

    	@Override
    	protected void onPostExecute(String result)
    	{
    		pd.cancel();
    		try
			{
    			JSONObject resultObject = new JSONObject(result);
    			
    			String f=resultObject.getString("Status");
				
				int e=Integer.parseInt(f);
				
				
				if(e==0)
				{
					history_id=resultObject.getString("TransactionID");
					samount=resultObject.getString("NetAmount");
					float pgFinalAmount;
					// The surcharge is added on top of the server's NetAmount, using the original
					// amount. NetAmount 500, amount 500 and 2 percent give 510.
					if(!surchargeString.equals("") && isSurcharge){
						pgFinalAmount=(Float.parseFloat(samount)+(Float.parseFloat(amount)*surchargeAmount/100));
					}
					else
						pgFinalAmount=(Float.parseFloat(samount));
					Intent intent=new Intent(DataCard.this, PayMentGateWay.class);
					intent.putExtra("userid", userid);
					intent.putExtra("mobileno", mobilenumber);
					intent.putExtra("type", "Datacard");
					intent.putExtra("amount", ""+pgFinalAmount);
					intent.putExtra("history_id", history_id);
					startActivity(intent);

				}
				else if(e==0)
				{
					Toast.makeText(getApplicationContext(), resultObject.getString("Error Description"), Toast.LENGTH_LONG).show();
					
				}
				else 
				{
					// A non-zero status shows the server's "Error Description". A missing key or a
					// non-JSON reply goes to the catch instead.
					Toast.makeText(getApplicationContext(), resultObject.getString("Error Description"), Toast.LENGTH_LONG).show();
				}

			}

			catch (Exception e)
			{

				Toast.makeText(getApplicationContext(), "Some Problem--------", Toast.LENGTH_SHORT).show();
			}
    		
    		
    	}
    }
	
	/**
	 * Checks a promo code. The reply is a JSON array whose first object has Status 0 for accepted
	 * or 1 for rejected.
	 */
	private class AsyncPromoCode extends AsyncTask<Void, Void, String>
    {
    ProgressDialog progressDialog;
    
    String op_path;
    public AsyncPromoCode(String path){
    	op_path=path;
    }
    @Override
    protected void onPreExecute()
    {

    	progressDialog = new ProgressDialog(DataCard.this);
    	// Not cancelable, so the user waits until the request ends.
    	progressDialog.setCancelable(false);
    	progressDialog.setMessage("Loading...");
    	progressDialog.show();
    	super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params)
    {
    	
    	String result="";
    	
    	
    	HttpClient httpclient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(op_path);

		try
		{
			HttpResponse response = httpclient.execute(httpGet);

			// An IOException leaves result empty. The JSONArray parse then throws, and the promo
			// description is cleared.
			result = (EntityUtils.toString(response.getEntity()));

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Log.d("promo:", ""+result);

    	
    	return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
    	progressDialog.dismiss();
	     try
	     {
	    	 JSONArray responseArray = new JSONArray(result);
	    	 JSONObject resultObject=responseArray.getJSONObject(0);
	    	 int status=resultObject.getInt("Status");
	    	 // Statuses other than 0 and 1 leave promoFlag and the description as they were.
	    	 if(status==0){
	    		 promoFlag=true;
	    		 promoDescription.setTextColor(Color.parseColor("#6b8d06"));
	    		 promoDescription.setText("* "+resultObject.getString("Description"));
	    	 }
	    	 else if(status==1) {
	    		 promoFlag=false;
	    		 promoDescription.setTextColor(Color.RED);
	    		 promoDescription.setText("* "+resultObject.getString("Error Description"));
	    	 }
	     }
	     catch (JSONException e)
    	 {
	    	 // A failed parse also withdraws any earlier acceptance, so an earlier promo code is
	    	 // not sent.
	    	 promoFlag=false;
	    	 promoDescription.setText("");
		}
	     
    }
    }
	
	/**
	 * Fetches the circle list and then the operator list. It then fills the spinners and attaches
	 * their listeners on the UI thread.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, Void>
    {
    String result="";
    /**
     * Hides the activity field with the same name. It holds the circle reply and is reused as the
     * loop item while parsing.
     */
    JSONObject jsonobject1;
    @Override
    protected void onPreExecute()
    {

    	progressDialog = new ProgressDialog(DataCard.this);
    	progressDialog.setMessage("Loading...");
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    	super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
    	try 
    	{
    		// If this call throws, the outer catch skips the operator request too, and both lists
    		// end with only their placeholders.
    		jsonobject1 = JSONfunctions.getJSONfromURL(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20CIRCLE%20"+userid);
	    	try
	    	{
	    		HttpClient client = new DefaultHttpClient();
	    		HttpGet request = new HttpGet(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20OPTRS%20"+userid+"%203");
	    		Log.d("circle:", getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20OPTRS%20"+userid+"%203");
	    		
	    		HttpResponse response = client.execute(request);
	    		InputStream in = response.getEntity().getContent();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    		StringBuilder str = new StringBuilder();
	    		String line = null;
	    		while ((line = reader.readLine()) != null)
	    		{
	    			str.append(line);
	    		}
	    		in.close();
	    		result = str.toString();
	    	}
	    	catch (IOException e)
	    	{
	    		e.printStackTrace();

	    	}
    	} 
    	catch (Exception e1)
    	{

    	}
    	
    	return null;
    }

    @Override
    protected void onPostExecute(Void args)
    {
    	progressDialog.cancel();
	    // The lists are rebuilt from scratch, with a placeholder at index 0 of each name list to
	    // match the position-1 lookups in the listeners.
	    operators = new ArrayList<WorldPopulation>();
	    circles = new ArrayList<WorldPopulation1>();
	   
	    operatorNames = new ArrayList<String>();
	    circleNames = new ArrayList<String>();
	    circleNames.add("Select State");
	    operatorNames.add("Select Operator");
	    
	   
	  
	    try
	    {
	    	jsonarray = new JSONArray(result);
	    	
	    	for (int i = 0; i < jsonarray.length(); i++)
	    	{
	    		jsonobject = jsonarray.getJSONObject(i);
	    		// Only entries with Status 0 become operators. Names and items are added together,
	    		// so skipped entries never break the spinner-to-list index mapping.
	    		if(jsonobject.getInt("Status")==0){
	    		WorldPopulation operatorItem = new WorldPopulation();
	    		operatorItem.setOperatorCode(jsonobject.optString("OperatorCode"));
	    		operatorItem.setOperatorName(jsonobject.optString("OperatorName"));
	    		operatorItem.setCommisionDescription(jsonobject.optString("Description"));
	    		operators.add(operatorItem);
	    		operatorNames.add(jsonobject.optString("OperatorName"));
	    		}
	    	}
	    	
	    	
	    	// Circles are parsed after operators inside the same try, so a bad operator reply also
	    	// leaves the circle list with only its placeholder.
	    	jsonarray1  = jsonobject1.getJSONArray("Circle");
	    	
	    	for (int i = 0; i < jsonarray1.length(); i++)
	    	{
	    		jsonobject1 = jsonarray1.getJSONObject(i);
	    		WorldPopulation1 circleItem = new WorldPopulation1();
	    		circleItem.setCircleCode(jsonobject1.optString("CircleID"));
	    		circleItem.setCircleName(jsonobject1.optString("CircleName"));
	    		circles.add(circleItem);
	    		circleNames.add(jsonobject1.optString("CircleName"));
	    	}
	    	
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    } 
  
	    
	    
     
	   
	    // These locals find the same views as the activity fields circle and operator.
	    final Spinner circle = (Spinner) findViewById(R.id.spinner1);
	    final Spinner operator = (Spinner) findViewById(R.id.spinner2);
	     
	    circle.setAdapter(new ArrayAdapter<String>(DataCard.this, android.R.layout.simple_spinner_dropdown_item, circleNames));
	    operator.setAdapter(new ArrayAdapter<String>(DataCard.this, android.R.layout.simple_spinner_dropdown_item, operatorNames));
	       
	   
	    
	    circle.setOnItemSelectedListener(new OnItemSelectedListener()
	    {

	    	

			@Override
	    	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
	    	{
	    		// Position 0 is the "Select State" placeholder, and position 3 maps to index 2 of
	    		// circles.
	    		if(position!=0){
	    			circlecode= circles.get(position-1).getCircleCode();
	    		
	    		
	    		}
	    		else{
	    			circlecode="";
		    		
	    		}
	    		finalCircle=circlecode;
	    		showbrowse();
	    	}

	    	@Override
	    	public void onNothingSelected(AdapterView<?> arg0) 
	    	{
	    		
	    	}
	    });
	    
	    operator.setOnItemSelectedListener(new OnItemSelectedListener()
	    {

	    	

			@Override
	    	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
	    	{
	    		if(position!=0){
	    		operatorcode= operators.get(position-1).getOperatorCode();
	    		surchargeString=operators.get(position-1).getCommisionDescription();
	    		if(!surchargeString.equals("")){
	    		// Descriptions starting with 'C' stay in surchargeString for the confirm dialog
	    		// but are not shown under the spinner.
	    		if(operators.get(position-1).getCommisionDescription().charAt(0)!='C'){
	    			surchargeCommisionDes.setText(operators.get(position-1).getCommisionDescription());
	    		}
	    		else
	    			surchargeCommisionDes.setText("");
	    			
	    		}
	    		else
	    			surchargeCommisionDes.setText("");
	    		}
	    		else{
	    			operatorcode="";
		    		
	    		}
	    		finalOperator=operatorcode;
	    		// The operator spinner refreshes the browse link only when the
	    		// operator_fetch_activated string resource is "true". The circle spinner always
	    		// refreshes it.
	    		if(getString(R.string.operator_fetch_activated).equals("true"))
				showbrowse();
	    	}

			@Override
	    	public void onNothingSelected(AdapterView<?> arg0) 
	    	{
	    		
	    	}
	    });
	    
	 
    }
    }
	
	
	
}
