// Stand-in for the Tencent WeChat SDK's API.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Declares only three of the real SDK interface's methods.
 */
public interface IWXAPI {
	int getWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
