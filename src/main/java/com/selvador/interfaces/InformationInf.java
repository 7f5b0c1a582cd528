/*
 * Parses paged news-style listings from JSON into InformationListType entries and inflates a row
 * view for them. transferListInf clears the list for CommToolkit.Default_Page, otherwise appends,
 * and updates total and pageAll from the response. Each entry copies its known keys as strings and
 * leaves the rest null.
 */
package com.selvador.interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.g.lc.app.R;
import com.http.bbs.CommToolkit;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationInf {

	public String total = "0" ;
	/**
	 * pageAll starts at "1" and takes the response's "page" value. currentPage is only set at
	 * construction.
	 */
	public String pageAll = "1" ;
	public String currentPage = CommToolkit.Default_Page+"";
	public ArrayList<InformationListType> mInfoList = new ArrayList<InformationListType>();
	
	/**
	 * The default page clears mInfoList, and other pages append. Each key is handled on its own,
	 * so "data" may come before or after "total" and "page". A bad entry drops itself and the rest
	 * of "data". Returns how many entries this call added.
	 */
	public int transferListInf(int pageInf,JSONObject mObject){
		
		if(pageInf == CommToolkit.Default_Page){
			mInfoList.clear();
		}
		// Taken after the clear, so the returned difference covers just this response. Example:
		// with 15 entries held, page 1 with 15 entries clears first and returns 15.
		int oldSize = mInfoList.size();
		if(mObject.length()>0){
			for(int i =0;i<mObject.names().length();i++){
				try {
					String s = mObject.names().getString(i);
					if(s.equalsIgnoreCase("data")){
						JSONArray tmpArray = mObject.getJSONArray(s);
						for(int ii = 0;ii<tmpArray.length();ii++){
							InformationListType informationListType = new InformationListType();
							JSONObject tmpChildObj = tmpArray.getJSONObject(ii);
							informationListType.parserNode(tmpChildObj);
							mInfoList.add(informationListType);
						}
					}
					if(s.equalsIgnoreCase("total")){
						total = ""+mObject.get("total");
					}
					if(s.equalsIgnoreCase("page")){
						pageAll = ""+mObject.get("page");
					}
			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
		return mInfoList.size() - oldSize;
	}
	
	

	/**
	 * Static and Serializable with serialVersionUID 1, so an entry can be serialized on its own.
	 */
	public static class InformationListType implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String name;
	    public String avatar;
	    public String content;
	    public String icon;
	    public String date;
	    public String comments;
	    public String type1;
	    public String url;
	    public String inputtime;
	    public String thumb;
	    public String title;
	    public String contentid;
	    
	    
		/**
		 * Matching ignores case, so "Title" and "title" both fill title, and if both appear the
		 * later key in names() wins. Values use toString, so a JSON null becomes "null".
		 */
		public void parserNode(JSONObject mObject) throws JSONException{
			if(mObject.length()>0){
				
				for(int i =0;i<mObject.names().length();i++){
					
					String s = mObject.names().getString(i);
					Object o = mObject.get(s);
					if(s.equalsIgnoreCase("name")){
						name = o.toString();
					}
					if(s.equalsIgnoreCase("avatar")){
						avatar = o.toString();
					}
					if(s.equalsIgnoreCase("content")){
						content = o.toString();
					}
					if(s.equalsIgnoreCase("icon")){
						icon = o.toString();
					}	
					if(s.equalsIgnoreCase("date")){
						date = o.toString();
					}					
					if(s.equalsIgnoreCase("comments")){
						comments = o.toString();
					}
					if(s.equalsIgnoreCase("type1")){
						type1 = o.toString();
					}
					if(s.equalsIgnoreCase("url")){
						url = o.toString();
					}
					
					if(s.equalsIgnoreCase("inputtime")){
						inputtime = o.toString();
					}
					if(s.equalsIgnoreCase("thumb")){
						thumb = o.toString();
					}
					if(s.equalsIgnoreCase("title")){
						title = o.toString();
					}
					
					if(s.equalsIgnoreCase("contentid")){
						contentid = o.toString();
					}
					
				}
			}
			
		}
		
		/**
		 * Inflates a new information_list_item view on every call with a null parent, so the
		 * root's layout parameters are not resolved against a parent.
		 */
		public View getItemView(Context ctx,View.OnClickListener l){
			return LayoutInflater.from(ctx).inflate(R.layout.information_list_item, null);
			
		}
	}
}
