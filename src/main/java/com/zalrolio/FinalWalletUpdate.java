/*
 * Shows the result of a wallet update. On creation it reads the login password from shared
 * preferences and the amount, history id, user id, mobile and type from the launching intent, then
 * starts HttpAsyncTask. That task posts a WSTATUS request whose values travel as one JSON form
 * field. onPostExecute splits the comma-separated reply and passes its message to rechargeSuccess,
 * which fills the four text views. Both the OK button and the back key open MainActivity and
 * finish this screen.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FinalWalletUpdate extends Activity {
	
	
	/**
	 * These views are written only by rechargeSuccess, so they keep their inflated content until a
	 * reply parses.
	 */
	TextView mobile,amount,type,status;
	Button ok_btn;
	String Ntype;
	String userID,mobileno,Amount,password,history_id;
	/**
	 * Holds the reply text after the first comma, which rechargeSuccess shows in the status view.
	 */
	String message="";
	ProgressDialog pd;
	HashMap<String, String> hashMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalrrecharge);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		mobile=(TextView)findViewById(R.id.final_mobile);
		amount=(TextView)findViewById(R.id.final_amount);
		type=(TextView)findViewById(R.id.final_type);
		status=(TextView)findViewById(R.id.final_status);
		ok_btn=(Button)findViewById(R.id.final_ok_btn);
		
		System.out.println("finalrecharge ");
		
		SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		userID = settings.getString("userid", "");
		password = settings.getString("password", "");

		
		Intent intent=getIntent();
		// getExtras returns null when the intent carries no extras, so starting this screen
		// without them fails at the first getString below.
		Bundle bundle=intent.getExtras();
		
		Amount=bundle.getString("amount");
		history_id=bundle.getString("history_id");
		// This replaces the userid read from LoginPrefs above; only the password still comes from
		// preferences.
		userID=bundle.getString("userid");
		mobileno=bundle.getString("mobileno");
		Ntype=bundle.getString("type");
	
		
		
		// The task runs once per onCreate, so a recreated activity sends another WSTATUS request
		// with a new GUID.
		new HttpAsyncTask().execute(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20WSTATUS%20"+userID+"%20"+history_id+"%200");
		System.out.println(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20WSTATUS%20"+userID+"%20"+history_id+"%200");
		
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(FinalWalletUpdate.this,MainActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		
	}
	
	       // ---------------------------------------------------------------------------------------------
		//New Wallet Recharge Update
		private class HttpAsyncTask extends AsyncTask<String, Void, String> {

			
			  protected void onPreExecute() {
			  // The dialog is kept in the activity field so that onPostExecute can cancel it.
			  pd = new ProgressDialog(FinalWalletUpdate.this);
			  pd.setMessage("Loading...");

			  pd.show();
			  super.onPreExecute(); }
			 

			@Override
			protected String doInBackground(String... urls) {

				// This stays empty when the request throws, so parseInt fails in onPostExecute and
				// the "Some Problem" toast appears.
				String result = "";
				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(getString(R.string.domain_name)+"/api/android.aspx");
				
				
				try {
					
					
					String method="WSTATUS";
					
				
					
					// The capacity of 1 matches the single Request pair added below.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				
					JSONObject json = new JSONObject();
					json.put("MethodName", method);
					json.put("UserID" ,userID);
					json.put("Password" ,password);
					json.put("TransactionID" ,history_id);
					// Each request gets a new random UUID from getGuid.
					json.put("GUID" , getGuid());
						
					nameValuePairs.add(new BasicNameValuePair("Request", json.toString()));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());

				} catch (Exception e) {
					e.printStackTrace();
				}
			

				return result;
			}

			// onPostExecute displays the results of the AsyncTask.
			@Override
			protected void onPostExecute(String result) {
				
				
				pd.cancel();

				System.out.println("Result::: ---- " + result);
				try {
					// A reply of "1,Done" splits to ["1","Done"], giving code 1 and message
					// "Done". A reply with no comma throws at mainresult[1], and a non-numeric
					// first field fails parseInt. Both end in the catch, which leaves the views
					// unchanged.
					String mainresult[] = result.split(",");
					String res = mainresult[0];
					int code = Integer.parseInt(res);

					// All three branches show the reply text through rechargeSuccess. They differ
					// only in the toast: none for 1, the server text for 0 and a fixed failure
					// text for other codes.
					if (code==1) 
					{
						message = mainresult[1];
						rechargeSuccess();
					}
					else if(code==0)
					{
						Toast.makeText(getApplicationContext(), mainresult[1], Toast.LENGTH_SHORT).show();
						message = mainresult[1];
						rechargeSuccess();
					}
					else
					{
						Toast.makeText(getApplicationContext(),"request failed",Toast.LENGTH_SHORT).show();
						message = mainresult[1];
						rechargeSuccess();
					}
				} 
				catch (Exception e) 
				{
					Toast.makeText(getApplicationContext(), "Some Problem", Toast.LENGTH_SHORT).show();

				}
			}
		}
		// ---------------------------------------------------------------------------------------------	
		
	
	private void rechargeSuccess(){
		// The mobile view receives userID, not mobileno. The type is always "Wallet", whatever
		// Ntype holds.
		mobile.setText(userID);
		amount.setText(Amount);
		type.setText("Wallet");
		status.setText(message);
	}
	
	
	public String getGuid(){
		
		// Returns a random version 4 UUID as 36 characters with hyphens.
		return UUID.randomUUID().toString();
	}
	
	
	/**
	 * Joins lines without their line breaks, so "a\nb" becomes "ab", and closes the given stream
	 * when done.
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
	 * Opens MainActivity and finishes this activity before the default back handling runs.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(FinalWalletUpdate.this,
				MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	};

}
