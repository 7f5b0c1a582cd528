// Stand-in for the Sina Weibo SDK's users API: show answers the test account's profile (name from
// the system property stub.weibo.name) for its uid (stub.weibo.uid) and a valid token, else an error.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * The listener is called before show returns and no request is sent, whereas the Weibo SDK
	 * answers asynchronously from its server.
	 */
	public void show(long uid, RequestListener listener) {
		Map<String, Object> json = new HashMap<String, Object>();
		if (token != null && token.isSessionValid() && String.valueOf(uid).equals(System.getProperty("stub.weibo.uid", "1000000001"))) {
			String name = System.getProperty("stub.weibo.name", "weibotester");
			json.put("id", uid);
			json.put("idstr", String.valueOf(uid));
			json.put("screen_name", name);
			json.put("name", name);
			listener.onComplete(new JSONObject(json).toString());
		} else {
			json.put("error", token != null && token.isSessionValid() ? "user does not exist" : "invalid access token");
			json.put("error_code", "21301");
			json.put("request", "/users/show");
			listener.onWeiboException(new WeiboException(new JSONObject(json).toString()));
		}
	}
}
