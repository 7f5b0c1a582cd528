/*
 * Every test first ensures the shared ApiServer is running, then drives screens by hand.
 * nextStarted takes an intent an activity sent, and open builds the activity it names. waitFor
 * idles the main looper while polling, so results of background requests are delivered. Other
 * helpers read text, click views, tap list rows and footers, act out a pull, and fetch pages from
 * the server to follow their links. newWeiboAccount and signIn set system properties so each
 * sign-in uses an account no earlier test used.
 */
package com.g.lc.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Runs each test against the stub API server, with the screens joined by the intents the app sends. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * Seeded from the clock modulo 100000, so separate runs rarely start at the same account
	 * number. It is incremented for each new account.
	 */
	private static int account = (int) (System.currentTimeMillis() % 100000);

	@Before
	public void useStubServer() throws Exception {
		// Runs before every test in every subclass.
		ApiServer.shared();
	}

	/** Idles the main looper until cond holds; AsyncTask results arrive once their thread ends. */
	static void waitFor(BooleanSupplier cond) {
		// Each attempt idles the looper first, so posted results run before the check. It then
		// sleeps 10 ms so worker threads can progress, and it fails the test after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity intent the app sent, from any screen. */
	static Intent nextStarted() {
		// Robolectric records activities started through the application and this removes the
		// oldest one, so each intent is returned once. It returns null when none is waiting.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen an intent the app sent names, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component name, and setup() takes the activity
			// through create, start and resume with that intent.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen that the last intent the app sent names. */
	static <T extends Activity> T openNext() {
		Intent it = nextStarted();
		if (it == null) {
			throw new AssertionError("no screen was started");
		}
		return open(it);
	}

	static Android11773GameActivity launch() {
		// Uses the package's launcher intent, then advances the main looper 1.5 s so work delayed
		// at startup has run before the test continues.
		Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.g.lc.app");
		Android11773GameActivity a = open(main);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A stand-in Weibo account no earlier test used. */
	static String newWeiboAccount() {
		account++;
		// For example, account 12346 gives uid 2000012346 and name wb12346.
		System.setProperty("stub.weibo.uid", "" + (2000000000L + account));
		String name = "wb" + account;
		System.setProperty("stub.weibo.name", name);
		return name;
	}

	/** Signs a new account in through the app's Weibo screen, as the sign-in chooser does. */
	static void signIn() {
		newWeiboAccount();
		// The chooser's click registers it as the Weibo screen's listener and sends the intent
		// that openNext opens. The wait ends once a user id has been stored.
		SelectLoginActivity chooser = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
		click(chooser, R.id.sina_btn);
		openNext();
		waitFor(() -> UserLogin().length() != 0);
	}

	static String UserLogin() {
		return com.selvador.interfaces.UserLogin.readAccessToken(RuntimeEnvironment.getApplication()).userid;
	}

	/** Taps the list's load-more footer. */
	static void more(ListView l) {
		ListAdapter a = l.getAdapter();
		// The adapter's last position is the footer, and for it the adapter returns the footer
		// view itself. The click therefore reaches XListView's own footer listener.
		a.getView(a.getCount() - 1, null, l).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Pulls the list down past its header, as a finger does. */
	static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		// Events are down at y 0, a move at 0 to set the start, a move to 500 that opens the
		// header 500 px, and an up that starts the refresh when the header's content is shorter
		// than that.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
			l.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	static String footerHint(ListView l) {
		ListAdapter a = l.getAdapter();
		TextView t = (TextView) a.getView(a.getCount() - 1, null, l).findViewById(R.id.xlistview_footer_hint_textview);
		// A hidden hint reads as empty, which is what a load in progress shows.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	static int rows(ListView l) {
		// Counts only data rows: the refresh header, the focus header and the footer are
		// subtracted.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static void tapRow(ListView l, int position) {
		// The position includes header rows, so 1 is the first data row while only the refresh
		// header is added.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, 0);
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The first link of the page whose address contains the given text. */
	static String link(String page, String contains) {
		// The text is quoted to match literally, and it must end the link because the group stops
		// at the closing quote.
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(contains) + ")\"").matcher(page);
		assertTrue(contains, m.find());
		return m.group(1);
	}

}
