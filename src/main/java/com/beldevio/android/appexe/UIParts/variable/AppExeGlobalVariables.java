/*
 * Holds the latest location readings (latitude, longitude, speed, fix time, altitude, address) in
 * static fields and turns bracketed tokens such as "[__LAT__]" into text. The single instance's
 * update methods write these shared static fields, so the static getters and every caller see the
 * same values. getDataFromVariables is the entry point: it checks a token against this class first
 * and otherwise looks it up in the given plist dictionary.
 */
package com.beldevio.android.appexe.UIParts.variable;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppExeGlobalVariables {
	
	public static final String LAT = "[__LAT__]";
	public static final String LONG = "[__LONG__]";
	public static final String GPSSPD = "[__GPSSPD__]";
	public static final String GPSDATE = "[__GPSDATE__]";
	public static final String ALT = "[__ALT__]";
	public static final String ADDRESS = "[__ADDRESS__]";
	
	/**
	 * Static, so values written through the instance are what the static getters below return.
	 */
	private static double __LAT__;	
	private static double __LONG__;
	private static double __GPSSPD__;
	private static Date   __GPSDATE__;
	private static double __ALT__;
	private static String __ADDRESS__;
	
	private static final AppExeGlobalVariables fINSTANCE = new AppExeGlobalVariables();
	
	public static AppExeGlobalVariables getInstance(){
		return fINSTANCE;
	}
	
	/**
	 * Resets to zeros, the current time and an empty address, so getData has values to format
	 * before the first fix arrives.
	 */
	public void initialize(){
		__LAT__ = 0.0;
		__LONG__ = 0.0;
		__GPSSPD__ = 0.0;
		__GPSDATE__ = new Date();
		__ALT__ = 0.0;
		__ADDRESS__ = new String(); 
	}

	public void updateGlobalVariablesLocationManager(double lat, double lng,
			double gpsSpeed, Date gpsDate, double alt, String address){
		__LAT__ = lat;
		__LONG__ = lng;
		__GPSSPD__ = gpsSpeed;
		__GPSDATE__ = gpsDate;
		__ALT__ = alt;
		__ADDRESS__ = address;
	}
	
	/**
	 * Only position and address change here; speed, fix time and altitude keep their last values.
	 */
	public void updateGlobalVariablesMapEventManager(double lat, double lng, String address){
		__LAT__ = lat;
		__LONG__ = lng;
		__ADDRESS__ = address;
	}
	
	/**
	 * Matching ignores case, so "[__lat__]" counts as "[__LAT__]".
	 */
	public boolean isGlobalVariable(String variable){
		if(variable.equalsIgnoreCase(LAT) 
				|| variable.equalsIgnoreCase(LONG)
				|| variable.equalsIgnoreCase(GPSSPD) 
				|| variable.equalsIgnoreCase(GPSDATE) 
				|| variable.equalsIgnoreCase(ALT)
				|| variable.equalsIgnoreCase(ADDRESS)){
			return true;
		} else {
			return false;
		}
	
	}
	
	public String getData(String variable){
		if(variable.equalsIgnoreCase(LAT)){
			return Double.toString(__LAT__);
		} else if(variable.equalsIgnoreCase(LONG)){
			return Double.toString(__LONG__);
		} else if(variable.equalsIgnoreCase(GPSSPD)){
			return Double.toString(__GPSSPD__);
		} else if(variable.equalsIgnoreCase(GPSDATE)){
			// The trailing Z adds a numeric zone offset after the seconds, such as "+0000".
			String DATE_FORMAT_YYYY_MM_DD_HH_MM_ss_Z = "yyyy-MM-dd HH:mm:ssZ";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD_HH_MM_ss_Z, AppMgr.getAppMgr().getSystemLocale());
			return sdf.format(__GPSDATE__);
		} else if(variable.equalsIgnoreCase(ALT)){
			return Double.toString(__ALT__);
		} else if(variable.equalsIgnoreCase(ADDRESS)){
			return getGPSAddress();
		} else {
			// Null for any token other than the six above.
			return null;
		}
	}
	
	public static String getDataFromVariables(NSDictionary json, String variable, String value){
		// Without a dictionary or a token name there is nothing to resolve, so the caller's
		// default comes back unchanged.
		if(json == null || variable == null)
			return value;
		String nValue = new String();
		if(MobUtils.isVariable(variable)){
			if(getInstance().isGlobalVariable(variable)){
				nValue = getInstance().getData(variable);
			} else {
				nValue = MobUtils.getVariableFromSourceV3(json, variable, null);
			}
			// A non-empty result or null is returned as is; only an empty string falls back to the
			// given value.
			if(nValue == null || nValue.length() > 0)
				return nValue;
			else
				return value;
		} else {
			return value;
		}
	}
	public static double getGPSLatitude() {
		return __LAT__;
	}

	public static double getGPSLongitude() {
		return __LONG__;
	}

	public static double getGPSSpeed() {
		return __GPSSPD__;
	}
	public static Date getGPSDate(){
		return __GPSDATE__;
	}
	public static double getGPSAltitude(){
		return __ALT__;
	}
	
	public static String getGPSAddress(){
		return __ADDRESS__;
	}
}
