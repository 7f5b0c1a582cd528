/*
 * Wraps one named SharedPreferences file through static methods that keep no state in Fenlei
 * objects. Of the three methods, only clear changes stored data.
 */
package com.selvador.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

public class Fenlei {
	private static final String PREFERENCES_NAME = "com_fenlei_inf_android";

	/**
	 * 提交 SharedPreferences（不写入任何字段）
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param userLogin
	 *            用户信息
	 */
	public static void writeAccessUser(Context context, UserLogin userLogin) {
		if (context == null || userLogin == null) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);

		SharedPreferences.Editor editor = pref.edit();
		// Commits an editor with no changes, so the file's content stays as it was.
		editor.commit();
	}

	/**
	 * 返回一个新的 Fenlei 对象
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return context 为空时返回 null
	 */
	public static Fenlei readAccessToken(Context context) {
		if (context == null) {
			return null;
		}

		Fenlei fenlei = new Fenlei();
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);

		return fenlei;
	}

	/**
	 * 清空 SharedPreferences
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clear(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Removes every key in this preferences file before the commit writes the change.
			editor.clear();
			editor.commit();
		}
	}
}
