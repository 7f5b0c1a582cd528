// Stand-in for the Tencent QQ connect SDK's user info API: answers the signed-in test account's
// nickname (system property stub.qq.nickname) directly, or an error without a valid session.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new UiError(100030, "session invalid", "sign in first"));
			return;
		}
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("ret", 0);
		json.put("nickname", System.getProperty("stub.qq.nickname", "qqtester"));
		listener.onComplete(new JSONObject(json));
	}
}
