/*
 * Shares an article or a game to QQ, QQ space, WeChat friends, the WeChat timeline or Sina Weibo.
 * onCreate reads the item id, the share type string and the numeric platform code, and registers
 * with the Weibo SDK. getShareInf then fetches the share details from the server. CommTask parses
 * them into shareInf and calls getImageForShare, which prepares a thumbnail, downloading it on a
 * worker thread that reports back through mHandler for non-WeChat codes other than QQ.
 * shareContentAction then dispatches on shareTypeInt. The WeChat paths close the page right after
 * sending, while the Weibo and QQ paths close it from SDK callbacks.
 */
package com.g.lc.app;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.ShareType;
import com.http.bbs.CommToolkit;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.demo.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The share to page for Activity
 * 
 */
public class ShareToOtherPlatformActivity extends BaseActivity implements
		IWeiboHandler.Response {
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * Numeric platform codes expected in the "sharetype" extra; shareTypeInt is compared against
	 * the platform codes that follow.
	 */
	public static int SHARE_ACTION_DEFAULT = 1001;

	public static int QQ_S_FRIEND = 1002;
	public static int QQ_S_SPACE = 1003;
	public static int WEIXIN_S_FRIEND = 1004;
	public static int WEIXIN_S_QUAN = 1005;
	public static int SINA_WEIBO = 1006;

	public static String QQ_S_FRIEND_TYPE = "qq";
	public static String QQ_S_SPACE_TYPE = "qzone";
	public static String WEIXIN_S_FRIEND_TYPE = "weixin";
	public static String WEIXIN_S_QUAN_TYPE = "pengyou";
	public static String SINA_WEIBO_TYPE = "weibo";

	private LinearLayout backLineLayout;

	private int shareTypeInt = 0;
	private String articleId = "";
	private String gameId = "";
	private String shareType = "";
	private ShareType shareInf = null;
	
	/**
	 * Thumbnail for the WeChat and Weibo shares; it is filled in by getImageForShare or mHandler
	 * before shareContentAction runs.
	 */
	private Bitmap shareBitMap = null;

	private static final int THUMB_SIZE = 150;

	/**
	 * Compared with the installed WeChat client's reported API level; both WeChat paths refuse to
	 * send below it.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private Tencent tencent;

	private QQShare mQQShare = null;
	private QQAuth mQQAuth = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_platform_activity);
		/** 标题以及头部按钮的事件 */
		backLineLayout = (LinearLayout) this.findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);

		Bundle mBundle = this.getIntent().getExtras();
		articleId = mBundle.getString("article_id");
		gameId = mBundle.getString("game_id");
		shareType = mBundle.getString("share_type_str");
		// getInt yields 0 when the key is absent, and 0 matches no branch in shareContentAction.
		shareTypeInt = mBundle.getInt("sharetype");

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this); // 当 Activity
																	// 被重新初始化时（该
																	// Activity
																	// 处于后台时，可能会由于内存不足被杀掉了），需要调用
																	// {@link
																	// IWeiboShareAPI#handleWeiboResponse}
																	// 来接收微博客户端返回的数据。
																	// 执行成功，返回
																	// true，并调用
																	// {@link
																	// IWeiboHandler.Response#onResponse}；
																	// 失败返回
																	// false，不调用上述回调
		}

		getShareInf();
	}

	/**
	 * get share inf from server sides
	 */
	private void getShareInf() {
		// The indicator is hidden in shareContentAction, or in CommTask when the fetch or the
		// parse fails.
		startLoading();
		CommTask task = new CommTask();

		// An article id takes precedence over a game id. If both are empty, no request is made.
		if (articleId.length() != 0) {
			// Example: articleId "12" with shareType "qq" sends the suffix
			// "/contentid/12/share/qq" after the base URL and token.
			task.commAsyncGet(getApplicationContext(), 1,
					CommToolkit.GET_SHARE_NEWS_URL + "/"
							+ CommToolkit.getToken(), "/contentid/"
							+ articleId + "/share/" + shareType);
		} else if (gameId.length() != 0) {
			task.commAsyncGet(getApplicationContext(), 1,
					CommToolkit.GET_SHARE_GAME_URL + "/"
							+ CommToolkit.getToken(), "/id/" + gameId);
		}

	}

	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {

			String temp = msg.getData().getString("result");

			// On a parse error or a what other than 1, only the indicator is hidden; nothing is
			// shared and the page stays open.
			if (msg.what == 1) {

				try {

					JSONObject obj = new JSONObject(temp);

					ShareType share_inf = new ShareType();
					share_inf.parserNode(obj);
					// Stored before getImageForShare runs, because every share method and the
					// image download read shareInf.
					shareInf = share_inf;
					getImageForShare();
				} catch (JSONException e) {
					stopLoading();
					e.printStackTrace();
				}
			} else {
				stopLoading();
			}
			return false;
		}

	}

	/**
	 * share content to target platform
	 */
	private void shareContentAction() {
		stopLoading();
		// Both QQ targets use one method, which sets a different flag for each.
		if (shareTypeInt == QQ_S_FRIEND || shareTypeInt == QQ_S_SPACE) {
			shareToQQFriend();
		} else if (shareTypeInt == SINA_WEIBO) {

			shareToSinaWeibo();
		} else if (shareTypeInt == WEIXIN_S_FRIEND) {
			shareToWeiXinFriend();
		} else if (shareTypeInt == WEIXIN_S_QUAN) {
			shareToWeiXinQuan();
		}
	}

	private void shareToWeiXinQuan() {
		IWXAPI api = WXAPIFactory.createWXAPI(ShareToOtherPlatformActivity.this,
				"YOUR_WEIXIN_APP_ID");

		// Clients below the required level get a toast, and the page still closes at the end.
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			api.registerApp("YOUR_WEIXIN_APP_ID");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareInf.url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareInf.title;
			if(shareInf.data!=null&&shareInf.data.length()!=0)
			{
				msg.description = shareInf.data;
			}
			// For WeChat codes, shareBitMap is always the bundled icon set in getImageForShare.
			msg.thumbData = Util.bmpToByteArray(shareBitMap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// The timeline scene is the only difference from shareToWeiXinFriend, which uses the
			// session scene.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} else {
			String ex = getString(R.string.weixinsdk_demo_not_support);
			Util.toastMessage(ShareToOtherPlatformActivity.this, ex);
			Util.dismissDialog();
		}

		// Runs whether or not the request was sent; any reply from WeChat is not handled here.
		finish();

	}

	private String buildTransaction(final String type) {
		// Produces "webpage" followed by the current millisecond count, or just the count when
		// type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void shareToWeiXinFriend() {
		IWXAPI api = WXAPIFactory.createWXAPI(ShareToOtherPlatformActivity.this,
				"YOUR_WEIXIN_APP_ID");

		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			api.registerApp("YOUR_WEIXIN_APP_ID");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareInf.url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareInf.title;

			if(shareInf.data!=null&&shareInf.data.length()!=0)
			{
				msg.description = shareInf.data;
			}
			
			msg.thumbData = Util.bmpToByteArray(shareBitMap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} else {
			String ex = getString(R.string.weixinsdk_demo_not_support);
			Util.toastMessage(ShareToOtherPlatformActivity.this, ex);
			Util.dismissDialog();
		}

		finish();

	}

	private void shareToSinaWeibo() {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		// The Weibo post carries the title and URL joined by a space, plus the thumbnail in
		// shareBitMap.
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// The saved token is passed on if present, otherwise an empty string; onComplete stores
		// the token the SDK returns.
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		String token = "";

		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
						Util.toastMessage(ShareToOtherPlatformActivity.this,
								arg0.getMessage());
						Util.dismissDialog();
						BackAction();
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);

						String text = getString(R.string.weibosdk_demo_toast_share_success);

						Util.toastMessage(ShareToOtherPlatformActivity.this,
								text);
						Util.dismissDialog();

						BackAction();
					}

					@Override
					public void onCancel() {
						String text = getString(R.string.weibosdk_demo_toast_share_failed);
						Util.toastMessage(ShareToOtherPlatformActivity.this,
								text);
						Util.dismissDialog();
						BackAction();
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reply from the Weibo client arriving at this running activity is routed to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 toast success, cancel or failure with the SDK message. Any other code
		// shows nothing, but the page still closes.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
		BackAction();
	}

	private void shareToQQFriend() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareInf.title);

		if(shareInf.data!=null&&shareInf.data.length()!=0)
		{
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareInf.data);
		}
		
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareInf.url);
		// QQ receives the image URL directly, so no bitmap is prepared for QQ codes.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareInf.image);
		// Only this flag differs between QQ friend and QQ space.
		if (shareTypeInt == QQ_S_FRIEND) {
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0x02);
		} else if (shareTypeInt == QQ_S_SPACE) {
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0x01);
		}

		tencent.shareToQQ(this, params, new IUiListener() {

			@Override
			public void onCancel() {
				String text = getString(R.string.weibosdk_demo_toast_share_canceled);

				Util.toastMessage(ShareToOtherPlatformActivity.this, text);
				Util.dismissDialog();

				BackAction();

			}

			@Override
			public void onComplete(Object response) {
				// Success only toasts; unlike cancel and error, it does not close the page.
				String text = getString(R.string.weibosdk_demo_toast_share_success);

				Util.toastMessage(ShareToOtherPlatformActivity.this, text);

			}

			@Override
			public void onError(UiError e) {
				String text = getString(R.string.weibosdk_demo_toast_share_failed)
						+ ":" + e.errorMessage;
				Util.toastMessage(ShareToOtherPlatformActivity.this, text);

				Util.dismissDialog();
				BackAction();
			}

		});
	}

	/**
	 * create the text object which contains the text content to be shared.
	 * 
	 * @return
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = shareInf.title + " " + shareInf.url;
		return textObject;
	}

	/**
	 * create the image object which contains the image content to be shared.
	 * 
	 * @return
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();

		imageObject.setImageObject(shareBitMap);
		return imageObject;
	}

	/** 标题以及头部按钮的事件 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(backLineLayout)) {
				BackAction();
			}
		}
	};
	
	/**
	 * Public entry used by the SDK callbacks; it delegates to backAction, which finishes the
	 * activity.
	 */
	public void BackAction()
	{
		backAction();
	}

	/**
	 * 回到上一个页面
	 */
	private void backAction() {
		finish();
	}

	/**
	 * Created while the activity is constructed, so the handler runs on the main thread; the
	 * download thread delivers its bitmap here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// A null obj means the download failed or the data did not decode, so the bundled
				// icon is used instead.
				shareBitMap = (Bitmap) msg.obj;
			} else {
				Resources r = ShareToOtherPlatformActivity.this.getBaseContext().getResources();
			      BitmapDrawable bmpDraw = new BitmapDrawable(r.openRawResource(R.drawable.icon));
			      shareBitMap = bmpDraw.getBitmap(); 
			}
			shareContentAction();

		}
	};
	
	private void getImageForShare()
	{
		// QQ needs no bitmap and shares at once. WeChat codes use the bundled icon synchronously.
		// Every other code, including Weibo, downloads shareInf.image on a worker thread.
		if(shareTypeInt == QQ_S_FRIEND || shareTypeInt == QQ_S_SPACE)
		{
			shareContentAction();
		}else if(shareTypeInt != WEIXIN_S_FRIEND && shareTypeInt != WEIXIN_S_QUAN)
		{
			new Thread(new LoadShareImageTask()).start();
		}else {
			Resources r = ShareToOtherPlatformActivity.this.getBaseContext().getResources();
		      BitmapDrawable bmpDraw = new BitmapDrawable(r.openRawResource(R.drawable.icon));
		      shareBitMap = bmpDraw.getBitmap(); 
		      
		      shareContentAction();
		}
	}

	private class LoadShareImageTask implements Runnable {
		/**
		 * Set as msg.what, but mHandler reads only msg.obj.
		 */
		private int mThreadId = 10;

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = mThreadId;
			msg.obj = loadImageFromNetWork();
	
			mHandler.sendMessage(msg);
		}

		/**
		 * 加载网络图片
		 * 
		 * @return
		 */
		private Bitmap loadImageFromNetWork() {

			Bitmap bm = null;
			try {
				// Runs off the main thread, so it must not touch views; the result reaches the UI
				// only through mHandler.
				URL url = new URL(shareInf.image);
				URLConnection conn = url.openConnection();
				InputStream is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);

			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// on failure null is returned and run() posts it, so the handler falls back to the default icon once
			return bm;
		}
	}

	public void onResume() {
		super.onResume();
		// Pairs with StatService.onPause so that Baidu Mobile Stats can record the time spent on
		// this page.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
