/*
 * Holds one process-wide plist dictionary, loaded from a file by initializeWithFile and handed out
 * by config. Parse failures are swallowed, and config then returns null.
 */
package com.beldevio.android.appexe.core;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;

public class SystemConfig {

	static NSDictionary sysconfig;

	static Boolean nomore1 = false;
	static Boolean nomore2 = false;

	public static void initialize() {
		if(!nomore1) { 
			nomore1 = false;
		}
	}

	public static void initializeWithFile(Context cont, NSString filepath) {
		 // nomore2 is set after any attempt, so later calls reload only while the dictionary is
		 // still null, which lets a failed parse be retried.
		 if((!nomore2) || (null == sysconfig)) {
			 try {
				 File inputfp = new File(filepath.toString());
				 sysconfig = (NSDictionary)PropertyListParser.parse(inputfp);
			 } catch(Exception e) {
			 }
			 nomore2 = true;
		 }
	}

	public static NSDictionary config() {
		return sysconfig;
	}

	public String toXML(String indent) {
		return "";
	}
}
