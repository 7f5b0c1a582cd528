/*
 * Signs a user in to the portal through a Weibo account. On creation it reuses a saved Weibo
 * access token or starts SSO authorization, whose result arrives through onActivityResult and
 * AuthListener. With a valid token it asks the Weibo users API for the account's screen name, then
 * sends the uid, token and URL-encoded name to the portal login endpoint through CommTask. The
 * portal status decides the rest: success stores the user and closes the screen, while status 0 or
 * 2 reveals a name field so the user can retry with another name. Closing always notifies the
 * static listener registered through setReViewListener.
 */
package com.g.lc.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvador.interfaces.UserLogin;
import com.http.bbs.CommToolkit;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.demo.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaLoginActivity extends BaseActivity {
	
	/**
	 * Callback run by backAction after the screen is finished, so the screen that opened this one
	 * can refresh its view.
	 */
	public interface onRefreshListenerView{
		void onRefreshViewInf();
	}
	
	private LinearLayout backLineLayout;
	/**
	 * Static, so one registration serves every instance; it must be set through setReViewListener
	 * before backAction runs, because it is invoked without a null check.
	 */
	private static onRefreshListenerView listenerInf;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/**
	 * Current Weibo token; replaced when SSO completes and read by both login requests for its uid
	 * and token.
	 */
	private Oauth2AccessToken mAccessToken;
	private String username;
	private String userid;
	private String tokenStr;
	private Button editButton;
	private EditText userEditText;
	/**
	 * URL-encoded replacement name; being a field, it keeps its previous value if a later encoding
	 * attempt throws.
	 */
	private String editName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sina_login_activity);
		backLineLayout = (LinearLayout)findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);
		
		userEditText = (EditText)findViewById(R.id.send_view);
		editButton = (Button)findViewById(R.id.bn_edit);
		// The name editor stays hidden until the portal answers with status 0 or 2.
		userEditText.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", null);
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        // A valid stored token skips SSO and goes straight to the user lookup; otherwise
        // authorization starts and its result comes back through onActivityResult.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken.isSessionValid()) {
        	updateTokenView(true);
        } else {
        	getTokenWithSina();
        }
	}
	
	public static void setReViewListener(onRefreshListenerView refreshListener){
		listenerInf = refreshListener;
	}
	
	private void getTokenWithSina(){
		mSsoHandler.authorize(new AuthListener());
	}
		
	/**
	 * The name must already be URL-encoded because it is concatenated into a path segment; the
	 * loading indicator started here is stopped in CommTask.handleMessage.
	 */
	private void loginWithSina(String username){
		startLoading();
		CommToolkit commTool = new CommTask();
		// Request type 10 is stored on the toolkit; commAsyncGet joins its last two arguments with
		// no separator, so the final URL is LOGIN_OTHER_URL/<signed
		// token>/from_site/sina/oauth_id/<uid>/token/<token>/name/<name>.
		commTool.commAsyncGet(getApplicationContext(), 10, CommToolkit.LOGIN_OTHER_URL + "/" + CommToolkit.getToken(),"/from_site/sina/oauth_id/" + mAccessToken.getUid()+ "/" + "token" + "/" + mAccessToken.getToken() + "/" + "name" + "/" + username);
	}
	
	private void editUsername(){
		try {
			// URLEncoder produces form encoding and turns spaces into +, so replacing + with %20
			// suits a path segment: "a b" becomes "a+b", then "a%20b". A literal + typed by the
			// user is already %2B and is left alone.
			editName = URLEncoder.encode(userEditText.getText().toString(),"utf-8").replace("+", "%20");
		}catch(Exception e){
			
		}
		
		// An empty field encodes to an empty string and falls through to the prompt below without
		// sending any request.
		if(editName != null && editName.length() != 0){
			startLoading();
			CommToolkit commTool = new CommTask();
			commTool.commAsyncGet(getApplicationContext(), 10, CommToolkit.LOGIN_OTHER_URL + "/" + CommToolkit.getToken(),"/from_site/sina/oauth_id/" + mAccessToken.getUid()+ "/" + "token" + "/" + mAccessToken.getToken() + "/" + "name" + "/" + editName);
		}else{
			String infoStr = getString(R.string.please_input_content);  
			Util.toastMessage(SinaLoginActivity.this, infoStr);
			Util.dismissDialog();
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.equals(backLineLayout)){
				backAction();
			}
		}
	};
	
	private void showEditViewForUsername(){
		userEditText.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editUsername();
			}
		});
	}
	
	private void backAction(){
		this.finish();
		// The listener runs after finish() is requested; finish only schedules the close, so this
		// call still executes on the current instance.
		listenerInf.onRefreshViewInf();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mSsoHandler != null) {
            // The SSO handler needs the result of the Weibo authorization screen to call back into
            // AuthListener; without this forwarding, SSO login never completes.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Parses the token from the values returned by authorization; only a valid session is
            // saved and used to look up the user.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                updateTokenView(false);
                AccessTokenKeeper.writeAccessToken(SinaLoginActivity.this, mAccessToken);               
                Toast.makeText(SinaLoginActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
            } else {
                // An invalid session may still carry an authorization code, which is appended to
                // the message before the screen closes.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(SinaLoginActivity.this, message, Toast.LENGTH_LONG).show();
                backAction();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(SinaLoginActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(SinaLoginActivity.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	
	private void updateTokenView(boolean hasExisted) {
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new Date(mAccessToken.getExpiresTime()));      
        String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
        String message = String.format(format, mAccessToken.getToken(), date);
        if (hasExisted) {
            message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
        }
        UsersAPI mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
        // Weibo uids are numeric strings; a non-numeric uid makes parseLong throw
        // NumberFormatException here.
        long uid = Long.parseLong(mAccessToken.getUid());
        // The reply is handled asynchronously by mListener, which continues with the portal login.
        mUsersAPI.show(uid, mListener);
    }
	
	/**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty response leaves the screen waiting, with no portal request sent.
            if (!TextUtils.isEmpty(response)) {
                // 调用 User#parse 将JSON串解析成User对象
                User user = User.parse(response);
                if (user != null) {
					try {
						 // Same form-to-path encoding as editUsername; UTF-8 is always supported
						 // in Java, so the catch is not reached in practice.
						 String screenName = URLEncoder.encode(user.screen_name,"utf-8").replace("+", "%20");
						 loginWithSina(screenName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}					
                } else {
                	// When the response cannot be parsed into a User, the login is still attempted
                	// with an empty name and the raw response is shown.
                	loginWithSina("");
                    Toast.makeText(SinaLoginActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        }   
        @Override
        public void onWeiboException(WeiboException e) {
            // Extracts the error details from the exception message for display.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(SinaLoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();
        }
    };
    
    private class CommTask extends CommToolkit{

		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the UI thread from the toolkit's onPostExecute, so it can touch views. The
			// loading indicator stops on every outcome, including failures where msg.what is 0 and
			// only an "error" string is set.
			String result = msg.getData().getString("result");
			stopLoading();
			if (msg.what == 1 ) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					UserLogin user = new UserLogin();
					user.parserNode(jsonObject);
					// Status 1 is success. The toolkit rewrites a bare "1" or "0" body into
					// {"status":...} JSON, so these checks still apply to such bodies. Statuses 0
					// and 2 show the server message and open the name editor; any other value just
					// closes the screen.
					if(user.status.equalsIgnoreCase("1")){							
						UserLogin.writeAccessUser(SinaLoginActivity.this, user);
						backAction();
					}
					else if(user.status.equalsIgnoreCase("2")){						
						Util.showResultDialog(SinaLoginActivity.this, user.message, "");
						showEditViewForUsername();
					}else if(user.status.equalsIgnoreCase("0")){
						Util.showResultDialog(SinaLoginActivity.this, user.message, "");
						showEditViewForUsername();
					}else{
						backAction();
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SinaLoginActivity.this, R.string.weibosdk_demo_toast_auth_failed, Toast.LENGTH_LONG).show();
					backAction();
				}
			}
			// The toolkit ignores this return value, so it has no effect on delivery.
			return false;
		}	
	}
}
