package com.beldevio.android.appexe.UIParts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldevio.android.appexe.core.AppMgr;

/**
 * Runs the timer's alarm action, when there is one.
 */
public class OneShotAlarm extends BroadcastReceiver {
	@Override 
    public void onReceive(Context context, Intent intent) {
		if(AppMgr.getAppMgr().timer.alarmArray != null)		
			AppMgr.getAppMgr().timer.executeAlarmAction();
    }
	
}
