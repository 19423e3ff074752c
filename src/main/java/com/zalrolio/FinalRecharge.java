/*
 * Shows the outcome of one recharge. The number, amount and type from the intent extras appear at
 * once. A status request for userID and history_id then goes to the backend, and its reply fills
 * the status line. The OK button returns to MainActivity and closes this screen.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class FinalRecharge extends Activity {

	TextView mobile, amount, type, status;
	Button ok_btn;
	String userID, mobileno, Amount, Ntype, history_id;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalrrecharge);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		mobile = (TextView) findViewById(R.id.final_mobile);
		amount = (TextView) findViewById(R.id.final_amount);
		type = (TextView) findViewById(R.id.final_type);
		status = (TextView) findViewById(R.id.final_status);
		ok_btn = (Button) findViewById(R.id.final_ok_btn);

		Bundle bundle = getIntent().getExtras();
		userID = bundle.getString("userid");
		mobileno = bundle.getString("mobileno");
		Amount = bundle.getString("amount");
		Ntype = bundle.getString("type");
		history_id = bundle.getString("history_id");

		mobile.setText(mobileno);
		amount.setText(Amount);
		type.setText(Ntype);

		// The command words are joined with %20, the encoded space, so the backend reads WSTATUS,
		// the user id, the history id and a final 0 as separate words.
		new HttpAsyncTask().execute(getString(R.string.domain_name)
				+ "/api/android.aspx?from=123&message=6%20WSTATUS%20" + userID
				+ "%20" + history_id + "%200");

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(FinalRecharge.this, MainActivity.class));
				// Finishing after starting MainActivity keeps this screen off the back stack, so
				// Back from the home screen does not return here.
				finish();
			}
		});
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(FinalRecharge.this);
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			return ChangePassword.GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The reply is a code and a message split at the first comma, e.g. "0,Failed" toasts
			// Failed and also shows it as the status, while "1,Success" only sets the status. A
			// code that is not a number, a reply with no comma, or a null reply all throw, and the
			// catch shows "Some Problem" instead.
			pd.cancel();
			try {
				String s[] = result.split(",");
				if (Integer.parseInt(s[0]) != 1) {
					Toast.makeText(getApplicationContext(), s[1], Toast.LENGTH_SHORT).show();
				}
				status.setText(s[1]);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Some Problem", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
