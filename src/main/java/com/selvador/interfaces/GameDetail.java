/*
 * Parses a game-detail JSON object into string fields, a list of download entries and an array of
 * their company names. parserNode visits each key once and matches it without regard to case. The
 * nested "download" and "pingce" values are used only when they have the expected JSON type.
 * Fields start as "", so an absent key leaves "" rather than null.
 */
package com.selvador.interfaces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetail {

	public String title = "";
	public String thumb = "";
	public String pics = "";
	public String gonglve = "";
	public String comments = "";
	public String id_ ="";
	public String devices="";
	public String c_id = "";
	public String star = "";
	public String type = "";
	public String sizeStr = "";
	public String pingce = "";
	public String article_id = "";
	public String article_number = "";
	public String gift = "" ;
	public String gid = "";
	public String contentid = "";
	public ArrayList<DownLoadInf> downloadArray = new ArrayList<GameDetail.DownLoadInf>();
	public ArrayList<String> picArray = new ArrayList<String>();
	public String[] companyArray;
	
	/**
	 * The lists are not cleared, so calling this twice on the same object duplicates the
	 * downloadArray entries. A JSONException from a nested entry or from "pingce" propagates and
	 * leaves later keys unparsed.
	 */
	public void parserNode(JSONObject mObject)throws JSONException{
		
		if(mObject.length()>0){
			
			for(int i =0;i<mObject.names().length();i++){
				
				String s = mObject.names().getString(i);
				Object o = mObject.get(s);
				
				if(s.equalsIgnoreCase("download")){
					// This is an exact class check: a JSONObject or a string under "download" is
					// skipped, leaving downloadArray empty and companyArray null.
					if(o.getClass() == JSONArray.class){
						JSONArray tmpJsonArray = (JSONArray) o ;
						String companyNames = "" ;
						
						for(int ii = 0 ;ii<tmpJsonArray.length();ii++){
							DownLoadInf downObj = new DownLoadInf();
							JSONObject tmpChildObj = tmpJsonArray.getJSONObject(ii);
							downObj.parserNode(tmpChildObj);
							downloadArray.add(downObj);
							if(ii == 0){
								companyNames = downObj.company;
							}else{
								// Names are joined with a backtick and split back below. Example:
								// companies "A" and "" give "A`", which splits to ["A"], so
								// companyArray can be shorter than downloadArray. A name that
								// contains a backtick splits into more parts.
								companyNames = companyNames+"`"+downObj.company ;
							}
						}
						// A single download with an empty company leaves the joined string empty,
						// so companyArray stays null.
						if(companyNames.length() != 0){
							companyArray = companyNames.split("`");
						}
					}
				}
				if(s.equalsIgnoreCase("title")){
					title = ""+o;
				}
				
				if(s.equalsIgnoreCase("thumb")){
					thumb = ""+o;
				}
				if(s.equalsIgnoreCase("pics")){
					pics = ""+o;
				}
				if(s.equalsIgnoreCase("gonglve")){
					gonglve = ""+o;
				}
				if(s.equalsIgnoreCase("comments")){
					comments = ""+o;
				}
				if(s.equalsIgnoreCase("id_")){
					id_ = ""+o;
				}
				if(s.equalsIgnoreCase("devices")){
					devices = ""+o;
				}
				if(s.equalsIgnoreCase("c_id")){
					c_id = ""+o;
				}				
				if(s.equalsIgnoreCase("star")){
					star = ""+o;
				}
				if(s.equalsIgnoreCase("type")){
					type = ""+o;
				}
				if(s.equalsIgnoreCase("size")){
					sizeStr = ""+o;
				}
				if(s.equalsIgnoreCase("pingce")){
					if(o.getClass() == JSONObject.class){
						JSONObject tmpObj = (JSONObject) o;
						// getString throws if "total", "contentid" or "sum" is missing, which ends
						// the whole parse.
						pingce = tmpObj.getString("total");
						article_id = tmpObj.getString("contentid");
						article_number = tmpObj.getString("sum");					
					}
				}
				if(s.equalsIgnoreCase("gift")){
					gift = ""+o;
				}				
				if(s.equalsIgnoreCase("gid")){
					gid = ""+o;
				}				
				if(s.equalsIgnoreCase("contentid")){
					contentid = ""+o;
				}				

			}
		}
		
	}
	
	
	
	
	/**
	 * One download entry. downUrl stays null when its key is absent; company defaults to "".
	 */
	public class DownLoadInf{
		
		public String downUrl;
		public String company = "";
		
		public void parserNode(JSONObject mObject)throws JSONException{
			
			if(mObject.length()>0){
				
				for(int i =0;i<mObject.names().length();i++){
					
					String s = mObject.names().getString(i);
					Object o = mObject.get(s);
					if(s.equalsIgnoreCase("download")){
						// The entry's own "download" key holds its URL, unlike the outer
						// "download" key, which holds the array.
						downUrl = ""+o;
					}
					if(s.equalsIgnoreCase("company")){
						company = ""+o;
					}
				}
			}
		}
		
		
		
	}
	
	
	
	
}
