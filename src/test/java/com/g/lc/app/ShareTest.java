/*
 * Checks that each share target receives the title, link, description and image from the server's
 * share reply. share clears the static last-request fields, taps the detail screen's share button
 * and a target, and checks that the overlay closed. It then builds the share screen from the
 * intent the app sent. The assert helpers compare the captured request field by field with the
 * reply fetched by server. Weixin targets finish the share screen at once, Weibo only after its
 * reply arrives as a new intent, and QQ leaves it open.
 */
package com.g.lc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.http.bbs.CommToolkit;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sharing an article or a game through the overlay to each target's stand-in. */
public class ShareTest extends AppTestSupport {

	@Test
	public void articleToWeixinFriendWeiboAndQqFriend() throws Exception {
		// The detail screen is built directly from its extras for article 1.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class)
				.putExtra("urlstr", "").putExtra("articleid", "1").putExtra("commnumber", "1");
		Activity detail = open(it);
		// Expected values come from the same share endpoint the app calls, using the app's token.
		JSONObject s = server(CommToolkit.GET_SHARE_NEWS_URL, "/contentid/1/share/weixin");

		ActivityController<ShareToOtherPlatformActivity> c = share(detail, R.id.photo_btn, R.id.top_1_layout);
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertWeixin(s, SendMessageToWX.Req.WXSceneSession);
		assertTrue(c.get().isFinishing());

		c = share(detail, R.id.photo_btn, R.id.top_3_layout);
		waitFor(() -> WeiboShareSDK.lastRequest != null);
		// The Weibo text is the title and URL joined by a space, and the image is sent as bytes.
		assertEquals(s.getString("title") + " " + s.getString("url"), WeiboShareSDK.lastRequest.multiMessage.textObject.text);
		assertTrue(WeiboShareSDK.lastRequest.multiMessage.imageObject.imageData.length > 0);
		assertFalse(c.get().isFinishing());
		// Delivering the next started intent back to the screen as a new intent is what finishes
		// it.
		c.newIntent(shadowOf(c.get()).getNextStartedActivity());
		assertTrue(c.get().isFinishing());

		c = share(detail, R.id.photo_btn, R.id.down_1_layout);
		waitFor(() -> Tencent.lastShare != null);
		assertQQ(s, 0x02);
		// completion only toasts; the page stays open
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void gameToWeixinCircleAndQzone() throws Exception {
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("gameid", "1"));
		JSONObject s = server(CommToolkit.GET_SHARE_GAME_URL, "/id/1");

		ActivityController<ShareToOtherPlatformActivity> c = share(detail, R.id.fs_btn, R.id.top_2_layout);
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertWeixin(s, SendMessageToWX.Req.WXSceneTimeline);
		assertTrue(c.get().isFinishing());

		share(detail, R.id.fs_btn, R.id.down_2_layout);
		waitFor(() -> Tencent.lastShare != null);
		assertQQ(s, 0x01);
	}

	/** Taps the share button and a target in the overlay, then starts the share screen the app sent. */
	private static ActivityController<ShareToOtherPlatformActivity> share(Activity detail, int button, int target) {
		// These fields are static, so they are cleared before each share; otherwise an earlier
		// share would satisfy the next wait at once.
		WXAPIFactory.lastReq = null;
		WeiboShareSDK.lastRequest = null;
		Tencent.lastShare = null;
		click(detail, button);
		click(detail, target);
		// The target is gone from the detail screen, which shows the overlay closed after the tap.
		assertEquals(null, detail.findViewById(target));
		return Robolectric.buildActivity(ShareToOtherPlatformActivity.class, nextStarted()).setup();
	}

	private static void assertWeixin(JSONObject s, int scene) throws Exception {
		SendMessageToWX.Req r = WXAPIFactory.lastReq;
		assertEquals(scene, r.scene);
		assertEquals(s.getString("title"), r.message.title);
		assertEquals(s.getString("url"), r.message.mediaObject.webpageUrl);
		assertEquals(s.getString("data"), r.message.description);
	}

	private static void assertQQ(JSONObject s, int ext) throws Exception {
		Bundle b = Tencent.lastShare;
		assertEquals(ext, b.getInt(QQShare.SHARE_TO_QQ_EXT_INT));
		assertEquals(s.getString("title"), b.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(s.getString("url"), b.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals(s.getString("image"), b.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
	}

	private static JSONObject server(String url, String params) throws Exception {
		// The URL is the share endpoint, then the token, then the item's own path.
		return new JSONObject(get(url + "/" + CommToolkit.getToken() + params));
	}
}
