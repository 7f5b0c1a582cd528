/*
 * Shows one game's detail screen: a header with name, size and type, stars and logo, over four
 * tabs, two drawn in a WebView and two as paged lists. onCreate wires the views and requests base
 * info for the "gameid" extra, and CommTask.handleMessage routes each reply by request type to a
 * parser. Parsed base info fills gameDetail, the header and the set of usable tabs. buttonSelected
 * switches tabs and starts each tab's load, with list pages tracked in glNaviInf and lbNaviInf.
 * The isLoadingBool flag lets one fetch start at a time, and every reply and tab switch clears it.
 */
package com.g.lc.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.GameDetail;
import com.selvador.interfaces.GiftListInf;
import com.selvador.interfaces.InformationInf;
import com.selvador.interfaces.NaviInf;
import com.selvador.interfaces.UserLogin;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import java.util.ArrayList;

import me.maxwin.view.GameDetailXListView;
import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements the list's pull-to-refresh and load-more callbacks, which act only while a list
 * tab is selected.
 */
public class GameDetailActivity extends BaseActivity  implements XListView.IXListViewListener{

	/**
	 * Set when a fetch starts and cleared in isOnLoad and handleMessage; while it is true,
	 * getGameBaseInf, getGameGLInf and getGameLBInf send nothing.
	 */
	private boolean isLoadingBool = false;
	/**
	 * Request-type tags. They are parsed with Integer.parseInt and matched against
	 * getRequestType() in CommTask.handleMessage.
	 */
	private static final String Get_Base_Inf_ID = "-101";
	private static final String  ADD_Save_Game_ID = "-102";

	/**
	 * Tab kinds; the tab click handler maps index 0 to Button_XQ, 1 to Button_GL, 2 to Button_LB
	 * and 3 to Button_PL, while Button_DF is the value before any tab is chosen.
	 */
	private enum Button_Type{
		Button_DF,
		Button_XQ, 
		Button_GL, 
		Button_LB,
		Button_PL,
	}
	
	/**
	 * Tab rows and their buttons are parallel lists, so index n in each refers to the same tab.
	 */
	private ArrayList<LinearLayout> mLinearLayout = new ArrayList<LinearLayout>();
	private ArrayList<Button> mButtonArray = new ArrayList<Button>();
	
	/**
	 * Each is created on its tab's first reply and reused for every later reply of that tab; both
	 * are null until then.
	 */
	private InformationInf glListInf;
	private GiftListInf giftListInf;
	
	private NaviInf selectedNaviInf = new NaviInf();
	/**
	 * Request state of the two list tabs: id_ (set in onCreate) doubles as the request-type tag,
	 * and page is the next page to ask for.
	 */
	private NaviInf glNaviInf = new NaviInf();
	private NaviInf lbNaviInf = new NaviInf();
	
	/**
	 * Index of the highlighted tab button; -1 until the first selection, which setPageButtonStatus
	 * ignores because it is out of range.
	 */
	private int selectedNumber = -1;
	
	private Button_Type selectedButtonType = Button_Type.Button_DF ;
	

	
	private String userid = "";
	private String gameId = "";
	
	/**
	 * Null until the base-info reply parses; the review-row click, down_Down_Action and
	 * onActivityResult check for null before using it.
	 */
	private GameDetail gameDetail = null;
	private RelativeLayout bg_View;
	private LinearLayout backLineLayout;
	private ImageLoader mImageLoader;
	
	private RecyclingImageView top_logoImageView;
	private TextView top_nameView;
	private TextView top_infView;
	private ImageView top_starImageView;
	private ImageView top_bgImageView;
	
	private TextView top_pc_View;
	
	private LinearLayout pingce_article;
	private Button fx_Btn;
	private Button pl_Btn;
	private Button save_Btn;
	private Button down_Btn;
	
	private LinearLayout linearLayout0;
	private Button bu0;
	private LinearLayout linearLayout1;
	private Button bu1 ;
	private LinearLayout linearLayout2;
	private Button bu2 ;
	private LinearLayout linearLayout3;
	private Button bu3 ;
	
	
	private WebView xqWebView;
	private GameDetailXListView xlistView = null;
	/**
	 * Wires every view and listener, then requests the base info. The tab rows get click listeners
	 * only later, in initPageButtonView, so the tabs cannot be switched until the base info
	 * arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail_activity);
		mImageLoader = new ImageLoader(this);
		
		bg_View = (RelativeLayout)findViewById( R.id.bg_id_view );
		backLineLayout = (LinearLayout)findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);
		
		top_bgImageView = (ImageView)findViewById(R.id.bg_image_view);
		top_logoImageView = (RecyclingImageView)findViewById(R.id.game_logo_image);
		top_nameView = (TextView) findViewById(R.id.game_name);
		top_infView =  (TextView) findViewById(R.id.game_inf);
		top_starImageView =(ImageView) findViewById(R.id.star_image);
		top_pc_View = (TextView) findViewById(R.id.pc_top_inf);
		
		pingce_article = (LinearLayout)findViewById(R.id.pingce_article_id);
		pingce_article.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(gameDetail != null && gameDetail.article_id.length() != 0){
					pushToInformationDetailActivity(gameDetail.article_id, "" , gameDetail.article_number);
				}
			}
		});

		fx_Btn = (Button) findViewById(R.id.fs_btn);
		save_Btn = (Button) findViewById(R.id.save_btn);
		pl_Btn = (Button) findViewById(R.id.pl_btn);
		down_Btn = (Button) findViewById(R.id.down_btn);
		fx_Btn.setOnClickListener
		(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						fx_Down_Action();
					}
				}
		);
		
		save_Btn.setOnClickListener
		(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						save_Down_Action();
					}
				}
		);
		
		pl_Btn.setOnClickListener
		(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						pl_Down_Action();
					}
				}
		);
		
		down_Btn.setOnClickListener
		(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						down_Down_Action();
					}
				}
		);
		
		xqWebView = (WebView)findViewById(R.id.web_view);
		// JavaScript and wide viewport let the tab pages run scripts and use their own viewport
		// width; CustomWebClient keeps link taps from navigating away.
		xqWebView.getSettings().setJavaScriptEnabled(true);   
		xqWebView.getSettings().setUseWideViewPort(true); 
		xqWebView.setWebViewClient(new CustomWebClient());
		
		xlistView = (GameDetailXListView)findViewById(R.id.list_view);
		initXListView();
		
		linearLayout0 = (LinearLayout) findViewById(R.id.g_line_0);
		bu0 = (Button) findViewById(R.id.g_button_0);
		
		linearLayout1 = (LinearLayout) findViewById(R.id.g_line_1);
		bu1 = (Button) findViewById(R.id.g_button_1);
		
		linearLayout2 = (LinearLayout) findViewById(R.id.g_line_2);
		bu2 = (Button) findViewById(R.id.g_button_2);
		
		linearLayout3 = (LinearLayout) findViewById(R.id.g_line_3);
		bu3 = (Button) findViewById(R.id.g_button_3);
		
		mLinearLayout.add(linearLayout0);
		mLinearLayout.add(linearLayout1);
		mLinearLayout.add(linearLayout2);
		mLinearLayout.add(linearLayout3);
		
		mButtonArray.add(bu0);
		mButtonArray.add(bu1);
		mButtonArray.add(bu2 );
		mButtonArray.add(bu3 );
		
		// Highlights tab 0 and shows the web view right away, before any base info is known.
		buttonSelected( Button_Type.Button_XQ ,0 );
		
		
		
		// These ids are the request-type tags for the GL and LB fetches and are parsed back with
		// Integer.parseInt in handleMessage, so they must stay numeric and distinct from -101 and
		// -102.
		glNaviInf.id_ = "101";
		lbNaviInf.id_ = "102";
		
		// Requires the launching intent to carry extras; if getExtras() returns null, the
		// getString call throws here.
		gameId = this.getIntent().getExtras().getString("gameid");
		// userid stays empty, so the base-info request path ends in "/uid/" with nothing after it.
		userid = "";
		getGameBaseInf();
		
	}
	
	/**
	 * Pull-to-load starts off and is switched on by the first list reply; row taps open an article
	 * on the GL tab or a gift on the LB tab.
	 */
	public void initXListView(){
	
		xlistView.setPullLoadEnable(false);
		xlistView.setXListViewListener(this);
		xlistView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,View view, int position,long id) {
				// Rows are offset by one: position 1 maps to entry 0, and position 0 gives -1,
				// which the bounds checks reject.
				int index_array = position - 1;
				if(selectedButtonType == Button_Type.Button_GL && index_array < glListInf.mInfoList.size() && index_array >= 0 )
				{
					InformationInf.InformationListType informationListInf =  glListInf.mInfoList.get(index_array);
					pushToInformationDetailActivity(informationListInf.contentid , "" ,informationListInf.comments);
				
				}else if( selectedButtonType == Button_Type.Button_LB && index_array < giftListInf.mInfoList.size() && index_array >= 0 ){
					GiftListInf.GiftList giftList = giftListInf.mInfoList.get( index_array );
					Log.e("gift_id" ,"gift_id__" + giftList.gid );
					Bundle mBundle = new Bundle();
					mBundle.putString("giftid", giftList.gid);
					mBundle.putString("gifttype", giftList.giftType);
					// A gift without its own game id falls back to this screen's gameId.
					if(giftList.gameId == null || giftList.gameId.length() == 0){
						mBundle.putString("gameid", gameId );
					}else{
						mBundle.putString("gameid", giftList.gameId );
					}
					
					Intent it = new Intent(GameDetailActivity.this, GiftDetailActivity.class);
					it.putExtras(mBundle);
					startActivity(it);
				}	
			}
		});
		xlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	/**
	 * Thin pass-throughs to the list view's adapter setters.
	 */
	public void setGLAdapter(Context context){
		xlistView.setGLAdapter_GL(context);
	}
	
	public void setLBAdapter(Context context){
		xlistView.setLBAdapter_LB(context);
	}
	
	public void transferInformationArray(ArrayList<InformationInf.InformationListType> infoList){

	}
	
	 /**
	  * Decides which tabs are usable from gameDetail: tab 0 always, tab 1 when gonglve is "1", tab
	  * 2 when gift is "1", and tab 3 when comments parses to more than zero. A usable tab gets a
	  * click listener that maps its index to a Button_Type. An unusable one only gets the error
	  * colour and no listener. Needs a non-null gameDetail, and comments must be a decimal integer
	  * or parseInt throws.
	  */
	 private void  initPageButtonView(){
			for(int index = 0 ; index < mLinearLayout.size() ; index ++ ){
				boolean canUse = false;
				if(index == 1){
					if(gameDetail.gonglve.equalsIgnoreCase("1")){
						canUse = true;
					}else{
						bu1.setBackgroundColor(getResources().getColor(R.color.page_button_error));
					}
				}
				
				if(index == 2){
					if(gameDetail.gift.equalsIgnoreCase("1")){
						canUse = true;
					}else{
						bu2.setBackgroundColor(getResources().getColor(R.color.page_button_error));
					}
				}
				
				if(index == 3){
					if(Integer.parseInt(gameDetail.comments) > 0 ){
						canUse = true;
						// Tab 3 gets its normal background back here because onActivityResult
						// reruns this method after the count rises, e.g. from "0" to "1",
						// replacing the earlier error colour.
						bu3.setBackgroundDrawable(  getResources().getDrawable(R.drawable.categroybtn)  );
					}else{
						bu3.setBackgroundColor(getResources().getColor(R.color.page_button_error));
					}
				}
				if(canUse || index == 0 ){
					// Copied into a final local so the anonymous listener can read the loop index.
					final int num = index;
					mLinearLayout.get(index).setOnClickListener
					(
							new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									Button_Type button_type  = Button_Type.Button_DF;
									if(num == 0){
										button_type = Button_Type.Button_XQ;
									}else if(num == 1){
										button_type = Button_Type.Button_GL;
									}else if(num == 2){
										button_type = Button_Type.Button_LB;
									}else if(num == 3){
										button_type = Button_Type.Button_PL;
									}
									buttonSelected( button_type , num );
								}
							}
					);
				}
			}
			
			// Ends by reselecting the first tab, which loads tab 0's page again.
			if( mLinearLayout.size() >= 0 )
			{
				buttonSelected( Button_Type.Button_XQ ,0 );
			}
	
	  }
	
	/**
	 * Opens InformationDetailActivity with the article id, URL and comment count as string extras;
	 * callers here always pass an empty URL.
	 */
	private void pushToInformationDetailActivity( String articleId ,String url , String comments  ){
		Bundle mBundle = new Bundle();  
		mBundle.putString("urlstr", url ); 
		mBundle.putString("articleid", articleId ); 
		mBundle.putString("commnumber", comments ); 
		Intent it = new Intent(GameDetailActivity.this, InformationDetailActivity.class);
		it.putExtras(mBundle);
		startActivity(it);
	}

	/**
	 * Switches tabs. isOnLoad runs first, so the list indicators stop and isLoadingBool is
	 * cleared, which lets the new tab's fetch start even if another tab's request is still
	 * pending. The old button is unhighlighted only when the tab type changes, so reselecting the
	 * same tab keeps it highlighted. Web tabs hide the list and load a URL. List tabs show the
	 * list through showListInf, reset their page to CommToolkit.Default_Page and fetch it.
	 */
	public void  buttonSelected(Button_Type buttonType , int index ){
		
		
		isOnLoad();
		
		if( selectedButtonType != buttonType )
		{
			setPageButtonStatus( false , selectedNumber );
		}
		
		setPageButtonStatus( true , index );
		selectedNumber =  index;
		selectedButtonType = buttonType;
		
		if ( buttonType == Button_Type.Button_XQ  || buttonType == Button_Type.Button_PL ){
			xqWebView.stopLoading();
			xqWebView.loadUrl("");
			xlistView.setVisibility(View.GONE);
			xqWebView.setVisibility(View.VISIBLE);
			
		}else{
			xlistView.setVisibility(View.VISIBLE);
			xqWebView.setVisibility(View.GONE);
			if(buttonType == Button_Type.Button_GL){
				xlistView.showListInf( GameDetailXListView.Inf_Type.H_GL, GameDetailActivity.this);
			}
			
			if(buttonType == Button_Type.Button_LB){
				xlistView.showListInf( GameDetailXListView.Inf_Type.H_LB, GameDetailActivity.this);
			}
		}
		
		if(buttonType == Button_Type.Button_XQ ){
			// The URL is the base, the token, "/id/" and gameId; e.g. gameId "7" gives
			// GAME_DETAIL_XQ_URL + "/<token>/id/7".
			String url = CommToolkit.GAME_DETAIL_XQ_URL + "/" + CommToolkit.getToken() + "/id/" + gameId;
			xqWebView.loadUrl(url);
			
		}else if(buttonType == Button_Type.Button_GL){
			glNaviInf.page = "" + CommToolkit.Default_Page;
			getGameGLInf();
		}else if(buttonType == Button_Type.Button_LB){
			lbNaviInf.page = "" + CommToolkit.Default_Page;
			getGameLBInf();
		}else if( buttonType == Button_Type.Button_PL  ){
			// The comments page keys the game by "/contentid/" instead of "/id/".
			String url = CommToolkit.GAME_DETAIL_PL_URL + "/" + CommToolkit.getToken() + "/contentid/" + gameId;
			xqWebView.loadUrl(url);
		}

	}
	
	/**
	 * Paints one tab button as selected (active drawable, white text) or unselected (normal
	 * drawable, black text); out-of-range indexes, including the initial -1, are ignored.
	 */
	private void setPageButtonStatus(boolean isSelected , int index){
		if(index >= 0  && index < mButtonArray.size()){
			Button button = mButtonArray.get(index);
			if(isSelected){
				Drawable drawable = this.getResources().getDrawable(R.drawable.categroybtnact);
				button.setBackgroundDrawable( drawable );
				button.setTextColor(getResources().getColor(R.color.white));
			}else{
				Drawable drawable = this.getResources().getDrawable(R.drawable.categroybtn);
				button.setBackgroundDrawable( drawable );
				button.setTextColor(getResources().getColor(R.color.black));
			}
		}
		
	}
	
	/**
	 * Opens the comment composer for this game with request code 1001; its result comes back in
	 * onActivityResult.
	 */
	public void pl_Down_Action(){
		 
		Intent it = new Intent(GameDetailActivity.this, SendGamePlActivity.class);
		Bundle mBundle = new Bundle();  
		mBundle.putString("game_Id", gameId ); 
		it.putExtras(mBundle);
		this.startActivityForResult(it, 1001);
	}
	
	/**
	 * Inflates the share overlay and adds it on top of bg_View. Tapping its background dismisses
	 * it. Each of the five targets starts a share through shareWithType and then removes the
	 * overlay, so it does not stay on screen after a choice.
	 */
	public void fx_Down_Action(){
		
			  final LinearLayout shareView = (LinearLayout)LayoutInflater.from(this).inflate(
						R.layout.share_view, null);
				
			  shareView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.FILL_PARENT));
			RelativeLayout bg_RelativeLayout = (RelativeLayout) shareView.findViewById(R.id.bg_linearLayout_id);
			bg_RelativeLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					bg_View.removeView(shareView);
				}
				
			});
			
			bg_View.addView( shareView );
			
			
			shareView.findViewById(R.id.top_1_layout).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					shareWithType(ShareToOtherPlatformActivity.WEIXIN_S_FRIEND , ShareToOtherPlatformActivity.WEIXIN_S_FRIEND_TYPE);
					bg_View.removeView(shareView);
				}
				
						});
			shareView.findViewById(R.id.top_2_layout).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					shareWithType(ShareToOtherPlatformActivity.WEIXIN_S_QUAN , ShareToOtherPlatformActivity.WEIXIN_S_QUAN_TYPE);
					bg_View.removeView(shareView);
				}
				
			});
			shareView.findViewById(R.id.top_3_layout).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					shareWithType(ShareToOtherPlatformActivity.SINA_WEIBO , ShareToOtherPlatformActivity.SINA_WEIBO_TYPE);
					bg_View.removeView(shareView);
				}
				
			});
			shareView.findViewById(R.id.down_1_layout).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					shareWithType(ShareToOtherPlatformActivity.QQ_S_FRIEND , ShareToOtherPlatformActivity.QQ_S_FRIEND_TYPE);
					bg_View.removeView(shareView);
				}
				
			});
			
			shareView.findViewById(R.id.down_2_layout).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					shareWithType(ShareToOtherPlatformActivity.QQ_S_SPACE , ShareToOtherPlatformActivity.QQ_S_SPACE_TYPE);
					bg_View.removeView(shareView);
				}
				
			});

	}
	
	/**
	 * Starts ShareToOtherPlatformActivity for this game; article_id is sent empty and game_id
	 * carries gameId.
	 */
	private void shareWithType( int type ,  String typeStr ){
		Bundle mBundle = new Bundle();  
		mBundle.putInt("sharetype", type ); 
		mBundle.putString("article_id", "" ); 
		mBundle.putString("game_id", gameId ); 
		mBundle.putString("share_type_str", typeStr ); 
		Intent it = new Intent( GameDetailActivity.this, ShareToOtherPlatformActivity.class);
		it.putExtras(mBundle);
		startActivity(it);
	}
	
	/**
	 * Saving needs a stored login with a non-empty userid and username; otherwise the login screen
	 * opens and nothing is sent. With a login, it shows the loading state and sends the -102
	 * request, whose reply handleMessage shows as a toast.
	 */
	public void save_Down_Action(){
		UserLogin userLogin = UserLogin.readAccessToken(getApplicationContext());
		if(userLogin == null || userLogin.userid == null || userLogin.username == null || userLogin.userid.length() == 0 || userLogin.username.length() == 0 ){
			Intent it = new Intent( GameDetailActivity.this, SelectLoginActivity.class );
			startActivity(it);
			
		}else{
			startLoading();
			CommTask commTask = new CommTask();
			commTask.commAsyncGet
			(
					getApplicationContext(), 
					Integer.parseInt( ADD_Save_Game_ID ) ,
					CommToolkit.ADD_SAVE_GAME_URL + "/" + CommToolkit.getToken() 
					, "/uid/" + userLogin.userid  + "/id/" + gameId  
					
			);
		}

	}
	
	/**
	 * Offers one dialog item per company name. The tapped index picks the downloadArray entry at
	 * that position and opens its downUrl with ACTION_VIEW, so another app handles the download.
	 */
	public void down_Down_Action(){
		
		
		if( gameDetail != null && gameDetail.companyArray != null && gameDetail.companyArray.length != 0 && gameDetail.downloadArray != null){
			

		        new AlertDialog.Builder(this).setTitle(
		        		getResources().getString(R.string.please_select_down)).setItems( gameDetail.companyArray, new DialogInterface.OnClickListener() {
		                	@Override
		                	public void onClick(DialogInterface dialog, int item) 
		                	{
		                		// A tap past the end of downloadArray, when companyArray is
		                		// longer, does nothing.
		                		if( item < gameDetail.downloadArray.size()  ){
		                			// The download event is recorded before and after the view
		                			// intent is sent.
		                			StatService.onEvent(getApplicationContext(), "downLoad", "browser");
		                			GameDetail.DownLoadInf downLoadInf =  gameDetail.downloadArray.get(item);
									Intent intent = new Intent();        
									intent.setAction(Intent.ACTION_VIEW);    
									Uri content_url = Uri.parse( downLoadInf.downUrl );   
									intent.setData(content_url);   
									startActivity(intent);
									
									StatService.onEventEnd(getApplicationContext(), "downLoad", "browser");
								}
		                	}
		                }).setPositiveButton(getResources().getString(R.string.cancel_select_down),  null ).show();

		}
	}
	
	/**
	 * Any result carrying CommToolkit.SUCCESS_STATUS counts as a posted comment, and requestCode
	 * is not checked. The comment count string goes up by one, e.g. "0" becomes "1", which makes
	 * tab 3 usable in initPageButtonView. Then the comments tab is selected so its page loads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Without the base info (still loading or failed) there is no count to bump and no tabs to
		// rebuild, so nothing changes.
		if( CommToolkit.SUCCESS_STATUS == resultCode && gameDetail != null){
			gameDetail.comments = ""+ ( Integer.parseInt(gameDetail.comments) + 1 );
			initPageButtonView();
			buttonSelected( Button_Type.Button_PL , 3 );
		}
		
	}
	
	 /**
	  * Reports screen resume and pause to StatService for usage statistics.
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

	
	/**
	 * Returning true from shouldOverrideUrlLoading consumes every link tap, so the tab page does
	 * not navigate away; page start and finish drive startLoading and stopLoading.
	 */
	private class CustomWebClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            return  true;  
        }  
    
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
	
	/**
	 * Shared click listener; only the back row is registered with it, and tapping it closes the
	 * activity.
	 */
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.equals( backLineLayout )){
				finish();
			}
		}
	};
	

 	/**
 	 * Pull-to-refresh restarts the selected list tab from CommToolkit.Default_Page; web tabs
 	 * ignore it.
 	 */
 	@Override
	public void onRefresh() 
	{
		if( selectedButtonType == Button_Type.Button_GL )
		{
			glNaviInf.page = "" + CommToolkit.Default_Page;
			getGameGLInf();
		}else if( selectedButtonType == Button_Type.Button_LB  )
		{
			lbNaviInf.page = "" + CommToolkit.Default_Page;
			getGameLBInf();
		}
	}

	/**
	 * Load-more requests the stored page number as it is, with no increment here, because the
	 * parsers advance it after each non-empty reply.
	 */
	@Override
	public void onLoadMore() 
	{
		if( selectedButtonType == Button_Type.Button_GL )
		{
			getGameGLInf();
		}else if( selectedButtonType == Button_Type.Button_LB  )
		{
			getGameLBInf();
		}
	}
	
    /**
     * Receives each async reply. Every reply, success or not, first stops the loading state and
     * clears isLoadingBool. Only msg.what == 1 is parsed, and getRequestType() chooses the parser.
     * JSON errors are printed and otherwise dropped, so a failed base-info reply leaves gameDetail
     * unchanged. Returns false.
     */
    private class CommTask extends CommToolkit
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			stopLoading();
			isOnLoad();
			isLoadingBool = false;
			String result = msg.getData().getString("result");
			if( msg.what == 1   )
			{
				if( getRequestType() == Integer.parseInt(Get_Base_Inf_ID)){
					
					try 
					{
						// Parsing comes before the header update because updateTopViewInf reads
						// the new gameDetail.
						parserGameBaseInf( result );
						updateTopViewInf();
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
					
				}else if( getRequestType() == Integer.parseInt(lbNaviInf.id_) )
				{
					 try 
					 {
						parserGameLBInf( result );
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}else if( getRequestType() == Integer.parseInt(glNaviInf.id_) )
				{
					 try 
					 {
						 parserGameGLInf( result );
					 } catch (JSONException e) 
					 {
						 e.printStackTrace();
					 }
				}else if( getRequestType() == Integer.parseInt(  ADD_Save_Game_ID ) )
				{
					 try 
					 {
						 JSONObject jsonObject  = new JSONObject(result);
						 com.selvador.interfaces.Result resultAdd = new com.selvador.interfaces.Result();
						 resultAdd.parserNode( jsonObject );
						 
						 // Both branches show the server's message, so success and failure differ
						 // only in its text.
						 if(resultAdd.status.equalsIgnoreCase("1")){
							 Toast.makeText(GameDetailActivity.this, resultAdd.message  , Toast.LENGTH_SHORT).show(); 
						 }else{
							 Toast.makeText(GameDetailActivity.this, resultAdd.message  , Toast.LENGTH_SHORT).show(); 
						 
						 }
					 } catch (JSONException e) 
					 {
						 e.printStackTrace();
					 
					 }
				}				
			}
			return false;
		}
	}
	
    /**
     * Stops the list's refresh and load-more indicators, stamps the refresh time and clears
     * isLoadingBool.
     */
    private void isOnLoad() 
	{
		isLoadingBool = false;
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
    }
    
    /**
     * Fills the header from gameDetail. The review row shows only with a non-empty article_id. The
     * info line joins size and type: sizeStr "120M" and type "RPG" give "120M / RPG", a size alone
     * gives "120M / ", and a type alone gives "RPG". An empty result leaves the old text. A star
     * value of "1" to "5" picks the matching drawable, and any other value leaves the image
     * unchanged.
     */
    private void updateTopViewInf(){
    	if(gameDetail != null){
    		top_nameView.setText(gameDetail.title);
    		if(gameDetail.article_id != null && gameDetail.article_id.length() != 0){
    			pingce_article.setVisibility( View.VISIBLE );
    			if(gameDetail.pingce.length() != 0){
					top_pc_View.setText( gameDetail.pingce );
				}
    		}else{
    			pingce_article.setVisibility( View.GONE );
    		}
    		String gameInfString = "";
    		if(gameDetail.sizeStr != null && gameDetail.sizeStr.length() != 0){
    			gameInfString = gameDetail.sizeStr + " / ";
    		}
    		
    		if(gameDetail.type != null && gameDetail.type.length() != 0){
    			gameInfString = gameInfString + gameDetail.type;
    		}
    		
    		if( gameInfString != null && gameInfString.length() != 0){
    			top_infView.setText( gameInfString );
    		}
    		
    		Drawable starDrawable = null ;
    		
    		if(gameDetail.star.equalsIgnoreCase("1") ){
    			starDrawable = getResources().getDrawable(R.drawable.star_1);
    		}else if(gameDetail.star.equalsIgnoreCase("2") ){
    			starDrawable = getResources().getDrawable(R.drawable.star_2);
    		}else if(gameDetail.star.equalsIgnoreCase("3") ){
    			starDrawable = getResources().getDrawable(R.drawable.star_3);
    		}else if(gameDetail.star.equalsIgnoreCase("4") ){
    			starDrawable = getResources().getDrawable(R.drawable.star_4);
    		}else if(gameDetail.star.equalsIgnoreCase("5") ){
    			starDrawable = getResources().getDrawable(R.drawable.star_5);
    		}
    		
    		if(starDrawable != null )
    		{
    			top_starImageView.setImageDrawable(starDrawable);
    		}
    		
    		mImageLoader.DisplayImage(gameDetail.thumb , top_logoImageView , false);
    	}
    }
    
    /**
     * Takes the "data" object of the reply, replaces gameDetail with a fresh parse and rebuilds
     * the tabs; a missing "data" key throws JSONException before gameDetail is replaced.
     */
    private void parserGameBaseInf( String result ) throws JSONException{
		JSONObject parserObject = new JSONObject(result).getJSONObject("data");
		gameDetail = new GameDetail();
		gameDetail.parserNode(parserObject);
		setPageButtonViewStatus();
    }
    
    /**
     * Parses a gift page into giftListInf at the page number in lbNaviInf and hands the result to
     * the list view. The list is redrawn only if the gift tab is still selected, so a late reply
     * after a tab switch updates the data without taking over the screen.
     */
    private void parserGameLBInf(String result ) throws JSONException
    {
    	if(giftListInf == null){
    		giftListInf = new GiftListInf();
    	}
    	try 
		 {
			 xlistView.setPullLoadEnable( true ); 
			 JSONObject dataInf_ = new JSONObject( result);
			 int added = giftListInf.transferListInf( Integer.parseInt(lbNaviInf.page) , dataInf_ );
			 giftListInf.currentPage =  lbNaviInf.page;
			 xlistView.transferLBInf( giftListInf );
			 if( selectedButtonType == Button_Type.Button_LB ){
				 xlistView.showListInf( GameDetailXListView.Inf_Type.H_LB, getApplicationContext());
			 }
			 // The page advances only when the page held entries. For example, after page "1" it
			 // becomes "2", and the next onLoadMore requests page 2.
			 if( added > 0 ){
				 lbNaviInf.page = "" + ( Integer.parseInt(lbNaviInf.page) + 1 );
			 }
			 
		 } catch (JSONException e) 
		 {
			 e.printStackTrace();
		 } 
    }
    
    /**
     * Same flow as parserGameLBInf for the GL list, using glNaviInf and glListInf.
     */
    private void parserGameGLInf(String node) throws JSONException
    {
    	
		 if( glListInf == null )
		 {
			 glListInf = new InformationInf(); 
		 }
		 
		 try 
		 {
			 xlistView.setPullLoadEnable( true ); 
			 JSONObject dataInf_ = new JSONObject(node);
			 int added = glListInf.transferListInf( Integer.parseInt(glNaviInf.page) , dataInf_ );
			 glListInf.currentPage =  glNaviInf.page;
			 xlistView.transferGLInf( glListInf );
			 if( selectedButtonType == Button_Type.Button_GL ){
				 xlistView.showListInf( GameDetailXListView.Inf_Type.H_GL, getApplicationContext());
			 }
			 if( added > 0 ){
				 glNaviInf.page = "" + ( Integer.parseInt(glNaviInf.page) + 1 );
			 }
			 
		 } catch (JSONException e) 
		 {
			 e.printStackTrace();
		 } 
    }
    

    /**
     * Only delegates; it runs after each base-info parse.
     */
    private void setPageButtonViewStatus(){
    	initPageButtonView();
    }
    
	/**
	 * Requests the base info tagged -101; e.g. gameId "7" sends the path "/id/7/uid/" after
	 * GAME_DETAIL_URL and the token. Nothing is sent while another fetch is in flight.
	 */
	private void getGameBaseInf() 
	{
		if( !isLoadingBool )
		{
			isLoadingBool = true;
			CommTask commTask = new CommTask();
			commTask.commAsyncGet
			(
					getApplicationContext(), 
					Integer.parseInt(Get_Base_Inf_ID) ,
					CommToolkit.GAME_DETAIL_URL + "/" + CommToolkit.getToken(), "/id/" + gameId + "/uid/" + userid
					
			);
		}
	}
	
	/**
	 * Requests page glNaviInf.page of the GL list, e.g. "/id/7/page/2", tagged with glNaviInf.id_;
	 * like the other fetchers, it does nothing while isLoadingBool is set.
	 */
	private void getGameGLInf()
	{
		if( !isLoadingBool )
		{
			isLoadingBool = true;
			CommTask commTask = new CommTask();
			commTask.commAsyncGet
			(
					getApplicationContext(), 
					Integer.parseInt( glNaviInf.id_ ) ,
					CommToolkit.GAME_DETAIL_GL_URL +  "/" + CommToolkit.getToken(), "/id/" + gameId + "/page/" + glNaviInf.page
					
			);
		}
	}
	
	/**
	 * Same as getGameGLInf for the gift list, using lbNaviInf's page and tag.
	 */
	private void getGameLBInf()
	{

		if( !isLoadingBool )
		{
			isLoadingBool = true;
			CommTask commTask = new CommTask();
			commTask.commAsyncGet
			(
					getApplicationContext(), 
					Integer.parseInt( lbNaviInf.id_ ) ,
					CommToolkit.GAME_DETAIL_LB_URL + "/" + CommToolkit.getToken()
					, "/id/" + gameId + "/page/" + lbNaviInf.page
					
			);
		}
	}
}
