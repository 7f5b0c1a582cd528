/*
 * Lets the user post a comment on the article whose id came in the launching intent. The send
 * button checks that the text is not empty, reads the stored login and posts the content, article
 * id and user fields. CommTask.handleMessage reads the JSON status, returns SUCCESS_STATUS to the
 * caller and closes the screen on status "1", and toasts either the server's info or a failure
 * message.
 */
package com.g.lc.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.Result;
import com.selvador.interfaces.UserLogin;
import com.http.bbs.CommToolkit;

import java.util.Hashtable;

import org.json.JSONObject;

public class SendArticlePlActivity extends BaseActivity {
	private String article_Id = "";
	private UserLogin userLogin;

	private LinearLayout backLineLayout;
	private LinearLayout sendLineLayout;
	private EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.send_article_pl_activity);

		Bundle extras = this.getIntent().getExtras();
		// Sent as objid; Hashtable rejects null values, so a missing "article_id" extra makes the
		// send throw NullPointerException.
		article_Id = extras.getString("article_id");

		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);

		sendLineLayout = (LinearLayout) findViewById(R.id.send_linearLayout);
		sendLineLayout.setOnClickListener(listener);

		editText = (EditText) findViewById(R.id.send_view);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.equals(backLineLayout)) {
				SendArticlePlActivity.this.finish();
			}
			if (v.equals(sendLineLayout)) {
				sendPL();
			}
		}
	};

	private void sendPL() {
		if (editText.getText().toString().length() > 0) {
			// Read again on every send rather than once when the screen opens.
			userLogin = UserLogin.readAccessToken(getApplicationContext());

			String url = CommTask.SEND_PL_ARTICLE_URL + "/"
					+ CommTask.getToken();

			// Hashtable.put throws on a null value, which is why the login fields are checked for
			// null before use; an empty id or name also counts as logged out.
			Hashtable<String, String> params = new Hashtable<String, String>();

			// anonymous comment when no user is logged in
			if ((null == userLogin) || (null == userLogin.userid)
					|| (null == userLogin.username)
					|| (userLogin.userid.length() == 0)
					|| (userLogin.username.length() == 0)) {
				params.put("user_id", "0");
				params.put("user_name", "0");
			} else {
				params.put("user_id", userLogin.userid);
				params.put("user_name", userLogin.username);
			}

			params.put("content", editText.getText().toString());
			params.put("objid", article_Id);
			params.put("PHPSESSID", "");

			CommTask task = new CommTask();
			task.commAsyncPostParams(getApplicationContext(), url, params);

			// The spinner goes up after the request is queued and comes down at the start of
			// handleMessage, whatever the outcome.
			startLoading();
		} else {
			String str = getResources().getString(
					R.string.please_input_content);
			Toast.makeText(SendArticlePlActivity.this, str, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private class CommTask extends CommToolkit {

		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			String result = msg.getData().getString("result");
			if (msg.what == 1) {
				try {
					JSONObject objectResult = new JSONObject(result);
					Result resultStatus = new Result();
					resultStatus.parserNode(objectResult);
					// Status "1", compared without case, is success: the caller gets
					// SUCCESS_STATUS and this screen finishes, and the server's info toast below
					// still shows. Any other status keeps the screen open with that toast, so the
					// text can be edited and sent again.
					if (resultStatus.status.equalsIgnoreCase("1")) {
						Intent returnIntent = new Intent();
						SendArticlePlActivity.this.setResult(SUCCESS_STATUS,
								returnIntent);
						SendArticlePlActivity.this.finish();
					}
					Toast.makeText(SendArticlePlActivity.this, resultStatus.info,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					// A reply without a readable status counts as a failed send.
					Toast.makeText(SendArticlePlActivity.this, getResources().getString(
							R.string.send_result_fail), Toast.LENGTH_SHORT).show();
				}

			} else {
				String str = getResources().getString(
						R.string.send_result_fail);
				Toast.makeText(SendArticlePlActivity.this, str,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
