// Stand-in for the Sina Weibo SDK demo's token keeper: keeps the token in SharedPreferences.
package com.sina.weibo.sdk.demo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken()).putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(pref.getString("uid", ""), pref.getString("access_token", ""), pref.getLong("expires_time", 0));
	}
}
