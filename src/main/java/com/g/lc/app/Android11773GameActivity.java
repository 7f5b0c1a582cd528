/*
 * Shows a fullscreen splash layout, then after 1.5 seconds replaces it with a four-tab screen
 * whose tab contents are child activities run by a LocalActivityManager. A row of bottom buttons
 * drives the TabHost, and each click swaps the old and new button images and records the index in
 * mCurTab. tabHost, bnBottom and mCurTab are static so that tabSelectAction can jump to tab
 * Tab_Selected_User_Inf without an instance, which only works once initMainView has run and before
 * onDestroy clears them. The lifecycle methods forward resume, pause and destroy to the child
 * activities and to StatService.
 */
package com.g.lc.app;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.baidu.mobstat.StatService;

import java.util.Arrays;

public class Android11773GameActivity extends BaseActivity {

	LocalActivityManager activityGroup;
	
	/**
	 * Static button array shared with tabSelectAction; index i is tab i and also indexes both
	 * drawable arrays.
	 */
	static ImageButton  [] bnBottom=new ImageButton[4];
	LinearLayout [] bnLinearLayout = new LinearLayout[4];
	
	static TabHost tabHost;
	/**
	 * Index of the highlighted tab; it is static, so a new instance restores the last tab through
	 * the performClick in initMainView.
	 */
	private  static int mCurTab = 0;
	/**
	 * Drawables for an unselected button, in tab order; pressResourcesForUser holds the selected
	 * images in the same order.
	 */
	private static int normalResourcesForUser[] = { R.drawable.tabhome,R.drawable.tabgame, R.drawable.tabpackage, R.drawable.tabmine };
	private static int pressResourcesForUser[] = {R.drawable.tabhome_act,R.drawable.tabgame_act,R.drawable.tabpackage_act,R.drawable.tabmine_act };
	
	 /**
	  * Target of tabSelectAction; 3 is the fourth tab, which is IndividualCenterActivity.
	  */
	 static int Tab_Selected_User_Inf =3;   
	
	TabHost.TabSpec tab1;
	TabHost.TabSpec tab2;
	TabHost.TabSpec tab3;
	TabHost.TabSpec tab4;
	TabHost.TabSpec tab5;
	
	private Handler splashHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
		activityGroup = new LocalActivityManager(this, true);
		// Moves the manager to the resumed state, so tab activities it starts later are also
		// brought up to resumed.
		activityGroup.dispatchResume();
		// The splash stays for 1500 ms; onDestroy removes this Runnable if the activity dies
		// first.
		splashHandler.postDelayed( new Runnable() {
		    public void run() {
		    	initMainView();
		    }
		},1500);
	}

	public void initMainView(){
		
		// The mask is FULLSCREEN and the value lacks that bit, so this clears fullscreen and the
		// status bar returns.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mainactivity);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Must come before addTab, because tabs with Intent content are started through
        // activityGroup.
        tabHost.setup(activityGroup);

        tab1 = tabHost.newTabSpec("tabhome");
        tab2 = tabHost.newTabSpec("tabgame");
        tab3 = tabHost.newTabSpec("tabpackage");
        tab4 = tabHost.newTabSpec("tabmine");
        
        tab1.setIndicator("1").setContent(new Intent(this, InformationListActivity.class));
        tab2.setIndicator("2").setContent(new Intent(this, GameListActivity.class));
        tab3.setIndicator("3").setContent(new Intent(this, GiftListActivity.class));
        tab4.setIndicator("4").setContent(new Intent(this, IndividualCenterActivity.class));
        
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
        tabHost.addTab(tab4);
		
		bnBottom[0] = (ImageButton)findViewById(R.id.main_tab_button_0);
		bnBottom[1] = (ImageButton)findViewById(R.id.main_tab_button_1);
		bnBottom[2] = (ImageButton)findViewById(R.id.main_tab_button_2);
		bnBottom[3] = (ImageButton)findViewById(R.id.main_tab_button_3);
		
		bnLinearLayout[0] = (LinearLayout)findViewById(R.id.main_line_button_0);
		bnLinearLayout[1] = (LinearLayout)findViewById(R.id.main_line_button_1);
		bnLinearLayout[2] = (LinearLayout)findViewById(R.id.main_line_button_2);
		bnLinearLayout[3] = (LinearLayout)findViewById(R.id.main_line_button_3);

		for(int i = 0;i<pressResourcesForUser.length;i++){
			// Copied into a final local so each listener keeps its own index.
			final int j = i;
			bnLinearLayout[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The old image is reset before the new one is set, so clicking the current
					// tab still leaves it pressed; for example, going from 1 to 2 sets button 1
					// normal and button 2 pressed.
					bnBottom[mCurTab].setImageResource(normalResourcesForUser[mCurTab]);
					bnBottom[j].setImageResource(pressResourcesForUser[j]);
					tabHost.setCurrentTab(j);
					mCurTab = j;
				}
			});
		}
		// Applies the stored selection, which is tab 0 on first launch.
		bnLinearLayout[mCurTab].performClick();
	}

	/**
	 * Same steps as a click, but with a fixed target; it throws if tabHost or the buttons are
	 * still null.
	 */
	static void tabSelectAction() {
		bnBottom[mCurTab].setImageResource(normalResourcesForUser[mCurTab]);
		bnBottom[Tab_Selected_User_Inf].setImageResource(pressResourcesForUser[Tab_Selected_User_Inf]);
		tabHost.setCurrentTab(Tab_Selected_User_Inf);
		mCurTab = Tab_Selected_User_Inf;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activityGroup.dispatchResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Passes isFinishing so the child activities are also finished when this one is.
		activityGroup.dispatchPause(isFinishing());
		StatService.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tabs are not set up once the activity is gone, and its tab activities go with it.
		splashHandler.removeCallbacksAndMessages(null);
		activityGroup.dispatchDestroy(isFinishing());
		// The statics let go of this activity's views unless a newer one has replaced them.
		if (tabHost != null && tabHost.getContext() == this) {
			tabHost = null;
			Arrays.fill(bnBottom, null);
		}
	}
	
}
