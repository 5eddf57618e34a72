/*
 * Runs a plist array of actions through ActionMgr on a java.util.Timer thread, first after
 * interval milliseconds and then every interval; when repeat is false, the timer is cancelled
 * after the first run. stopTimer uses the timer that startTimer creates, so startTimer must run
 * first.
 */
package com.beldevio.android.appexe.UIParts.supportclass;

import android.util.Log;

import com.dd.plist.NSArray;
import com.beldevio.android.appexe.core.ActionMgr;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

	long interval;
	boolean repeat;
	Timer mTimer;
	TimerTask mTimerTask;
	NSArray timerTask;
	
	public TimerManager( long interval, boolean repeat, NSArray timerTask ) {
		
		this.interval = interval;
		this.repeat = repeat;
		this.timerTask = timerTask;
		
	}
	
	public TimerManager() {
	}

	public void stopTimer() {
		mTimer.cancel();
		mTimer.purge();
	}
	
	public void startTimer() {
		
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				
				Log.d( "Event Triggered", "Trigger" );
				ActionMgr.getActionMgr().executeActionsThread( timerTask, 2 );
				if ( !repeat ) {
					mTimer.cancel();
				}
			}
		};
		
		mTimer.schedule( mTimerTask, interval, interval );
		
	}
	
}
