/*
 * Drives the personal centre end to end. Each test either stores a user straight into UserLogin
 * (seedUser) or signs in, opens the centre, creates data through other screens and checks that the
 * matching centre entry lists it and opens the right item. The data comes from saving a game or
 * article, claiming a gift or sending comments. The list helpers count two adapter rows beyond the
 * data for header and footer, so the first data row sits at position 1. Tests that point a
 * CommToolkit URL at a closed port put it back in finally, because those fields are static and
 * outlive the test.
 */
package com.g.lc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.http.bbs.CommToolkit;
import com.selvador.interfaces.UserLogin;

import me.maxwin.view.RecommendGameView;
import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserCentreTest extends AppTestSupport {

	/** The centre of the signed-in user, once its profile has loaded. */
	private static IndividualCenterActivity centre() {
		// A filled recommended-games area is taken as the sign of loading. Checks made before it
		// could read the layout's default text.
		IndividualCenterActivity c = SignInTest.centre();
		waitFor(() -> ((ViewGroup) c.findViewById(R.id.tj_game_list_layout)).getChildCount() > 0);
		return c;
	}

	/** Opens a centre entry and waits for its list to hold rows (plus header and footer). */
	private static ListView entry(IndividualCenterActivity c, int item, int listId, int rows) {
		// The click only starts the entry's screen, and openNext creates it. The wait needs the
		// count to match exactly: 10 data rows give 12. A list that is still empty, or already
		// holds a second page, keeps waiting.
		click(c, item);
		Activity a = openNext();
		ListView l = (ListView) a.findViewById(listId);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows + 2);
		return l;
	}

	/**
	 * Builds a fresh row view with nothing to reuse and reads one TextView from it. Position 0 is
	 * the header, so position 1 is the first data row.
	 */
	private static String row(ListView l, int position, int id) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	/** Opens the first recommended game of the centre; returns the intent the centre sent. */
	private static Intent recommendedGame(IndividualCenterActivity c) {
		((RecommendGameView) ((ViewGroup) c.findViewById(R.id.tj_game_list_layout)).getChildAt(0)).linearLayout.performClick();
		// nextStarted hands back the intent the click asked to start, and callers pass it to open
		// when they need that screen.
		return nextStarted();
	}

	/** The first article of the news tab, opened from its list. */
	private static InformationDetailActivity firstArticle() {
		XListView l = NewsTest.list(NewsTest.news());
		l.performItemClick(null, l.HeadView_Number, 0);
		return openNext();
	}

	private static void seedUser() {
		// Marks user 1001 as signed in without a sign-in screen or token. Tests that call this
		// expect the fixed data answered for this id, such as the counts checked below.
		UserLogin u = new UserLogin();
		u.userid = "1001";
		u.username = "玩家小明";
		UserLogin.writeAccessUser(RuntimeEnvironment.getApplication(), u);
	}

	@Test
	public void signedInCentreShowsNameCountsGamesAndOpensItsEntries() {
		seedUser();
		IndividualCenterActivity c = centre();
		assertEquals("玩家小明", text(c, R.id.name_title));
		assertEquals("23", text(c, R.id.saved_title));
		assertEquals("3", text(c, R.id.pl_title));
		assertEquals("(12)", text(c, R.id.number_title));
		assertEquals("(11)", text(c, R.id.save_wz_title));
		assertEquals("(1)", text(c, R.id.lb_user_title));
		// The title is read before the click, because the game screen must come to show the same
		// name.
		String title = ((RecommendGameView) ((ViewGroup) c.findViewById(R.id.tj_game_list_layout)).getChildAt(0)).buttonText.getText().toString();
		GameDetailActivity game = open(recommendedGame(c));
		waitFor(() -> text(game, R.id.game_name).equals(title));
		// items and screens are paired by index, so both arrays must keep the same order and
		// length. Each click must start its paired screen and pass the seeded userid.
		int[] items = {R.id.base_user_inf_item, R.id.save_yx_item, R.id.my_lb_item, R.id.yx_pl_item, R.id.save_wz_item, R.id.pl_wz_item};
		Class<?>[] screens = {EditUserInfActivity.class, SavedGameListActivity.class, MyLBListActivity.class, GamePlListActivity.class,
				SaveWZListActivity.class, InformationPlListActivity.class};
		for (int i = 0; i < items.length; i++) {
			click(c, items[i]);
			Intent it = nextStarted();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			assertEquals("1001", it.getStringExtra("userid"));
		}
	}

	@Test
	public void editProfileLoadsProfileAndSavesChangedFields() {
		signIn();
		IndividualCenterActivity c = centre();
		click(c, R.id.base_user_inf_item);
		Intent it = nextStarted();
		EditUserInfActivity edit = open(it);
		// The name comes from the signed-in account, so a match shows the profile has arrived
		// before any field is edited.
		waitFor(() -> text(edit, R.id.name_text).equals(SignInTest.userName()));
		((EditText) edit.findViewById(R.id.email_text)).setText("me@example.com");
		((EditText) edit.findViewById(R.id.live_text)).setText("上海 浦东/张江");
		click(edit, R.id.send_linearLayout);
		waitFor(edit::isFinishing);
		// The same intent builds a new activity that loads the profile again. The email and place
		// checked next must therefore have come back from the save, not from the first screen's
		// fields.
		EditUserInfActivity again = open(it);
		waitFor(() -> text(again, R.id.email_text).equals("me@example.com"));
		assertEquals("上海 浦东/张江", text(again, R.id.live_text));
	}

	@Test
	public void editProfileCanBeLeftWhenTheProfileFailsToLoad() {
		seedUser();
		String url = CommToolkit.GET_E_U_B_INF_URL;
		// The profile request goes to a closed local port, so it fails instead of answering.
		CommToolkit.GET_E_U_B_INF_URL = "http://127.0.0.1:1/closed";
		try {
			EditUserInfActivity edit = Robolectric.buildActivity(EditUserInfActivity.class).setup().get();
			// About one second of wall-clock time passes inside waitFor, giving the failed request
			// time to end before back is pressed.
			long end = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > end);
			click(edit, R.id.back_linearLayout);
			assertTrue(edit.isFinishing());
		} finally {
			// Restored in finally because the URL field is static, and later tests in the run
			// would otherwise reach the closed port.
			CommToolkit.GET_E_U_B_INF_URL = url;
		}
	}

	@Test
	public void centreShowsTheUserSignedInAfterASignOut() {
		IndividualCenterActivity c = SignInTest.centre();
		// Two rounds, each with a fresh QQ account. The second round checks that the centre shows
		// the new name, not the one left from the first sign-in.
		for (int i = 0; i < 2; i++) {
			String name = SignInTest.newQQAccount();
			// Clearing the stored user and refreshing puts the centre in its signed-out state,
			// where the QQ button is shown.
			UserLogin.clear(RuntimeEnvironment.getApplication());
			c.onRefreshViewInf();
			click(c, R.id.qq_btn);
			Activity login = openNext();
			// The login screen must finish on its own once the sign-in completes; the new name is
			// then read from the centre.
			waitFor(login::isFinishing);
			waitFor(() -> text(c, R.id.name_title).equals(name));
		}
	}

	@Test
	public void savedGameIsListedAndOpens() {
		signIn();
		IndividualCenterActivity c = centre();
		Intent gameIntent = recommendedGame(c);
		GameDetailActivity game = open(gameIntent);
		waitFor(() -> text(game, R.id.game_name).length() > 0);
		click(game, R.id.save_btn);
		// Waiting for the confirmation toast makes sure the save has finished before the saved
		// list is requested.
		waitFor(() -> "收藏成功".equals(lastToast()));
		// Exactly one row is expected, so the game saved here must be the account's only saved
		// game.
		ListView l = entry(c, R.id.save_yx_item, R.id.game_list_view, 1);
		assertEquals(text(game, R.id.game_name), row(l, 1, R.id.game_name));
		l.performItemClick(null, 1, 0);
		assertEquals(gameIntent.getStringExtra("gameid"), nextStarted().getStringExtra("gameid"));
	}

	@Test
	public void claimedGiftIsListedAndRowCopiesItsCode() {
		signIn();
		Android11773GameActivity main = launch();
		click(main, R.id.main_line_button_2);
		ListView gifts = (ListView) main.activityGroup.getActivity("tabpackage").findViewById(R.id.list_view);
		// A count above 8 means positions 0 to 8 exist. With the header at 0 and the footer last,
		// position 7 is always a gift row.
		waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() > 8);
		gifts.performItemClick(null, 7, 0);
		GiftDetailActivity gift = openNext();
		click(gift, R.id.lb_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The claimed code arrives as the dialog message, and the same text must later appear in
		// the centre's gift list.
		String code = shadowOf(d).getMessage().toString();
		assertTrue(code.startsWith("GP7-"));
		click(main, R.id.main_line_button_3);
		// The centre is taken from the tab group, so it is the one inside this launched main
		// screen rather than a separately opened one.
		IndividualCenterActivity c = (IndividualCenterActivity) main.activityGroup.getActivity("tabmine");
		waitFor(() -> ((ViewGroup) c.findViewById(R.id.tj_game_list_layout)).getChildCount() > 0);
		ListView l = entry(c, R.id.my_lb_item, R.id.list_view, 1);
		assertEquals(code, row(l, 1, R.id.number_text));
		// Clicking the gift row must put its code on the clipboard as the first item of the
		// primary clip.
		l.performItemClick(null, 1, 0);
		ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cb.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void gameCommentIsListedAndOpensTheGame() {
		signIn();
		IndividualCenterActivity c = centre();
		Intent gameIntent = recommendedGame(c);
		GameDetailActivity game = open(gameIntent);
		click(game, R.id.pl_btn);
		// openNext opens the comment form that the game screen's comment button started.
		SendGamePlActivity send = openNext();
		((EditText) send.findViewById(R.id.send_view)).setText("好玩的游戏");
		click(send, R.id.send_linearLayout);
		waitFor(send::isFinishing);
		ListView l = entry(c, R.id.yx_pl_item, R.id.list_view, 1);
		assertEquals("好玩的游戏", row(l, 1, R.id.t_content_title));
		l.performItemClick(null, 1, 0);
		assertEquals(gameIntent.getStringExtra("gameid"), nextStarted().getStringExtra("gameid"));
	}

	@Test
	public void savedArticleIsListedAndOpens() {
		signIn();
		InformationDetailActivity article = firstArticle();
		String id = article.getIntent().getStringExtra("articleid");
		click(article, R.id.save_btn);
		waitFor(() -> "收藏成功".equals(lastToast()));
		ListView l = entry(centre(), R.id.save_wz_item, R.id.news_list_view, 1);
		l.performItemClick(null, 1, 0);
		assertEquals(id, nextStarted().getStringExtra("articleid"));
	}

	@Test
	public void savedArticlesLoadOnePageAtATimeAndARowWithoutThumbnailShowsNone() {
		seedUser();
		ListView l = entry(centre(), R.id.save_wz_item, R.id.news_list_view, 10);
		String first = row(l, 1, R.id.information_title);
		// more taps the footer to ask for page two after the first page of 10 rows.
		more(l);
		assertEquals("", footerHint(l)); // still loading, so more taps and pulls send nothing
		// A pull to refresh while page two is still loading must not restart the list. The list
		// ends with 11 rows, the first page plus one, and the same first row.
		pull(l);
		waitFor(() -> rows(l) == 11);
		assertEquals(first, row(l, 1, R.id.information_title));

		// v is first rendered for position 1. Then the item at index 1 of mInfoList, which
		// position 2 shows because position 0 is the header, loses its thumbnail.
		View v = l.getAdapter().getView(1, null, l);
		((SaveWZListActivity) l.getContext()).mInfoList.get(1).thumb = "";
		// Reusing v as the convert view checks that a row with an empty thumbnail clears the image
		// left by the earlier row.
		l.getAdapter().getView(2, v, l);
		assertNull(((ImageView) v.findViewById(R.id.brand_image)).getDrawable());
	}

	@Test
	public void articleCommentIsListedAndOpensTheArticle() {
		signIn();
		InformationDetailActivity article = firstArticle();
		String id = article.getIntent().getStringExtra("articleid");
		click(article, R.id.reply_text);
		SendArticlePlActivity send = openNext();
		((EditText) send.findViewById(R.id.send_view)).setText("写得不错");
		click(send, R.id.send_linearLayout);
		waitFor(send::isFinishing);
		ListView l = entry(centre(), R.id.pl_wz_item, R.id.list_view, 1);
		assertEquals("写得不错", row(l, 1, R.id.t_content_title));
		l.performItemClick(null, 1, 0);
		assertEquals(id, nextStarted().getStringExtra("articleid"));
	}

	@Test
	public void articleCommentListLoadsOnePageAtATimeAndAFailedRefreshEnds() {
		signIn();
		click(firstArticle(), R.id.reply_text);
		// Eleven comments fill one page of 10 and put one row on the next page.
		sendComments(nextStarted(), 11);
		ListView l = entry(centre(), R.id.pl_wz_item, R.id.list_view, 10);
		String first = row(l, 1, R.id.t_content_title);
		// more and pull fire back to back, the same overlap as in the saved-articles test. The
		// list must still end at 11 rows with an unchanged first row.
		more(l);
		pull(l);
		waitFor(() -> rows(l) == 11);
		assertEquals(first, row(l, 1, R.id.t_content_title));

		String url = CommToolkit.MY_PL_LIST_WZ_URL;
		CommToolkit.MY_PL_LIST_WZ_URL = "http://127.0.0.1:1"; // nothing listens there
		try {
			pull(l);
			// Position 0 renders the header. The wait passes once its hint is back to the normal
			// text, which shows that the failed refresh left its refreshing state.
			waitFor(() -> row(l, 0, R.id.xlistview_header_hint_textview).equals(l.getContext().getString(R.string.xlistview_header_hint_normal)));
		} finally {
			CommToolkit.MY_PL_LIST_WZ_URL = url;
		}
	}

	/** Loads the list's next page from its footer; the footer then shows the last page. */
	private static void pagesToTheEnd(ListView l, int rows) {
		Context c = l.getContext();
		// Before the tap, the footer must still show its normal hint, meaning the list is not yet
		// known to be complete.
		assertEquals(c.getString(R.string.xlistview_footer_hint_normal), footerHint(l));
		more(l);
		// rows is the total after the last page; for example, saved games go from 10 to 12.
		waitFor(() -> l.getAdapter().getCount() == rows + 2);
		assertEquals(c.getString(R.string.xlistview_footer_hint_end), footerHint(l));
	}

	@Test
	public void savedListsPageUntilTheFooterShowsTheLastPage() {
		seedUser();
		IndividualCenterActivity c = centre();
		// Saved games arrive as 10 and then 2, saved articles as 10 and then 1. The single gift
		// fits in one page, so its footer shows the end without a tap.
		pagesToTheEnd(entry(c, R.id.save_yx_item, R.id.game_list_view, 10), 12);
		pagesToTheEnd(entry(c, R.id.save_wz_item, R.id.news_list_view, 10), 11);
		ListView gifts = entry(c, R.id.my_lb_item, R.id.list_view, 1);
		assertEquals(c.getString(R.string.xlistview_footer_hint_end), footerHint(gifts));
	}

	@Test
	public void commentListsPageUntilTheFooterShowsTheLastPage() {
		signIn();
		InformationDetailActivity article = firstArticle();
		click(article, R.id.reply_text);
		// forms holds the article's comment form intent now. The game's form intent is filled in
		// once the game screen's comment button has been clicked.
		Intent[] forms = {nextStarted(), null};
		IndividualCenterActivity c = centre();
		open(recommendedGame(c)).findViewById(R.id.pl_btn).performClick();
		forms[1] = nextStarted();
		for (Intent form : forms) {
			// Eleven comments on each, so both comment lists need a second page.
			sendComments(form, 11);
		}
		pagesToTheEnd(entry(c, R.id.pl_wz_item, R.id.list_view, 10), 11);
		pagesToTheEnd(entry(c, R.id.yx_pl_item, R.id.list_view, 10), 11);
	}

	/** Sends n comments through the comment form the intent opens. */
	static void sendComments(Intent form, int n) {
		for (int i = 0; i < n; i++) {
			// Each comment opens a new form from the same intent and waits for it to finish, so
			// the comments are sent one after another, each with its index in the text.
			Activity send = open(form);
			((EditText) send.findViewById(R.id.send_view)).setText("第" + i + "条");
			click(send, R.id.send_linearLayout);
			waitFor(send::isFinishing);
		}
	}
}
