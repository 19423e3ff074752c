/*
 * Loads a payment page in a WebView and watches where it goes. The start URL is the "url" entry of
 * the serializable map extra, which comes with amount, history id and user id extras. Every 500 ms
 * a timer task posts a check to the main thread. Once the WebView's current URL contains the
 * domain_name string, the timer stops and jumpApplication passes the same data on to
 * FinalWalletUpdate and closes this screen. Back or the up button stop the timer, show "Request
 * Failed.." and close without passing anything on.
 */
package com.zalrolio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WalletWebview extends Activity {

	String history_id, Amount, userid;
	HashMap<String, String> hashMap;
	WebView webView;
	String url;
	/**
	 * Created on the main thread with the activity, so runnables posted to it run where the
	 * WebView may be touched.
	 */
	final Handler handler = new Handler();
	/**
	 * Shared by the poll, the back and up handlers and onDestroy, each of which cancels it.
	 */
	Timer timer;
	Activity activity = this;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#005da2")));
		progressDialog = new ProgressDialog(WalletWebview.this);
		progressDialog.setMessage("Loading...");
		Intent intent = getIntent();
		Amount = intent.getStringExtra("Amount");

		history_id = intent.getStringExtra("history_id");
		userid = intent.getStringExtra("userid");
		// The caller must supply the "map" extra with a "url" entry.
		hashMap = (HashMap<String, String>) intent.getSerializableExtra("map");
		url = hashMap.get("url");
		System.out.print("url for Atom :---" + url);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setHomeButtonEnabled(true);

		webView = (WebView) findViewById(R.id.webView);
		timer = new Timer();
		// Loading starts before the timer is scheduled. If getUrl still returns null on an early
		// tick, contains throws, and the catch shows the slow-network toast.
		gotoPage();
		// poll the WebView until it is redirected back to our domain
		TimerTask doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							String currentUrl = webView.getUrl();

							// A substring match, so any URL containing the domain_name text ends
							// the polling.
							if (currentUrl.contains(getString(R.string.domain_name))) {
								// Cancelled before forwarding so that later ticks cannot start
								// FinalWalletUpdate a second time.
								timer.cancel();

								jumpApplication();

							}
						} catch (Exception e) {
							// Repeats on every 500 ms tick for as long as the check keeps
							// throwing.
							Toast.makeText(WalletWebview.this,
									"Please wait.., slow network",
									Toast.LENGTH_LONG).show();
						}

					}

				});
			}

		};
		timer.schedule(doAsynchronousTask, 0, 500);
	}

	/**
	 * Passes the incoming extras on under the keys "map", "userid", "amount" and "history_id",
	 * then closes the dialog and this screen.
	 */
	private void jumpApplication() {
		Intent intent;
		intent = new Intent(WalletWebview.this, FinalWalletUpdate.class);
		intent.putExtra("map", hashMap);
		intent.putExtra("userid", userid);
		intent.putExtra("amount", Amount);
		intent.putExtra("history_id", history_id);
		startActivity(intent);
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		finish();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void gotoPage() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// The dialog appears on any progress report and is closed once progress reaches 90
				// or more.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				activity.setTitle("Wait...");
				activity.setTitleColor(Color.parseColor("#047bf9"));

				// setProgress
				activity.setProgress(progress * 100);

				if (progress >= 90) {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					activity.setTitle("");

				}
			}
		});

		webView.setWebViewClient(new Callback());
		webView.loadUrl(url);

	}

	private class Callback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every navigation itself, so redirects stay
			// where the poll can see them.
			return (false);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean term = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Stops polling before closing, so no check runs after the user leaves.
			timer.cancel();
			Toast.makeText(WalletWebview.this, "Request Failed..",
					Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			term = super.onOptionsItemSelected(item);
		}
		return term;
	}

	// the polling ends with the screen, however it is closed
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		timer.cancel();
		Toast.makeText(WalletWebview.this, "Request Failed..",
				Toast.LENGTH_LONG).show();

		// finish is called before the default back handling, which also ends the activity.
		finish();
		super.onBackPressed();
	}

}
