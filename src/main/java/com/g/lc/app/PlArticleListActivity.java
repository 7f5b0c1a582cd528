/*
 * Shows an article's comments in a WebView loaded from a URL built from the token and the
 * article_id extra. The bottom bar opens SendArticlePlActivity for a result, and a success result
 * reloads the page so the new comment appears. CustomWebClient shows the loading view when a page
 * starts and hides it when it finishes.
 */
package com.g.lc.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.http.bbs.CommToolkit;

public class PlArticleListActivity extends BaseActivity {

	private RelativeLayout plLinearLayout;
	private WebView webView;
	private LinearLayout backLineLayout;
	
	private String articleid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.pl_article_list_activity);
		// Keeps the keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle mBundle = getIntent().getExtras();
		articleid = mBundle.getString("article_id");
		
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
        backLineLayout.setOnClickListener(listener);
		plLinearLayout = (RelativeLayout) findViewById(R.id.down_tool_bar);
        plLinearLayout.setOnClickListener(listener);
        
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new CustomWebClient());
        loadWebUrl();
	}
	
	private class CustomWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Returning true stops the WebView from following a link itself, and nothing here
			// loads it instead, so tapped links leave the page as it is.
			return true;
		}
		
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			startLoading();
		};
		
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			stopLoading();
		};

		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v.equals(backLineLayout)) {
				finish();
			}
			
			if (v.equals(plLinearLayout)) {
				
				Bundle mBundle = new Bundle();
				mBundle.putString("article_id", articleid);
				Intent it = new Intent(PlArticleListActivity.this, SendArticlePlActivity.class);
				it.putExtras(mBundle);
				
				// The request code is not checked on return; onActivityResult reacts only to the
				// result code.
				startActivityForResult(it, 1001);
			}
		}
	};
	
	private void loadWebUrl() {
		
		webView.loadUrl("");
		
		// The path ends with the article id: for article 15 it is the base, then the token, then
		// /contentid/15.
		String url = CommToolkit.PL_NEWS_LIST_URL + "/" + CommToolkit.getToken() + "/contentid/" + articleid;
		webView.loadUrl(url);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code, such as a cancelled send, leaves the loaded page as it is.
		if (CommToolkit.SUCCESS_STATUS == resultCode) {
			// 更新评语表
			
			loadWebUrl();
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
