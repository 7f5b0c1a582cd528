/*
 * Drives a QQ sign-in and registers the result with the site's server. onCreate hides the name
 * editor and starts login through the Tencent SDK, and the login callback stores the token JSON in
 * tokenInf before fetching the user's profile. loginWithQQ sends the nickname, openid and access
 * token as a GET path through CommTask. The server status then decides the outcome: "1" saves the
 * login and closes, "2" or "0" shows the message and reveals the editor so editUsername can resend
 * with a typed name, and any other status closes. Every error and cancel path toasts, dismisses
 * the dialog and calls BackAction.
 */
package com.g.lc.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.UserLogin;
import com.http.bbs.CommToolkit;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends BaseActivity{
	private String username,editName,tokenStr,userid;  
    private LinearLayout backLineLayout;
    private EditText userEditText;
    private Button editButton;
    private QQAuth mQQAuth;   
    private Tencent tencent; 
    /**
     * tokenInf holds the login response and is read for "openid" and "access_token", so it must be
     * set before loginWithQQ or editUsername runs.
     */
    private JSONObject tokenInf,userInfJson;
    public enum QQ_ACTION_TYPE{
    	QQ_LOGIN,
    	QQ_S_FRIEND,
    	QQ_S_SPACE,
    }
   
    private UserInfo mInfo;
    /**
     * This field is static, so all instances share it. backAction calls it on every exit without a
     * null check, so setQQReViewListener has to be called before this activity closes.
     */
    private static SinaLoginActivity.onRefreshListenerView listenerInf;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.qq_login_activity);
		backLineLayout = (LinearLayout)findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);	 
		userEditText = (EditText)findViewById(R.id.send_view);
		editButton = (Button)findViewById(R.id.bn_edit);
		// The editor stays hidden until the server replies with status "2" or "0".
		userEditText.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        QQLogin();
	}
	
	public static void setQQReViewListener(SinaLoginActivity.onRefreshListenerView inf){		
		listenerInf = inf;
	}
	
	private void QQLogin() {		 
		IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                tokenInf = values;
                updateUserInfo();
            }
        };
        
        // An existing session is logged out first. Both branches then call tencent.login with
        // scope "all" and the same listener.
        if (!mQQAuth.isSessionValid()) {
            tencent.login(this, "all", listener);
        } else {
            mQQAuth.logout(this);
            tencent.login(this, "all", listener);
        }
    }
	
	/**
	 * onComplete casts the response to JSONObject and passes it to doComplete, which does nothing
	 * here; the login listener overrides it. Errors and cancels close the activity.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		 
		protected void doComplete(JSONObject values) {
	
		}
		
		@Override
		public void onError(UiError e) {
			String errString = getString(R.string.weibosdk_demo_toast_auth_failed);
			errString += ":";
			errString += e.errorDetail;
			Util.toastMessage(QQLoginActivity.this, errString);
			Util.dismissDialog();
			BackAction();
		}
		
		@Override
		public void onCancel() {
			String cancelString = getString(R.string.weibosdk_demo_toast_auth_canceled);
			Util.toastMessage(QQLoginActivity.this, cancelString);
			Util.dismissDialog();
			BackAction();
		}
	}
	
	private void updateUserInfo() {
        // If the session is not valid at this point, the profile is never requested and the
        // failure path runs.
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                	String errString = getString(R.string.weibosdk_demo_toast_auth_failed);
        			errString += ":";
        			errString += e.errorDetail;
                    Util.toastMessage(QQLoginActivity.this, errString);
                    Util.dismissDialog();
                    BackAction();
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject userInfoJson = (JSONObject) response;
                    loginWithQQ(userInfoJson);
                }

                @Override
                public void onCancel() {
                	String errString = getString(R.string.weibosdk_demo_toast_auth_failed);
                    Util.toastMessage(QQLoginActivity.this, errString);
                    Util.dismissDialog();
                    BackAction();
                }

            };
            mInfo = new UserInfo(this, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
        } else {
        	String errString = getString(R.string.weibosdk_demo_toast_auth_failed);
            Util.toastMessage(QQLoginActivity.this, errString);
            Util.dismissDialog();
            BackAction();
        }
    }
	
	private void loginWithQQ(JSONObject userJSONObject) {
		userInfJson = userJSONObject;
		String user_name = "",token_str = "",user_id = "";
		try {
			// The nickname is URL-encoded as UTF-8, and each "+" is replaced with "%20", so "a b"
			// is sent as "a%20b". A missing key throws and ends in the catch.
			user_name = URLEncoder.encode(userJSONObject.getString("nickname"), "utf-8").replace("+", "%20");
			user_id = "" + tokenInf.get("openid");
			token_str = "" + tokenInf.get("access_token");
		} catch (Exception e) {
			String errString = getString(R.string.weibosdk_demo_toast_auth_failed);
            Util.toastMessage(QQLoginActivity.this, errString);
            Util.dismissDialog();
            BackAction();
            return;
		}

		// A value that is present but empty also fails here and closes the activity instead of
		// being sent.
		if (user_name.length() == 0 || token_str.length() == 0 || user_id.length() == 0) {
			String errString = getString(R.string.weibosdk_demo_toast_auth_failed);
            Util.toastMessage(QQLoginActivity.this, errString);
            Util.dismissDialog();
            BackAction();
		}else {
			startLoading();
			CommTask mCommTask = new CommTask();
			// The request has the form LOGIN_OTHER_URL + "/" + token, with the parameters
			// "/from_site/qq/oauth_id/<openid>/token/<token>/name/<name>".
			mCommTask.commAsyncGet(getApplicationContext(), 10,
										CommToolkit.LOGIN_OTHER_URL + "/" + CommToolkit.getToken(),
										"/from_site/qq/oauth_id/"+ user_id + "/token/"+ token_str +"/name/" + user_name);
		}	
	}
	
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
	
	private void editUsername(){
		String user_id = "",token_str = "";
		try {
			// Exceptions are ignored here. The check below looks only at editName, so if the
			// lookups fail, user_id and token_str are sent as empty strings.
			editName = URLEncoder.encode(userEditText.getText().toString(), "utf-8").replace("+", "%20");
			user_id = ""+tokenInf.get("openid");
			token_str = "" + tokenInf.get("access_token");
			
		} catch (Exception e) {
		}
		
		// Empty input shows a toast and leaves the editor open so the user can try again.
		if (editName == null || editName.length() == 0) {
			String errString = getString(R.string.please_input_content);
            Util.toastMessage(QQLoginActivity.this, errString);
            Util.dismissDialog();
		}else {
			startLoading();
			CommTask mCommTask = new CommTask();
			mCommTask.commAsyncGet(getApplicationContext(), 10,
										CommToolkit.LOGIN_OTHER_URL + "/" + CommToolkit.getToken(),
										"/from_site/qq/oauth_id/"+ user_id + "/token/"+ token_str +"/name/" + editName);
		}
	}
	
	/**
	 * The activity finishes first, then the shared listener is told to refresh its view.
	 */
	private void backAction(){
		finish();
		listenerInf.onRefreshViewInf();
	}
	
	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");				
			// Loading stops for every reply, whatever the value of msg.what.
			stopLoading();	
			// Only msg.what 1 is parsed. Any other value leaves the activity open with nothing
			// else done.
			if (msg.what == 1) {			
				try {
					JSONObject jsonObject = new JSONObject(result);
					UserLogin user = new UserLogin();
					user.parserNode(jsonObject);	
					// Status "1" stores the user through UserLogin.writeAccessUser before closing.
					if (user.status.equalsIgnoreCase("1")) {//写入login信息								
						UserLogin.writeAccessUser(QQLoginActivity.this, user);
						backAction();
					}else if (user.status.equalsIgnoreCase("2")){
						Util.showResultDialog(QQLoginActivity.this, user.message, "");
						showEditViewForUsername();
					}else if (user.status.equalsIgnoreCase("0")) {
						Util.showResultDialog(QQLoginActivity.this, user.message, "");
						showEditViewForUsername();
					}else {
						backAction();
					}				
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toastMessage(QQLoginActivity.this, getString(R.string.weibosdk_demo_toast_auth_failed));
					BackAction();
				}
			}
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This only forwards to the superclass and adds no handling of its own.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 监听按钮的点击事件 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back layout is wired to this listener.
			if (v.equals(backLineLayout)) {
				BackAction();
			}
		}
	};

	/**
	 * This public wrapper lets the inner listener classes close the activity.
	 */
	public void BackAction() {
		backAction();
	}
	
	public void onResume() {
		super.onResume();
		// Baidu page statistics are started here and paired with StatService.onPause below.
		StatService.onResume(this);
	};
	
	public void onPause() {
		super.onPause();
		// This closes the statistics session opened in onResume.
		StatService.onPause(this);
	};
}
