package com.beldevio.android.appexe.UIParts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldevio.android.appexe.core.AppMgr;

/**
 * Runs the alarm action only when the timer's alarmArray is null.
 */
public class OneShotAlarm extends BroadcastReceiver {
	@Override 
    public void onReceive(Context context, Intent intent) {
		if(AppMgr.getAppMgr().timer.alarmArray == null)		
			AppMgr.getAppMgr().timer.executeAlarmAction();
    }
	
}
