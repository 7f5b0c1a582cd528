package com.selvador.interfaces;

import com.http.bbs.CommToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviInf {
    public String page = CommToolkit.Default_Page+"";
    public String name;
    public String type;
    public String id_;

    /**
     * Keys match case-insensitively and every value is read as a string; other keys are ignored,
     * and page keeps its default. The count is read first, so an empty object never reaches
     * names().
     */
    public void fillDataFromJsonForNaviType(JSONObject jobj) throws JSONException{
        int count = jobj.length();
        	for (int i = 0; i < count; i++) {
        		String key = jobj.names().getString(i);
            	String  value = jobj.getString(key);
            	if(key.equalsIgnoreCase("name"))name=value;
            	if(key.equalsIgnoreCase("id"))id_=value;
            	if(key.equalsIgnoreCase("type"))type=value;
            }
    }
	
}
