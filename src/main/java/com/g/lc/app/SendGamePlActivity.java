/*
 * Lets the user write a review of a game with a star grade from 1 to 5 and posts it to the server.
 * onCreate reads the game id from the launching intent, wires the back and send buttons and five
 * star buttons, and preselects four stars. The star listener routes each tap to showStarStatus,
 * which keeps the grade in starValue and repaints the stars. sendPL posts the text, grade, user
 * fields and game id through the inner CommTask. Its handleMessage hides the loading indicator,
 * parses the reply, and on status "1" sets a result and closes the page.
 */
package com.g.lc.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.UserLogin;
import com.http.bbs.CommToolkit;

import java.util.Hashtable;

import org.json.JSONObject;

public class SendGamePlActivity extends BaseActivity {
	private LinearLayout backLineLayout;
	private LinearLayout sendLineLayout;
	
	private EditText editText;
	
	private RelativeLayout bu1, bu2, bu3, bu4, bu5;

	private ImageView star1, star2, star3, star4, star5;
	
	private String game_Id = "";
	private String starStr = "5";
	
	private UserLogin userLogin;
	
	private int starValue = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_game_pl_activity);
		Bundle extras = this.getIntent().getExtras();
		// The launching intent must carry extras, since getExtras() is dereferenced directly; the
		// id is later sent as "objid".
		game_Id = extras.getString("game_Id");
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);
		
		sendLineLayout = (LinearLayout) findViewById(R.id.send_linearLayout);
		sendLineLayout.setOnClickListener(listener);
		
		editText = (EditText) findViewById(R.id.send_view);
		
		bu1 = (RelativeLayout) findViewById(R.id.selected_1);
		bu2 = (RelativeLayout) findViewById(R.id.selected_2);
		bu3 = (RelativeLayout) findViewById(R.id.selected_3);
		bu4 = (RelativeLayout) findViewById(R.id.selected_4);
		bu5 = (RelativeLayout) findViewById(R.id.selected_5);
		star1 = (ImageView) findViewById(R.id.star_status_1);
		star2 = (ImageView) findViewById(R.id.star_status_2);
		star3 = (ImageView) findViewById(R.id.star_status_3);
		star4 = (ImageView) findViewById(R.id.star_status_4);
		star5 = (ImageView) findViewById(R.id.star_status_5);
		
		bu1.setOnClickListener(starSelectListener);
		bu2.setOnClickListener(starSelectListener);
		bu3.setOnClickListener(starSelectListener);
		bu4.setOnClickListener(starSelectListener);
		bu5.setOnClickListener(starSelectListener);
		
		// starValue starts at -1, so 4 does not match it and becomes the grade, lighting four
		// stars.
		showStarStatus(4);
	}
	
	/**
	 * Selects the given star rating; clicking the current rating again lowers it by one (minimum 1).
	 */
	private void showStarStatus(int statusNumber) {
		// Example: with starValue 3, tapping star 3 gives 2; with starValue 1, tapping star 1
		// gives 0, which the clamp below lifts back to 1.
		if(statusNumber==starValue)
		{
			starValue = statusNumber-1;
		}else {
			starValue = statusNumber;
		}
		
		if(starValue <= 1)
		{
			starValue = 1;
		}
		// Star k is orange when starValue >= k, so a grade of 3 lights stars 1 to 3 and grays
		// stars 4 and 5.
		star1.setBackgroundDrawable(starValue >= 1 ? getResources().getDrawable(R.drawable.star_orange) : getResources().getDrawable(R.drawable.star_gray));
		star2.setBackgroundDrawable(starValue >= 2 ? getResources().getDrawable(R.drawable.star_orange) : getResources().getDrawable(R.drawable.star_gray));
		star3.setBackgroundDrawable(starValue >= 3 ? getResources().getDrawable(R.drawable.star_orange) : getResources().getDrawable(R.drawable.star_gray));
		star4.setBackgroundDrawable(starValue >= 4 ? getResources().getDrawable(R.drawable.star_orange) : getResources().getDrawable(R.drawable.star_gray));
		star5.setBackgroundDrawable(starValue >= 5 ? getResources().getDrawable(R.drawable.star_orange) : getResources().getDrawable(R.drawable.star_gray));
	}
	View.OnClickListener starSelectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The checks are not chained with else, but a view equals at most one button, so one
			// call runs per tap.
			if(v.equals(bu1))
			{
				showStarStatus(1);
			}
			if(v.equals(bu2))
			{
				showStarStatus(2);
			}
			if(v.equals(bu3))
			{
				showStarStatus(3);
			}
			if(v.equals(bu4))
			{
				showStarStatus(4);
			}
			if(v.equals(bu5))
			{
				showStarStatus(5);
			}
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(backLineLayout)) {
				finish();
			}
			if(v.equals(sendLineLayout))
			{
				sendPL();
			}
		}
	};
	
	private void sendPL() {
		// Empty text only shows a prompt toast; nothing is sent and no loading indicator appears.
		if(editText.getText().toString().length() > 0)
		{
			userLogin = UserLogin.readAccessToken(getApplicationContext());
			
			String str = CommTask.SEND_PL_GAME_URL+"/"+CommTask.getToken();
			Hashtable<String, String> params = new Hashtable<String, String>();
			
			// Without a stored login that has both a non-empty id and a non-empty name, "0" is
			// sent for both fields.
			if(userLogin!=null&&userLogin.userid!= null&&userLogin.username!= null&&userLogin.userid.length()!=0&&userLogin.username.length()!=0)
			{
				params.put("user_id", userLogin.userid);
				params.put("user_name", userLogin.username);
			}else {
				params.put("user_id", "0");
				params.put("user_name", "0");
			}
			params.put("content", editText.getText().toString());
			params.put("objid", game_Id);
			params.put("PHPSESSID", "");
			// The grade goes out as the decimal text of starValue, always within 1 to 5 because of
			// the clamp in showStarStatus.
			params.put("grade", starValue+"");
	
			CommTask task = new CommTask();
			task.commAsyncPostParams(getApplicationContext(), str, params);
			// The loading indicator shown here is hidden first thing in CommTask.handleMessage,
			// whatever the outcome.
			startLoading();
		}else {
			String str = this.getResources().getString(R.string.please_input_content);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}
	private class CommTask extends CommToolkit {

		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			String data = msg.getData().getString("result");
			// Any what other than 1 is reported as a failed send, and the page stays open.
			if (msg.what == 1) {

				try {
					JSONObject obj = new JSONObject(data);
					
					com.selvador.interfaces.Result resultStatus = new com.selvador.interfaces.Result() ;
					resultStatus.parserNode(obj);
					
					// Only status "1" sets SUCCESS_STATUS and closes the page; the server's info
					// text is toasted in both cases.
					if (resultStatus.status.equalsIgnoreCase("1")) {
						Intent returnIntent = new Intent();
						setResult(SUCCESS_STATUS, returnIntent);
						finish();
					}
					Toast.makeText(SendGamePlActivity.this, resultStatus.info, Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					// A reply that cannot be parsed is logged and shown as a failed send; the page
					// stays open.
					e.printStackTrace();
					Toast.makeText(SendGamePlActivity.this, getResources().getString(R.string.send_result_fail), Toast.LENGTH_SHORT).show();
				}
			}else {
				String str = getResources().getString(R.string.send_result_fail);
				Toast.makeText(SendGamePlActivity.this, str, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}

	public void onResume() {
		super.onResume();
		// Pairs with StatService.onPause so that Baidu Mobile Stats can record the time spent on
		// this page.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
