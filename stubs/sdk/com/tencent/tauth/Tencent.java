// Stand-in for the Tencent QQ connect SDK's entry point. login signs in the one test account (openid
// and token from the system properties stub.qq.openid, stub.qq.token) into the session QQAuth shares
// for the app id; shareToQQ keeps its Bundle in lastShare. Both call the listener directly.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
	/** The last Bundle given to shareToQQ. */
	public static Bundle lastShare;
	private final QQAuth auth;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	/**
	 * Unlike the real SDK, no QQ login screen opens: activity and scope are ignored, and the
	 * listener completes at once.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		long expiresIn = 7776000;
		QQToken token = auth.getQQToken();
		token.openId = System.getProperty("stub.qq.openid", "0123456789ABCDEF0123456789ABCDEF");
		token.accessToken = System.getProperty("stub.qq.token", "qq-test-token");
		token.expiresTime = System.currentTimeMillis() + expiresIn * 1000;
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("ret", 0);
		json.put("openid", token.openId);
		json.put("access_token", token.accessToken);
		json.put("expires_in", expiresIn);
		listener.onComplete(new JSONObject(json));
	}

	/**
	 * Nothing opens QQ; the share succeeds at once.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = new Bundle(params);
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("ret", 0);
		listener.onComplete(new JSONObject(json));
	}
}
