/*
 * Callbacks for remote database work. Success and error both receive a CommHandler.serverResponse,
 * while select results arrive either as a JSONArray or as an int record count.
 */
package com.beldevio.android.appexe.UIParts.listeners;

import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;

import org.json.JSONArray;

public interface RemoteDBCallBackListener {
	public abstract void onRemoteActionSuccess(CommHandler.serverResponse serverRes);
	
	public abstract void callbackRemoteSelect(JSONArray resultArray);
	
	public abstract void callbackRemoteSelectNumberOfRecords(int numOfRecords);
	
	public abstract void OnErrorCallback(CommHandler.serverResponse serverRes);
}
