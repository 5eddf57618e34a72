/*
 * Process-wide mutable static switches that other code reads to choose behaviour, all on by
 * default except the last one, plus a fixed string constant.
 */
package com.beldevio.android.appexe.featuresettings;

public class DebugSetting {

	public static boolean J_VARIABLE_SUPPORT = true;

	public static boolean J_IMAGEVIEW_FIX = true;

	public static boolean J_KEYVARIABLE_FIX = true;

	public static boolean J_WEBVIEWBASEURL_FIX = true;

	public static boolean J_GETVARIABLEFROMRESOURCE_V3 = true;

	public static boolean J_MAPINITIALPOSITION_FIX = true;

	public static boolean J_MAPSCOPE_FIX = true;

	public static boolean J_SYNCHACTIONS_V1 = true;

	public void initialize() {
	}

	public static final String LT_REMOTEUPDATE = "remoteupdate";

	/**
	 * Off by default, unlike the switches above.
	 */
	public static boolean J_ASD0_DATA_DEBUG = false;

}
