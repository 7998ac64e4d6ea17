/*
 * Shows a payment page in a WebView, loading the address from the "link" extra, and reports the
 * outcome through the activity result. check() shows either the no-network panel, whose controls
 * open Wi-Fi settings or retry check(), or the main panel, which calls load(). The page client
 * watches each finished address. Reaching go_to_app finishes at once with RESULT_OK, while
 * reaching verify sets ok, so back or up later finish with RESULT_OK instead of RESULT_CANCELED.
 */
package com.zenlebex.buybook;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlebex.hozebook.R;

public class PaymentActivity extends AppCompatActivity {

	RelativeLayout nonet, main;
	String url = "";
	/**
	 * Becomes true once the verify page has finished loading. It decides the result returned by
	 * back and up.
	 */
	boolean ok = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");

		// Without extras the URL stays empty.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			url = "";
		} else {
			url = extras.getString("link");
		}

		nonet = (RelativeLayout) findViewById(R.id.nonet);
		main = (RelativeLayout) findViewById(R.id.activity_main);
		wv1 = (WebView) findViewById(R.id.webView);

		check();
	}

	void check() {
		if (!isNetworkAvailable()) {
			nonet.setVisibility(View.VISIBLE);
			main.setVisibility(View.INVISIBLE);
			setNoNetListeners();
		} else {
			nonet.setVisibility(View.INVISIBLE);
			main.setVisibility(View.VISIBLE);
			load();
		}
	}

	void setNoNetListeners() {
		TextView gowifi = (TextView) findViewById(R.id.checkwifi);
		Button btnreconnect = (Button) findViewById(R.id.reconnect);
		gowifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		btnreconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
	}

	private WebView wv1;

	@SuppressLint("SetJavaScriptEnabled")
	void load() {
		wv1.setWebViewClient(new MyBrowser());
		// One indeterminate dialog is shared by all page loads. onPageStarted shows it again for
		// each page.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "در حال دریافت اطلاعات", true);

		wv1.getSettings().setLoadsImagesAutomatically(true);
		wv1.getSettings().setJavaScriptEnabled(true);

		wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		wv1.loadUrl(url);

		wv1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("kharid", url);
				wv1.setVisibility(View.INVISIBLE);
				dialog.show();
				// Stores the current page address in the field, so a later retry through check()
				// reloads the last page started, not the original link.
				PaymentActivity.this.url = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// If the network dropped during the load, check() swaps to the no-network panel.
				if (isNetworkAvailable()) {
					wv1.setVisibility(View.VISIBLE);
					dialog.dismiss();
				} else {
					check();
					dialog.dismiss();
				}
// The comparison is exact, so an address with a query string or trailing slash does not match
// either branch.
if (url.equals("http://shop.example/payment/go_to_app")) {
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
				ok=false;
			}else if (url.equals("http://shop.example/payment/verify")) {
					ok =true;
				}
			}
		});
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK once payment is verified. Otherwise it walks the WebView history,
		// and with no history left it finishes with RESULT_CANCELED.
		if (ok) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (wv1.canGoBack()) {
			if (wv1.canGoBack()) {
				wv1.goBack();
			}
		} else {
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar up button skips the WebView history and finishes straight away with
		// RESULT_OK or RESULT_CANCELED according to ok.
		if (id == android.R.id.home) {

			if (ok) {
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
