// Stand-in for the Tencent WeChat SDK's media message (title, description, thumb PNG bytes, page).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title, description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
