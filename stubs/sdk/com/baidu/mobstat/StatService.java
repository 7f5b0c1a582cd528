// Stand-in for the Baidu mobile statistics (mobstat) SDK's StatService: records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {}

	public static void onPause(Context context) {}

	public static void onEvent(Context context, String eventId, String label) {}

	public static void onEventEnd(Context context, String eventId, String label) {}
}
