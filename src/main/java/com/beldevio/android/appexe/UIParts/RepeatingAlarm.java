package com.beldevio.android.appexe.UIParts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.beldevio.android.appexe.core.AppMgr;

/**
 * Shows a short toast on every trigger, then runs the timer's alarm action.
 */
public class RepeatingAlarm extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Repeat Alarm", Toast.LENGTH_SHORT).show();
        AppMgr.getAppMgr().timer.executeAlarmAction();
    }
}
