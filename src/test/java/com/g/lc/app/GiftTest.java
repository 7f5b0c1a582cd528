/*
 * Drives the gift tab end to end under Robolectric, starting from the launched main screen and
 * waiting on each server reply before checking it. giftList and gift walk to the gift list or to
 * one gift's detail screen, and the tests reuse them. The tests cover paging, switching gift types
 * and which row opens which gift. They then follow a claim: the sign-in prompt, the code dialog,
 * copying the code to the clipboard, and refusal on a second claim or when no codes are left.
 * claim compares dialogs by identity, so it only reads a dialog its own tap opened.
 */
package com.g.lc.app;

import static com.g.lc.app.GameTest.footerHint;
import static com.g.lc.app.GameTest.more;
import static com.g.lc.app.GameTest.pull;
import static com.g.lc.app.GameTest.rows;
import static com.g.lc.app.GameTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.http.bbs.CommToolkit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GiftTest extends AppTestSupport {

	/**
	 * Opens the gift tab through the main screen's second bottom button. The first page is
	 * expected to hold 10 gifts, and later waits rely on that size.
	 */
	static GiftListActivity giftList() {
		Android11773GameActivity main = launch();
		click(main, R.id.main_line_button_2);
		GiftListActivity g = (GiftListActivity) main.activityGroup.getActivity("tabpackage");
		// The null check comes first because giftListInf may not exist yet when polling starts.
		waitFor(() -> g.giftListInf != null && g.giftListInf.mInfoList.size() == 10);
		return g;
	}

	/** The gift of the given tab and row, opened as a tap on it opens it. */
	static GiftDetailActivity gift(int tab, int row) {
		GiftListActivity g = giftList();
		click(g, tab);
		// Every type tab in the server data holds four gifts, so a size of 4 signals that the
		// tab's reply has replaced the 10-gift first page.
		waitFor(() -> g.giftListInf.mInfoList.size() == 4);
		tapRow((ListView) g.findViewById(R.id.list_view), row);
		GiftDetailActivity d = openNext();
		// game_name is filled from the detail reply, so non-empty text means the detail has
		// loaded.
		waitFor(() -> text(d, R.id.game_name).length() > 0);
		return d;
	}

	@Test
	public void giftListTypesRefreshLoadMoreAndRowOpensGift() {
		GiftListActivity g = giftList();
		ListView l = (ListView) g.findViewById(R.id.list_view);
		// The first page ends in the load-more hint. One more load goes from 10 to 12 rows, and a
		// second load shows the all-loaded hint, so the data spans two pages.
		assertEquals("查看更多", footerHint(l));
		more(l);
		waitFor(() -> rows(l) == 12);
		more(l);
		assertEquals("已经全部加载完毕", footerHint(l));
		// Pull-to-refresh reloads page one and drops the appended rows.
		pull(l);
		waitFor(() -> rows(l) == 10);
		click(g, R.id.g_line_1);
		waitFor(() -> rows(l) == 4 && g.giftListInf.mInfoList.get(0).gid.equals("13"));
		// The selected tab's button shows the highlighted drawable. Switching to another tab must
		// set the first button back to its plain drawable.
		assertEquals(R.drawable.yd_h, background(g, R.id.g_button_1));
		click(g, R.id.g_line_2);
		waitFor(() -> rows(l) == 4 && g.giftListInf.mInfoList.get(0).gid.equals("17"));
		assertEquals(R.drawable.yd, background(g, R.id.g_button_1));
		assertEquals(R.drawable.th_h, background(g, R.id.g_button_2));
		tapRow(l, 2);
		Intent it = nextStarted();
		assertEquals(GiftDetailActivity.class.getName(), it.getComponent().getClassName());
		// Row 2 of the g_line_2 type is gift 18. Its extras carry the gift id, gift type and game
		// id as strings, here 18, 2 and 6.
		assertEquals("18 2 6", it.getStringExtra("giftid") + " " + it.getStringExtra("gifttype") + " " + it.getStringExtra("gameid"));
	}

	@Test
	public void claimNeedsSignInShowsTheCodeCopiesItAndIsRefusedTheSecondTime() {
		// Row 1 of the first type is gift 13, and the web view loads that gift's page by its id.
		GiftDetailActivity d = gift(R.id.g_line_1, 1);
		assertEquals("神域传说", text(d, R.id.game_name));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/giftid/13"));
		assertEquals("领取礼包", text(d, R.id.lb_btn));
		// While signed out, a claim opens the login chooser instead of a dialog.
		click(d, R.id.lb_btn);
		assertEquals(SelectLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		signIn();
		// The dialog reads as title, code and button joined by spaces, so the code is the middle
		// token and must contain no spaces.
		String[] r = claim(d).split(" ");
		assertEquals("领取成功 复制礼包码", r[0] + " " + r[2]);
		assertTrue(r[1], r[1].startsWith("GP13-"));
		// Pressing the positive button copies the code and confirms it with a toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ("已复制： " + r[1]).equals(lastToast()));
		ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(r[1], cb.getPrimaryClip().getItemAt(0).getText().toString());

		// Reopening the same intent gives a fresh screen, so the refusal cannot come from state
		// kept by the old screen.
		GiftDetailActivity again = open(d.getIntent());
		assertEquals("您已领取过该礼包 " + r[1] + " 确定", claim(again));
	}

	@Test
	public void aStaleTypesReplyIsDroppedAndAGiftWithNoneLeftIsRefused() {
		GiftListActivity g = giftList();
		// g_line_0 and then g_line_2 are tapped without waiting, which leaves the first tab's
		// reply in flight. The list must end with g_line_2's four gifts, gid 17 first.
		g.findViewById(R.id.g_line_0).performClick();
		g.findViewById(R.id.g_line_2).performClick();
		waitFor(() -> g.giftListInf.mInfoList.get(0).gid.equals("17"));
		assertEquals(4, g.giftListInf.mInfoList.size());
		// Row 3 of that tab is a gift with no codes left, so a signed-in claim is refused; its
		// empty message leaves two spaces in the joined text.
		tapRow((ListView) g.findViewById(R.id.list_view), 3);
		GiftDetailActivity d = openNext();
		signIn();
		assertEquals("礼包已领完  确定", claim(d));
	}

	/** The drawable resource a tab button's background was made from. */
	static int background(GiftListActivity g, int id) {
		// getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from.
		return shadowOf(g.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aTapOnTheListBeforeAnyGiftsLoadedOpensNothing() {
		String url = CommToolkit.GIFT_LIST_URL;
		// Port 1 on the local host is closed, so the list never loads. The static URL is restored
		// in finally so later tests are unaffected.
		CommToolkit.GIFT_LIST_URL = "http://127.0.0.1:1/closed";
		try {
			GiftListActivity g = Robolectric.buildActivity(GiftListActivity.class).setup().get();
			((ListView) g.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
			// With no gifts loaded, the item listener must start nothing.
			assertNull(nextStarted());
		} finally {
			CommToolkit.GIFT_LIST_URL = url;
		}
	}

	/** Taps claim and reads the dialog it opens: title, message and button. */
	static String claim(GiftDetailActivity d) {
		// The latest dialog is remembered first so the wait ends only on a dialog this tap opened,
		// not one left over from an earlier claim.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(d, R.id.lb_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dl = ShadowAlertDialog.getLatestAlertDialog();
		// The parts are joined with single spaces; an empty message yields two spaces in a row.
		return shadowOf(dl).getTitle() + " " + shadowOf(dl).getMessage() + " " + dl.getButton(AlertDialog.BUTTON_POSITIVE).getText();
	}
}
