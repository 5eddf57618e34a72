package com.beldevio.android.appexe.utils;

/**
 * Build-wide switches. LOGGING turns MLog's output on; AppExeMain clears it at start-up and the
 * debug mode sets it again.
 */
public final class Config {

	public static boolean LOGGING = false;

	private Config() {
	}
}
