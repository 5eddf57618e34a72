/*
 * A single callback that receives the CommHandler.serverResponse of a remote action.
 */
package com.beldevio.android.appexe.UIParts.listeners;

import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;

public interface RemoteActionsCallback {

	public abstract void commMgrCallback(CommHandler.serverResponse serverRes);
}
