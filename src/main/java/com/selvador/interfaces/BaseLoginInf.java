/*
 * Maps a user-profile JSON object onto public string fields, plus a list of recommended apps
 * parsed by the inner RecAppInf. parserNode walks the object's key names and matches each one
 * without regard to case. The counters start at "0", so an absent key still reads as a number
 * string.
 */
package com.selvador.interfaces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLoginInf {

	public String email ;
	public String phone;
	public String place;
	public String avator;
	public String nickname;
	public String cmsComment = "0";
	public String appsComment = "0";
	public String gifts = "0" ;
	public String appsCollect = "0";
	public String articleCollect = "0" ;
	public String comments = "0";
	public ArrayList<RecAppInf> mInfoList = new ArrayList<RecAppInf>();
	
	/**
	 * Each key is read inside its own try, so a JSONException is printed and the remaining keys
	 * still parse. Values go through string concatenation, so 5 becomes "5" and a JSON null
	 * becomes "null". The length check guards names(), which is null for an empty object.
	 * mInfoList is never cleared, so a second call appends again.
	 */
	public void parserNode(JSONObject mObject){
		if(mObject.length()>0){
			for(int i =0;i<mObject.names().length();i++){
				try {
					String s = mObject.names().getString(i);
					if(s.equalsIgnoreCase("email")){
						email = ""+mObject.get("email");
					}
					if(s.equalsIgnoreCase("phone")){
						phone = ""+mObject.get("phone");
					}
					if(s.equalsIgnoreCase("place")){
						place = ""+mObject.get("place");
					}
					if(s.equalsIgnoreCase("cmsComment")){
						cmsComment = ""+mObject.get("cmsComment");
					}
					if(s.equalsIgnoreCase("appsComment")){
						appsComment = ""+mObject.get("appsComment");
					}
					if(s.equalsIgnoreCase("gifts")){
						gifts = ""+mObject.get("gifts");
					}
					if(s.equalsIgnoreCase("appsCollect")){
						appsCollect = ""+mObject.get("appsCollect");
					}
					if(s.equalsIgnoreCase("articleCollect")){
						articleCollect = ""+mObject.get("articleCollect");
					}
					if(s.equalsIgnoreCase("comments")){
						comments = ""+mObject.get("comments");
					}
					if(s.equalsIgnoreCase("nickname")){
						nickname = ""+mObject.get("nickname");
					}
					if(s.equalsIgnoreCase("avator")){
						avator = ""+mObject.get("avator");
					}
					
					if(s.equalsIgnoreCase("recApps")){
						// A failing entry stops the rest of this array; entries added before it
						// remain.
						JSONArray tmpArray = mObject.getJSONArray(s);
						for(int ii = 0;ii<tmpArray.length();ii++){
							RecAppInf recApp = new RecAppInf();
							JSONObject tmpChildObj = tmpArray.getJSONObject(ii);
							recApp.parserNode(tmpChildObj);
							mInfoList.add(recApp);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	
	
	/**
	 * Non-static, so each instance belongs to an outer BaseLoginInf. Only "id", "title" and
	 * "thumb" are read, so downUrl keeps "" after parsing. Exceptions reach the caller, where the
	 * outer parserNode catches them.
	 */
	public class RecAppInf{
		
		public String thumb;
		public String downUrl = "";
		public String appId;
		public String title;
		
		public void parserNode(JSONObject mObject)throws JSONException{
			
			if(mObject.length()>0){
				
				for(int i =0;i<mObject.names().length();i++){
					
					String s = mObject.names().getString(i);
					Object o = mObject.get(s);
					if(s.equalsIgnoreCase("id")){
						appId = o.toString();
					}
					if(s.equalsIgnoreCase("title")){
						title = o.toString();
					}
					if(s.equalsIgnoreCase("thumb")){
						thumb = o.toString();
					}
				}
			}
			
		}
		
		
	}
	
	
	
}
