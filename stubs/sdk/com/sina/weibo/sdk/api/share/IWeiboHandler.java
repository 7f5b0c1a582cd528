// Stand-in for the Sina Weibo SDK's share response handler.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
