/*
 * Accumulates paged game lists from JSON responses. transferListInf resets or extends mInfoList
 * depending on the page number, records the total count and the page count, and hands each element
 * of "data" to GameList.parserNode. Starting at CommToolkit.Default_Page and then passing later
 * page numbers grows one list.
 */
package com.selvador.interfaces;

import com.http.bbs.CommToolkit;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListInf{

	/**
	 * Both counts are stored as strings and are overwritten by every call that carries "total" or
	 * "pages".
	 */
	public String total = "0" ;
	public String pageAll = "0" ;
	public ArrayList<GameList> mInfoList = new ArrayList<GameList>();
	
	/**
	 * Only the default page clears mInfoList. Any other page number appends, so loading pages in
	 * order builds one growing list. A JSONException on one key is printed and the other keys
	 * still parse. Returns how many entries this call added.
	 */
	public int transferListInf(int pageInf,JSONObject mObject){
		
		if(pageInf == CommToolkit.Default_Page){
			mInfoList.clear();
		}
		// Measured after the optional clear, so the return value counts only this call's entries.
		// Example: with 20 entries held, page 2 with 10 entries returns 10.
		int oldSize = mInfoList.size();
		if(mObject.length()>0){
			for(int i =0;i<mObject.names().length();i++){
				try {
					String s = mObject.names().getString(i);
					if(s.equalsIgnoreCase("total")){
						total = ""+mObject.get("total");
					}
					if(s.equalsIgnoreCase("pages")){
						pageAll = ""+mObject.get("pages");
					}
					
				
					if(s.equalsIgnoreCase("data")){
						// A bad entry ends this array with the earlier entries kept, and the
						// returned difference still counts them.
						JSONArray tmpArray = mObject.getJSONArray(s);
						for(int ii = 0;ii<tmpArray.length();ii++){
							GameList game = new GameList();
							JSONObject tmpChildObj = tmpArray.getJSONObject(ii);
							game.parserNode(tmpChildObj);
							mInfoList.add(game);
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
	 * Static and Serializable, so an entry can be serialized without a GameListInf;
	 * serialVersionUID is fixed at 1.
	 */
	public static class GameList implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String download_fee;
	    public String fee;
	    public String id_;
	    public String item_fee;
	    public String name;
	    public String price;
	    public String size;
	    public String content;
	    
	    public String star;
	    public String star_percent;
	    public String thumb;
	    
	    public String type;
	    public String safe;
	    public String size_str;
	    public String type_str;
	    public String title;
	    public String avatar;
	
	    
		/**
		 * Copies matching keys only; any field whose key is absent stays null. The JSON key "id"
		 * lands in id_, and a JSON null value becomes the string "null".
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
					if(s.equalsIgnoreCase("id")){
						id_ = o.toString();
					}
					if(s.equalsIgnoreCase("title")){
						title = o.toString();
					}
					if(s.equalsIgnoreCase("star")){
						star = o.toString();
					}
					if(s.equalsIgnoreCase("thumb")){
						thumb = o.toString();
					}
					
					if(s.equalsIgnoreCase("price")){
						price = o.toString();
					}
					if(s.equalsIgnoreCase("item_fee")){
						item_fee = o.toString();
					}
					if(s.equalsIgnoreCase("download_fee")){
						download_fee = o.toString();
					}

					if(s.equalsIgnoreCase("type")){
						type = o.toString();
					}
					if(s.equalsIgnoreCase("fee")){
						fee = o.toString();
					}
					if(s.equalsIgnoreCase("star_percent")){
						star_percent = o.toString();
					}
					if(s.equalsIgnoreCase("type_str")){
						type_str = o.toString();
					}
					
					
					if(s.equalsIgnoreCase("size_str")){
						size_str = ""+o;
					}
					
					if(s.equalsIgnoreCase("safe")){
						safe = o.toString();
					}
					
				
				}
			}
			
		}
	}
	
}
