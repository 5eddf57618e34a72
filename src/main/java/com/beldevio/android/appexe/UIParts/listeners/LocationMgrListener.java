/*
 * A single callback through which the implementer is handed an android.location.Location.
 */
package com.beldevio.android.appexe.UIParts.listeners;

import android.location.Location;

public interface LocationMgrListener {
	
	public abstract void onLocationChanged(Location location);

}
