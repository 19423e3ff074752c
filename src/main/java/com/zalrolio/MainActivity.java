/*
 * Hosts the home screen: a balance line above a frame that holds one fragment at a time, switched
 * from the options menu. The balance is fetched again with a BAL message on every resume and
 * whenever the window regains focus, using the userid saved in LoginPrefs. This activity also
 * routes results: a hosted child that started an activity for a result gets that result back. A
 * contact pick becomes a ten-digit number in Prepaid's static field. Add Money asks for an amount
 * in a dialog and opens WalletWebview from the backend's JSON reply.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Static: each new MainActivity overwrites it with its own label. A balance task writes to
	 * whichever label it holds when the task finishes.
	 */
	static TextView bal;
	String userid;
	ProgressDialog pd;
	// a hosted tab that asked for a result: it comes back here and is handed on to the tab
	Activity resultChild;
	/**
	 * Menu item ids are indexes into this array, and displayView's switch uses the same numbers.
	 * Reordering the titles means reordering the cases as well.
	 */
	String[] navMenuTitles = { "Home", "Recharge History", "Wallet Report",
			"Transfer Money", "Wallet to Wallet", "Add Money",
			"Change Password", "Setting", "Offers", "Terms & Conditions" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bal = (TextView) findViewById(R.id.bal);
		SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
		userid = settings.getString("userid", "");
		// On recreation the fragment manager restores the frame's fragment itself. Adding one here
		// as well would stack a second home fragment over it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.frame_container, new TabActivtyLayout()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshBalance();
	}

	// a payment or transfer in a tab or fragment ends by closing its dialogs: the focus comes back here
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after any dialog or menu closes, and also right after the first resume.
		// One visit can therefore start several balance requests, and the last one to finish sets
		// the label.
		if (hasFocus) {
			refreshBalance();
		}
	}

	private void refreshBalance() {
		new BalanceAsyncTask().execute(getString(R.string.domain_name)
				+ "/api/android.aspx?from=123&message=6%20BAL%20" + userid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < navMenuTitles.length; i++) {
			// Each item gets i as both its id and its order, so onOptionsItemSelected receives the
			// array index back.
			menu.add(Menu.NONE, i, i, navMenuTitles[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		displayView(item.getItemId());
		return true;
	}

	private void displayView(int position) {
		Fragment fragment = null;
		// Case 5 opens a dialog and leaves fragment null, so the frame is not replaced. An id
		// outside 0 to 9 does nothing at all.
		switch (position) {
		case 0:
			fragment = new TabActivtyLayout();
			break;
		case 1:
			fragment = new RechargeHistory();
			break;
		case 2:
			fragment = new WalletTranactionReaport();
			break;
		case 3:
			fragment = new TransferMoney();
			break;
		case 4:
			fragment = new WalletToWallet();
			break;
		case 5:
			addMoney();
			break;
		case 6:
			fragment = new ChangePassword();
			break;
		case 7:
			fragment = new Setting();
			break;
		case 8:
			fragment = new StaticPage();
			break;
		case 9:
			fragment = new TermsConditions();
			break;
		}
		if (fragment != null) {
			replaceFragment(fragment);
		}
	}

	public void replaceFragment(Fragment someFragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.frame_container, someFragment);
		// Every switch goes on the back stack, so Back returns to the previous fragment instead of
		// leaving the activity.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	// asks the amount, then the backend opens a wallet top-up and gives its payment page
	private void addMoney() {
		final EditText amountET = new EditText(this);
		// The number input class allows digits only, so the amount is a whole number. An empty
		// amount is rejected in the click handler.
		amountET.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this).setTitle("Add Money")
				.setMessage("Enter Amount").setView(amountET)
				.setPositiveButton("Add", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String amount = amountET.getText().toString();
						if (amount.length() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please Enter Amount", Toast.LENGTH_SHORT)
									.show();
						} else {
							// For an amount of 200, the message ends in WREQ, the userid and 200,
							// each separated by %20.
							new WalletAsyncTask(amount).execute(getString(R.string.domain_name)
									+ "/api/android.aspx?from=123&message=6%20WREQ%20"
									+ userid + "%20" + amount);
						}
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode) {
		// A negative request code means no result is wanted, so the default handling applies.
		// Otherwise the child is remembered and this activity starts the intent itself, so the
		// result comes back through onActivityResult here.
		if (requestCode < 0) {
			super.startActivityFromChild(child, intent, requestCode);
		} else {
			resultChild = child;
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Only a LandLine child has its result forwarded. resultChild is cleared before the call,
		// so a later result is not sent to it a second time.
		if (resultChild instanceof LandLine) {
			LandLine child = (LandLine) resultChild;
			resultChild = null;
			child.onActivityResult(reqCode, resultCode, data);
			return;
		}
		// Only a successful pick under Prepaid.PICK_CONTACT is handled. The picked contact's _ID
		// selects its phone rows, and the first row's number is used.
		if (reqCode == Prepaid.PICK_CONTACT && resultCode == RESULT_OK) {
			Cursor c = getContentResolver().query(data.getData(), null, null,
					null, null);
			if (c != null && c.moveToFirst()) {
				String id = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor pCur = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { id }, null);
				if (pCur != null && pCur.moveToFirst()) {
					// Every non-digit is dropped and only the last ten digits are kept, e.g. "+91
					// 98765-12345" becomes "919876512345" and then "9876512345". Because of
					// Math.max, a number shorter than ten digits is kept whole.
					String phone = pCur.getString(
							pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
							.replaceAll("\\D", "");
					Prepaid.numberField.setText(phone.substring(Math.max(0,
							phone.length() - 10)));
					// Called only after the number has been written into the field.
					Prepaid.onContactResult();
				}
			}
		}
	}

	/**
	 * Runs without a progress dialog, because it fires on every resume and focus change.
	 */
	private class BalanceAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			return ChangePassword.GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Code "1" shows the rs string followed by the second part, e.g. "1,450.00" shows it
			// before 450.00. Another code toasts the second part when there is one. A reply with
			// no comma leaves the label unchanged.
			String s[] = result.split(",");
			if (s[0].equals("1")) {
				bal.setText(getString(R.string.rs) + s[1]);
			} else if (s.length > 1) {
				Toast.makeText(getApplicationContext(), s[1],
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class WalletAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept from the dialog so that it can be passed on to WalletWebview, since the reply does
		 * not carry it.
		 */
		String amount;

		public WalletAsyncTask(String amount) {
			this.amount = amount;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(MainActivity.this);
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
			pd.cancel();
			try {
				// This reply is JSON, unlike the comma-separated replies elsewhere. Status 0 means
				// the top-up was opened, and its TransactionID travels on as history_id. A missing
				// key or a reply that is not JSON ends in "Some Problem".
				JSONObject resultObject = new JSONObject(result);
				if (resultObject.getInt("Status") == 0) {
					// The payment page address is passed inside a HashMap extra named map, under
					// the key url.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", resultObject.getString("URL"));
					Intent intent = new Intent(MainActivity.this,
							WalletWebview.class);
					intent.putExtra("Amount", amount);
					intent.putExtra("history_id",
							resultObject.getString("TransactionID"));
					intent.putExtra("userid", userid);
					intent.putExtra("map", map);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							resultObject.getString("Error Description"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Some Problem",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
