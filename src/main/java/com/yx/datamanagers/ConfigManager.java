/*
 * Wraps one named SharedPreferences file as typed set and get pairs for booleans, strings, longs
 * and floats. Each call reopens the file through the stored context in private mode instead of
 * caching it. Each setter writes with commit, so the value is on disk before the call returns and
 * the next getter sees it. Doubles are stored as floats, so they must be read back with getFloat.
 */
package com.yx.datamanagers;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 配置文件
 * */
public class ConfigManager
{
	private String prefName;
	private Context mCtx;
	
	/**
	 * Every accessor reopens the named preferences file in private mode with this context
	 * instead of keeping a handle.
	 */
	public ConfigManager(Context ctx, String pName)
	{
		// The assert runs only when Java assertions are enabled; otherwise a null context fails
		// with NullPointerException on the first accessor call.
		assert(ctx != null);
		prefName = pName;
		mCtx = ctx;
	}

	public void setFieldValue(String fieldname, boolean bval)
	{
		
	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// commit is synchronous and returns whether the write succeeded, but that result is
		// dropped here.
		sp.edit().putBoolean(fieldname, bval).commit();
	
	}

	public boolean getBoolean(String fieldname, boolean def)
	{
		
	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getBoolean(fieldname, def);	
	}

	public void setFieldValue(String fieldname, String sval)
	{
		
	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		sp.edit().putString(fieldname, sval).commit();
	}

	public String getString(String fieldname, String def)
	{
		
	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getString(fieldname, def);
	}

	public void setFieldValue(String fieldname, long lval)
	{

	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		sp.edit().putLong(fieldname, lval).commit();
	}

	public long getLong(String fieldname, long def)
	{
	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getLong(fieldname, def);
	}

	public void setFieldValue(String fieldname, double dval)
	{
	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// Narrowed to float before storing, so precision beyond float is lost: 0.1 comes back as
		// 0.1f, not the double 0.1.
		sp.edit().putFloat(fieldname, (float) dval).commit();
	}

	public float getFloat(String fieldname, float def)
	{
	    SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);	
		return sp.getFloat(fieldname, def);
	}
}
