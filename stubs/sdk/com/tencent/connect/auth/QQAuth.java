// Stand-in for the Tencent QQ connect SDK's session holder: instances of one app id share one session.
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {
	private static final Map<String, QQToken> SESSIONS = new HashMap<String, QQToken>();
	private final QQToken token;

	private QQAuth(QQToken token) {
		this.token = token;
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQToken token = SESSIONS.get(appId);
		if (token == null) {
			SESSIONS.put(appId, token = new QQToken(appId));
		}
		return new QQAuth(token);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.openId = null;
		token.accessToken = null;
		token.expiresTime = 0;
	}
}
