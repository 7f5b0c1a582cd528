/*
 * Turns a JSON array of news items into PhotoNews entries appended to mInfoList. Each entry copies
 * known keys, matched case-insensitively, as text, and an element that fails to parse is skipped
 * while the rest are still read.
 */
package com.selvador.interfaces;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoNewsInf {
	
	public static class PhotoNews implements Serializable{
		public String contentid;
		public String title;
		public String thumb;
		public String url;
		public String ad;
		public String total_comment;
		
		public void parserNode(JSONObject jobj) throws JSONException{
        	int count = jobj.length();
        	// Guards the names() calls, so an empty object leaves every field null.
        	if(count>0){
            	for (int i = 0; i < jobj.names().length(); i++) {
            		String key = jobj.names().getString(i);
                	// get accepts any JSON type, and toString keeps numbers as text: 12 becomes
                	// "12".
                	Object value = jobj.get(key);
                	if(key.equalsIgnoreCase("contentid"))this.contentid=value.toString();
                	if(key.equalsIgnoreCase("title"))this.title=value.toString();
                	if(key.equalsIgnoreCase("thumb"))this.thumb=value.toString();
                	if(key.equalsIgnoreCase("url"))this.url=value.toString();
                	if(key.equalsIgnoreCase("ad"))this.ad=value.toString();
                	if(key.equalsIgnoreCase("total_comment"))this.total_comment=value.toString();
                }
        	}
        }
	};
	
	/**
	 * Never cleared, so repeated transferListInf calls keep appending.
	 */
	public ArrayList<PhotoNews> mInfoList = new ArrayList<PhotoNews>();
	public void transferListInf(JSONArray jarray){
		for(int i=0;i<jarray.length();i++){
			PhotoNews pNews = new PhotoNews();
			// A non-object element, such as a string at index 2, throws in getJSONObject and is
			// skipped; later indexes are still read.
			try {
				JSONObject jobj = jarray.getJSONObject(i);
				pNews.parserNode(jobj);
				mInfoList.add(pNews);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
