/*
 * Serves as the launch gate. Without a connected network it shows a no-network layout and stops
 * there. Otherwise CheckVersionAsync fetches a version line from the server. On the main thread,
 * it compares the line's first field with the installed versionName. A match opens LoginActivity.
 * Any other value raises a blocking dialog that either opens the store listing or exits. The back
 * key has to be pressed twice to close the screen.
 */
package com.zalrolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashScreen extends Activity {
	
	ProgressBar progressBar;
	/**
	 * If isNetworkAvailable throws, this stays false and the no-network layout is shown.
	 */
	boolean connectionStatus=false;
	int backButtonCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		connectionStatus=false;
		try{
			connectionStatus= isNetworkAvailable();
			Log.d("network:", connectionStatus+"");
		}catch (Exception e){
			Log.e("Main Activity", "Error occurred while detecting Internet Connection !, Error = " + e.toString());
			e.printStackTrace();
		}

		if(connectionStatus==true)	{
			setContentView(R.layout.splashscreen);
			progressBar=(ProgressBar)findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
			new CheckVersionAsync().execute();						

		}else{
			setContentView(R.layout.no_network);
			Toast.makeText(getApplicationContext(), "No Network Connected",Toast.LENGTH_LONG).show();
		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// first.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private class CheckVersionAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// This stays empty after an IOException, and onPostExecute reads an empty value as a
			// slow network.
			String result = "";
			InputStream in = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(getString(R.string.domain_name)+"/api/android.aspx?v=B2C");
				
				HttpResponse response= httpclient.execute(request);
				in=response.getEntity().getContent();
				BufferedReader reader=new BufferedReader(new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				// readLine strips line endings, so a multi-line reply is joined into a single
				// string.
				while((line = reader.readLine()) != null){
					str.append(line);
				}
				in.close();
				result = str.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Only the text before the first '<' is used. s[0] exists even when result is empty,
			// because splitting "" gives [""].
			String[] s = result.split("<");
			// copyOf pads or trims to exactly two fields. A reply of "2.1" gives {"2.1", null},
			// and "2.1,url,x" keeps {"2.1", "url"}.
			final String[] ver=Arrays.copyOf(s[0].split(","), 2);
			// An empty first field means nothing usable came back, so the splash closes with a
			// retry hint instead of moving on.
			if(ver[0].equals(""))
			{
				Toast.makeText(getApplicationContext(),"Retry...Slow Network",Toast.LENGTH_LONG).show(); 		
				finish();
			}
			else if(ver[0].compareToIgnoreCase(getSoftwareVersion())!=0 )
			{
				// Any difference from the installed version, higher or lower, counts as needing an
				// update. Letter case is ignored.
				progressBar.setVisibility(View.INVISIBLE);
				
				String[] link;
				// When the server sends no address, a fixed store page is put into ver[1], so both
				// the id split and the browser fallback have a value to use.
				if(ver[1] == null || ver[1].equals(""))
				{
					ver[1]="https://play.google.com/store/apps/details?id=com.any";
					link=ver[1].split("id=");
				}
				else{
					link=ver[1].split("id=");
				}
				// marketID is the text between the first "id=" and any later one. For example,
				// "...details?id=a.b" gives "a.b".
				final String marketID=link[1];
				DialogInterface.OnClickListener dialogClickListener=new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							try {
								// The market: scheme needs an installed store app. If none can
								// handle it, the catch opens the web address in ver[1] instead.
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + marketID)));
								stopActivity();
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(ver[1])));
								stopActivity();
							}
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							stopActivity();
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
				// The dialog cannot be cancelled, so neither Back nor an outside tap dismisses it.
				// The user must pick Download or Exit.
				builder.setCancelable(false);			
				builder.setMessage("New Version Available ! Please Download")
				.setPositiveButton("Download", dialogClickListener)
				.setNegativeButton("Exit",dialogClickListener)
				.show();	
			}else{
				Intent i = new Intent(SplashScreen.this,LoginActivity.class);
				startActivity(i);				
				// finish removes the splash from the back stack, so pressing Back on the login
				// screen does not return here.
				finish();
			}
		}
	}
 
	private String getSoftwareVersion()
	{
		// If the package lookup fails, this stays empty and never matches a non-empty server
		// version, so the update dialog appears.
		String version ="";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e("Package Version","Package name not found", e );
		}	   
		return version;
	}

	void stopActivity(){
		finish();
	}
	@Override
	public void onBackPressed(){
		// backButtonCount is never reset, so any second back press closes the screen, however long
		// after the first.
		if(backButtonCount >= 1){
			finish();
		}else{
			Toast.makeText(this, "Tap again to Exit", Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}
	}
}
