package com.g.lc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import org.junit.Test;

public class StartTest extends AppTestSupport {

	@Test
	public void splashThenFourTabsThenTabButtonsSwitch() {
		Android11773GameActivity main = launch();
		assertEquals(4, Android11773GameActivity.tabHost.getTabWidget().getTabCount());
		click(main, R.id.main_line_button_0);
		InformationListActivity news = (InformationListActivity) main.activityGroup.getCurrentActivity();
		waitFor(() -> news.mInfoList.size() > 0);

		click(main, R.id.main_line_button_1);
		assertEquals(1, Android11773GameActivity.tabHost.getCurrentTab());
		ImageButton games = (ImageButton) main.findViewById(R.id.main_tab_button_1);
		assertEquals(R.drawable.tabgame_act, shadowOf(games.getDrawable()).getCreatedFromResId());
		ImageButton home = (ImageButton) main.findViewById(R.id.main_tab_button_0);
		assertEquals(R.drawable.tabhome, shadowOf(home.getDrawable()).getCreatedFromResId());
		assertTrue(main.activityGroup.getCurrentActivity() instanceof GameListActivity);

		click(main.activityGroup.getCurrentActivity(), R.id.bn_ret);
		assertEquals(3, Android11773GameActivity.tabHost.getCurrentTab());
		assertTrue(main.activityGroup.getCurrentActivity() instanceof IndividualCenterActivity);
	}
}
