/*
 * Exercises the news tab under Robolectric. It covers the list with its category bar and
 * focus-gallery header, paging and refresh, and images cached to file and to memory. It also
 * covers the article detail screen with its links, saving, sharing and comments. news waits for
 * the first list reply, detail opens the article behind a gallery picture, and send fills the
 * comment form and waits for it to finish. A sent comment reaches the detail or comment-list
 * screen only when the finished form's result is handed to receiveResult.
 */
package com.g.lc.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.brireren.lazyloaddemo.util.FileManager;
import com.http.bbs.CommToolkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import me.maxwin.view.PageIndicatorView;
import me.maxwin.view.SegButton;
import me.maxwin.view.XListView;

public class NewsTest extends AppTestSupport {

	static InformationListActivity news() {
		InformationListActivity news = (InformationListActivity) launch().activityGroup.getActivity("tabhome");
		// mInfoList fills when the first list reply is parsed; while it is empty the list is still
		// loading.
		waitFor(() -> news.mInfoList.size() > 0);
		return news;
	}

	static XListView list(Activity a) {
		return (XListView) a.findViewById(R.id.news_list_view);
	}

	/** The list's adapter view at a position the list's listener sees (headers included). */
	static View row(XListView l, int position) {
		// A fresh row view is built on every call, so it is not the view on screen; taps go
		// through the list itself.
		return l.getAdapter().getView(position, null, l);
	}

	/**
	 * Child 0 of the bar is a spacer, hence the i + 1. The tap goes to the SegButton's inner
	 * linearLayout rather than to the button itself.
	 */
	static void tapCategory(InformationListActivity news, int i) {
		((SegButton) ((LinearLayout) news.findViewById(R.id.navi_linear)).getChildAt(i + 1)).linearLayout.performClick();
	}

	static Gallery gallery(XListView l) {
		// Adapter position 1 is the focus header that contains the gallery.
		return (Gallery) row(l, 1).findViewById(R.id.focus_page_view);
	}

	/** The detail screen of the news tab's focus picture i, opened by its tap. */
	static InformationDetailActivity detail(int i) {
		InformationListActivity news = news();
		Gallery g = gallery(list(news));
		// The gallery fills from its own reply, after the list has loaded.
		waitFor(() -> g.getCount() > 0);
		g.performItemClick(null, i, i);
		return openNext();
	}

	/** The next intent the app sent, which must start screen c. */
	static Intent started(Class<?> c) {
		Intent it = nextStarted();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	/** Fills and sends the comment form; returns it once it has finished. */
	static SendArticlePlActivity send(Intent form, String text) {
		SendArticlePlActivity send = open(form);
		((EditText) send.findViewById(R.id.send_view)).setText(text);
		click(send, R.id.send_linearLayout);
		// The form finishes on a successful send, so waiting on isFinishing waits for the server's
		// reply.
		waitFor(send::isFinishing);
		return send;
	}

	@Test
	public void newsListShowsCategoriesAndOpensArticles() {
		InformationListActivity news = news();
		XListView l = list(news);
		LinearLayout navi = (LinearLayout) news.findViewById(R.id.navi_linear);
		assertEquals(7, navi.getChildCount()); // five categories between two spacers
		// Index 2 is the second category, because index 0 is a spacer.
		assertEquals("新游", ((SegButton) navi.getChildAt(2)).buttonText.getText().toString());
		assertEquals(10, news.mInfoList.size());
		// Position 2 is the first article, because positions 0 and 1 are headers while the focus
		// header is shown.
		l.performItemClick(null, 2, 0);
		assertEquals(news.mInfoList.get(0).contentid, started(InformationDetailActivity.class).getStringExtra("articleid"));

		tapCategory(news, 1);
		waitFor(() -> news.mInfoList.size() == 3);
		// In category 1 the first article sits at position 1, so that category has one header
		// position.
		l.performItemClick(null, 1, 0);
		assertEquals(news.mInfoList.get(0).contentid, nextStarted().getStringExtra("articleid"));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndFooterStopsOnTheLastPageUntilRefresh() {
		InformationListActivity news = news();
		XListView l = list(news);
		String first = news.mInfoList.get(0).contentid;
		// One load-more makes 12 items and shows the end hint. An unchanged first item shows the
		// page was appended, not swapped in.
		more(l);
		waitFor(() -> news.mInfoList.size() == 12);
		assertEquals(first, news.mInfoList.get(0).contentid);
		assertEquals(news.getString(R.string.xlistview_footer_hint_end), footerHint(l));

		// Refresh reloads page one, dropping back to 10 items and resetting the footer hint.
		pull(l);
		waitFor(() -> news.mInfoList.size() == 10);
		assertEquals(news.getString(R.string.xlistview_footer_hint_normal), footerHint(l));
	}

	@Test
	public void aTabLeftBeforeItsListAnswersDoesNotShowUnderTheNextTab() {
		InformationListActivity news = news();
		// Category 1 is tapped and then category 2 at once. The list must hold category 2's four
		// items led by contentid 16, so a late reply for category 1 must be discarded.
		tapCategory(news, 1);
		tapCategory(news, 2);
		waitFor(() -> news.mInfoList.size() > 0 && "16".equals(news.mInfoList.get(0).contentid));
		assertEquals(4, news.mInfoList.size());
	}

	@Test
	public void aFirstListReplyThatIsNotJsonLeavesTheListEmptyUntilARefresh() {
		String url = CommToolkit.GET_NEWS_BY_TYPE;
		CommToolkit.GET_NEWS_BY_TYPE = CommToolkit.GAME_LIST_FL_URL; // answers an HTML page
		InformationListActivity news;
		try {
			news = (InformationListActivity) launch().activityGroup.getActivity("tabhome");
			View footer = list(news).findViewById(R.id.xlistview_footer_content);
			// The footer becomes visible once the failed first load is handled, which is when it
			// is safe to restore the URL.
			waitFor(() -> footer.getVisibility() == View.VISIBLE);
		} finally {
			CommToolkit.GET_NEWS_BY_TYPE = url;
		}
		assertEquals(0, news.mInfoList.size());
		// Once the URL is restored, a pull refresh loads the normal first page.
		pull(list(news));
		waitFor(() -> news.mInfoList.size() == 10);
	}

	@Test
	public void focusGalleryShowsTitleAndDotsAndOpensArticleOrAdBrowser() throws Exception {
		InformationListActivity news = news();
		XListView l = list(news);
		Gallery g = gallery(l);
		waitFor(() -> g.getCount() == 4);
		// Selecting picture 2 updates the caption and the page dots. The dots' current page and
		// total are private fields, so they are read by reflection.
		g.setSelection(2);
		waitFor(() -> text(news, R.id.title_focus).contains("评测"));
		PageIndicatorView dots = (PageIndicatorView) news.findViewById(R.id.pageView);
		java.lang.reflect.Field f = PageIndicatorView.class.getDeclaredField("mCurrentPage");
		f.setAccessible(true);
		assertEquals(2, f.get(dots));
		f = PageIndicatorView.class.getDeclaredField("mTotalPage");
		f.setAccessible(true);
		assertEquals(4, f.get(dots));

		// Picture 3 is an ad and opens its link with ACTION_VIEW. Picture 1 is an article and
		// opens the detail screen with its content id.
		g.performItemClick(null, 3, 3);
		Intent it = nextStarted();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://www.example.com/summer", it.getDataString());
		g.performItemClick(null, 1, 1);
		assertEquals("6", nextStarted().getStringExtra("articleid"));

		// The focus header is a list position of its own: tapping it opens nothing.
		l.performItemClick(null, 1, 0);
		assertNull(nextStarted());
		tapCategory(news, 2);
		waitFor(() -> news.mInfoList.size() == 4);
		// HeadView_Number counts header positions: category 2 shows no focus header and has 1, and
		// returning to category 0 brings it back to 2.
		assertEquals(1, l.HeadView_Number);
		tapCategory(news, 0);
		waitFor(() -> news.mInfoList.size() == 10 && l.HeadView_Number == 2);
	}

	@Test
	public void articleDetailLoadsPagesLinksGameSharesAndCountsASentComment() throws Exception {
		// Picture 0 opens article 1, whose page the web view loads by content id.
		InformationDetailActivity d = detail(0);
		assertTrue(loaded(d).endsWith("/contentid/1"));
		WebView web = (WebView) d.findViewById(R.id.web_view);
		ShadowWebView sw = shadowOf(web);
		String page = get(loaded(d));
		// A link taken from the served page is passed to shouldOverrideUrlLoading as a tap would
		// pass it. The fenye link loads page 2 of the same article, and the game link starts the
		// game screen with app_id as gameid.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, link(page, "type=fenye&page=2"));
		assertTrue(loaded(d).endsWith("/contentid/1/page/2"));
		sw.getWebViewClient().shouldOverrideUrlLoading(web, link(page, "type=game&app_id=1"));
		assertEquals("1", started(GameDetailActivity.class).getStringExtra("gameid"));

		// While signed out, saving opens the login chooser.
		click(d, R.id.save_btn);
		started(SelectLoginActivity.class);
		// photo_btn opens the share overlay; choosing top_3_layout starts the share screen for
		// this article.
		click(d, R.id.photo_btn);
		d.findViewById(R.id.top_3_layout).performClick();
		assertEquals("1", started(ShareToOtherPlatformActivity.class).getStringExtra("article_id"));
		click(d, R.id.pl_number_linearLayout);
		assertEquals("1", started(PlArticleListActivity.class).getStringExtra("article_id"));

		String count = text(d, R.id.number_number);
		click(d, R.id.reply_text);
		Intent form = started(SendArticlePlActivity.class);
		SendArticlePlActivity send = send(form, "写得好");
		shadowOf(d).receiveResult(form, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		// The label is a two-character word, a space and the count, so substring(3) yields the
		// count. For example, "评论 5" must become "评论 6" once the form's result comes back.
		assertEquals("评论 " + (Integer.parseInt(count.substring(3)) + 1), text(d, R.id.number_number));
	}

	@Test
	public void signedInSaveStoresTheArticleOnce() {
		InformationDetailActivity d = detail(1);
		signIn();
		click(d, R.id.save_btn);
		waitFor(() -> "收藏成功".equals(lastToast()));
		// A second save of the same article is refused with its own toast.
		click(d, R.id.save_btn);
		waitFor(() -> "您已收藏过该文章".equals(lastToast()));
	}

	@Test
	public void commentListOpensTheFormAndReloadsWithTheSentComment() throws Exception {
		InformationDetailActivity d = detail(1);
		click(d, R.id.pl_number_linearLayout);
		PlArticleListActivity pl = openNext();
		String before = loaded(pl);
		// The comment page URL is the comment-list URL ending in the article's content id, 6 for
		// picture 1.
		assertTrue(before.startsWith(CommToolkit.PL_NEWS_LIST_URL) && before.endsWith("/contentid/6"));
		click(pl, R.id.down_tool_bar);
		Intent form = started(SendArticlePlActivity.class);
		// nanoTime makes the text unique, so the check below cannot match a comment left by an
		// earlier run.
		String text = "评论" + System.nanoTime();
		SendArticlePlActivity send = send(form, text);
		shadowOf(pl).receiveResult(form, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		// The returned result makes the list reload under a new URL, and the page it now serves
		// contains the new comment.
		assertFalse(before.equals(loaded(pl)));
		assertTrue(get(loaded(pl)).contains(text));
	}

	@Test
	public void commentFormSendsAnonymousOrSignedInAndEmptyOnlyToasts() throws Exception {
		click(detail(2), R.id.reply_text);
		Intent form = started(SendArticlePlActivity.class);
		// An empty form only shows a toast and stays open.
		SendArticlePlActivity empty = open(form);
		click(empty, R.id.send_linearLayout);
		assertEquals("请输入内容", lastToast());
		assertFalse(empty.isFinishing());

		String anon = "匿名" + System.nanoTime(), mine = "实名" + System.nanoTime();
		// While signed out, the send still succeeds and the form returns SUCCESS_STATUS as its
		// result code.
		assertEquals(CommToolkit.SUCCESS_STATUS, shadowOf(send(form, anon)).getResultCode());
		signIn();
		send(form, mine);
		// Picture 2 is article 16. Its comment page must list the anonymous comment under the
		// fixed anonymous name and the signed-in one under the stored username.
		String page = get(CommToolkit.PL_NEWS_LIST_URL + "/0/contentid/16");
		String name = com.selvador.interfaces.UserLogin.readAccessToken(RuntimeEnvironment.getApplication()).username;
		// (?s) lets .* span line breaks, and [^<]* skips the comment time inside the small tag.
		assertTrue(page.matches("(?s).*<b>匿名网友</b> <small>[^<]*</small><p>" + anon + ".*"));
		assertTrue(page.matches("(?s).*<b>" + name + "</b> <small>[^<]*</small><p>" + mine + ".*"));
	}

	static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** The file a view's bitmap was decoded from ("null" for a placeholder resource). */
	static String source(ImageView v) {
		return String.valueOf(shadowOf(bitmap(v)).getCreatedFromPath());
	}

	@Test
	public void listAndGalleryImagesLoadFromTheServerIntoFileAndMemoryCache() throws Exception {
		InformationListActivity news = news();
		XListView l = list(news);
		Gallery g = gallery(l);
		waitFor(() -> g.getCount() == 4);
		ImageView rowImage = (ImageView) row(l, 2).findViewById(R.id.brand_image);
		ImageView pic = (ImageView) g.getAdapter().getView(0, null, g).findViewById(R.id.focuspicimageview);
		String url = news.mInfoList.get(0).thumb;
		File file = new File(FileManager.getSaveFilePath(), "" + url.hashCode());
		// The file cache names each image by the hash code of its URL under the save path. The row
		// image must be decoded from that file, and the file's bytes must equal what the server
		// serves.
		waitFor(() -> source(rowImage).equals(file.getPath()));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// Gallery pictures load through the same file cache.
		waitFor(() -> source(pic).startsWith(FileManager.getSaveFilePath()));

		ImageView again = new ImageView(news);
		// A new ImageLoader shows the same URL with the very same Bitmap object, so the memory
		// cache outlives any single loader.
		new ImageLoader(news).DisplayImage(url, again, false);
		assertSame(bitmap(rowImage), bitmap(again));
	}
}
