/*
 * Shows one gift: its description page in a WebView, a header about the game it belongs to, and a
 * button that claims the gift. The gift id, gift type and game id come from the launching Intent's
 * extras, and the account read at start supplies the user id for the header request. Both network
 * calls go through CommTask with request ids 101 and 102. handleMessage routes each reply by
 * getRequestType(): the header reply fills gameDetail and then the header views, and the claim
 * reply fills lb_LQ_Result and opens a dialog. Once a claim result with a status is held, later
 * taps reuse it instead of asking again.
 */
package com.g.lc.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.GameDetail;
import com.selvador.interfaces.Result;
import com.selvador.interfaces.UserLogin;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends BaseActivity {
	/**
	 * Request ids that handleMessage matches through getRequestType() to route each reply.
	 */
	private static int baseInfId = 101;
	private static int lq_Http_ID = 102;
	
	
	private String giftId = "";
	private String giftType = "";
	private String gameId = "";
	private String userid = "";
	private UserLogin user = null;
	private LinearLayout backLineLayout;
	private WebView contentWebView = null;
	private Button lqButton = null;
	/**
	 * Request id of the header call, compared in handleMessage; getGameBaseInf sets it.
	 */
	private int httpId;
	private GameDetail gameDetail = null;
	/**
	 * Last claim reply. It is null until one is parsed, and once it holds a non-empty status,
	 * lqGiftInf shows it again instead of sending a new request.
	 */
	private Result lb_LQ_Result = null;

	private TextView top_nameView = null;
	private TextView top_infView = null;
	private ImageView top_starImageView = null;

	private ImageView top_bgImageView = null;

	private RecyclingImageView top_logoImageView = null;

	private TextView top_pc_View = null;

	private LinearLayout pingce_article = null;
    private ImageLoader mImageLoader;


	/**
	 * Fetched on the first copy and kept for later copies.
	 */
	ClipboardManager mClipboard = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail_activity);
		mImageLoader = new ImageLoader(this);
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);

		top_bgImageView = (ImageView) findViewById(R.id.bg_image_view);
		top_logoImageView = (RecyclingImageView) findViewById(R.id.game_logo_image);

		// The launching Intent must carry extras and a gifttype value, or the calls below throw.
		Bundle mBundle = getIntent().getExtras();
		this.giftId = mBundle.getString("giftid");
		this.giftType = mBundle.getString("gifttype");
		this.gameId = mBundle.getString("gameid");

		// If no account can be read, the exception is logged and userid stays empty, so the header
		// request goes out with an empty uid.
		try {
			user = DataSingleton.getInstance(getApplicationContext()).getAccount(
					getApplicationContext());
			this.userid = user.userid;
		} catch (Exception e) {
			e.printStackTrace();
		}

		lqButton = (Button) findViewById(R.id.lb_btn);
		lqButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lqGiftInf();
			}
		});

		// Types 0, 1 and 2 each get their own button colour with the same label; any other type
		// keeps the layout's defaults.
		if (this.giftType.equalsIgnoreCase("0")) {
			lqButton.setBackgroundColor(Color.parseColor("#00b012"));
			lqButton.setText(getResources().getString(R.string.lq_gift_detail));
		} else if (this.giftType.equalsIgnoreCase("1")) {
			lqButton.setBackgroundColor(Color.parseColor("#007cee"));
			lqButton.setText(getResources().getString(R.string.lq_gift_detail));
		} else if (this.giftType.equalsIgnoreCase("2")) {
			lqButton.setBackgroundColor(Color.parseColor("#ff4c00"));
			lqButton.setText(getResources().getString(R.string.lq_gift_detail));
		}

		contentWebView = (WebView) findViewById(R.id.web_view);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.setWebViewClient(new CustomWebClient());

		// Without a gift id, neither the page nor the header is loaded.
		if (giftId != null && giftId.length() != 0) {
			String url = CommToolkit.GIFT_DETAIL_WEB_URL + "/"
					+ CommToolkit.getToken() + "/giftid/" + giftId;
			contentWebView.loadUrl(url);
			getGameBaseInf();
		}

		top_nameView = (TextView) findViewById(R.id.game_name);
		top_infView = (TextView) findViewById(R.id.game_inf);
		top_starImageView = (ImageView) findViewById(R.id.star_image);
		top_pc_View = (TextView) findViewById(R.id.pc_top_inf);

		pingce_article = (LinearLayout) findViewById(R.id.pingce_article_id);
		// The article row stays hidden until a header reply with an article id shows it.
		pingce_article.setVisibility(View.GONE);
		pingce_article.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing before a header reply has been parsed.
				if (gameDetail != null
						&& gameDetail.article_id.length() != 0) {
					// Opens the article with an empty URL, passing the article number under the
					// key commnumber.
					pushToInformationDetailActivity(gameDetail.article_id, "",
							gameDetail.article_number);
				}
			}
		});
	}

	/**
	 * Reads the token afresh on each tap, rather than using the account read in onCreate, so a
	 * login made after the screen opened is used. A missing user id or user name sends the user to
	 * SelectLoginActivity and nothing else happens.
	 */
	public void lqGiftInf() {
		UserLogin userLogin = UserLogin
				.readAccessToken(getApplicationContext());
		if (userLogin == null || userLogin.userid == null
				|| userLogin.username == null
				|| userLogin.userid.length() == 0
				|| userLogin.username.length() == 0) {
			Intent it = new Intent(this, SelectLoginActivity.class);
			startActivity(it);
		} else {
			// Example: after a reply with status 0 is stored, a second tap skips the request and
			// reopens the same dialog.
			if (lb_LQ_Result == null || lb_LQ_Result.status == null
					|| lb_LQ_Result.status.length() == 0) {
				CommTask commTask = new CommTask();
				commTask.commAsyncGet(getApplicationContext(),
						lq_Http_ID,
						CommToolkit.GIFT_DETAIL_LQ_URL + "/"
								+ CommToolkit.getToken(), "/gid/"
								+ this.giftId + "/uid/" + userLogin.userid);
			} else {
				showDetailOfLQGiftInf();
			}

		}
	}

	/**
	 * Every reply hides the loading indicator. Only replies with what 1 are parsed, and a parse
	 * failure is logged and leaves the views as they were.
	 */
	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			String result = msg.getData().getString("result");
			if (msg.what == 1) {
				// The header reply is matched against httpId, which getGameBaseInf sets to
				// baseInfId; the claim reply is matched against lq_Http_ID directly.
				if (getRequestType() == httpId) {
					try {
						parserGameBaseInf(result);
						updateTopViewInf();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (getRequestType() == lq_Http_ID) {
					try {
						showLQGift(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			return false;
		}

	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(backLineLayout)) {
				finish();
			}
		}
	};

	private void pushToInformationDetailActivity(String articleId,
			String url, String comments) {
		Bundle mBundle = new Bundle();
		mBundle.putString("urlstr", url);
		mBundle.putString("articleid", articleId);
		mBundle.putString("commnumber", comments);
		Intent it = new Intent(GiftDetailActivity.this,
				InformationDetailActivity.class);
		it.putExtras(mBundle);
		startActivity(it);
	}

	/**
	 * An empty size and type leave the previous info text in place; for example, sizeStr 12M and
	 * type RPG give 12M / RPG. star must be non-null, and so must pingce when an article id is
	 * present. An unknown star value leaves the star image as it was.
	 */
	private void updateTopViewInf() {
		if (gameDetail != null) {
			top_nameView.setText(gameDetail.title);

			if (gameDetail.article_id != null
					&& gameDetail.article_id.length() != 0) {
				pingce_article.setVisibility(View.VISIBLE);
				if (gameDetail.pingce.length() != 0) {
					top_pc_View.setText(gameDetail.pingce);
				}
			} else {
				pingce_article.setVisibility(View.GONE);
			}

			String gameInfString = "";
			if (gameDetail.sizeStr != null && gameDetail.sizeStr.length() != 0) {
				gameInfString = gameDetail.sizeStr + " / ";
			}
			if (gameDetail.type != null && gameDetail.type.length() != 0) {
				gameInfString = gameInfString + gameDetail.type;
			}

			if (gameInfString != null && gameInfString.length() != 0) {
				top_infView.setText(gameInfString);
			}

			Drawable starDrawable = null;
			if (gameDetail.star.equalsIgnoreCase("1")) {
				starDrawable = getResources().getDrawable(R.drawable.star_1);
			} else if (gameDetail.star.equalsIgnoreCase("2")) {
				starDrawable = getResources().getDrawable(R.drawable.star_2);
			} else if (gameDetail.star.equalsIgnoreCase("3")) {
				starDrawable = getResources().getDrawable(R.drawable.star_3);
			} else if (gameDetail.star.equalsIgnoreCase("4")) {
				starDrawable = getResources().getDrawable(R.drawable.star_4);
			} else if (gameDetail.star.equalsIgnoreCase("5")) {
				starDrawable = getResources().getDrawable(R.drawable.star_5);
			}
			if (starDrawable != null) {
				top_starImageView.setImageDrawable(starDrawable);
			}

			mImageLoader.DisplayImage(
					gameDetail.thumb, top_logoImageView, false);

		}
	}

	/**
	 * The reply must hold a data object. The lookup throws before gameDetail is replaced, so a
	 * reply without data keeps the previous details.
	 */
	private void parserGameBaseInf(String result) throws JSONException {

		JSONObject parserObject = new JSONObject(result).getJSONObject("data");
		gameDetail = new GameDetail();
		gameDetail.parserNode(parserObject);

	}

	private void showLQGift(String result) throws JSONException {

		// If the text is not valid JSON, the constructor throws before lb_LQ_Result changes, so
		// the next tap sends the claim again.
		JSONObject object = new JSONObject(result);
		Result lqResult = new Result();
		lqResult.parserNode(object);
		lb_LQ_Result = lqResult;
		showDetailOfLQGiftInf();
	}

	/**
	 * Needs lb_LQ_Result with a non-null status. Status 0 gets a dialog with a plain confirm
	 * button; any other status offers a button that copies data_gift.
	 */
	private void showDetailOfLQGiftInf() {
		if (lb_LQ_Result.status.equalsIgnoreCase("0")) {
			new AlertDialog.Builder(this)
					.setTitle(lb_LQ_Result.message)
					.setMessage(lb_LQ_Result.data_gift)
					.setPositiveButton(
							getResources().getString(R.string.qd_app_inf), null)
					.show();
		} else {
			AlertDialog.Builder inf_AlertDialog = new AlertDialog.Builder(this);
			inf_AlertDialog.setTitle(lb_LQ_Result.message);
			inf_AlertDialog.setMessage(lb_LQ_Result.data_gift);
			inf_AlertDialog.setPositiveButton(
					getResources().getString(R.string.qd_copy_inf),
					copyListener);
			inf_AlertDialog.show();
		}
	}

	/**
	 * Copies data_gift as plain text to the system clipboard and echoes it in a short toast.
	 */
	DialogInterface.OnClickListener copyListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mClipboard == null) {
				mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			}
			ClipData clip = ClipData.newPlainText("simple text",
					lb_LQ_Result.data_gift);
			mClipboard.setPrimaryClip(clip);
			String showString = getResources().getString(R.string.y_copy_inf)
					+ " " + lb_LQ_Result.data_gift;
			Toast.makeText(GiftDetailActivity.this, showString,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Shows the loading indicator, which handleMessage hides when the reply arrives. The path ends
	 * in /id/gameId/uid/userid, for example /id/5/uid/ when no account was read.
	 */
	private void getGameBaseInf() {
		startLoading();
		this.httpId = GiftDetailActivity.baseInfId;
		CommTask commTask = new CommTask();
		commTask.commAsyncGet(getApplicationContext(), GiftDetailActivity.baseInfId,
				CommToolkit.GAME_DETAIL_URL + "/" + CommToolkit.getToken(),
				"/id/" + this.gameId + "/uid/" + this.userid);
	}

	/**
	 * Returning true from shouldOverrideUrlLoading stops the WebView from following links tapped
	 * in the page, and nothing else opens them. Page start and finish drive the same loading
	 * indicator as the network calls.
	 */
	private class CustomWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopLoading();
		}
	}

	/**
	 * StatService is told when this screen resumes and pauses.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
