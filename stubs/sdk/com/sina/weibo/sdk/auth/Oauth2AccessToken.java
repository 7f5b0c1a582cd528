// Stand-in for the Sina Weibo SDK's access token: uid, token and expiry time (ms).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private final String uid, token;
	private final long expiresTime;

	public Oauth2AccessToken(String uid, String token, long expiresTime) {
		this.uid = uid;
		this.token = token;
		this.expiresTime = expiresTime;
	}

	/** Reads uid, access_token and expires_in (seconds from now) from a sign-in answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (NumberFormatException e) {
		}
		return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
				expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
