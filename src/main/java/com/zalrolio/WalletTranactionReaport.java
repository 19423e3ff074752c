/*
 * Shows the signed-in user's wallet transactions between two dates. Tapping either date box opens
 * a date-picker dialog fragment, which writes the chosen day into that box as dd-MMM-yyyy. Tapping
 * Go starts DownloadTransactions, which sends an EWTRAN command with the user id and both box
 * texts. The task reads the "EWList" array of the JSON reply into a list of string maps and gives
 * that list to a new WalletTransAdapter on the ListView. The static GET helper fetches a URL body
 * as one string.
 */
package com.zalrolio;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WalletTranactionReaport extends Fragment {
	/**
	 * Each row map holds the keys sn, amount, balance, factor, date and narration, which
	 * WalletTransAdapter reads back.
	 */
	ArrayList<HashMap<String, String>> list;
	ListView listView;
	/**
	 * Created once per view and reused by every download.
	 */
	ProgressDialog progressDialog;
	String useridrecharge;
	EditText from_date_edit, to_date_edit;
	Button go_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wallet_trans_report,
				container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Read once when the view is created; "" when no user id is stored.
		useridrecharge = getActivity().getSharedPreferences("LoginPrefs",
				Context.MODE_PRIVATE).getString("userid", "");
		listView = (ListView) rootView.findViewById(R.id.trans_list);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading...");
		list = new ArrayList<HashMap<String, String>>();
		from_date_edit = (EditText) rootView.findViewById(R.id.from_date);
		to_date_edit = (EditText) rootView.findViewById(R.id.to_date);
		go_btn = (Button) rootView.findViewById(R.id.go);

		// Each tap starts a new download using whatever text the date boxes hold at that moment.
		go_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				new DownloadTransactions().execute();
			}
		});
		
		// The picker fragment writes its result back by looking up R.id.from_date in the activity,
		// not through this field.
		from_date_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogFragment newFragment = new FromFragment();
		        newFragment.show(getFragmentManager(), "DatePicker");
		        System.out.println("from click");
				
			}
		});
		
		to_date_edit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							DialogFragment newFragment1 = new ToFragment();
					        newFragment1.show(getFragmentManager(), "DatePicker");
							
						}
					});

		return rootView;
	}

	/**
	 * Same fetch as in the transfer screen, except that an exception is logged under the tag
	 * "InputStream" and the result stays "".
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {
			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// make GET request to the given URL
			HttpResponse httpResponse = httpclient
					.execute(new HttpGet(url));
			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
			}
			else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", e.toString());
		}

		return result;
	}
	
	/**
	 * Joins lines with no separator between them and closes the stream once reading ends.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}
	
	/**
	 * Shows the dialog and swaps in an empty list on the UI thread, fills the list on a worker
	 * thread, then binds it on the UI thread.
	 */
	private class DownloadTransactions extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
			// a new list: the one the shown adapter holds changes only with it
			list = new ArrayList<HashMap<String, String>>();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The message is "6 EWTRAN" followed by the user id, the trimmed from-date text
				// and the trimmed to-date text, all joined by "%20"; the dates are sent in the
				// dd-MMM-yyyy form the pickers write.
				JSONObject jsonobject = JSONfunctions
						.getJSONfromURL(getString(R.string.domain_name)+"/api/android.aspx?from=123&message=6%20EWTRAN%20"
								+ useridrecharge+"%20"+from_date_edit.getText().toString().trim()+"%20"+to_date_edit.getText().toString().trim());
				// Any failure, such as no reply, no "EWList" key or a malformed entry, jumps to
				// the empty catch. The list keeps whatever rows were added before the failure,
				// possibly none, and that is what gets shown.
				JSONArray jsonarray = jsonobject.getJSONArray("EWList");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					// Retrive JSON Objects
					HashMap<String, String> map = new HashMap<String, String>();
					// The serial number is 1-based, so the third entry gets "3".
					map.put("sn", String.valueOf(i+1));
					// optString returns "" for missing keys, so every map carries all six keys
					// that the adapter reads.
					map.put("amount", jsonobject.optString("Amount"));
					map.put("balance", jsonobject.optString("Balance"));
					map.put("factor", jsonobject.optString("Factor"));
					map.put("date", jsonobject.optString("CreateDate"));
					map.put("narration", jsonobject.optString("Narration"));
					list.add(map);

				}
			} catch (Exception e) {
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void args) {
			progressDialog.cancel();
			
			// A new adapter over the list this run filled, so earlier results are not mixed in.
			WalletTransAdapter adapter = new WalletTransAdapter(getActivity(),
					list);

			listView.setAdapter(adapter);
		}
	}
/**
 * Opens a date picker on today's date and writes the picked day into the from-date box as
 * dd-MMM-yyyy.
 */
public static class FromFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        // Create a new instance of DatePickerDialog and return it

        System.out.println("From Fragment");

        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, as is the month DatePickerDialog expects, so it is passed
        // through unchanged.
        return new DatePickerDialog(getActivity(),this,
                yy, mm, dd);
        }

    @Override
	public void onDateSet(DatePicker view, int yy, int mm, int dd) {
        // Adds 1 to make the zero-based month fit the 1–12 range that the dd/MM/yyyy parse
        // expects; picking 5 March gives mm=2, then d="5/3/<year>".
        populateSetDate(yy, mm+1, dd);

    }
    public void populateSetDate(int year, int month, int day) {
        // Built without leading zeros; the dd/MM/yyyy parse still reads single digits, so
        // "5/3/<year>" becomes "05-Mar-<year>".
        String d = day + "/" + month + "/" + year;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dat = null;
        // If parsing fails, this stays "" and the box is set to empty text.
        String newDateStr = "";
        try {
            dat = dateFormat.parse(d);
            System.out.println("DATE" + dat);
            // The month abbreviation follows the device's default locale.
            SimpleDateFormat dateForm = new SimpleDateFormat("dd-MMM-yyyy");
            System.out.println("Formated" + dateForm.format(dat));
            newDateStr = dateForm.format(dat);

        } catch (Exception e) {
            System.out.println("Excep" + e);
        }

        ((EditText) getActivity().findViewById(R.id.from_date)).setText(newDateStr);

    }

}

/**
 * Works like FromFragment but writes into the to-date box.
 */
public static class ToFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        // Create a new instance of DatePickerDialog and return it

        System.out.println("To Fragment");

        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(),this,
                yy, mm, dd);
    }

    @Override
	public void onDateSet(DatePicker view, int yy, int mm, int dd) {
        // Converts the zero-based picker month to 1–12 before parsing, as in FromFragment.
        populateSetDate(yy, mm+1, dd);

    }
    public void populateSetDate(int year, int month, int day) {
        String d = day + "/" + month + "/" + year;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dat = null;
        // Stays "" when parsing fails, which leaves the to-date box empty.
        String newDateStr = "";
        try {
            dat = dateFormat.parse(d);
            System.out.println("DATE" + dat);
            SimpleDateFormat dateForm = new SimpleDateFormat("dd-MMM-yyyy");
            System.out.println("Formated" + dateForm.format(dat));
            newDateStr = dateForm.format(dat);

        } catch (Exception e) {
            System.out.println("Excep" + e);
        }
        ((EditText) getActivity().findViewById(R.id.to_date)).setText(newDateStr);
    }

}

}
