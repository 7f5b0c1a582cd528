/*
 * The layout's three buttons are routed to one listener. The Weibo and QQ buttons register this
 * screen as the callback of the matching login activity and then start it, and any other click
 * closes the screen. When a login screen calls onRefreshViewInf, the stored access token is read
 * again. The screen finishes only if that token now holds a user id, so a cancelled or failed
 * login leaves the chooser open for another try.
 */
package com.g.lc.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.UserLogin;

/**
 * Opened where an action needs sign-in. It offers the Weibo and QQ sign-ins and closes once a user
 * is stored.
 */
public class SelectLoginActivity extends BaseActivity implements SinaLoginActivity.onRefreshListenerView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_login_activity);
		findViewById(R.id.back_linearLayout).setOnClickListener(listener);
		findViewById(R.id.sina_btn).setOnClickListener(listener);
		findViewById(R.id.qq_btn).setOnClickListener(listener);
	}

	/**
	 * Only the back row is wired besides the two sign-in buttons, so it is what reaches the else
	 * branch.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each login screen calls its listener when it closes, so it is registered first.
			if (v.getId() == R.id.sina_btn) {
				SinaLoginActivity.setReViewListener(SelectLoginActivity.this);
				startActivity(new Intent(SelectLoginActivity.this, SinaLoginActivity.class));
			} else if (v.getId() == R.id.qq_btn) {
				QQLoginActivity.setQQReViewListener(SelectLoginActivity.this);
				startActivity(new Intent(SelectLoginActivity.this, QQLoginActivity.class));
			} else {
				finish();
			}
		}
	};

	@Override
	public void onRefreshViewInf() {
		if (UserLogin.readAccessToken(this).userid.length() != 0) {
			finish();
		}
	}

	// 百度统计
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	// 百度统计
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
