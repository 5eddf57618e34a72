/*
 * Checks that the parameter dictionary of a remote or account call holds the fields its method
 * needs. verifyParam picks the required keys by method name, ignoring case, and asks checkString
 * or checkDictionary about each one; the first failing check ends it. Results are 1 for valid,
 * -100 for a missing or wrongly typed field and -200 for an empty one.
 */
package com.beldevio.android.appexe.core;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class ActionMgrUtils
{
	
	public static int verifyParam(String method, NSDictionary params)
	{
		int bRet = 1;
		
		if (method.equalsIgnoreCase("RemoteSelect"))
		{
			bRet = checkString(params, "ServiceName");
			// A missing or empty service name both give -100, whereas the later fields pass -200
			// through for empty values.
			if (bRet < 1)
				return -100;
			
			bRet = checkString(params, "database");
			if (bRet < 0)
				return bRet;
			bRet = checkString(params, "table");
			if (bRet < 0)
				return bRet;
			// where, order and action must be non-empty NSDictionary values; an empty one gives
			// -200.
			bRet = checkDictionary(params, "where");
			if (bRet < 0)
				return bRet;
			bRet = checkDictionary(params, "order");
			if (bRet < 0)
				return bRet;
			
			bRet = checkDictionary(params, "action");
			if (bRet < 0)
				return bRet;
		}
		else if (method.equalsIgnoreCase("RemoteInsert"))
		{
			bRet = checkString(params, "table");
			if (bRet < 0)
				return bRet;
		}
		else if (method.equalsIgnoreCase("RemoteUpdate"))
		{
			bRet = checkString(params, "servicename");
			if (bRet < 1)
				return -100;
			
			bRet = checkString(params, "table");
			if (bRet < 0)
				return bRet;
		}
		else if (method.equalsIgnoreCase("RemoteDelete"))
		{
			bRet = checkString(params, "servicename");
			if (bRet < 1)
				return -100;
			
			bRet = checkString(params, "table");
			if (bRet < 0)
				return bRet;
		}
		else if (method.equalsIgnoreCase("SendTrackingLog"))
		{
			
		}
		else if (method.equalsIgnoreCase("CheckVersion"))
		{
			
		}
		else if (method.equalsIgnoreCase("RemoteCustomSelect"))
		{
			
		}
		else if (method.equalsIgnoreCase("RemoteCustomInsert"))
		{
			
		}
		else if (method.equalsIgnoreCase("RemoteCustomUpdate"))
		{
			
		}
		else if (method.equalsIgnoreCase("RemoteCustomDelete"))
		{
			
		}
		else if (method.equalsIgnoreCase("SyncronizeDB"))
		{
			
		}
		else if (method.equalsIgnoreCase("Register"))
		{
			bRet = checkString(params, "useremail");
			if (bRet < 0)
				return bRet;
			
			bRet = checkString(params, "userpassword");
			if (bRet < 0)
				return bRet;
			
		}
		else if (method.equalsIgnoreCase("Login"))
		{
			bRet = checkString(params, "useremail");
			if (bRet < 0)
				return bRet;
			
			bRet = checkString(params, "userpassword");
			if (bRet < 0)
				return bRet;
		}
		
		// Methods with empty branches and unknown method names fall through with 1, so they always
		// pass.
		return bRet;
	}
	
	private static int checkDictionary(NSDictionary params, String key)
	{
		if (!params.containsKey(key))
		{// None key field exist
			return -100;
		}
		// Compares exact classes, so a subclass of NSDictionary counts as the wrong type and gives
		// -100.
		if (!params.objectForKey(key).getClass().equals(NSDictionary.class))
		{// Not NSDictionary class
			return -100;
		}
		
		NSDictionary aTmpDic = (NSDictionary) params.objectForKey(key);
		if (aTmpDic.count() > 0)
		{
			return 1;
		}
		
		return -200; // data is empty
	}
	
	private static int checkString(NSDictionary params, String key)
	{
		if (!params.containsKey(key))
		{// None key field exist
			return -100;
		}
		if (!params.objectForKey(key).getClass().equals(NSString.class))
		{// Not NSString class
			return -100;
		}
		
		NSString aTmpStr = (NSString) params.objectForKey(key);
		// A string that is present but has length zero gives -200 rather than -100.
		if (aTmpStr.toString().length() > 0)
		{
			return 1;
		}
		
		return -200; // data is empty
	}
	
}
