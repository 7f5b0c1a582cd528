/*
 * Shows a filter page in a WebView and turns each link the user clicks into a key/value choice
 * instead of opening it. CustomWebClient updates selectHashMap from each clicked link and rebuilds
 * the filter path "/key/value/…". getNumberGame then asks the server how many games match that
 * path, and CommTask writes the reply into numberTextView. Save hands the same path to the static
 * flStatusListener before closing. Reset empties the map and reloads the page.
 */
package com.g.lc.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.ParserPagramsForWebUrl;
import com.baidu.mobstat.StatService;
import com.http.bbs.CommToolkit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFenleiActivity extends BaseActivity{
	private LinearLayout backLineLayout;
	private WebView flWebView;
	/**
	 * Current filter choices, one value per key, which become the "/key/value" path segments.
	 * HashMap has no fixed order, so the segments may not follow the order of clicks.
	 */
	private HashMap<String,String> selectHashMap=new HashMap<String,String>();
	private Button btn, resetBtn;
	/**
	 * Static, so the list screen clears it when it is destroyed. It is set before each start of
	 * this screen; with none set, save only closes the screen.
	 */
	private static FLStatusListener flStatusListener;
	/**
	 * Filter path last built from the map and sent with every count request; it is empty at start
	 * and after reset, which means no filter.
	 */
	private String baseUrlNumber="";
	private TextView numberTextView;
	public interface FLStatusListener{
		public void BackFenLeiInf(String url);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_list_fenlei_activity);
		backLineLayout=(LinearLayout)findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);
		flWebView=(WebView)findViewById(R.id.web_view);
	     flWebView.getSettings().setJavaScriptEnabled(true);
	     flWebView.getSettings().setUseWideViewPort(true);
	     flWebView.setWebViewClient(new CustomWebClient());
	     btn=(Button)findViewById(R.id.save_btn);
	     btn.setOnClickListener(listener);
	     
	     resetBtn=(Button)findViewById(R.id.reset_btn);
	     resetBtn.setOnClickListener(listener);
	     numberTextView=(TextView)findViewById(R.id.num_game);
	     loadWeb();
	     getNumberGame();
	}
	
	private void loadWeb(){
		String url=CommToolkit.GAME_LIST_FL_URL+"/"+CommToolkit.getToken();
		flWebView.loadUrl(url);
	}
	public static void setFLStatusListener(FLStatusListener listener){
		flStatusListener=listener;
	}
	
	private class CustomWebClient extends WebViewClient {
		/**
		 * Returning true keeps the WebView on the filter page, so each link is only read for its
		 * key and value. A new key is added, the same key with the same value (ignoring case) is
		 * removed, and another value replaces the old one; e.g. clicking a=1 twice goes from
		 * "/a/1" back to "". If parsing throws, the exception is printed and the selection and
		 * count stay unchanged.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				String key = parserWebUrl.jsonObject.getString("key");
				String value = parserWebUrl.jsonObject.getString("value");

				if (key != null && value != null
						&& key.length() != 0 && value.length() != 0) {
					if (!selectHashMap.containsKey(key)) {
						selectHashMap.put(key, value);
					} else {
						String oldValue = selectHashMap.get(key);
						if (oldValue.equalsIgnoreCase(value)) {
							selectHashMap.remove(key);
						} else {
							selectHashMap.put(key, value);
						}
					}
				}
				// The path is rebuilt from the whole map and stored before getNumberGame runs,
				// because that request reads baseUrlNumber.
				String baseUrl = "";
				Iterator iter = selectHashMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object keyT = entry.getKey();
					Object valT = entry.getValue();

					baseUrl = baseUrl + "/" + keyT + "/" + valT;
				}
				baseUrlNumber=baseUrl;
				getNumberGame();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		/**
		 * Every page load, including the reload after reset, is bracketed by startLoading here and
		 * stopLoading in onPageFinished.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startLoading();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopLoading();
		}
	}
	
	   View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.equals(backLineLayout)){
					finish();
				}
				
				// Save builds the path from the map as it is now; with nothing selected the path
				// is empty, so the listener is not called and the screen just closes.
				if(v.equals(btn)){
					Iterator iter = selectHashMap.entrySet().iterator();
					String baseUrl = "";
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Object key = entry.getKey();
						Object val = entry.getValue();

						baseUrl = baseUrl + "/" + key + "/" + val;
					}
					if(baseUrl!=null&&baseUrl.length()!=0&&flStatusListener!=null){
						flStatusListener.BackFenLeiInf(baseUrl);
					}
					finish();
				}
				
				// The selection and its path are cleared first, so the count request sent next
				// carries no filter; then the filter page is loaded again.
				if(v.equals(resetBtn)){
					selectHashMap.clear();
					baseUrlNumber="";
					getNumberGame();
					loadWeb();
				}
			}};
	
			
	private class CommTask extends CommToolkit{
		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			System.out.println("t"+result);
			// CommToolkit sets what to 1 when the request succeeded.
			if(msg.what==1){
				try {
					JSONObject jsonobject = new JSONObject(result);
					// org.json throws when "total" is missing, which lands in the catch and leaves
					// the old count on screen.
					if(jsonobject.get("total")!=null&&
							jsonobject.get("total").toString().length()!=0){
						String numberStr=""+jsonobject.get("total");
						numberTextView.setText(numberStr);
					}else{
						numberTextView.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
	}
	
	/**
	 * The reply arrives in CommTask.handleMessage, which shows the count; request type 1 is passed
	 * but not checked there.
	 */
	private void getNumberGame(){
		CommTask task=new CommTask();
		task.commAsyncGet(getApplicationContext(),
				1, CommToolkit.NUMBER_FL_GAME_URL+"/"+CommToolkit.getToken(), baseUrlNumber);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); // 统计时长
	}
}
