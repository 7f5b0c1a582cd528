// Stand-in for the Sina Weibo SDK's sign-in handler: authorize signs in the one test account at once
// (uid, token from the system properties stub.weibo.uid, stub.weibo.token) and calls the listener
// directly, so nothing comes back through onActivityResult.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", System.getProperty("stub.weibo.uid", "1000000001"));
		values.putString("access_token", System.getProperty("stub.weibo.token", "weibo-test-token"));
		values.putString("expires_in", "7776000");
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
