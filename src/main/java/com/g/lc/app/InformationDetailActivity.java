/*
 * Displays one news article in a WebView and gives the bottom bar actions to open its comment
 * list, write a comment, save the article or share it. onCreate reads the extras "urlstr",
 * "articleid" and "commnumber", wires every bar view to the shared click listener, and loads the
 * first page through loadPageWebView. CustomWebClient intercepts every link tapped inside the
 * page: game links open the game detail screen and paging links reload this article at another
 * page. Saving goes through a CommTask request whose reply handleMessage turns into a toast. The
 * comment count label is driven by the commNumber string, which rises by one when the comment
 * screen reports success.
 */
package com.g.lc.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.ParserPagramsForWebUrl;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.UserLogin;
import com.http.bbs.CommToolkit;


import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetailActivity extends BaseActivity{
	private WebView webView;
	private String url;
	private String articleid;
	private LinearLayout backLineLayout;
	private RelativeLayout plLinearLayout;
	private TextView numberBtn;
	private Button saveButton,shareButton;
	private TextView sendPlAction;
	private UserLogin userLogin;
	private RelativeLayout bg_View;
	/**
	 * Comment count as passed in the extras; onActivityResult parses it as an int, so it must hold
	 * digits.
	 */
	private String commNumber;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.information_detail_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		bg_View= (RelativeLayout) findViewById(R.id.bg_id_view);
		
		// The "urlstr" value stored in url is only kept when articleid is empty, because
		// loadPageWebView overwrites url before loading anything.
		Bundle mBundle=getIntent().getExtras();
		url= mBundle.getString("urlstr");
		articleid=mBundle.getString("articleid");
		commNumber=mBundle.getString("commnumber");		
	
		
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);
		
		plLinearLayout = (RelativeLayout) findViewById(R.id.pl_number_linearLayout);
		plLinearLayout.setOnClickListener(listener);
		
		numberBtn= (TextView) findViewById(R.id.number_number);
		// The label is the g_list_pl string, a space, then the count, e.g. "<g_list_pl> 12".
		String numStr =  getResources().getString(R.string.g_list_pl) + " " +commNumber;
		numberBtn.setText(numStr);
		
		sendPlAction=(TextView) findViewById(R.id.reply_text);
		sendPlAction.setOnClickListener(listener);
		
		saveButton=(Button) findViewById(R.id.save_btn);
		shareButton=(Button) findViewById(R.id.photo_btn);
		saveButton.setOnClickListener(listener);
		shareButton.setOnClickListener(listener);
		
		
		
		
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new CustomWebClient());
		
		// With an empty article id nothing is loaded and the WebView stays blank.
		if(articleid.length()!=0){
			loadPageWebView(0);
		}
		
		
				
	}
	
	
	/**
	 * Builds the detail URL from the base, the current token and the article id. Page 0 or below
	 * omits the page segment, giving ".../<token>/contentid/42", while page 3 gives
	 * ".../<token>/contentid/42/page/3".
	 */
	private void loadPageWebView(int page){
		if(page<=0){
			url=CommToolkit.T_NEWS_DETAIL+"/"+
					CommToolkit.getToken()+
					"/contentid/"+articleid;
			webView.loadUrl(url);
		}else{
			url=CommToolkit.T_NEWS_DETAIL+"/"+
					CommToolkit.getToken()+
					"/contentid/"+articleid+"/page/"+page;
			webView.loadUrl(url);
		}
	}
	
	
	
	
	
	/**
	 * The login is re-read on each tap, so a login made in SelectLoginActivity counts the next
	 * time save is pressed.
	 */
	private void addSavedArticle(){
		userLogin = UserLogin.readAccessToken(getApplicationContext());
		
		
		// Both userid and username must be non-null and non-empty; otherwise the user is sent to
		// the login screen and no request is made.
		if(userLogin!=null && userLogin.userid!=null
				&& userLogin.username!=null &&
				userLogin.userid.length()!=0 &&
				userLogin.username.length()!=0){
			startLoading();
			CommTask task=new CommTask();
			// The base URL carries the token, and the path suffix carries the user id and article
			// id. The reply comes back through CommTask.handleMessage, which ends the loading
			// state started just above.
			task.commAsyncGet(
					getApplicationContext(), 
					0, 
					CommToolkit.WZ_ADD_SAVE_URL+"/"+
							CommToolkit.getToken(), 
					"/uid/"+userLogin.userid+"/contentid/"+articleid);
			
		}else{
			Intent it = new Intent(this 
					,SelectLoginActivity.class);
			startActivity(it);
		}
	}
	
	/**
	 * A new share overlay is inflated on every call and added on top of bg_View. Tapping its
	 * background or any of the five targets removes that same overlay instance.
	 */
	private void shareArticle(){
		final LinearLayout shareView=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.share_view, null);
		shareView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout bg_RelativeLayout=(RelativeLayout) shareView.findViewById(R.id.bg_linearLayout_id);
		bg_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bg_View.removeView(shareView);
				
			}
		});
		
		bg_View.addView(shareView);
		
		shareView.findViewById(R.id.top_1_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWithType(ShareToOtherPlatformActivity.WEIXIN_S_FRIEND, 
						ShareToOtherPlatformActivity.WEIXIN_S_FRIEND_TYPE);
				bg_View.removeView(shareView);
			
			}
		});
		shareView.findViewById(R.id.top_2_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWithType(ShareToOtherPlatformActivity.WEIXIN_S_QUAN, 
						ShareToOtherPlatformActivity.WEIXIN_S_QUAN_TYPE);
				bg_View.removeView(shareView);
				
			}
		});
		
		shareView.findViewById(R.id.top_3_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWithType(ShareToOtherPlatformActivity.SINA_WEIBO, 
						ShareToOtherPlatformActivity.SINA_WEIBO_TYPE);
				bg_View.removeView(shareView);
				
			}
		});
		
		shareView.findViewById(R.id.down_1_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWithType(ShareToOtherPlatformActivity.QQ_S_FRIEND, 
						ShareToOtherPlatformActivity.QQ_S_FRIEND_TYPE);
				bg_View.removeView(shareView);
			
			}
		});
		
		shareView.findViewById(R.id.down_2_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWithType(ShareToOtherPlatformActivity.QQ_S_SPACE, 
						ShareToOtherPlatformActivity.QQ_S_SPACE_TYPE);
				bg_View.removeView(shareView);
				
			}
		});
		
	}
	
	/**
	 * Packs the numeric share type, its matching string form and the article id for
	 * ShareToOtherPlatformActivity. The game id is not used for article shares, so it is left
	 * blank.
	 */
	private void shareWithType(int type,String typeStr){
		Bundle mBundle=new Bundle();
		mBundle.putInt("sharetype", type);
		mBundle.putString("article_id", articleid);
		mBundle.putString("game_id", "");
		mBundle.putString("share_type_str",typeStr);		
		Intent it=new Intent(InformationDetailActivity.this,ShareToOtherPlatformActivity.class);
		it.putExtras(mBundle);
		startActivity(it);
	}
	
	View.OnFocusChangeListener fListener=new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(v.hasFocus()){
				
			}
		}
	};
	
	
	/**
	 * One listener serves all five bar views and tells them apart by comparing the clicked view
	 * against the stored fields. The checks are independent ifs, so each view triggers only its
	 * own branch.
	 */
	android.view.View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(backLineLayout)){
				finish();
			}
			
			if(v.equals(plLinearLayout)){
				Bundle mBundle =new Bundle();
				mBundle.putString("article_id", articleid);
				Intent it = new Intent(InformationDetailActivity.this,PlArticleListActivity.class);
				it.putExtras(mBundle);
				startActivity(it);
			}
			if(v.equals(sendPlAction)){
				Bundle mBundle = new Bundle();
				mBundle.putString("article_id", articleid);
				Intent it = new Intent(InformationDetailActivity.this
						,SendArticlePlActivity.class);
				it.putExtras(mBundle);
				// Request code 1001 makes the result come back to onActivityResult, which bumps
				// the count.
				startActivityForResult(it, 1001);
			}
			if(v.equals(saveButton)){
				addSavedArticle();
			}
			if(v.equals(shareButton)){
				shareArticle();
			}
			
		}
	};
	

	private	class CommTask extends CommToolkit{
		
		@Override
		public boolean handleMessage(Message msg) {
			// Called before the message type is checked, so the loading state ends even when the
			// request failed.
			stopLoading();
			String result = msg.getData().getString("result");
			// Only message type 1 carries a JSON body to parse; any other type shows nothing.
			if(msg.what==1){
				try {
					JSONObject jsonobject = new JSONObject(result);
					com.selvador.interfaces.Result resultStatus = new com.selvador.interfaces.Result();
					resultStatus.parserNode(jsonobject);
					// Both status branches show the server's message, so the user sees either the
					// success or the error text from the reply.
					if(resultStatus.status.equalsIgnoreCase("1")){
						Toast.makeText(InformationDetailActivity.this, resultStatus.message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(InformationDetailActivity.this, resultStatus.message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			return false;
		}
		
		
	}
	
	
	public void updateView() {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any child activity returning SUCCESS_STATUS raises the
		// count.
		if(CommToolkit.SUCCESS_STATUS==resultCode){
			// For example, "5" becomes "6", and the label is rebuilt with the same prefix used in
			// onCreate.
			commNumber=String.valueOf(Integer.parseInt(commNumber)+1);
			String numStr =  getResources().getString(R.string.g_list_pl) + " " + commNumber;
			numberBtn.setText(numStr);
			
		}
	}
	
	/**
	 * Baidu statistics needs onResume and onPause paired on each visible session of this screen.
	 */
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
	
	
	
	private class CustomWebClient extends  WebViewClient{
			/**
			 * Returning true for every URL stops the WebView from ever navigating by itself. Only
			 * "game" and "fenye" link types do anything. Any other type, or a URL whose parsed
			 * JSON lacks a needed key, is ignored after its exception is caught.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				try {
					ParserPagramsForWebUrl parserWebUrl=new ParserPagramsForWebUrl();
					parserWebUrl.parserPagrms(url);
					JSONObject obj=parserWebUrl.jsonObject;
					String type=obj.getString("type");
					if(type.equalsIgnoreCase("game")){
						String gameid=obj.getString("app_id");
						Bundle mBundle = new Bundle();
						mBundle.putString("gameid",gameid );
						Intent it = new Intent(InformationDetailActivity.this,GameDetailActivity.class);
						it.putExtras(mBundle);
						startActivity(it);
					}else if(type.equalsIgnoreCase("fenye")){
						// paged article: load the requested page
						String page=obj.getString("page");
						loadPageWebView(Integer.parseInt(page));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			
			/**
			 * onPageStarted and onPageFinished bracket each page load, including pages reached by
			 * loadPageWebView, with the loading state.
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
	
	
}
