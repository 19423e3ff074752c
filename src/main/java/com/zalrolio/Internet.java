/*
 * Fragment that fetches recharge plans for one operator and circle and shows them in a single
 * list. newInstance stores operator and circle as arguments, and onCreate reads them back.
 * onCreateView starts GetplanAsyncTask, which sends three GET requests in turn on a background
 * thread: 3g, then 2g, then 4g plans. onPostExecute parses each reply's data array into row maps,
 * appends them in that order and binds them to a BrowsePlanAdapter. onDestroyView cancels the task
 * so that a removed view is never filled.
 */
package com.zalrolio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Internet extends Fragment
{   

	String operator;
	String circle;

	/**
	 * Set in onCreateView; the task uses it for its dialog, the adapter and the toast.
	 */
	Context context;
	
	ListView topup_listview;
	
	ArrayList<HashMap<String, String>> topup_list=new ArrayList<HashMap<String, String>>();
	/**
	 * Rebuilt each time onPostExecute runs and handed to the adapter as the rows of the list.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	
	public static Internet newInstance(String operator, String circle) {
		Internet internet = new Internet();
	    Bundle args = new Bundle();
	    args.putString("operator", operator);
	    args.putString("circle", circle);
	    Log.d("start plans:", operator+circle);
	    internet.setArguments(args);

	    return internet;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    operator = getArguments().getString("operator", "");
	    circle = getArguments().getString("circle", "");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) 
	{
	    View layoutView = inflater.inflate(R.layout.browseplans, container, false);
	    context = getActivity();
	    topup_listview=(ListView)layoutView.findViewById(R.id.browse_list);
	    
	    // Each onCreateView starts a new task and replaces the reference, so task always belongs
	    // to the current view.
	    task = new GetplanAsyncTask();
	    task.execute();
	    return layoutView;
	}
	
	/**
	 * Assigned only in onCreateView, so onDestroyView depends on a view having been created.
	 */
	GetplanAsyncTask task;

	// the view is gone: its request is dropped and its dialog closed; a new view fetches again
	@Override
	public void onDestroyView() {
		// cancel(true) may interrupt the network call. A cancelled AsyncTask skips onPostExecute,
		// so the list is not touched after the view is gone.
		task.cancel(true);
		// onPreExecute runs synchronously inside execute() on the main thread, so the dialog
		// already exists here.
		task.progressDialog.dismiss();
		super.onDestroyView();
	}

	private class GetplanAsyncTask extends AsyncTask<Void , Void , Void>
	{

		ProgressDialog progressDialog;
		/**
		 * Raw bodies of the 3g, 2g and 4g replies, in that order. Any reply not reached before an
		 * exception stays null.
		 */
		String result, result1, result2;
		protected void onPreExecute() 
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			super.onPreExecute();				
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
			    // One client sends all three requests one after another, and each body is read in
			    // full before the next request goes out.
			    HttpClient httpclient = new DefaultHttpClient();

			    // Only rctype changes between the three queries. Operator and circle are appended
			    // unencoded, so they must already be URL-safe; otherwise building the request
			    // throws and the catch below ends the fetch.
			    String query1="https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=3g";
			    
			    HttpGet httpget = new HttpGet(query1);

			  // logged without the credentials
			  Log.d("queryGetPlan", "Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=3g");
			    HttpResponse response1 = httpclient.execute(httpget);
			    // Get the response
			    result = EntityUtils.toString(response1.getEntity());
			    
			    String query2="https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=2g";
			    
			    HttpGet httpget2 = new HttpGet(query2);

			  Log.d("queryGetPlan", "Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=2g");
			    HttpResponse response2 = httpclient.execute(httpget2);
			    // Get the response
			    result1 = EntityUtils.toString(response2.getEntity());
			    
			    String query3="https://cyrusrecharge.in/API/CyrusPlanFatchAPI.aspx?APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=4g";
			    
			    HttpGet httpget3 = new HttpGet(query3);

			  Log.d("queryGetPlan", "Operator_Code="+operator+"&Circle_Code="+circle+"&rctype=4g");
			    HttpResponse response3 = httpclient.execute(httpget3);
			    // Get the response
			    result2 = EntityUtils.toString(response3.getEntity());
			}
			catch(Exception e)
			{
				// A failure stops the remaining requests, but replies already read are still
				// parsed in onPostExecute.
				System.out.println("error");
			}
			return null;
		}
		protected void onPostExecute(Void arg0)
		{
			Log.d("res:",""+result);
			Log.d("res:",""+result1);
			progressDialog.dismiss();
			// Cleared before parsing, so a new run replaces the rows instead of adding to them.
			list.clear();
			
			try
			{
				
				// Each reply is parsed in its own try, so one malformed reply skips only its own
				// rows. optString stores an empty string for any missing key.
				try
				{
					
					JSONObject object=new JSONObject(result);
					
					JSONArray array=object.getJSONArray("data");
					
					for(int i=0;i<array.length();i++)
					{
						JSONObject jsonObject=array.getJSONObject(i);
						
						
						HashMap<String, String> hashMap=new HashMap<String, String>();
						
						// sn restarts at 1 for each reply. Two 3g plans followed by three 2g plans
						// are numbered 1, 2, 1, 2, 3.
						hashMap.put("sn", (i+1)+"");
						hashMap.put("recharge_validity", jsonObject.optString("recharge_validity"));
						hashMap.put("recharge_amount", jsonObject.optString("recharge_amount"));
						hashMap.put("recharge_talktime", jsonObject.optString("recharge_talktime"));
						hashMap.put("recharge_long_desc", jsonObject.optString("recharge_long_desc"));
						
						list.add(hashMap);
						
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				
				//2g
				try
				{
					
					
					JSONObject object=new JSONObject(result1);
					
					JSONArray array=object.getJSONArray("data");
					
					for(int i=0;i<array.length();i++)
					{
						JSONObject jsonObject=array.getJSONObject(i);
						
						
						HashMap<String, String> hashMap=new HashMap<String, String>();
						
						hashMap.put("sn", (i+1)+"");
						hashMap.put("recharge_validity", jsonObject.optString("recharge_validity"));
						hashMap.put("recharge_amount", jsonObject.optString("recharge_amount"));
						hashMap.put("recharge_talktime", jsonObject.optString("recharge_talktime"));
						hashMap.put("recharge_long_desc", jsonObject.optString("recharge_long_desc"));
						
						list.add(hashMap);
						
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				
				
				// The 4g reply is parsed into the same row shape.
				try
				{
					
					JSONObject object=new JSONObject(result2);
					
					JSONArray array=object.getJSONArray("data");
					
					for(int i=0;i<array.length();i++)
					{
						JSONObject jsonObject=array.getJSONObject(i);
						
						
						HashMap<String, String> hashMap=new HashMap<String, String>();
						
						hashMap.put("sn", (i+1)+"");
						hashMap.put("recharge_validity", jsonObject.optString("recharge_validity"));
						hashMap.put("recharge_amount", jsonObject.optString("recharge_amount"));
						hashMap.put("recharge_talktime", jsonObject.optString("recharge_talktime"));
						hashMap.put("recharge_long_desc", jsonObject.optString("recharge_long_desc"));
						
						list.add(hashMap);
						
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				
				BrowsePlanAdapter adapter=new BrowsePlanAdapter(context, list);
				topup_listview.setAdapter(adapter);
				System.out.println("list size " + list.size());
			}
			catch (Exception e)
			{
				// Reached only for failures other than JSONException, such as an error while
				// building the adapter. The list is then not bound.
				e.printStackTrace();
				Toast.makeText(context, "No data Found!", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
