// Stand-in for the Sina Weibo SDK's API error model, parsed from error JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public String error, error_code, request;

	/** Text that is not JSON becomes the error itself. */
	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject obj = new JSONObject(json);
			info.error = obj.optString("error");
			info.error_code = obj.optString("error_code");
			info.request = obj.optString("request");
		} catch (JSONException e) {
			info.error = json;
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
