/*
 * Extends the plist library's NSDictionary with typed put overloads and lookups that turn stored
 * NSString or NSNumber values into Java strings. getStringFromVariable builds on getString to
 * resolve bracketed variable keys, falling back to a nested dictionary named by the key's prefix.
 * The JSON constructor runs its input through jsontodictionary, which copies at most one level of
 * nesting.
 */
package com.beldevio.mobdatatypes;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MobDictionary extends NSDictionary{

	public MobDictionary() {
	}
	
	public MobDictionary(NSDictionary root) {
		putAll(root);
	}

	public MobDictionary(JSONObject jsonDic) throws JSONException{
		putAll(jsontodictionary(jsonDic));
	}

	/**
	 * A null key or value is ignored, so no entry is added or replaced.
	 */
	public void put(String key, String value){
		if(key != null && value != null)
			put(key,new NSString(value));
	}

	public void put(String key, int value){
		if(key != null)
			put(key,new NSNumber(value));
	}
	
	public void put(String key, boolean value){
		if(key != null)
			put(key,new NSNumber(value));
	}

	public void put(String key, float value){
		if(key != null)
			put(key,new NSNumber(value));
	}
	
	/**
	 * Rebuilds an NSString from getString's text, so a stored integer 5 comes back as "5".
	 */
	public NSString getNSString(String key){
		String temp = getString(key);
		if(temp == null)
			return null;
		return new NSString(temp);
	}
	
	public MobDictionary getMobDictionary(String key){
		// The class must match NSDictionary exactly, so a stored MobDictionary yields null. A
		// match is wrapped in a new MobDictionary that holds the same entries.
		if(containsKey(key) && objectForKey(key).getClass().equals(NSDictionary.class))
			return new MobDictionary((NSDictionary)objectForKey(key));
		
		return null;
	}
	
	
	/**
	 * Uses the same exact-class test but returns the stored object itself, not a wrapper.
	 */
	public NSDictionary getNSDictionary(String key){
		if(containsKey(key) && objectForKey(key).getClass().equals(NSDictionary.class))
			return ((NSDictionary)objectForKey(key));
		return null;
	}
	
	/**
	 * Returns null for a missing key and for any other value type, such as arrays or dates.
	 * Booleans become "true"/"false", integers go through long (42 gives "42"), and reals go
	 * through Double.toString (2.5 gives "2.5").
	 */
	public String getString(String key){
		String output = null;
		if(this == null){
			output = null;
		}
		else if(containsKey(key)){
			if(objectForKey(key).getClass().equals(NSString.class)){
				output = ((NSString)objectForKey(key)).toString();
			}else if(objectForKey(key).getClass().equals(NSNumber.class)){
				if(((NSNumber)objectForKey(key)).type() == NSNumber.BOOLEAN)
				{
					if(((NSNumber)objectForKey(key)).boolValue())
						output = "true";
					else output = "false";
				}
				else if(((NSNumber)objectForKey(key)).type() == NSNumber.INTEGER)
				output = Long.toString(((NSNumber)objectForKey(key)).longValue());
				else if(((NSNumber)objectForKey(key)).type() == NSNumber.REAL)
					output = Double.toString(((NSNumber)objectForKey(key)).doubleValue());
			}
		}
		return output;
		
	}
	
	/**
	 * Returns null unless MobUtils.isVariable accepts the key. For "[price-3]", the brackets are
	 * stripped and "price-3" is looked up directly; if that is missing or empty, "price-3" is then
	 * looked up inside the dictionary stored under "price".
	 */
	public String getStringFromVariable(String variableKey){
		String output = null;
		if(variableKey == null){
			output = null;
		}
		else {
			if(MobUtils.isVariable(variableKey)){
				variableKey = variableKey.replace("[", "").replace("]", "");
				output = getString(variableKey);
				// An empty string counts as missing, just like null.
				if(output == null || output.length() <= 0){
					// fall back to a CSV dictionary keyed by the part before "-"
					if(!variableKey.contains("-"))
						return null;
					StringBuilder csvKey = new StringBuilder(variableKey);
					// Cuts from the first "-" to the end, so "a-b-c" becomes "a".
					csvKey.delete(variableKey.indexOf("-"), variableKey.length());
					if(!containsKey(csvKey.toString()))
						return null;
					// A prefix key holding a non-dictionary value makes this cast throw
					// ClassCastException.
					NSDictionary csvRaw = (NSDictionary) objectForKey(csvKey.toString());
					MobDictionary csvDict = csvRaw == null ? null : new MobDictionary(csvRaw);
					if(csvDict == null || csvDict.count() <= 0)
						return null;
					output = csvDict.getString(variableKey);
					if(output == null || output.length() <= 0)
						return null;
				}
			}
			MLog.d("devlog", "mobdictionary getStringFromVariable return output " + output);
		}
		return output;
		
		
	}
	
	/**
	 * Only String, Integer, Boolean, Double and JSONObject values are copied. Any other top-level
	 * value type, such as a JSONArray, is dropped.
	 */
	private static NSDictionary jsontodictionary(JSONObject jsonDic) throws JSONException{
		NSDictionary dict = new NSDictionary();
		for ( Iterator<?> itr = jsonDic.keys(); itr.hasNext(); )
		{
		    String key = itr.next().toString();
		    if(jsonDic.get(key).getClass().equals(String.class))
		    	dict.put(key, new NSString(jsonDic.getString(key)));
		    else if(jsonDic.get(key).getClass().equals(Integer.class))
			    	dict.put(key, new NSNumber(jsonDic.getInt(key)));
		    else if(jsonDic.get(key).getClass().equals(Boolean.class))
			    	dict.put(key, new NSNumber(jsonDic.getBoolean(key)));
		    else if(jsonDic.get(key).getClass().equals(Double.class))
		    	dict.put(key, new NSNumber(jsonDic.getDouble(key)));
		    else if(jsonDic.get(key).getClass().equals(JSONObject.class)){
		    	// Every inner value of a nested object is read with getString and stored as an
		    	// NSString, so deeper nesting is not kept as dictionaries.
		    	NSDictionary nsdictionary = new NSDictionary();
		    	JSONObject jsonobj = jsonDic.getJSONObject(key);
		        Iterator<?> fileDicKeys = jsonobj.keys();
		    	while (fileDicKeys.hasNext()) {
		    		String fileDicKey =  fileDicKeys.next().toString();
		    		nsdictionary.put(fileDicKey.toString(), new NSString(jsonobj.getString(fileDicKey.toString())));
		    	}
		    	dict.put(key, nsdictionary);
		    	
		    }
		}
		return dict;
	}
	
	
}
