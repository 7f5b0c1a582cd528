/*
 * Parses a generic server reply into status, message, data and info strings, matching keys
 * case-insensitively and ignoring the rest.
 */
package com.selvador.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	public String status;
	public String message;
	public String data_gift;
	public String info;
	
	public void parserNode(JSONObject jobj) throws JSONException{
    	int count = jobj.length();
    	if(count>0){
        	for (int i = 0; i < jobj.names().length(); i++) {
        		String key = jobj.names().getString(i);
            	Object value = jobj.get(key);
            	if(key.equalsIgnoreCase("status"))this.status=value.toString();
            	// Both spellings fill message; if both are present, whichever comes later in
            	// names() order wins.
            	if(key.equalsIgnoreCase("meesage")||key.equalsIgnoreCase("message"))this.message=value.toString();
            	// A nested value is kept as its JSON text; an object becomes its serialized
            	// string.
            	if(key.equalsIgnoreCase("data"))this.data_gift=value.toString();
            	if(key.equalsIgnoreCase("info"))this.info=value.toString();
            }
    	}
    }
	
}
