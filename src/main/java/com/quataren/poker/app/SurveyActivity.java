/*
 * Opens the survey address from SyncState in a JavaScript-enabled WebView, and finishes at once
 * when no address is stored. The page stays hidden behind the loading view until it finishes
 * loading, and each new page start shows the loader again.
 */
package com.quataren.poker.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataren.poker.R;
import com.quataren.poker.widget.LoadingView;

import app.client.state.LoginStore;
import app.data.cache.SyncState;

@SuppressLint("SetJavaScriptEnabled")
public class SurveyActivity extends BaseActivity {
	
	private WebView webView;

	private LoadingView loadingView;
	
	@Override
	public boolean finishIfIdle() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_survey);
		
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				loadingView.hide();
				// The view is made visible only here, after a page finishes.
				webView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				loadingView.show();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		String url = SyncState.getSurveyUrl(this);
		
		if (url == null) {
			finish();
			return;
		}
		
		// An address ending in "=" takes the login alias as its last value, so one ending "?name="
		// loads as "?name=" plus the alias.
		if (url.endsWith("=")) {
			String name = LoginStore.getInstance().getAlias(getApplicationContext());
			url += name;
		}
		
		webView.setVisibility(View.INVISIBLE);
		webView.loadUrl(url);
	}
	
	public static class SurveyWebView extends WebView {
		
		public SurveyWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public SurveyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}
		
		@Override
		public boolean onCheckIsTextEditor() {
			return true;
		}
	}
}
