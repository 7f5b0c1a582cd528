/*
 * Parses paged gift lists and the user's own gift list from JSON responses into two separate lists
 * that share the total and pageAll strings. transferListInf fills mInfoList with GiftList entries,
 * and transferMyLBInf fills m_LBMyInfoList with My_LB_List entries. Each method clears its list
 * only for CommToolkit.Default_Page. Whichever of them ran last decides total and pageAll.
 */
package com.selvador.interfaces;

import com.http.bbs.CommToolkit;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListInf {

	public String total = "0" ;
	/**
	 * Starts at "1" and is replaced by the "page" key. currentPage is only set here, at
	 * construction.
	 */
	public String pageAll = "1" ;
	public String currentPage = CommToolkit.Default_Page+"";
	public ArrayList<GiftList> mInfoList = new ArrayList<GiftList>();
	public ArrayList<My_LB_List> m_LBMyInfoList = new ArrayList<My_LB_List>();
	
	/**
	 * The default page clears mInfoList, and other pages append. total and pageAll are overwritten
	 * on every call. A bad "data" entry drops itself and the rest of the array, and earlier
	 * entries stay. Returns how many entries this call added.
	 */
	public int transferListInf(int pageInf,JSONObject mObject){
		
		if(pageInf == CommToolkit.Default_Page){
			mInfoList.clear();
		}
		int oldSize = mInfoList.size();
		if(mObject.length()>0){
			for(int i =0;i<mObject.names().length();i++){
				try {
					String s = mObject.names().getString(i);
					if(s.equalsIgnoreCase("total")){
						total = ""+mObject.get("total");
					}
					if(s.equalsIgnoreCase("page")){
						pageAll = ""+mObject.get("page");
					}
					if(s.equalsIgnoreCase("data")){
						JSONArray tmpArray = mObject.getJSONArray(s);
						for(int ii = 0;ii<tmpArray.length();ii++){
							GiftList gift = new GiftList();
							JSONObject tmpChildObj = tmpArray.getJSONObject(ii);
							gift.parserNode(tmpChildObj);
							mInfoList.add(gift);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mInfoList.size() - oldSize;
	}
	
	/**
	 * Follows the same paging rule as transferListInf, but for m_LBMyInfoList and without
	 * returning a count. It writes the same total and pageAll fields, so calling it after
	 * transferListInf replaces the gift list's counts. A bad entry ends the "data" loop and keeps
	 * the entries already added.
	 */
	public void transferMyLBInf(int pageInf,JSONObject mObject){
		
		if(pageInf == CommToolkit.Default_Page){
			m_LBMyInfoList.clear();
		}
		if(mObject.length()>0){
			for(int i =0;i<mObject.names().length();i++){
				try {
					String s = mObject.names().getString(i);
					if(s.equalsIgnoreCase("total")){
						total = ""+mObject.get("total");
					}
					if(s.equalsIgnoreCase("page")){
						pageAll = ""+mObject.get("page");
					}
					if(s.equalsIgnoreCase("data")){
						JSONArray tmpArray = mObject.getJSONArray(s);
						for(int ii = 0;ii<tmpArray.length();ii++){
							My_LB_List myGift = new My_LB_List();
							JSONObject tmpChildObj = tmpArray.getJSONObject(ii);
							myGift.parserNode(tmpChildObj);
							m_LBMyInfoList.add(myGift);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Static and Serializable with serialVersionUID 1. Fields are null until their keys appear,
	 * except giftType, which reads "0" when "gift_type" is absent.
	 */
	public static class GiftList implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String company;
	    public String name;
	    public String remaining;
	    public String gid;
	    public String title;
	    public String thumb;
	    public String end_date;
	    public String gameId;
	    public String giftType = "0";
	    
	    
		public void parserNode(JSONObject mObject) throws JSONException{
			if(mObject.length()>0){
				
				for(int i =0;i<mObject.names().length();i++){
					
					String s = mObject.names().getString(i);
					Object o = mObject.get(s);
					if(s.equalsIgnoreCase("company")){
						company = o.toString();
					}
					if(s.equalsIgnoreCase("name")){
						name = o.toString();
					}
					if(s.equalsIgnoreCase("remaining")){
						remaining = o.toString();
					}
					if(s.equalsIgnoreCase("gid")){
						gid = o.toString();
					}	
					if(s.equalsIgnoreCase("title")){
						title = o.toString();
					}					
					if(s.equalsIgnoreCase("thumb")){
						thumb = o.toString();
					}
					if(s.equalsIgnoreCase("end_date")){
						end_date = o.toString();
					}
					// The JSON key "app_id" is stored as gameId.
					if(s.equalsIgnoreCase("app_id")){
						gameId = o.toString();
					}
					
					if(s.equalsIgnoreCase("gift_type")){
						giftType = ""+o;
					}
					
				
				}
			}
			
		}
	}
	
	
	/**
	 * Static and Serializable. Its own total is the per-gift count from the entry, separate from
	 * the outer list's total.
	 */
	public static class My_LB_List implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String gid;
	    public String name;
	    public String end_date;
	    public String use;
	    public String total;
	    public String remaining;
	    public String title;
	    public String thumb;
	    public String url;
	    public String company;
	    public String lbInf = "";
	    
	    
		/**
		 * Values are joined to "", so JSON numbers become their text, and keys not listed here are
		 * ignored. Absent keys leave their fields null, except lbInf, which keeps "".
		 */
		public void parserNode(JSONObject mObject) throws JSONException{
			if(mObject.length()>0){
				
				for(int i =0;i<mObject.names().length();i++){
					
					String s = mObject.names().getString(i);
					Object o = mObject.get(s);
					if(s.equalsIgnoreCase("gid")){
						gid = ""+o;
					}
					if(s.equalsIgnoreCase("name")){
						name = ""+o;
					}
					if(s.equalsIgnoreCase("end_date")){
						end_date = ""+o;
					}
					if(s.equalsIgnoreCase("use")){
						use =""+o;
					}	
					if(s.equalsIgnoreCase("total")){
						total = ""+o;
					}					
					if(s.equalsIgnoreCase("remaining")){
						remaining = ""+o;
					}
					if(s.equalsIgnoreCase("title")){
						title = ""+o;
					}
					if(s.equalsIgnoreCase("thumb")){
						thumb = ""+o;
					}
					if(s.equalsIgnoreCase("url")){
						url = ""+o;
					}

					if(s.equalsIgnoreCase("company")){
						company = ""+o;
					}
					
				
					// The "cdkey" value is stored as lbInf.
					if(s.equalsIgnoreCase("cdkey")){
						lbInf = ""+o;
					}
				}
			}
		}
	}
}
