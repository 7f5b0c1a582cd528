/*
 * Robolectric shadow that makes isSdkSandboxActivityIntent answer false for every context and
 * intent, so no started activity is treated as an SDK sandbox activity.
 */
package com.g.lc.app.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host set-up: on SDK 35 ActivityThread.startActivityNow asks this authority, which Robolectric leaves unset. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
	/**
	 * Robolectric calls this in place of the real static method, and both arguments are ignored.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
