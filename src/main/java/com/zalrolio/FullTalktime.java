/*
 * Fragment that lists the plans of one type from a plan-lookup JSON reply handed over as a string.
 * newInstance stores the reply and the plan type as arguments, and onCreate reads them back.
 * onCreateView inflates the list and calls showPlanlist, which filters the reply's parallel arrays
 * by type and binds the matching plans to a BrowsePlanAdapter.
 */
package com.zalrolio;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTalktime extends Fragment
{   

              

		ListView listview; 
		
		ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> allplan_list=new ArrayList<HashMap<String, String>>();
		
		String result;
		String planType;

		static String str;
		public static FullTalktime newInstance(String result, String planType) {
			FullTalktime fullTalkTime = new FullTalktime();
		    Bundle args = new Bundle();
		    args.putString("result", result);
		    args.putString("planType", planType);
		    Log.d("start plans:", planType);
		    fullTalkTime.setArguments(args);

		    return fullTalkTime;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // Missing arguments default to empty strings, so the JSON parse in showPlanlist fails
		    // and an empty list is shown.
		    result = getArguments().getString("result", "");
		    planType = getArguments().getString("planType", "");
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
		{
		    View layoutView = inflater.inflate(R.layout.browseplans, container, false);
		    listview=(ListView)layoutView.findViewById(R.id.browse_list);
		    Log.d("AAAAA","let's try");
			showPlanlist();
		    return layoutView;

		}
		void showPlanlist()
		{
			
			
			
			JSONArray jsonArray=new JSONArray();
			try
			{
				
				// The Java literal is the text with a backslash before the slash, so that escaped
				// form is turned into the plain one before comparing against tp entries.
				if(planType.equals("3g\\/4g data recharge"))
					planType="3g/4g data recharge";

				JSONObject res = new JSONObject(result);
				// This local shadows the field. status[0] is 1 on success; otherwise status[1]
				// holds the message toasted below.
				JSONArray result=res.getJSONArray("status");
				
				if(result.getInt(0)==1)
				{
					list.clear();
					
					
					JSONArray amount=res.getJSONArray("am");
					JSONArray validity=res.getJSONArray("val");
					JSONArray des=res.getJSONArray("des");
					JSONArray typeofplan=res.getJSONArray("tp");
					
					Log.d("status 1:", planType);
					
					Log.d("size:",""+amount.length()+" "+validity.length()+" "+des.length()+" "+typeofplan.length());
					// am, val, des and tp are parallel arrays, where index i of each describes one
					// plan. The loop runs over tp, so a shorter am, val or des throws, and rows
					// added before that point stay in the list.
					for(int i=0;i<typeofplan.length();i++)
					{
						
						if(typeofplan.get(i).toString().equals(planType))
						{
							Log.d("Right: "+planType, ""+amount.get(i).toString()+" "+validity.get(i).toString()+" "+des.get(i).toString()+" "+typeofplan.get(i).toString());
							
							HashMap<String, String> temp=new HashMap<String, String>();
							temp.put("Price", amount.get(i).toString());
							temp.put("Validity", validity.get(i).toString());
							temp.put("Description", des.get(i).toString());
							
							list.add(temp);
						}
					}
					
					
				}
				else
					Toast.makeText(getActivity(), result.getString(1), Toast.LENGTH_LONG).show();;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			// This runs even after a parse failure and binds whatever the list holds. The list is
			// cleared only on success, so an error leaves earlier rows in place.
			BrowsePlanAdapter adapter=new BrowsePlanAdapter(getActivity(), list);
			listview.setAdapter(adapter);
			System.out.println("list size " + list.size());
		}
}
