/*
 * Holds a single eagerly created instance returned by getOrientationMgr.
 */
package com.beldevio.android.appexe.core;

public class OrientationMgr {
	private static final OrientationMgr fINSTANCE = new OrientationMgr();

	public static OrientationMgr getOrientationMgr() {
		return fINSTANCE;
	}

}
