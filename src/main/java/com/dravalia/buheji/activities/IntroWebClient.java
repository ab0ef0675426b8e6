/*
 * WebView client for Main's info tab: it hides Main's progress bar once a page finishes and loads
 * every followed link in the same WebView.
 */
package com.dravalia.buheji.activities;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class IntroWebClient extends WebViewClient {
	final Main main;

	IntroWebClient(Main main) {
		this.main = main;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		main.progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
