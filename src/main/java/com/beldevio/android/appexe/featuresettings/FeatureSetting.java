/*
 * Holds one mutable static flag that each construction resets to false.
 */
package com.beldevio.android.appexe.featuresettings;

public class FeatureSetting {

	public static boolean DEV_JOVEN = false;
	
	public FeatureSetting() {
		DEV_JOVEN = false;
	}

}
