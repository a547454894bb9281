/*
 * Screen made of a single WebView with JavaScript turned on and an up arrow that closes it.
 */
package aap.n1mobile.cn.ui.common;

import aap.n1mobile.cn.ui.base.BaseActivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given as "url", following its links inside the app.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, clicked links would go to an outside browser; the plain client
		// keeps them loading in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes this screen rather than navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
