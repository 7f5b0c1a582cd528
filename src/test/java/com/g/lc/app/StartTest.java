/*
 * Checks the main screen's tab shell. The first test launches the app, expects four tabs, and
 * drives the tab buttons to check the current tab index, the button images and which inner
 * activity is current. The second test steps the main activity through its lifecycle by hand and
 * checks that the current inner tab activity follows each step.
 */
package com.g.lc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestSupport {

	@Test
	public void splashThenFourTabsThenTabButtonsSwitch() {
		Android11773GameActivity main = launch();
		// tabHost is read as a static field of the activity class, not from the launched instance.
		assertEquals(4, Android11773GameActivity.tabHost.getTabWidget().getTabCount());
		click(main, R.id.main_line_button_0);
		InformationListActivity news = (InformationListActivity) main.activityGroup.getCurrentActivity();
		waitFor(() -> news.mInfoList.size() > 0);

		click(main, R.id.main_line_button_1);
		assertEquals(1, Android11773GameActivity.tabHost.getCurrentTab());
		ImageButton games = (ImageButton) main.findViewById(R.id.main_tab_button_1);
		// The selected games button must show its active drawable, while the home button falls
		// back to its plain one.
		assertEquals(R.drawable.tabgame_act, shadowOf(games.getDrawable()).getCreatedFromResId());
		ImageButton home = (ImageButton) main.findViewById(R.id.main_tab_button_0);
		assertEquals(R.drawable.tabhome, shadowOf(home.getDrawable()).getCreatedFromResId());
		assertTrue(main.activityGroup.getCurrentActivity() instanceof GameListActivity);

		// The return button inside the game list leads to tab 3, the personal centre, rather than
		// back to the home tab.
		click(main.activityGroup.getCurrentActivity(), R.id.bn_ret);
		assertEquals(3, Android11773GameActivity.tabHost.getCurrentTab());
		assertTrue(main.activityGroup.getCurrentActivity() instanceof IndividualCenterActivity);
	}

	@Test
	public void tabScreensPauseResumeAndCloseWithTheMainScreen() {
		Intent it = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.g.lc.app");
		ActivityController<Android11773GameActivity> c = Robolectric.buildActivity(Android11773GameActivity.class, it).setup();
		// Moves the main looper 1500 ms ahead so that anything posted with a delay up to then,
		// such as the splash step, has run before the tab activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Activity news = c.get().activityGroup.getCurrentActivity();
		assertTrue(news.isResumed());
		c.pause();
		assertTrue(!news.isResumed());
		c.resume();
		assertTrue(news.isResumed());
		// Pause, stop and destroy follow the order Android uses, and destroying the main activity
		// must also destroy its inner tab activity.
		c.pause().stop().destroy();
		assertTrue(news.isDestroyed());
	}
}
