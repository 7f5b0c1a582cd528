/*
 * Shows the user's personal center and switches between a login-prompt layout and a profile
 * layout, based on the access token stored by UserLogin. When a user id is stored, it fetches the
 * user's base info asynchronously. The CommTask handler parses that info into baseLoginInf, and
 * updateUserBaseInf fills in the counts, the avatar, the recommended games row and the click
 * handlers that open the detail screens with the user id. The check runs on create, on every
 * resume and from both refresh listener methods, so the screen follows login and logout.
 */
package com.g.lc.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.BaseLoginInf;
import com.selvador.interfaces.UserLogin;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import me.maxwin.view.RecommendGameView;

import org.json.JSONException;
import org.json.JSONObject;

public class IndividualCenterActivity extends BaseActivity implements SinaLoginActivity.onRefreshListenerView{
	
	/**
	 * Replaced as a whole by checkUserBaseInf after each successful response.
	 */
	private BaseLoginInf baseLoginInf;  //用户基本信息
	/**
	 * The last login seen by checkContentStatus. Null means the login-prompt layout is showing,
	 * and that method uses this to decide whether to swap layouts.
	 */
	private UserLogin userLogin;    //登录信息
	
	public Button sinaButton;     //新浪登录按钮
	public Button qqButton;    //QQ登录按钮
	
	
    /**
     * Each view field below stays null until updateUserBaseInf looks it up in the profile layout;
     * loadContentLogin resets them whenever that layout is set again.
     */
    private RecyclingImageView headImageView = null;
    
    private TextView nameTextView = null; //姓名
    private TextView saveNumberTextView = null; // 收藏
    private TextView plNumberTextView = null;   //评论
    
    private TextView save_YX_TextView = null;   //我收藏的游戏数量
    private TextView my_LB_TextView = null;     //我的礼包数量
    private TextView pl_YX_TextView = null;     //我评论的游戏数量
    
    private TextView save_WZ_TextView = null;   //我收藏的文章数量
    private TextView pl_WZ_TextView = null;     //我评论的文章数量
    
    private ImageLoader mImageLoader;
    
    private LinearLayout tj_game_list_layout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		// The title feature must be requested before checkContentStatus calls setContentView,
		// because Android rejects window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		checkContentStatus();
		
		// The image loader is used only from updateUserBaseInf and setGameTJList, which run when a
		// base-info response is handled.
		mImageLoader = new ImageLoader(this);
		
	}
	
	public void onRefreshView() {
		checkContentStatus();
	}

	//使用新浪微博登陆
    private void loginWithSina(){
    	
    	Intent it = new Intent(IndividualCenterActivity.this, SinaLoginActivity.class);
    	// Registers this activity as the login screen's refresh listener before starting it; both
    	// listener methods here rerun checkContentStatus.
    	SinaLoginActivity.setReViewListener(this);
		startActivity(it);
    }
    
    private void loginWithQQ(){
    	
		Intent it = new Intent(IndividualCenterActivity.this, QQLoginActivity.class);
		// Does the same registration for the QQ login screen.
		QQLoginActivity.setQQReViewListener(this);
		startActivity(it);
	}
    
    
    
	private void loadContentNotLogin(){
		
		setContentView(R.layout.individual_center_activity);
		sinaButton = (Button) findViewById( R.id.sina_btn);
		qqButton  = (Button) findViewById( R.id.qq_btn);
		
		// Listeners are attached each time this runs, because setContentView creates new buttons.
		sinaButton.setOnClickListener( new View.OnClickListener(){


			@Override
			public void onClick(View v) {
				loginWithSina();
				
			}
		
		});
		

		qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithQQ();
			}
		});
	}
	
	private void loadContentLogin(){
		
		setContentView(R.layout.login_individual_center_activity);
		// The views kept from an earlier login layout are looked up again in the new one.
		headImageView = null;
		nameTextView = saveNumberTextView = plNumberTextView = null;
		save_YX_TextView = my_LB_TextView = pl_YX_TextView = save_WZ_TextView = pl_WZ_TextView = null;
		tj_game_list_layout = null;
	}
	
	
	public void checkContentStatus(){
		
		// A missing token, a null user id and an empty user id all count as logged out.
		UserLogin user_Login = UserLogin.readAccessToken(getApplicationContext());
		if (user_Login == null || user_Login.userid == null || user_Login.userid.length() == 0) {
			userLogin = null;
			loadContentNotLogin();					
		} else {
			// The profile layout is set only on the switch from logged out, or on first run, to
			// logged in; later checks keep the current views and only fetch the data again.
			if(userLogin == null || userLogin.userid == null){
				loadContentLogin();
			}
			userLogin = user_Login;
			// Runs on every check, so returning to this screen refreshes the counts.
			getUserBaseInf();
		}
	}
	
	private void updateUserBaseInf(){
		
		// Views are looked up once per layout and kept in fields, so later updates reuse them.
		if(headImageView == null){
			headImageView = (RecyclingImageView)findViewById(R.id.head_image);
		}
		if(nameTextView == null){
			nameTextView = (TextView)findViewById(R.id.name_title);
		}
		if(saveNumberTextView == null){
			saveNumberTextView = (TextView)findViewById(R.id.saved_title);
		}
		
		if(plNumberTextView == null){
			plNumberTextView = (TextView)findViewById(R.id.pl_title);
		}
		
		if ( save_YX_TextView == null){
			save_YX_TextView = (TextView)findViewById(R.id.number_title);
		}
		if ( my_LB_TextView == null){
			my_LB_TextView = (TextView)findViewById(R.id.lb_user_title);
		}
		
		if ( pl_YX_TextView == null){
			pl_YX_TextView = (TextView)findViewById(R.id.pl_yx_title);
		}
		
		if (save_WZ_TextView == null){
			save_WZ_TextView = (TextView)findViewById(R.id.save_wz_title);
		}
		
		if (pl_WZ_TextView == null){
			pl_WZ_TextView = (TextView)findViewById(R.id.wz_pl_title);
		}
		
		if (tj_game_list_layout == null){
			tj_game_list_layout = (LinearLayout)findViewById(R.id.tj_game_list_layout);
		}
		
		
		
		// baseLoginInf must already be set when this runs; checkUserBaseInf is the only caller and
		// assigns it first.
		mImageLoader.DisplayImage(baseLoginInf.avator, headImageView ,false);
		
		// Each total adds a game figure and an article figure. For example, appsCollect "3" and
		// articleCollect "2" give 5 saved. Each field must be a decimal integer string, because
		// parseInt throws otherwise.
		int numSaved = Integer.parseInt(baseLoginInf.appsCollect) +  Integer.parseInt(baseLoginInf.articleCollect);
		int numPl = Integer.parseInt(baseLoginInf.appsComment) + Integer.parseInt(baseLoginInf.cmsComment);
		
		
		String saveNumberStr = (numSaved) + "";
		String commNumberStr = (numPl) + "";
		
		nameTextView.setText(baseLoginInf.nickname);
		saveNumberTextView.setText(saveNumberStr);
		plNumberTextView.setText(commNumberStr);
		
		// Per-item counts are shown in brackets exactly as received, for example "(3)".
		save_YX_TextView.setText("(" + baseLoginInf.appsCollect + ")");
		my_LB_TextView.setText("(" + baseLoginInf.gifts +")");
		pl_YX_TextView.setText("(" + baseLoginInf.appsComment + ")");
		
		save_WZ_TextView.setText("(" + baseLoginInf.articleCollect + ")");
		pl_WZ_TextView.setText("(" + baseLoginInf.cmsComment + ")");
		
		setGameTJList();
		
		// Click handlers are attached on every update. Each one reads userLogin.userid at click
		// time, so it opens screens for whichever user is current at that moment.
		RelativeLayout edit_user_item = (RelativeLayout)findViewById(R.id.base_user_inf_item);
		edit_user_item.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Log.e("result__","rerere_user_item" + userLogin.userid);
				
				 Bundle mBundle = new  Bundle(); 
				 mBundle.putString("userid", userLogin.userid);
				 
				 Intent it = new Intent(IndividualCenterActivity.this, EditUserInfActivity.class);
				 it.putExtras(mBundle);
				 startActivity(it);
			}	 
				 
		});
		
		RelativeLayout game_save_item = (RelativeLayout) findViewById(R.id.save_yx_item);
		game_save_item.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Log.e("result__","rerere_user_item" + userLogin.userid);
				
				 Bundle mBundle = new  Bundle(); 
				 mBundle.putString("userid", userLogin.userid);   //userid
				 
				 Intent it = new Intent(IndividualCenterActivity.this, SavedGameListActivity.class);
				 
				 it.putExtras(mBundle);
				 startActivity(it);
			}	 
				 
		});
		
		RelativeLayout game_lb_item = (RelativeLayout)findViewById(R.id.my_lb_item);
		game_lb_item.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Log.e("result__","rerere_user_item" + userLogin.userid);
				
				 Bundle mBundle = new  Bundle(); 
				 mBundle.putString("userid", userLogin.userid);   //userid
				 
				 Intent it = new Intent(IndividualCenterActivity.this, MyLBListActivity.class);
				 
				 it.putExtras(mBundle);
				 startActivity(it);
			}	 
				 
		});
		
		RelativeLayout game_pl_item = (RelativeLayout)findViewById(R.id.yx_pl_item);
		game_pl_item.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Log.e("result__","rerere_user_item" + userLogin.userid);
				
				 Bundle mBundle = new  Bundle(); 
				 mBundle.putString("userid", userLogin.userid);   //userid
				 
				 Intent it = new Intent(IndividualCenterActivity.this, GamePlListActivity.class);
				 
				 it.putExtras(mBundle);
				 startActivity(it);
			}	 
				 
		});
		
		
		
		RelativeLayout wz_save_item = (RelativeLayout)findViewById(R.id.save_wz_item);
		wz_save_item.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Log.e("result__","rerere_user_item" + userLogin.userid);
				
				 Bundle mBundle = new  Bundle(); 
				 mBundle.putString("userid", userLogin.userid);   //userid
				 
				 Intent it = new Intent(IndividualCenterActivity.this, SaveWZListActivity.class);
				 
				 it.putExtras(mBundle);
				 startActivity(it);
			}	 
				 
		});
		
		RelativeLayout wz_pl_item = (RelativeLayout)findViewById(R.id.pl_wz_item);
		wz_pl_item.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Log.e("result__","rerere_user_item" + userLogin.userid);
				
				 Bundle mBundle = new  Bundle(); 
				 mBundle.putString("userid", userLogin.userid);   //userid
				 
				 Intent it = new Intent(IndividualCenterActivity.this, InformationPlListActivity.class);
				 
				 it.putExtras(mBundle);
				 startActivity(it);
			}	 
				 
		});
		
		
	}
	
	/**
	 * Fills the recommended games row from the user's base info.
	 */
	public void  setGameTJList(){
		
		// Cleared first so a repeated update rebuilds the row instead of adding duplicates.
		tj_game_list_layout.removeAllViews();
		
		// Margin in pixels on both sides of each game view, so neighbouring games end up 12 pixels
		// apart.
		int gapWidth = 6;

		for(int index = 0; index < baseLoginInf.mInfoList.size() ; index ++ ){
			
			final BaseLoginInf.RecAppInf recAppInf  = baseLoginInf.mInfoList.get(index);
			final RecommendGameView gameView = new RecommendGameView(getApplicationContext());
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			margin.setMargins(gapWidth, 0, gapWidth, 0);
			
			tj_game_list_layout.addView(gameView, margin);			
			gameView.buttonText.setText(recAppInf.title);
			// Copied into a final local so each click handler keeps its own game id.
			final String gameid = recAppInf.appId;			
			gameView.linearLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Log.e("tttt", "ttt" + gameid);			
					Bundle mBundle = new Bundle(); 
					mBundle.putString("gameid", gameid);					
					Intent it = new Intent(IndividualCenterActivity.this, GameDetailActivity.class);
					it.putExtras(mBundle);
					startActivity(it);
				}
			
			});
			
			mImageLoader.DisplayImage(recAppInf.thumb, gameView.gameImageView, false);
			
			
		}

	}
	
	private void getUserBaseInf(){

		CommTask task = new CommTask();
		// Request type 10 marks this call. The path suffix is "/uid/" plus the stored user id, for
		// example "/uid/42".
		task.commAsyncGet(getApplicationContext(), 10, CommToolkit.USER_BASE_INF_URL + "/" + CommToolkit.getToken(),
				 "/uid/" + userLogin.userid);		
	}
	
	/*
	 * 解析用户基本信息
	 */
	
	private void checkUserBaseInf(JSONObject  object){
		
		// The new object is assigned only after parserNode returns, and then the views are
		// refreshed from it.
		BaseLoginInf _baseinf  = new BaseLoginInf();
		_baseinf.parserNode(object);
		baseLoginInf = _baseinf;
		updateUserBaseInf();
	}
	
	

	
	
	private class CommTask extends CommToolkit{
		@Override
		public boolean handleMessage(Message msg) {	
			Bundle data = msg.getData();			
			String result = data.getString("result");
			// Only what == 1 is parsed, and any such result is treated as base info; other
			// messages leave the screen as it is.
			if(msg.what == 1) {
			try{
					JSONObject jsonObject = new JSONObject(result);
					
					checkUserBaseInf(jsonObject);
					
				}catch (JSONException e){
					e.printStackTrace();
				}	
			
			}
			return false;
		}
	}
	
	
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Rechecked on each resume, so a login or logout made on another screen shows up here.
		checkContentStatus();
		StatService.onResume(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.e("T_T", "onDestroy");
	}

	@Override
	public void onRefreshViewInf() {
		checkContentStatus();
	}

	@Override
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	


}
