package com.garbetra.revenext.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.utilities.RGUtility;

/**
 * The Class RGSecondaryLoginActivity, it used to display the login webpage of the login_method configured on the platform
 */
public class RGSecondaryLoginActivity extends Activity {

	private final String USER_AGENT_ANDROID = "Android";
	private ProgressDialog mLoadingIndicator;
	/** The page that the web view shows now; the bridge answers only the sign-in service's pages. */
	private volatile String mPageUrl;
	private Context context;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rgsecondary_login);
		context = RGSecondaryLoginActivity.this;
		loginWithSSO();
	}

	/**
	 * Logins with user sso credentials/ sso login
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loginWithSSO() {
		final WebView wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		// Exposes getHTML to page scripts as window.HTMLOUT; the finalize step below calls it. Every
		// page can see it, so getHTML takes a call only while a page of the sign-in service shows.
		wv.addJavascriptInterface(new RGJavascriptInterface(), "HTMLOUT");
		// The user agent is replaced entirely by "Android", so the SSO server sees only that
		// string.
		wv.getSettings().setUserAgentString(USER_AGENT_ANDROID);
		wv.loadUrl("https://sso.example/saml/init");
		// The client is set after loadUrl, so callbacks from the first page load may be missed. If
		// onPageFinished then runs first, mLoadingIndicator would still be null.
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mPageUrl = url;
				if (mLoadingIndicator == null) {
					mLoadingIndicator = RGUtility.showProgressDialog(context);
				} else {
					mLoadingIndicator.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the finalize page counts as the end of login. Its body is hidden, then read
				// back through the bridge.
				if (url.equals("https://sso.example/saml/finalize")) {
					wv.setVisibility(View.INVISIBLE);
					wv.loadUrl("javascript:window.HTMLOUT.getHTML(document.body.innerHTML);");
				}
				mLoadingIndicator.hide();
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Finishes secondary login.
	 * 
	 * @param response
	 *            the login response
	 */
	private void finishSecondaryLogin(final String response) {
		Intent intent = new Intent();
		intent.putExtra("response", response);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		if (mLoadingIndicator != null && mLoadingIndicator.isShowing()) {
			mLoadingIndicator.dismiss();
		}
		super.onPause();
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	protected void onStop() {
		if (mLoadingIndicator != null && mLoadingIndicator.isShowing()) {
			mLoadingIndicator.dismiss();
		}
		super.onStop();
	}

	/**
	 * JavaScript bridge that receives the HTML of the final login page.
	 */
	class RGJavascriptInterface {

		/**
		 * Receives the page body HTML and finishes the login with its text.
		 * 
		 * @param htmlData
		 *            the html data
		 */
		@JavascriptInterface
		public void getHTML(final String htmlData) {
			if (mPageUrl == null || !mPageUrl.startsWith("https://sso.example/"))
				return;
			// Html.fromHtml strips the markup, so the caller receives the page text, expected to
			// be the JSON login response, under the "response" extra.
			Spanned jsonResponse = Html.fromHtml(htmlData);
			finishSecondaryLogin(jsonResponse.toString());
		}
	}
}
