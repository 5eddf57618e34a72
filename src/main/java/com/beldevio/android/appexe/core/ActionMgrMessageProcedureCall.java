/*
 * Hands action lists to ActionMgr on this Handler's looper thread: msg.obj must hold the NSArray
 * of actions and msg.arg1 the caller origin flag, passed through unchanged.
 */
package com.beldevio.android.appexe.core;

import android.os.Handler;
import android.os.Message;

import com.dd.plist.NSArray;

public class ActionMgrMessageProcedureCall extends Handler
{		
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		NSArray act = (NSArray) msg.obj;
		// msg.arg1 tells where the call comes from, 2 for events call
		int IsCalledFromEvents = msg.arg1;
		ActionMgr.getActionMgr().executeActions(act, IsCalledFromEvents);
	}
	
	public ActionMgrMessageProcedureCall getActionMgrHandle()
	{
		return this;
	}
	
}
