// Stand-in for the Sina Weibo SDK's app registration info (app key, redirect URL, scope).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public final String appKey, redirectUrl, scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
