// Stand-in for the Tencent QQ connect SDK's session token of one app id.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
	public final String appId;
	public String openId, accessToken;
	public long expiresTime;

	QQToken(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && expiresTime > System.currentTimeMillis();
	}
}
