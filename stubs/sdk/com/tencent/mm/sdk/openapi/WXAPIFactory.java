// Stand-in for the Tencent WeChat SDK's API factory: the client supports timeline sharing and
// sendReq keeps the request in lastReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	/** The last request given to sendReq. */
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		// No WeChat client is involved: registerApp and sendReq always return true.
		return new IWXAPI() {
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
