/*
 * Holds process-wide app data behind one lazily created instance: province maps filled from JSON
 * arrays, a cached device ID, and login state written through a ConfigManager on the "CSPref"
 * preferences. getInstance(Context) must run before the no-argument getInstance returns anything
 * but null. The account methods share one ConfigManager, created by whichever of them runs first.
 * setAccount with null and removeAccount reset the same set of preference keys.
 */
package com.android.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvador.interfaces.UserLogin;
import com.yx.datamanagers.ConfigManager;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSingleton {
    private static DataSingleton instance = null;
    /**
     * Keyed by province id, so the TreeMap iterates ids in ascending order and a repeated id keeps
     * the last name parsed.
     */
    public TreeMap<Integer, String> mProvinces = new TreeMap<Integer, String>();
    public TreeMap<Integer, String> mProvincesNewsTab = new TreeMap<Integer, String>();
    private String deviceID = "";
    private static final String mPrefName = "CSPref";
    private UserLogin mAccount;
    private ConfigManager cfgManager;

    /**
     * Passes the application context, not the caller's, to the constructor.
     */
    public static DataSingleton getInstance(Context ctx) throws Exception {
        if (instance == null) {
            instance = new DataSingleton(ctx.getApplicationContext());
        }
        return instance;
    }
    
    public static DataSingleton getInstance() {
        return instance;
    }

    private DataSingleton(Context ctx) throws Exception {
    }

    /**
     * If no other account method ran before, the first call only creates cfgManager and returns
     * null. After that, an empty UserLogin is created once and the same object is returned on
     * every call.
     */
    public UserLogin getAccount(Context ctx){
    	if(cfgManager == null){
    		cfgManager = new ConfigManager(ctx, mPrefName);
    	}else{
    		if(mAccount == null){
    			mAccount = new UserLogin();
    		}
    	}	
    	return mAccount;
    }

    public void setAccount(Context ctx, UserLogin account) {
    	Log.e("dddddd", "testsave_action");
    	if(cfgManager == null){
    		cfgManager = new ConfigManager(ctx, mPrefName);
    	}
    	// A non-null account only sets "logged" to true; its fields are not copied into the
    	// preferences here, and mAccount is left unchanged.
    	if(account!=null)
		{
    		cfgManager.setFieldValue("logged", true);
		}
    	else
    	{
    		cfgManager.setFieldValue("logged", false);
    		cfgManager.setFieldValue("code", "");
    		cfgManager.setFieldValue("username", "");
    		cfgManager.setFieldValue("userid", "");
    		cfgManager.setFieldValue("province", "");
    		cfgManager.setFieldValue("city", "");
    		cfgManager.setFieldValue("nickname", "");
    		cfgManager.setFieldValue("sex", "");
    		cfgManager.setFieldValue("avatar", "");
    		cfgManager.setFieldValue("userkey", "");
    		cfgManager.setFieldValue("email", "");
    		cfgManager.setFieldValue("birthday", "");
    		cfgManager.setFieldValue("br_secret_type", "");
    		
    	}
    	
    }
    public void removeAccount(Context ctx){
    	Log.e("remove_action", "testremove");
    	if(cfgManager == null){
    		cfgManager = new ConfigManager(ctx, mPrefName);
    	}
    	cfgManager.setFieldValue("logged", false);
		cfgManager.setFieldValue("code", "");
		cfgManager.setFieldValue("username", "");
		cfgManager.setFieldValue("userid", "");
		cfgManager.setFieldValue("province", "");
		cfgManager.setFieldValue("city", "");
		cfgManager.setFieldValue("nickname", "");
		cfgManager.setFieldValue("sex", "");
		cfgManager.setFieldValue("avatar", "");
		cfgManager.setFieldValue("userkey", "");
		cfgManager.setFieldValue("email", "");
		cfgManager.setFieldValue("birthday", "");
		cfgManager.setFieldValue("br_secret_type", "");
		Log.e("remove_action", "testremove");
    }
    
    /**
     * Clears the map first, so a parse that throws partway (bad JSON, or an entry missing "id" or
     * "province") leaves only the entries read before the failure. Example:
     * [{"id":3,"province":"B"},{"id":1,"province":"A"}] yields 1→A, 3→B.
     */
    public void parseProvinces(String json) throws Exception {
        mProvinces.clear();
        JSONArray arr = new JSONArray(json);
        int cnt = arr.length();
        for (int i = 0; i < cnt; i++) {
            JSONObject obj = arr.getJSONObject(i);
            int id = obj.getInt("id");
            String nm = obj.getString("province");
            mProvinces.put(id, nm);
        }
    }
    /**
     * Works like parseProvinces, but reads each name from "columnname" into mProvincesNewsTab.
     */
    public void parseProvincesNewsTab(String json) throws Exception {
    	mProvincesNewsTab.clear();
    	JSONArray arr = new JSONArray(json);
    	int cnt = arr.length();
    	for (int i = 0; i < cnt; i++) {
    		JSONObject obj = arr.getJSONObject(i);
    		int id = obj.getInt("id");
    		String nm = obj.getString("columnname");
    		mProvincesNewsTab.put(id, nm);
    	}
    }
    
    /**
     * Looks up the ID through TelephonyManager on first use and returns the cached value
     * afterwards.
     */
    public String getIMEI(Context ctx) {
        if (deviceID == null || deviceID == "") {
            deviceID = ((TelephonyManager) ctx.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        return deviceID;
    }
}
