/*
 * Runs a payment for a recharge in a WebView and moves to FinalRecharge when the flow returns.
 * onCreate reads the order from the intent extras, pairs it with fixed merchant fields, fills a
 * missing txnid and SHA-512-hashes the fields with the salt. webview_ClientPost then loads a form
 * that POSTs mapParams to base_url plus "/_payment" as soon as it loads. The page is left either
 * by jumpApplication, run once under flag when onProgressChanged sees the return URL, or by
 * success on the "PayUMoney" bridge via mHandler.
 */
package com.zalrolio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@SuppressLint("SetJavaScriptEnabled")
public class PayMentGateWay extends Activity {

	private String post_Data = "";
	final Activity activity = this;
	private String tag = "PayMentGateWay";
	/**
	 * merchant_key and salt both enter the hash, but only merchant_key is posted (as "key");
	 * base_url plus "/_payment" becomes the form action.
	 */
	String merchant_key = "YOUR_MERCHANT_KEY", salt = "YOUR_MERCHANT_SALT", 
			base_url="https://secure.payu.in";

	String action = "";
	WebView webView;
	/**
	 * Set to 1 when a required field is empty; no hash is computed, action stays "" and onCreate
	 * finishes before posting.
	 */
	int error = 0;
	String hashString = "", txnid = "", amount, history_id, userid, mobileno, type, payamount,
			profile_code;
	private String hashSequence, hash;
	Map<String, String> params;
	ProgressDialog progressDialog;
	/**
	 * Flat list alternating name and value, so its size must stay even: the pairing loop reads
	 * index i+1 and goes out of bounds on an odd size.
	 */
	private ArrayList<String> post_val;
	  /**
	   * Lets jumpApplication run only once, since onProgressChanged fires many times while the
	   * return page loads.
	   */
	  boolean flag=true;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please Wait....");
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		webView = new WebView(this);
		setContentView(webView);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		 SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);

		Intent intent = getIntent();
		// The starting intent must carry extras; the five values read here are passed on to
		// FinalRecharge later.
		Bundle bundle = intent.getExtras();

		amount = bundle.getString("amount");
		history_id = bundle.getString("history_id");
		userid = bundle.getString("userid");
		mobileno = bundle.getString("mobileno");
		type = bundle.getString("type");

		post_val = new ArrayList<String>();
		post_val.add("key");
		post_val.add(merchant_key);
		post_val.add("txnid");
		// history_id is sent as the transaction id; only when it is null or blank is a random one
		// generated below.
		post_val.add(history_id);
		post_val.add("amount");
		post_val.add(amount);
		post_val.add("firstname");
		post_val.add("abc");
		post_val.add("email");
		// Falls back to "" when no e-mail is stored, which fails the required-field check and ends
		// the activity.
		post_val.add(settings.getString("emailid", ""));
		post_val.add("phone");
		post_val.add(userid);
		post_val.add("productinfo");
		post_val.add("recharge");
		post_val.add("surl");
		// The same return URL serves as surl, furl and curl and is matched in onProgressChanged,
		// so all four must change together.
		post_val.add(getString(R.string.domain_name)+"/api/pg_return.aspx?");
		post_val.add("furl");
		post_val.add(getString(R.string.domain_name)+"/api/pg_return.aspx?");
		post_val.add("curl");
		post_val.add(getString(R.string.domain_name)+"/api/pg_return.aspx?");
		post_val.add("service_provider");  // Note: Don't change this value
		post_val.add("payu_paisa"); // Note: Don't change this value
		Log.d(tag, "post_val: "+post_val);
		
		params = new HashMap<String, String>();
		// Steps by two so post_val[i] is a name and post_val[i+1] its value: ["key", K, "txnid",
		// T] gives {key=K, txnid=T}; a repeated name keeps its last value.
		for (int i = 0; i < post_val.size(); i = i + 2) {
			params.put(post_val.get(i), post_val.get(i + 1));
		}
		// With no txnid, a random int and the epoch seconds are joined as text, SHA-256 hashed and
		// cut to 20 hex chars: 42 and 1000 give "421000", whose 64-char digest keeps its first 20.
		if (empty(params.get("txnid"))) {
			Random rand = new Random();
			String rndm = Integer.toString(rand.nextInt())
					+ (System.currentTimeMillis() / 1000L);
			txnid = hashCal("SHA-256", rndm).substring(0, 20);
			params.put("txnid", txnid);
		} else
			txnid = params.get("txnid");

		hash = "";
		String hashSequence = "key|txnid|amount|productinfo|firstname|email|udf1|udf2|udf3|udf4|udf5|udf6|udf7|udf8|udf9|udf10";

		// post_val never supplies a "hash", so with this list the hash is always computed here
		// rather than taken from params.
		if (empty(params.get("hash")) && params.size() > 0) {
			if (empty(params.get("key"))
					|| empty(params.get("txnid"))
					|| empty(params.get("amount"))
					|| empty(params.get("firstname"))
					|| empty(params.get("email"))
					|| empty(params.get("phone"))
					|| empty(params.get("productinfo"))
					|| empty(params.get("surl"))
					|| empty(params.get("furl"))
					|| empty(params.get("service_provider"))) {
				error = 1;

			} else {

				String[] hashVarSeq = hashSequence.split("\\|");

				// Each field, or "" if empty, is followed by "|": key K, txnid T, amount 10,
				// productinfo recharge, firstname abc and email e give "K|T|10|recharge|abc|e|"
				// plus ten more "|" for the udf slots, sixteen pipes in all, before the salt.
				for (String part : hashVarSeq) {
					hashString = (empty(params.get(part)) ? hashString
							.concat("") : hashString.concat(params
							.get(part)));
					hashString = hashString.concat("|");
				}

				hashString = hashString.concat(salt);
				hash = hashCal("SHA-512", hashString);
				System.out.println("SHA-512 " + hash);
				action = base_url.concat("/_payment");

			}
		} else if (!empty(params.get("hash"))) {
			hash = params.get("hash");
			action = (base_url.concat("/_payment"));

		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				String url = webView.getUrl();
				System.out.println("URL : "+url);
				// Matched by exact string comparison, so the return URL with anything appended
				// after "?" is not recognised and no jump happens.
				if (url != null && (url.compareTo(getString(R.string.domain_name)+"/api/pg_return.aspx?") == 0
						|| url.compareTo(getString(R.string.domain_name)+"/api/pg_return.aspx?") == 0
						|| url.compareTo(getString(R.string.domain_name)+"/api/pg_return.aspx?") == 0)) {
					System.out.println("Helo appliocation");
				 if(flag){
					 flag=false;
						
					jumpApplication();
				 }
				}
					 
				try{  
				 // Each callback reopens the dialog if closed and closes it once progress reaches
				 // 90, so it shows only while a page is below 90 percent; exceptions from show or
				 // cancel are ignored.
				 if(!progressDialog.isShowing()){
					 progressDialog.show(); 
				 }
				 if(progress>=90){
				 if (progressDialog.isShowing()) {
					   
					    progressDialog.cancel();
					   }
				 }
				}catch(Exception e){

				}
				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					System.out.println("error : " + description+ " errorcode "+errorCode+" failing url"+failingUrl);
				        Toast.makeText(activity, "error : " + description+ " errorcode "+errorCode+" failing url"+failingUrl, Toast.LENGTH_LONG).show();
						Toast.makeText(activity, "Oh no! " + description,
								Toast.LENGTH_SHORT).show();

				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning the default (false) lets the WebView load each redirect itself,
					// keeping the whole payment flow in this view.
					return super.shouldOverrideUrlLoading(view, url);
				}
				
			});  
			
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setBuiltInZoomControls(true);
		 	// No cache and cleared history, so pages or responses from an earlier payment are not
		 	// reused.
		 	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			webView.getSettings().setDomStorageEnabled(true);
			webView.clearHistory();
			webView.clearCache(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
		 	webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			// Page script can call PayUMoney.success(id, paymentId); only methods annotated
			// @JavascriptInterface are exposed.
			webView.addJavascriptInterface(new PayUJavaScriptInterface(activity),
					"PayUMoney");

			// key and service_provider come from constants, hash from above, and every other field
			// from params or "" when missing, so no value here is null.
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("key", merchant_key);
			mapParams.put("hash", hash);
			mapParams.put("txnid", (empty(params.get("txnid"))) ? ""
					: params.get("txnid"));
			Log.d(tag, "txnid: "+params.get("txnid"));
			mapParams.put("service_provider", "payu_paisa");
			
			mapParams.put("amount", (empty(params.get("amount"))) ? ""
					: params.get("amount"));
			mapParams.put("firstname",
					(empty(params.get("firstname"))) ? ""
							: params.get("firstname"));
			mapParams.put("email", (empty(params.get("email"))) ? ""
					: params.get("email"));
			mapParams.put("phone", (empty(params.get("phone"))) ? ""
					: params.get("phone"));
			mapParams.put("productinfo",
					(empty(params.get("productinfo"))) ? ""
							: params.get("productinfo"));
			mapParams.put("surl", (empty(params.get("surl"))) ? ""
					: params.get("surl"));
			mapParams.put("furl", (empty(params.get("furl"))) ? ""
					: params.get("furl"));
			mapParams.put("curl", (empty(params.get("curl"))) ? ""
					: params.get("curl"));
			mapParams.put("lastname",
					(empty(params.get("lastname"))) ? ""
							: params.get("lastname"));
			mapParams.put("address1",
					(empty(params.get("address1"))) ? ""
							: params.get("address1"));
			mapParams.put("address2",
					(empty(params.get("address2"))) ? ""
							: params.get("address2"));
			mapParams.put("city", (empty(params.get("city"))) ? ""
					: params.get("city"));
			mapParams.put("state", (empty(params.get("state"))) ? ""
					: params.get("state"));
			mapParams.put("country",
					(empty(params.get("country"))) ? ""
							: params.get("country"));
			mapParams.put("zipcode",
					(empty(params.get("zipcode"))) ? ""
							: params.get("zipcode"));
			mapParams.put("udf1", (empty(params.get("udf1"))) ? ""
					: params.get("udf1"));
			mapParams.put("udf2", (empty(params.get("udf2"))) ? ""
					: params.get("udf2"));
			mapParams.put("udf3", (empty(params.get("udf3"))) ? ""
					: params.get("udf3"));
			mapParams.put("udf4", (empty(params.get("udf4"))) ? ""
					: params.get("udf4"));
			mapParams.put("udf5", (empty(params.get("udf5"))) ? ""
					: params.get("udf5"));
			mapParams.put("pg", (empty(params.get("pg"))) ? ""
					: params.get("pg"));

			if (error == 1) {
				// a required field, e.g. the e-mail, is empty: there is no hash to pay with
				Toast.makeText(activity, "Payment details are incomplete", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			webview_ClientPost(webView, action, mapParams.entrySet());

	}

	 /**
	  * Closes the dialog, forwards the original order extras to FinalRecharge and finishes so Back
	  * does not return to the payment page.
	  */
	 protected void jumpApplication(){ 
  			
			if(progressDialog.isShowing()){
			 	progressDialog.cancel();
			 }

			Intent i = new Intent(this,FinalRecharge.class);
			System.out.println("intent ");
			i.putExtra("userid", userid);
			i.putExtra("mobileno", mobileno);
			i.putExtra("type", type);
			i.putExtra("amount", amount);
			i.putExtra("history_id", history_id);
			startActivity(i);
			finish();
		}
		 /**
		  * Builds an HTML page whose body onload submits form1 by POST to url with one hidden
		  * input per entry, then loads it so the WebView sends the form; a null value would be
		  * written as the text "null".
		  */
		 public void webview_ClientPost(WebView webView, String url,
					Collection<Map.Entry<String, String>> postData) {
				StringBuilder sb = new StringBuilder();

				sb.append("<html><head></head>");
				sb.append("<body onload='form1.submit()'>");
				sb.append(String.format("<form id='form1' action='%s' method='%s'>",
						url, "post"));
				for (Map.Entry<String, String> item : postData) {
					// values are escaped so quotes or markup cannot break out of the attribute
					sb.append(String.format(
							"<input name='%s' type='hidden' value='%s' />",
							item.getKey(), item.getValue() == null ? null : TextUtils.htmlEncode(item.getValue())));
					System.out.println("sb <input name='%s' type='hidden' value='%s' />"+item.getKey()+" , "+item.getValue());
				}
				sb.append("</form></body></html>");
				Log.d(tag, "webview_ClientPost called");
				System.out.println("url " + sb.toString());
				webView.loadData(sb.toString(), "text/html", "utf-8");
			}

			/* An instance of this class will be registered as a JavaScript interface */
			public class PayUJavaScriptInterface {
				Context mContext;

				/** Instantiate the interface and set the context */
				PayUJavaScriptInterface(Context c) {
					mContext = c;
				}

				/** This will be called on success */
				@JavascriptInterface
				public void success(long id, final String paymentId) {
					// Bridge calls arrive off the UI thread, so the switch is posted to mHandler;
					// CLEAR_TOP with SINGLE_TOP reuses an existing FinalRecharge and removes
					// activities above it.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mHandler = null;
							Intent i = new Intent(PayMentGateWay.this,
									FinalRecharge.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.putExtra("result", "success");
							i.putExtra("paymentId", paymentId);
							startActivity(i);
							finish();
						}
					});
				}
			}

			/**
			 * Same hand-off as the bridge's success but with extras account_name and _id; as a
			 * plain activity method it is not exposed to page script.
			 */
			public void success(long id, final String paymentId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mHandler = null;
						Intent i = new Intent(PayMentGateWay.this,
								FinalRecharge.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("account_name", "success");
						i.putExtra("_id", paymentId);
						startActivity(i);
						finish();
					}
				});
			}

			/**
			 * Created while the activity is constructed on the main thread, so runnables posted to
			 * it run there.
			 */
			Handler mHandler = new Handler();
		
			/**
			 * True for null or whitespace-only strings, so "  " counts as missing.
			 */
			public boolean empty(String s) {
				if (s == null || s.trim().equals(""))
					return true;
				else
					return false;
			}

			/**
			 * Returns the lowercase hex digest of str under the named algorithm, or "" if that
			 * algorithm is unavailable.
			 */
			public String hashCal(String type, String str) {
				byte[] hashseq = str.getBytes();
				StringBuffer hexString = new StringBuffer();
				try {
					MessageDigest algorithm = MessageDigest.getInstance(type);
					algorithm.reset();
					algorithm.update(hashseq);
					byte messageDigest[] = algorithm.digest();

					for (int i = 0; i < messageDigest.length; i++) {
						// Masking with 0xFF maps the signed byte to 0 to 255 and a single digit
						// gets a leading zero: byte 10 gives "0a", byte -1 gives "ff", so output
						// is two chars per byte.
						String hex = Integer.toHexString(0xFF & messageDigest[i]);
						if (hex.length() == 1)
							hexString.append("0");
						hexString.append(hex);
					}

				} catch (NoSuchAlgorithmException nsae) {
				}
				return hexString.toString();
			}

		}
