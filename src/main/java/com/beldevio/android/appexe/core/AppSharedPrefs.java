/*
 * Wraps Android SharedPreferences to read and write single values in a named private preference
 * file. The constants are the file name and the key names that other code passes as location and
 * key. Each call fetches the preference file anew from the Context, and writes go through
 * commit(), which saves synchronously before returning.
 */
package com.beldevio.android.appexe.core;

import android.content.Context;

public final class AppSharedPrefs
{

	public static final String COMMSERVER = "CommSettings";
	public static final String APPSTATE = "appstate";

	public static final String APPSTATE_FOREGROUND = "appstatus_foreground";
	public static final String APPSTATE_BACKGROUND = "appstatus_background";
	public static final String APPSTATE_TERMINATED = "appstatus_terminated";
	public static final String APPSTATE_DISABLED = "appstatus_disabled";
	
	public static final String APPCURRENTSTATE = "appcurrentstate";
	
	public static final String EXT_SERVICE_CODES = "ext_service_codes";
	public static final String EXT_SERVICE_REQUEST = "ext_service_request";
	public static final String EXT_SERVICE_ACCESSTOKEN = "ext_service_accesstoken";

	/**
	 * Picks the typed setter by the value's exact runtime class: String, Boolean, Integer, Float
	 * or Long. Any other type, such as Double, writes nothing and returns false, and a null value
	 * throws NullPointerException at getClass(). Otherwise it returns commit()'s result, which is
	 * true when the write was saved.
	 */
	public static boolean set(Context context, String location, String key, Object value)
	{
		boolean blRet = false;
		
		if (value.getClass().equals(String.class))
		{
			blRet = context.getSharedPreferences(location, Context.MODE_PRIVATE).edit().putString(key, (String) value)
					.commit();
		}
		else if (value.getClass().equals(Boolean.class))
		{
			blRet = context.getSharedPreferences(location, Context.MODE_PRIVATE).edit()
					.putBoolean(key, (Boolean) value).commit();
		}
		else if (value.getClass().equals(Integer.class))
		{
			blRet = context.getSharedPreferences(location, Context.MODE_PRIVATE).edit().putInt(key, (Integer) value)
					.commit();
		}
		else if (value.getClass().equals(Float.class))
		{
			blRet = context.getSharedPreferences(location, Context.MODE_PRIVATE).edit().putFloat(key, (Float) value)
					.commit();
		} 
		else if (value.getClass().equals(Long.class))
		{
			blRet = context.getSharedPreferences(location, Context.MODE_PRIVATE).edit().putLong(key, (Long) value)
					.commit();
		}
		
		return blRet;
	}
	
	public static String getString(Context context, String location, String key, String ErrorCode)
	{
		return context.getSharedPreferences(location, Context.MODE_PRIVATE).getString(key, ErrorCode);
	}
	
	public static int getInt(Context context, String location, String key, int ErrorCode)
	{
		return context.getSharedPreferences(location, Context.MODE_PRIVATE).getInt(key, ErrorCode);
	}
	
	/**
	 * The int default is widened to long, so the fallback can't exceed the int range.
	 */
	public static long getLong(Context context, String location, String key, int ErrorCode)
	{
		return context.getSharedPreferences(location, Context.MODE_PRIVATE).getLong(key, ErrorCode);
	}
	
	public static boolean getBoolean(Context context, String location, String key, boolean defaultVal)
	{
		return context.getSharedPreferences(location, Context.MODE_PRIVATE).getBoolean(key, defaultVal);
	}

	public static void removeKeyItem(Context context, String location,String key){
		// commit()'s result is dropped, so callers can't tell whether the removal was saved.
		context.getSharedPreferences(location, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
	
	public static void removeSharedPreference(Context context, String location){
		// Clears every key in the file named by location and leaves other preference files
		// untouched.
		context.getSharedPreferences(location, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
