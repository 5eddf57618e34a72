/*
 * Converts plist dictionaries into the forms used by remote requests: whereToString joins the
 * entries into an SQL-style AND condition, and recordToString turns them into a JSON object whose
 * values are all strings, taking nested dictionaries recursively through getValue.
 */
package com.beldevio.android.appexe.core.CommServerProtocol;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.MobUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommRemoteDatabase {

	/**
	 * Each pair becomes "key = value" joined by " AND ". Text values are quoted with their single
	 * quotes doubled. For example, {name:"O'Neil", id:5} gives "name = 'O''Neil' AND id = 5", in
	 * allKeys order. An empty dictionary gives "".
	 */
	public static String whereToString(NSDictionary record)
	{

		StringBuilder fields=new StringBuilder();
		String[] keys=record.allKeys();
		for(String key: keys)
		{
			fields.append(key+" = ");
			if(record.objectForKey(key).getClass().equals(NSString.class))
				fields.append("'"+escapeLiteral(MobUtils.getString(record,key))+"' AND ");
			else
				fields.append(MobUtils.getString(record, key)+" AND ");
		}
		//drop the trailing " AND "
		int index=fields.length();
		return index==0 ? "" : fields.substring(0,index-5).toString();

	}

	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public static JSONObject recordToString(NSDictionary record) throws JSONException {
		JSONObject json=new JSONObject();

		String[] keys=record.allKeys();
		for(String key: keys)
		{
			// Every value is stored as its string form, so a nested dictionary becomes JSON text
			// rather than a nested object.
			String value = getValue(record,key).toString();
			json.put(key, value);
		}

		return json;
	}
	
	private static Object getValue(NSDictionary record, String key) throws JSONException
	{	
		Object o;
		
		if(record.objectForKey(key).getClass().equals(NSString.class))
			o = ((NSString)record.objectForKey(key)).toString();
		else if(record.objectForKey(key).getClass().equals(NSNumber.class))
		{
			// Number types 0, 1 and 2 are read as int, double and boolean. Any other number type,
			// like any other value class, becomes "invalid".
			int type = ((NSNumber)record.objectForKey(key)).type();
			if (type==0)
				o = ((NSNumber)record.objectForKey(key)).intValue();
			else if(type==1)
				o = ((NSNumber)record.objectForKey(key)).doubleValue();
			else if(type==2)
				o = ((NSNumber)record.objectForKey(key)).boolValue();
			else
				o="invalid";
		}
		else if(record.objectForKey(key).getClass().equals(NSDictionary.class))
			o = recordToString((NSDictionary)record.objectForKey(key));
		else o="invalid";
		
		return o;
	}
}
