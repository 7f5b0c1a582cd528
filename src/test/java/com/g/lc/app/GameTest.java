/*
 * Drives the game screens against the API server. The game list covers tabs, counts, paging and
 * pull refresh. The filter page talks to the app through web links, and the game detail covers its
 * header, tabs, save, download and comment flows. Further tests check the comment form's stars and
 * edge cases: a late reply, tabs without content, a game that never loaded, and comments without
 * sign-in. gameList launches the main screen and switches to the game tab, and detail then opens a
 * row's game.
 */
package com.g.lc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.http.bbs.CommToolkit;
import com.selvador.interfaces.InformationInf;

import me.maxwin.view.GameDetailXListView;
import me.maxwin.view.XListView;

import java.util.Hashtable;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameTest extends AppTestSupport {

	static GameListActivity gameList() {
		Android11773GameActivity main = launch();
		click(main, R.id.main_line_button_1);
		// The game list is hosted inside the main screen's activity group, so it is taken from
		// there rather than from an intent.
		GameListActivity g = (GameListActivity) main.activityGroup.getCurrentActivity();
		// A first page holds 10 games.
		waitFor(() -> g.gameListInf.mInfoList.size() == 10);
		return g;
	}

	@Test
	public void gameListTabsCountPagingAndRowOpensGame() {
		GameListActivity g = gameList();
		XListView l = (XListView) g.findViewById(R.id.game_list_view);
		assertEquals("共24款游戏", text(g, R.id.number_game));
		// Position 1 is the first game, since position 0 is the refresh header.
		assertEquals(R.drawable.star_5, shadowOf(((ImageView) l.getAdapter().getView(1, null, l).findViewById(R.id.star_image)).getDrawable()).getCreatedFromResId());
		more(l);
		// Paging adds 10 and then the last 4 of 24. The footer keeps offering more after 20 and
		// shows its end text after 24.
		waitFor(() -> g.gameListInf.mInfoList.size() == 20);
		assertEquals("查看更多", footerHint(l));
		more(l);
		waitFor(() -> g.gameListInf.mInfoList.size() == 24);
		assertEquals("已经全部加载完毕", footerHint(l));
		// A pull refresh reloads from the first page, so the list drops back to 10 games.
		pull(l);
		waitFor(() -> g.gameListInf.mInfoList.size() == 10);
		click(g, R.id.g_line_2);
		waitFor(() -> text(g, R.id.number_game).equals("共13款游戏"));
		click(g, R.id.g_line_3);
		waitFor(() -> text(g, R.id.number_game).equals("共11款游戏"));
		click(g, R.id.g_line_1);
		// Back on the first tab, the first game's id is 21, and tapping its row must pass that id
		// to the detail screen.
		waitFor(() -> "21".equals(g.gameListInf.mInfoList.get(0).id_));
		tapRow(l, 1);
		Intent it = nextStarted();
		assertEquals(GameDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("21", it.getStringExtra("gameid"));
	}

	/** The link of the page the WebView loaded that ends with tail, handed to the app as a tap on it. */
	static void tapLink(WebView w, String tail) throws Exception {
		// Reads the page the WebView last loaded, finds the link ending with tail, and passes it
		// to the screen's WebViewClient, since the page is never rendered or tapped.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link(get(shadowOf(w).getLastLoadedUrl()), tail));
	}

	@Test
	public void filterTogglesCountsResetsAndSavesToTheList() throws Exception {
		GameListActivity g = gameList();
		// On the game list this row opens the filter screen, as the next started intent shows.
		click(g, R.id.back_linearLayout);
		GameFenleiActivity f = openNext();
		WebView w = (WebView) f.findViewById(R.id.web_view);
		waitFor(() -> text(f, R.id.num_game).equals("24"));
		tapLink(w, "key=type&value=3");
		waitFor(() -> text(f, R.id.num_game).equals("5"));
		tapLink(w, "key=star&value=2");
		waitFor(() -> text(f, R.id.num_game).equals("2"));
		tapLink(w, "key=star&value=2");
		waitFor(() -> text(f, R.id.num_game).equals("5"));
		click(f, R.id.reset_btn);
		waitFor(() -> text(f, R.id.num_game).equals("24"));
		tapLink(w, "key=type&value=3");
		tapLink(w, "key=star&value=2");
		waitFor(() -> text(f, R.id.num_game).equals("2"));
		click(f, R.id.save_btn);
		assertTrue(f.isFinishing());
		waitFor(() -> text(g, R.id.number_game).equals("共2款游戏"));
		assertEquals(2, g.gameListInf.mInfoList.size());
	}

	/** Opens the game in the hot list's row, as a tap on it does, and waits for its header. */
	static GameDetailActivity detail(int row) {
		GameListActivity g = gameList();
		tapRow((ListView) g.findViewById(R.id.game_list_view), row);
		GameDetailActivity d = openNext();
		// The header is filled only when the game's details arrive.
		waitFor(() -> text(d, R.id.game_name).length() > 0);
		return d;
	}

	@Test
	public void gameDetailHeaderTabsSaveDownloadAndComment() {
		GameDetailActivity d = detail(1);
		assertEquals("剑影江湖", text(d, R.id.game_name));
		// Size and type are joined with " / ".
		assertEquals("312.5M / 角色扮演", text(d, R.id.game_inf));
		assertEquals(R.drawable.star_5, shadowOf(((ImageView) d.findViewById(R.id.star_image)).getDrawable()).getCreatedFromResId());
		assertEquals("9.2分", text(d, R.id.pc_top_inf));
		click(d, R.id.pingce_article_id);
		// The review link sends the game's article id 16.
		assertEquals("16", nextStarted().getStringExtra("articleid"));
		WebView w = (WebView) d.findViewById(R.id.web_view);
		assertTrue(shadowOf(w).getLastLoadedUrl().contains("/apps/getAppsInfo/") && shadowOf(w).getLastLoadedUrl().endsWith("/id/1"));

		GameDetailXListView l = (GameDetailXListView) d.findViewById(R.id.list_view);
		click(d, R.id.g_line_1);
		// The first tab lists 3 rows, and row 1 opens article 20. The second tab lists 4, and row
		// 2 opens gift 2 of type 0 for game 1.
		waitFor(() -> rows(l) == 3);
		tapRow(l, 1);
		Intent it = nextStarted();
		assertEquals(InformationDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("20", it.getStringExtra("articleid"));
		click(d, R.id.g_line_2);
		waitFor(() -> rows(l) == 4);
		tapRow(l, 2);
		it = nextStarted();
		assertEquals(GiftDetailActivity.class.getName(), it.getComponent().getClassName());
		// The three gift extras are joined with spaces so one assertion covers them all.
		assertEquals("2 0 1", it.getStringExtra("giftid") + " " + it.getStringExtra("gifttype") + " " + it.getStringExtra("gameid"));

		click(d, R.id.save_btn);
		// Saving without sign-in opens the chooser instead. After signIn the same button saves and
		// toasts.
		assertEquals(SelectLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		signIn();
		click(d, R.id.save_btn);
		waitFor(() -> "收藏成功".equals(lastToast()));

		click(d, R.id.down_btn);
		AlertDialog dl = ShadowAlertDialog.getLatestAlertDialog();
		// The download dialog offers three choices, and choice 1 opens the game's apk link with
		// ACTION_VIEW.
		assertEquals(3, shadowOf(dl).getItems().length);
		shadowOf(dl).clickOnItem(1);
		it = nextStarted();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://download.example.com/1/game1.apk", it.getDataString());

		click(d, R.id.pl_btn);
		it = nextStarted();
		// The text is made unique with nanoTime so it cannot match an earlier comment.
		SendGamePlActivity send = open(it);
		((EditText) send.findViewById(R.id.send_view)).setText("好玩" + System.nanoTime());
		click(send, R.id.send_linearLayout);
		waitFor(send::isFinishing);
		// Hands the form's result back to the detail screen as an activity result. It then loads
		// the game's comments and marks the third tab active.
		shadowOf(d).receiveResult(it, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertTrue(shadowOf(w).getLastLoadedUrl().contains("/apps/getAppComment/") && shadowOf(w).getLastLoadedUrl().endsWith("/contentid/1"));
		assertEquals(R.drawable.categroybtnact, shadowOf(((Button) d.findViewById(R.id.g_button_3)).getBackground()).getCreatedFromResId());
	}

	/** The lit stars of the comment form, as "11100". */
	static String stars(SendGamePlActivity a) {
		// A lit star has the orange background and adds a 1, and any other star adds a 0.
		String s = "";
		for (int id : new int[] {R.id.star_status_1, R.id.star_status_2, R.id.star_status_3, R.id.star_status_4, R.id.star_status_5}) {
			s += shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.star_orange ? 1 : 0;
		}
		return s;
	}

	@Test
	public void gameCommentStarsLowerOnTheCurrentStarAndGoWithTheText() throws Exception {
		click(detail(1), R.id.pl_btn);
		SendGamePlActivity send = openNext();
		// The form opens with four stars. A tap on the current star lowers it by one, a tap on
		// another star sets that many, and two taps on star 1 still leave one lit.
		assertEquals("11110", stars(send));
		click(send, R.id.selected_4);
		assertEquals("11100", stars(send));
		click(send, R.id.selected_5);
		assertEquals("11111", stars(send));
		click(send, R.id.selected_1);
		click(send, R.id.selected_1);
		assertEquals("10000", stars(send));
		click(send, R.id.selected_2);
		// Sending with two stars and no text only shows a toast, and the form stays open.
		click(send, R.id.send_linearLayout);
		assertEquals("请输入内容", lastToast());
		assertTrue(!send.isFinishing());
		String text = "二星" + System.nanoTime();
		((EditText) send.findViewById(R.id.send_view)).setText(text);
		click(send, R.id.send_linearLayout);
		waitFor(send::isFinishing);
		// The server's comment page must show two filled and three empty stars before the new
		// text, which proves the rating was sent with it.
		assertEquals(CommToolkit.SUCCESS_STATUS, shadowOf(send).getResultCode());
		String page = get(CommToolkit.GAME_DETAIL_PL_URL + "/0/contentid/1");
		assertTrue(page, Pattern.compile("★★☆☆☆ <small>[^<]*</small><p>" + text).matcher(page).find());
	}

	@Test
	public void aStaleTabsReplyIsDropped() {
		GameListActivity g = gameList();
		// Both tabs are clicked without idling, so both requests are in flight at once. The screen
		// must end on tab 2's count and first page of 10, not tab 1's reply.
		g.findViewById(R.id.g_line_1).performClick();
		g.findViewById(R.id.g_line_2).performClick();
		waitFor(() -> text(g, R.id.number_game).equals("共13款游戏"));
		assertEquals(10, g.gameListInf.mInfoList.size());
	}

	@Test
	public void tabsWithoutContentStayDisabledAndTheLastGuidePageEndsTheFooter() {
		// The game at row 10 has no review, articles, gifts or guides. Its review link is hidden
		// and the list is gone.
		GameDetailActivity d = detail(10);
		assertEquals("天空之翼", text(d, R.id.game_name));
		assertEquals(View.GONE, d.findViewById(R.id.pingce_article_id).getVisibility());
		WebView w = (WebView) d.findViewById(R.id.web_view);
		String details = shadowOf(w).getLastLoadedUrl();
		for (int id : new int[] {R.id.g_line_1, R.id.g_line_2, R.id.g_line_3}) {
			// performClick returns false when no click listener is set, so these tabs do nothing
			// and the web view keeps its details page.
			assertTrue(!d.findViewById(id).performClick());
		}
		assertEquals(details, shadowOf(w).getLastLoadedUrl());
		assertEquals(View.GONE, d.findViewById(R.id.list_view).getVisibility());

		d = detail(1);
		GameDetailXListView l = (GameDetailXListView) d.findViewById(R.id.list_view);
		click(d, R.id.g_line_1);
		waitFor(() -> rows(l) == 3);
		// Game 1's first tab fits in one page, so tapping more shows the end text at once.
		more(l);
		assertEquals("已经全部加载完毕", footerHint(l));
	}

	@Test
	public void aCommentSentBeforeTheGameLoadedLeavesTheScreenAsItIs() {
		// With gameid "0" no game loads, and a successful comment result without data must not
		// close or change the screen.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("gameid", "0");
		GameDetailActivity d = open(it);
		click(d, R.id.pl_btn);
		shadowOf(d).receiveResult(nextStarted(), CommToolkit.SUCCESS_STATUS, null);
		assertTrue(!d.isFinishing());
	}

	@Test
	public void myGameCommentsWithoutSignInEndTheRefresh() {
		GamePlListActivity a = Robolectric.buildActivity(GamePlListActivity.class).setup().get();
		XListView l = (XListView) a.findViewById(R.id.list_view);
		// Without sign-in the refresh ends at once, so the header's spinner is not left showing.
		pull(l);
		assertEquals(View.INVISIBLE, l.getAdapter().getView(0, null, l).findViewById(R.id.xlistview_header_progressbar).getVisibility());
	}

	@Test
	public void detailListShowsEachTypeItIsSwitchedToAndRowsWithoutThumbShowNone() throws Exception {
		GameDetailActivity d = detail(1);
		GameDetailXListView l = (GameDetailXListView) d.findViewById(R.id.list_view);
		click(d, R.id.g_line_2);
		waitFor(() -> rows(l) == 4);
		// Switching the list's type directly to the gift-image rows gives each brand image a width
		// of 60.
		l.showListInf(GameDetailXListView.Inf_Type.H_LB_IMG, d);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, l.getChildAt(1).findViewById(R.id.brand_image).getLayoutParams().width);

		l.showListInf(GameDetailXListView.Inf_Type.H_LB_MY, d);
		click(d, R.id.g_line_1);
		waitFor(() -> rows(l) == 3);
		View row = l.getAdapter().getView(1, null, l);
		l.showListInf(GameDetailXListView.Inf_Type.H_LB_MY, d);
		// Shown as the my-gifts type, data fetched for the articles tab yields no rows.
		assertEquals(0, rows(l));

		InformationInf none = new InformationInf();
		// Builds one guide row whose icon and thumb are empty.
		none.transferListInf(CommToolkit.Default_Page, new JSONObject("{\"data\":[{\"title\":\"无图\",\"icon\":\"\",\"thumb\":\"\"}]}"));
		l.transferGLInf(none);
		l.showListInf(GameDetailXListView.Inf_Type.H_GL, d);
		// Passing the earlier row as convertView checks that a reused row without a thumb keeps no
		// old image.
		assertEquals(null, ((ImageView) l.getAdapter().getView(1, row, l).findViewById(R.id.brand_image)).getDrawable());
	}

	@Test
	public void aParameterTableGoesWithTheRequest() {
		String[] reply = new String[1];
		// Captures the reply from the message bundle's "result" string.
		CommToolkit task = new CommToolkit() {
			@Override
			public boolean handleMessage(Message msg) {
				reply[0] = msg.getData().getString("result");
				return false;
			}
		};
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "3");
		// The table sends type 3, so the reply's total must match the 5 games the filter test
		// counts for that type.
		task.commAsyncGet(RuntimeEnvironment.getApplication(), CommToolkit.NUMBER_FL_GAME_URL + "/" + CommToolkit.getToken(), params, 0);
		waitFor(() -> reply[0] != null);
		assertTrue(reply[0], reply[0].contains("\"total\":5"));
	}
}
