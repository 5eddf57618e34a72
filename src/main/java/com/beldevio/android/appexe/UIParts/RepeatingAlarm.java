package com.beldevio.android.appexe.UIParts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.beldevio.android.appexe.core.AppMgr;

import java.util.Calendar;

/**
 * Shows a short toast on every trigger, then runs the timer's alarm action. A WeekDay alarm
 * (repeat extra) runs only from Monday to Friday, a WeekEnd alarm only on Saturday and Sunday.
 */
public class RepeatingAlarm extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekEnd = today == Calendar.SATURDAY || today == Calendar.SUNDAY;
        String repeat = intent.getStringExtra("repeat");
        if (("WeekDay".equalsIgnoreCase(repeat) && weekEnd) || ("WeekEnd".equalsIgnoreCase(repeat) && !weekEnd))
            return;
        Toast.makeText(context, "Repeat Alarm", Toast.LENGTH_SHORT).show();
        AppMgr.getAppMgr().timer.executeAlarmAction();
    }
}
