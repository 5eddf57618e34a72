/*
 * Provides four timing services. A modal wait indicator closes after a delay or on request.
 * Wall-clock alarms go through AlarmManager, broadcast to RepeatingAlarm, and are recorded by name
 * in the "registeredtimers" shared preferences. In-process countdown and repeating lap timers are
 * kept by name. setAlarmAction stores the action arrays that these timers run through ActionMgr.
 * Timer callbacks reach the manager through AppMgr.getAppMgr().timer, so they run the action
 * arrays of that shared instance.
 */
package com.beldevio.android.appexe.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.RepeatingAlarm;
import com.beldevio.android.appexe.utils.MLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class TimerMgr implements Runnable{
	private ProgressDialog dialog;
	private AnimationDrawable animation;
	/**
	 * The message that run sends to handle; startWaitIndicator and stopWaitIndicator each replace
	 * it.
	 */
	private Message msg;
	private NSArray countArray = null;
	public NSArray alarmArray = null;
	private NSArray lapArray = null;
	/**
	 * One in-process timer per name; adding a timer under an existing name cancels the old one.
	 */
	private HashMap<String, CountDownTimer> mStopwatches = new HashMap<String, CountDownTimer>();
	private HashMap<String, PendingIntent> mAlarmIntents = new HashMap<String, PendingIntent>();
	
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * TimerMgr. Each message dismisses the dialog whatever its arg1.
	 */
	private Handler handle = new Handler() {
        @Override
        public void handleMessage (Message msg) {
           dialog.dismiss();
           mIsInUse = false;
        }
    };
    
    /**
     * Allows only one wait indicator at a time. The handler, a cancel by the user and
     * stopWaitIndicator each clear it.
     */
    private boolean mIsInUse = false;
	
	public TimerMgr() {
	}

	/**
	 * Each recognised key replaces its array; arrays whose keys are absent keep their earlier
	 * values.
	 */
	public void setAlarmAction(NSDictionary dict) {

		String[] keys = dict.allKeys();
		for (String key : keys) {
			if (key.equalsIgnoreCase("CountDown")) {
				countArray = (NSArray) dict.objectForKey("CountDown");
			}
			if (key.equalsIgnoreCase("Alarm")) {
				alarmArray = (NSArray) dict.objectForKey("Alarm");
			}
			if (key.equalsIgnoreCase("Laptime")) {
				lapArray = (NSArray) dict.objectForKey("Laptime");
			}
		}
	}

	/**
	 * Does nothing until setAlarmAction has supplied an Alarm array; the two methods below follow
	 * the same pattern.
	 */
	public void executeAlarmAction() {
		if (alarmArray != null) {
			ActionMgr.getActionMgr().executeActionsThread(alarmArray, 1);
		}
	}
	
	public void executeCountDownAction() {
		if (countArray != null) {
			ActionMgr.getActionMgr().executeActionsThread(countArray, 1);
		}
	}

	public void executeLaptimeAction() {
		if (lapArray != null) {
			ActionMgr.getActionMgr().executeActionsThread(lapArray, 1);
		}
	}
	
	/**
	 * Returns false, and changes nothing, while an indicator is already showing. time is in
	 * seconds, so 3 schedules the dismissal 3000 ms later.
	 */
	public boolean startWaitIndicator(String message, int time) {
		boolean started = false;
		if(mIsInUse == false) {
			mIsInUse = true;
			msg = handle.obtainMessage();
	        msg.arg1 = 0;	        
			dialog = new ProgressDialog(AppMgr.getAppMgr().getApplicationContext());
			dialog.setTitle("wait..");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setMessage(message);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					mIsInUse = false;
				}});
			
			dialog.show();
			dialog.setContentView(R.layout.customizeprogressdialog);
			// The custom layout replaces the dialog's own, message included, so its text shows it.
			((TextView) dialog.findViewById(R.id.textView111)).setText(message);
			ImageView mProgressBar = (ImageView) dialog.findViewById(R.id.main_progress);
			mProgressBar.setBackgroundResource(R.layout.indicator_gray);
			// The background resource is an animation, which must be started explicitly to play.
			animation = (AnimationDrawable) mProgressBar.getBackground();
			animation.start();
			// Dismiss the dialog once the given number of seconds has passed.
			handle.postDelayed(this, time * 1000);
			started = true;
		}
		return started;
	} 
	
	public boolean isTimerCurrentlyInUse() {
		return mIsInUse;
	}

	/**
	 * Swaps the pending delayed dismissal for an immediate one. Returns false when no indicator is
	 * showing.
	 */
	public boolean stopWaitIndicator() {
		boolean stopped = true;
		
		if(mIsInUse) {
			msg = Message.obtain();
	        msg.arg1 = 1;
	        handle.removeCallbacks(this);
	        handle.post(this);
	        mIsInUse = false;
		} else {
			stopped = false;
		}
		
		return(stopped);
	}
	
	@Override
	public void run() {
		// Send failures are ignored. stopWaitIndicator removes the delayed post from
		// startWaitIndicator before posting its own.
		try {
			handle.sendMessage(msg);
		} catch (Throwable t) {
		}
	}
	
	
	/**
	 * Accepts "h:mm" with optional am/pm, e.g. "7:30pm" gives hour 19, minute 30, "12:10pm" hour 12
	 * and "12:10am" hour 0. Returns 1 once registered and -1 for rejected input.
	 */
	public int setAlarm(NSDictionary params, String name)
	{
		Context context = AppMgr.getAppMgr().getApplicationContext();
		// A variable time is resolved against the current page's data, but only when a page layout
		// exists.
		String time = MobUtils.getString(params, "time");
		if( time == null )
			return -1;
		if(MobUtils.isVariable(time)&& MobUtils.getCurrentPageLayout()!=null){
			time = MobUtils.getVariableFromSourceV2(MobUtils.getCurrentPageLayout().getPageData(), time);
		}
		if( time == null )
			return -1;
		int TimeAdjust = 0;
		if(!time.contains(":"))
			return -1;
		boolean twelveHour = time.toLowerCase().contains("am") || time.toLowerCase().contains("pm");
		// Only "pm", "PM", "am" and "AM" are stripped. A mixed-case suffix such as "Pm" stays in
		// the minutes, fails parsing and gives -1.
		if(time.contains("pm")){
			time = time.replace("pm","");
			TimeAdjust = 12;
		}
		else if(time.contains("PM")){
			time = time.replace("PM","");
			TimeAdjust = 12;
		}
		else if(time.contains("am")){
			time = time.replace("am","");
		}
		else if(time.contains("AM")){
			time = time.replace("AM","");
		}
		
		time = time.replace(" ","");
		String[] time_hms;
		try {
			time_hms = time.split(":");
		} catch (NullPointerException e) {
			return -1;
		}
		if( time_hms == null || time_hms.length != 2)
			return -1;
		
		int hour;
		int min;
		try {
			// On the 12-hour clock 12 comes before 1.
			hour = (twelveHour ? Integer.parseInt(time_hms[0]) % 12 : Integer.parseInt(time_hms[0]))+TimeAdjust;
			min = Integer.parseInt(time_hms[1]);
		} catch (NumberFormatException e) {
			return -1;
		}
		// "24:00" is rejected, while "13:00pm" passes as hour 13 because 13 % 12 is 1 and 12 is
		// added.
		if( hour < 0 || hour > 23)
			return -1;
		if( min < 0 || min > 59)
			return -1;
		
		Intent intent = new Intent(context, RepeatingAlarm.class);
		String repeat = MobUtils.getString(params, "repeat");
		// RepeatingAlarm reads it to keep WeekDay and WeekEnd alarms to their days.
		intent.putExtra("repeat", repeat);
		// PendingIntent, used when registering the alarm
		PendingIntent pendingIntent = alarmIntent(context, name, intent);
		
		// The PendingIntent above is built before this check, but nothing is registered when
		// repeat is missing.
		if(repeat == null || repeat.length() <= 0){
			return -1;
		}
		
		// Day values 1 to 9 pin the day of the week. "FRI" gives 6, which is Calendar.FRIDAY.
		// "WeekDay" gives 20, so the date stays today and the alarm repeats daily.
		int day = getRepeat(repeat);
		
		// Create current time (Calendar)
		Calendar calendar = Calendar.getInstance();
		if(day > 0 && day < 10)
		calendar.set(Calendar.DAY_OF_WEEK, day);// day of week
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		// A time already past starts at its next turn: next week for a day of the week, else tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis())
			calendar.add(day > 0 && day < 10 ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_YEAR, 1);
		long timeInMillis = calendar.getTimeInMillis();
		
		// The name is stored as both key and value. stopTimerV2 uses this entry to tell alarms
		// apart from in-process timers.
		AppSharedPrefs.set(context, "registeredtimers", name, name);
		
		registerAlarm(pendingIntent, timeInMillis, day);
		return 1;
	}
	/**
	 * Named days map to Calendar's day constants, where SUN is 1 and SAT is 7. An unknown word
	 * gives 100, which registerAlarm treats like a daily repeat.
	 */
	private int getRepeat(String repeat)
	{
		if(repeat.equalsIgnoreCase("MON"))
			return 2;
		else if(repeat.equalsIgnoreCase("TUE"))
			return 3;
		else if(repeat.equalsIgnoreCase("WED"))
			return 4;
		else if(repeat.equalsIgnoreCase("THU"))
			return 5;
		else if(repeat.equalsIgnoreCase("FRI"))
			return 6;
		else if(repeat.equalsIgnoreCase("SAT"))
			return 7;
		else if(repeat.equalsIgnoreCase("SUN"))
			return 1;
		else if(repeat.equalsIgnoreCase("WeekDay"))
			return 20;
		else if(repeat.equalsIgnoreCase("WeekEnd"))
			return 30;
		else if(repeat.equalsIgnoreCase("Daily"))
			return 40;
		else if(repeat.equalsIgnoreCase("ONCE"))
			return 10;
		else
			return 100;
	}
	
	/**
	 * A name missing from the preferences falls back to the in-process timers, and -1 means
	 * neither holds it. A registered name rebuilds its PendingIntent from the same name to cancel
	 * the alarm. Intent matching ignores extras, so the missing repeat extra does not matter.
	 */
	public int stopTimerV2(String name) {
		Context context = AppMgr.getAppMgr().getApplicationContext();
		String isRegistered = AppSharedPrefs.getString(context, "registeredtimers", name, "notused");
		if(isRegistered.equalsIgnoreCase("notused")){
			if (mStopwatches.containsKey(name)) {
				mStopwatches.get(name).cancel();
				mStopwatches.remove(name);
			} else {
				return -1;
			}
		}else {
			Intent intent = new Intent(context, RepeatingAlarm.class);
			PendingIntent pendingIntent = alarmIntent(context, name, intent);
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if(alarmMgr != null) {
				alarmMgr.cancel(pendingIntent);
			}
			
			AppSharedPrefs.removeKeyItem(context, "registeredtimers", name);
		}
		
		return 1;
	}
	
	/**
	 * The alarm's PendingIntent. The request code is an id derived from the name, so each name has
	 * its own, and stopTimerV2 gets the same one back to cancel it.
	 */
	private static PendingIntent alarmIntent(Context context, String name, Intent intent) {
		return PendingIntent.getBroadcast(context, MobUtils.createUIid(name), intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void registerAlarm(PendingIntent pendingIntent,long timeInMillis, int day)
	{
		AlarmManager am = (AlarmManager) AppMgr.getAppMgr().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// A day of the week (MON to SUN) repeats every week, the others every day.
		long interval = (day > 0 && day < 10) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
		// register alarm: ONCE fires once, the others repeat at the given time
		if (day == 10)
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
		else
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, interval, pendingIntent);
	}
	
	
	/**
	 * alarmLap is a number of seconds. A missing key keeps the default "0", and zero, negative or
	 * non-numeric values give -1. For example, "5" fires the lap action every 5000 ms until the
	 * timer is stopped.
	 */
	public int setLapTime(NSDictionary params, String name) {
		
		String aLap = "0";
		if (params.containsKey("alarmLap")) 
			aLap = MobUtils.getString(params, "alarmLap");

		int result;
		try {
			result = Integer.parseInt(aLap);
		} catch (NumberFormatException e) {
			return -1;
		}
		
		if (result <= 0) {
			return -1;
		} else {
			int laptime = result * 1000;
			
			 CountDownTimer lap = new CountDownTimer(laptime, 1000) {
                 public void onTick(long millisUntilFinished) {
                	 
                 }
                
                 public void onFinish() {
                	 AppMgr.getAppMgr().timer.executeLaptimeAction();
                	 // Restart the timer so the lap action fires again.
                	 this.start();
                 }
             };

             lap.start();
             CountDownTimer previous = mStopwatches.put(name, lap);
             if (previous != null) previous.cancel();
		}
		return 1;
	}
			
	/**
	 * time must be "h:m:s" with hours from 0 to 99. "01:30:15" gives 3,600,000 + 1,800,000 +
	 * 15,000 = 5,415,000 ms. The largest value, 99:59:59, is 359,999,000 ms and stays within int
	 * range. The action runs once, and the finished timer stays in the map until it is stopped or
	 * cleared.
	 */
	public int setCountDown(NSDictionary params, String name) {
		
		String time = MobUtils.getString(params, "time");
		if( time == null )
			return -1;
		if(MobUtils.isVariable(time)&& MobUtils.getCurrentPageLayout()!=null){
			time = MobUtils.getVariableFromSourceV2(MobUtils.getCurrentPageLayout().getPageData(), time);
		}
		if( time == null )
			return -1;
		if(!time.contains(":"))
			return -1;
		time = time.replace(" ","");
		String[] time_hms;
		try {
			time_hms = time.split(":");
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return -1;
		}
		if( time_hms == null || time_hms.length != 3)
			return -1;
		
		int hour;
		int min;
		int sec;
		try {
			hour = Integer.parseInt(time_hms[0]);
			min = Integer.parseInt(time_hms[1]);
			sec = Integer.parseInt(time_hms[2]);
		} catch (NumberFormatException e) {
			return -1;
		}
		if( hour < 0 || hour > 99)
			return -1;
		if( min < 0 || min > 59)
			return -1;
		if( sec < 0 || sec > 59)
			return -1;
		
		long timeMillisec = (hour * 3600 * 1000) + (min * 60 * 1000) + (sec * 1000);
        
        CountDownTimer countdown = new CountDownTimer(timeMillisec, 1000) {
            public void onTick(long millisUntilFinished) {}
                   
            public void onFinish() {
            	AppMgr.getAppMgr().timer.executeCountDownAction();
            } 
        };
        countdown.start();
        CountDownTimer previous = mStopwatches.put(name, countdown);
        if (previous != null) previous.cancel();
		return 1;
	}
	
	/**
	 * Silent when the name is unknown. Unlike stopTimerV2, it does not consult the
	 * "registeredtimers" preferences.
	 */
	public void stopTimer(String name) {

        if(mStopwatches.containsKey(name)) {
   		 	
   		 	mStopwatches.get(name).cancel();
   		 	mStopwatches.remove(name);
   	 	} else if (mAlarmIntents.containsKey(name)) {
   	 		AlarmManager alarmMgr = (AlarmManager) AppMgr.getAppMgr().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
   	 		alarmMgr.cancel(mAlarmIntents.get(name));
   	 		mAlarmIntents.remove(name);
   	 	}
	}
	
	/**
	 * Cancels only the in-process timers; alarms registered with AlarmManager stay in place.
	 */
	public void clearTimers() {
		if(mStopwatches != null && mStopwatches.size() > 0) {
			Set<String> keys = mStopwatches.keySet();
			for (String key: keys) {
				mStopwatches.get(key).cancel();
			}
			mStopwatches.clear();
		}
	}
}
