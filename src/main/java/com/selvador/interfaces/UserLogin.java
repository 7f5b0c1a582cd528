/*
 * Holds the logged-in user and persists it in one SharedPreferences file under fixed keys.
 * writeAccessUser stores all five fields, readAccessToken builds a fresh object from them, and
 * clear removes them. parserNode fills an instance from a login JSON reply, which can then be
 * written.
 */
package com.selvador.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin {
	private static final String PREFERENCES_NAME = "com_login_inf_android";
	private static final String login_userid="user_uid";
	private static final String login_username="user_username";
	private static final String login_status="user_status";
	private static final String login_message="user_message";
	private static final String login_avator="user_avator";
	/**
	 * Fields start as "", so a new or never-saved user reads back empty strings rather than null.
	 */
	public String userid="";
	public String username="";
	public String status="";
	public String message="";
	public String avator="";

	/**
	 * A null context or user makes this a no-op; commit writes synchronously before returning.
	 */
	public static void writeAccessUser(Context context, UserLogin userLogin){
		if (context == null || userLogin == null) {
			return;
		}
		// All three static methods open the same file name with the same mode, so they share one
		// store.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();		
		editor.putString(login_userid, userLogin.userid);
		editor.putString(login_username, userLogin.username);
		editor.putString(login_status, userLogin.status);
		editor.putString(login_message, userLogin.message);
		editor.putString(login_avator, userLogin.avator);	
		editor.commit();
	}

	/**
	 * Returns null only for a null context; otherwise missing keys come back as "", so a user who
	 * never logged in has userid "".
	 */
	public static UserLogin readAccessToken(Context context){
		if (context == null) {
			return null;
		}
		UserLogin userLogin = new UserLogin();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		userLogin.userid = pref.getString(login_userid, "");
		userLogin.username = pref.getString(login_username, "");
		userLogin.status = pref.getString(login_status, "");
		userLogin.message = pref.getString(login_message, "");
		userLogin.avator = pref.getString(login_avator, "");

		return userLogin;
	}
	
	public static void clear(Context context){
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in this file, so the next readAccessToken returns all empty strings.
		editor.clear();
		editor.commit();
	}

	/**
	 * The JSON key "uid" fills userid; fields whose keys are absent keep their previous values.
	 */
	public void parserNode(JSONObject jobj) throws JSONException{
    	int count = jobj.length();
    	if(count>0){
        	for (int i = 0; i < jobj.names().length(); i++) {
        		String key = jobj.names().getString(i);
            	Object value = jobj.get(key);
            	if(key.equalsIgnoreCase("uid"))this.userid=value.toString();
            	if(key.equalsIgnoreCase("status"))this.status=value.toString();
            	if(key.equalsIgnoreCase("message"))this.message=value.toString();
            	if(key.equalsIgnoreCase("avator"))this.avator=value.toString();
            	if(key.equalsIgnoreCase("username"))this.username=value.toString();
            }
    	}
    }

}
