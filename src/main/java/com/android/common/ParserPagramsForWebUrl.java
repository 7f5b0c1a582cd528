/*
 * Parses the query part of a link into a fresh JSONObject, one URL-decoded key and value for each
 * '&'-separated pair after the first '?'.
 */
package com.android.common;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Reads a link's query string, such as "...?type=fenye&page=2", into jsonObject, URL-decoded.
 */
public class ParserPagramsForWebUrl {
	public JSONObject jsonObject = new JSONObject();

	public void parserPagrms(String url) {
		// Replaced on every call, so a link without '?' leaves an empty object rather than the
		// last link's values.
		jsonObject = new JSONObject();
		int start = url.indexOf('?');
		if (start < 0) {
			return;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int index = pair.indexOf('=');
			// A pair with no '=' or with nothing before it is skipped, and "a=b=c" gives key "a"
			// the value "b=c". A repeated key keeps its last value.
			if (index > 0) {
				try {
					jsonObject.put(URLDecoder.decode(pair.substring(0, index), "utf-8"),
							URLDecoder.decode(pair.substring(index + 1), "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
