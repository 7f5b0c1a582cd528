// Stand-in for the Sina Weibo SDK's share entry point. sendRequest keeps the request in lastRequest
// and answers as the Weibo client does: it starts the calling activity again (single top) with the
// response in the intent, which the activity hands to handleWeiboResponse in its onNewIntent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	public static final String EXTRA_ERR_CODE = "stub.weibo.resp.errcode";
	public static final String EXTRA_ERR_MSG = "stub.weibo.resp.errmsg";
	public static final String EXTRA_TRANSACTION = "stub.weibo.resp.transaction";
	/** The last request given to sendRequest. */
	public static SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			// Always answers success (errCode 0) and shows no share screen. The Weibo SDK instead
			// passes the request to the Weibo client, whose answer can also be a cancel or a
			// failure.
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				lastRequest = request;
				activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra(EXTRA_ERR_CODE, 0).putExtra(EXTRA_ERR_MSG, "").putExtra(EXTRA_TRANSACTION, request.transaction));
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
				resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				response.onResponse(resp);
				return true;
			}
		};
	}
}
