/*
 * Copies data, image, title and url from a JSON object into strings, matching keys
 * case-insensitively; an empty object leaves all four null.
 */
package com.selvador.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareType {
	public String data;
	public String image;
	public String title;
	public String url;
	
	public void parserNode(JSONObject jobj) throws JSONException{
    	int count = jobj.length();
    	if(count>0){
        	for (int i = 0; i < jobj.names().length(); i++) {
        		String key = jobj.names().getString(i);
            	Object value = jobj.get(key);
            	// String concatenation gives the same text as toString, so a number such as 5
            	// becomes "5".
            	if(key.equalsIgnoreCase("data"))this.data=""+value;
            	if(key.equalsIgnoreCase("image"))this.image=""+value;
            	if(key.equalsIgnoreCase("title"))this.title=""+value;
            	if(key.equalsIgnoreCase("url"))this.url=""+value;
            }
    	}
    }
	
}
