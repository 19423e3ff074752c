/*
 * Logs a user in. The button checks that both fields are filled, then sends a LOGIN message with
 * the user id and password to the backend. On a reply coded 1, it stores the credentials and
 * device details in the LoginPrefs preferences and opens MainActivity. Other screens read these
 * preference keys, so their names are shared with them.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends Activity {

	EditText userIdET, passwordET;
	Button loginButton;
	ProgressDialog pd;
	String userid, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userIdET = (EditText) findViewById(R.id.user_id);
		passwordET = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user id is trimmed. The password is sent and stored exactly as typed,
				// spaces included.
				userid = userIdET.getText().toString().trim();
				password = passwordET.getText().toString();
				if (userid.length() == 0 || password.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter User ID and Password",
							Toast.LENGTH_SHORT).show();
				} else {
					new HttpAsyncTask().execute(getString(R.string.domain_name)
							+ "/api/android.aspx?from=123&message=6%20LOGIN%20"
							+ Gas.encodeField(userid) + "%20" + Gas.encodeField(password));
				}
			}
		});
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(LoginActivity.this);
			pd.setMessage("Loading...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			// Unlike the status and balance calls elsewhere, login goes through
			// ChangePassword.POST, with the whole message still carried in the URL.
			return ChangePassword.POST(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			// The reply is split on commas. Code "1" means success, and the second part is stored
			// as emailid, e.g. "1,x" stores x. Any other code toasts the second part, or "Login
			// failed" when there is no second part.
			String s[] = result.split(",");
			if (s[0].equals("1")) {
				SharedPreferences.Editor edit = getSharedPreferences(
						"LoginPrefs", MODE_PRIVATE).edit();
				edit.putString("userid", userid);
				edit.putString("password", password);
				edit.putString("emailid", s[1]);
				edit.putString("IPaddress", WalletToWallet.getMobileIP());
				// The value saved under imei_number is the ANDROID_ID from secure settings.
				edit.putString("imei_number", Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID));
				// commit() writes synchronously, so userid and password are saved before
				// MainActivity starts and reads them.
				edit.commit();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// Finishing keeps the login screen off the back stack once the user is in.
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						s.length > 1 ? s[1] : "Login failed", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
