/*
 * Callback pair through which spot database lookups report a result dictionary or an error.
 */
package com.beldevio.android.appexe.UIParts.MapSpotDatabase;

import com.beldevio.mobdatatypes.MobDictionary;

public interface SpotDatabaseInterface {
	public void OnSuccess(MobDictionary result);
	public void OnError();
}
