/*
 * Covers signing in with Weibo and QQ from the personal centre and from the chooser that an action
 * needing sign-in opens. It also covers signing in with a saved token and choosing a new name
 * after the server refuses one. Account names and ids are set through system properties read
 * during sign-in, so each test can sign in as a new user. userName reads the stored login to
 * confirm who is signed in. Each flow waits for the login screen to finish before checking the
 * stored user and the centre's views.
 */
package com.g.lc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvador.interfaces.UserLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTestSupport {

	/** The app from its launcher, on the "me" tab: the personal centre. */
	static IndividualCenterActivity centre() {
		Android11773GameActivity main = launch();
		click(main, R.id.main_line_button_3);
		return (IndividualCenterActivity) main.activityGroup.getActivity("tabmine");
	}

	/** A stand-in QQ account no earlier test used; returns its nickname. */
	static String newQQAccount() {
		// The Weibo account name is fresh; dropping its first two characters and reusing the rest
		// makes the QQ openid and nickname new as well.
		String n = newWeiboAccount().substring(2);
		System.setProperty("stub.qq.openid", "QQOPENID" + n);
		System.setProperty("stub.qq.nickname", "qq" + n);
		return "qq" + n;
	}

	static String userName() {
		return UserLogin.readAccessToken(RuntimeEnvironment.getApplication()).username;
	}

	/** Taps a sign-in button of the signed-out centre; the centre shows the signed-in user. */
	private static void signInFromCentre(int button, String name) {
		IndividualCenterActivity centre = centre();
		click(centre, button);
		Activity login = openNext();
		waitFor(login::isFinishing);
		assertEquals(name, userName());
		// name_title may not exist until the centre shows its signed-in views, so the null check
		// comes first.
		waitFor(() -> centre.findViewById(R.id.name_title) != null && text(centre, R.id.name_title).equals(name));
		// The Weibo button belongs to the signed-out views, so its absence shows the centre
		// switched.
		assertTrue(centre.findViewById(R.id.sina_btn) == null);
	}

	@Test
	public void actionNeedingSignInOpensChooserThatSignsInWithQQ() {
		String nick = newQQAccount();
		Android11773GameActivity main = launch();
		click(main, R.id.main_line_button_1);
		ListView games = (ListView) main.activityGroup.getActivity("tabgame").findViewById(R.id.game_list_view);
		waitFor(() -> games.getAdapter().getCount() > 2);
		games.performItemClick(null, 1, 0);
		GameDetailActivity game = openNext();
		click(game, R.id.save_btn);
		SelectLoginActivity chooser = openNext();
		assertNotNull(chooser.findViewById(R.id.sina_btn));
		// The QQ button opens its login screen, and the chooser finishes once sign-in completes.
		click(chooser, R.id.qq_btn);
		openNext();
		waitFor(chooser::isFinishing);
		assertEquals(nick, userName());
		// Saving again succeeds now that a user is stored.
		click(game, R.id.save_btn);
		waitFor(() -> "收藏成功".equals(lastToast()));
	}

	@Test
	public void weiboSignInFromCentreLogsInAndStoresTheUser() {
		// The suffix adds a space and a slash to the name, which must come back unchanged.
		String name = newWeiboAccount() + " 1/2";
		System.setProperty("stub.weibo.name", name);
		signInFromCentre(R.id.sina_btn, name);
	}

	@Test
	public void qqSignInFromCentreLogsInAndStoresTheUser() {
		String name = newQQAccount() + " 1/2";
		System.setProperty("stub.qq.nickname", name);
		signInFromCentre(R.id.qq_btn, name);
	}

	@Test
	public void savedWeiboTokenSignsInOnce() {
		signIn();
		int[] refreshed = {0};
		// With a token already saved, the login screen signs in by itself. After it finishes, the
		// test waits one more second so a late second refresh would still be counted.
		SinaLoginActivity.setReViewListener(() -> refreshed[0]++);
		Activity login = Robolectric.buildActivity(SinaLoginActivity.class).setup().get();
		waitFor(login::isFinishing);
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, refreshed[0]);
	}

	@Test
	public void refusedNameShowsNameFieldEmptyNameOnlyToastsNewNameIsSent() {
		// Both buttons go through the same rename flow.
		for (int button : new int[] {R.id.sina_btn, R.id.qq_btn}) {
			String fresh = newQQAccount() + " x";
			System.setProperty("stub.weibo.name", "玩家小明");
			System.setProperty("stub.qq.nickname", "玩家小明");
			// Both providers give a name the server refuses. Clearing the login first makes the
			// centre show its sign-in buttons.
			UserLogin.clear(RuntimeEnvironment.getApplication());
			click(centre(), button);
			Activity login = openNext();
			EditText name = (EditText) login.findViewById(R.id.send_view);
			waitFor(() -> name.getVisibility() == View.VISIBLE);
			assertEquals("", UserLogin());
			click(login, R.id.bn_edit);
			// An empty name only shows a toast and keeps the screen open.
			assertEquals(login.getString(R.string.please_input_content), lastToast());
			assertFalse(login.isFinishing());
			// A fresh name is accepted and becomes the stored username.
			name.setText(fresh);
			click(login, R.id.bn_edit);
			waitFor(login::isFinishing);
			assertEquals(fresh, userName());
		}
	}
}
