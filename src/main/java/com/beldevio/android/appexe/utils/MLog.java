/*
 * Each method forwards to android.util.Log or to the exception's printStackTrace, and does so only
 * when Config.LOGGING is true. Otherwise the call does nothing.
 */
package com.beldevio.android.appexe.utils;

import android.util.Log;

import java.io.FileNotFoundException;

/**
 * Logging wrapper that only writes to the log when Config.LOGGING is set.
 */
public final class MLog {

	public static void d(String tag, String message) {
		if(Config.LOGGING){
			Log.d(tag, message);
		}
	}

	/**
	 * The tag is the simple name of obj's runtime class. A null obj throws NullPointerException,
	 * but only when logging is on.
	 */
	public static void d(Object obj, String message) {
		if(Config.LOGGING){
			Log.d(obj.getClass().getSimpleName(), message);
		}
	}

	public static void printStackTrace(Exception e) {
		if (Config.LOGGING){
			e.printStackTrace();
		}
	}

	/**
	 * Exists as a separate overload for FileNotFoundException, but it does the same as the
	 * Exception version.
	 */
	public static void printStackTrace(FileNotFoundException e) {
		if (Config.LOGGING){
			e.printStackTrace();
		}
	}

	public static void e(String tag, String message) {
		if(Config.LOGGING){
			Log.e(tag, message);
		}
	}

	/**
	 * Passing the Throwable lets Log write its stack trace along with the message.
	 */
	public static void e(String tag, String message, Throwable e) {
		if(Config.LOGGING){
			Log.e(tag, message,e);
		}
	}

	public static void i(String tag, String message) {
		if(Config.LOGGING){
			Log.i(tag, message);
		}
	}

	public static void v(String tag, String message) {
		if(Config.LOGGING){
			Log.v(tag, message);
		}
	}

	public static void w(String tag, String message) {
		if(Config.LOGGING){
			Log.w(tag, message);
		}
	}

	public static void wtf(String tag, String message) {
		if(Config.LOGGING){
			Log.wtf(tag, message);
		}
	}
}
