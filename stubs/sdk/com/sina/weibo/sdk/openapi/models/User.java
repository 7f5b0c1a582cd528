// Stand-in for the Sina Weibo SDK's user model, parsed from profile JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String id, idstr, screen_name, name;

	/** Returns null when the text is not a profile. */
	public static User parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has("screen_name")) {
				return null;
			}
			User user = new User();
			user.id = obj.optString("id");
			user.idstr = obj.optString("idstr");
			user.screen_name = obj.optString("screen_name");
			user.name = obj.optString("name");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
