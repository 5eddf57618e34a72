/*
 * Keeps one shared instance that, once initialize is called with a Context, caches the Wi-Fi
 * adapter's MAC address in lower case; getMacAddress stays null before that call or when no Wi-Fi
 * service is returned.
 */
package com.beldevio.android.appexe.core;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class DeviceProperty {

	private static final DeviceProperty fINSTANCE = new DeviceProperty();
	
	private String mUA;
	private String mMACaddress;
	
	public static DeviceProperty getDeviceProperty() {
		return fINSTANCE;
	}
	
	public void initialize(Context context) {
		WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wimanager != null) {
			mMACaddress = wimanager.getConnectionInfo().getMacAddress();
		}
		if (mMACaddress != null) {
			// Locale.ENGLISH keeps the lowercasing the same whatever the device's language
			// setting.
			mMACaddress = mMACaddress.toLowerCase(Locale.ENGLISH);
		}
	}
	
	public String getUserAgent() {
		return mUA;
	}
	
	public String getMacAddress() {
		return mMACaddress;
	}
}
