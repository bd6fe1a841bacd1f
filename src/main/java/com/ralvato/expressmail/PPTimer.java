/*
 * Keeps one app-wide repeating alarm that broadcasts the "TimerTask" action to AlarmReceiver.
 * getInstance creates the single instance lazily, and start and stop turn the alarm on and off,
 * guarded by hasStart so that repeated calls do nothing.
 */
package com.ralvato.expressmail;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PPTimer {
	private static PPTimer sInstance = null;
	/**
	 * Taken from AppContext in the constructor, so AppContext.getInstance() must be ready before
	 * the first getInstance call.
	 */
	private AlarmManager mAlarmManager = null;
	/**
	 * Held only in memory, so it reflects the start and stop calls made in this process.
	 */
	private boolean hasStart = false;
	/**
	 * The repeat interval in milliseconds: 1000 * 30 = 30,000.
	 */
	private static final int DELAY = 1000 * 30;

	private PPTimer(){
		mAlarmManager = (AlarmManager) AppContext.getInstance()
				.getSystemService(Context.ALARM_SERVICE);
	}
	
	public static PPTimer getInstance(){
		if(sInstance == null){
			sInstance = new PPTimer();
		}
		return sInstance;
	}
	
	//启动定时广播，3秒后首次触发，之后每30秒重复
	public void start(){
		if(!hasStart){
			Intent intent = new Intent(AppContext.getInstance(),AlarmReceiver.class);
			intent.setAction("TimerTask");
			int requestCode = 0;
			PendingIntent pendIntent = PendingIntent.getBroadcast(AppContext.getInstance(), 
					requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			long triggerAtTime = SystemClock.elapsedRealtime() + 3*1000;
			// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and can wake the
			// device.
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, DELAY, pendIntent);
			hasStart = true;
		}

	}

	public void stop(){
		if(hasStart){
			Intent intent = new Intent(AppContext.getInstance(),AlarmReceiver.class);
			intent.setAction("TimerTask");
			int requestCode = 0;
			// Built with the same component, action and request code 0 as in start, so it matches
			// the scheduled PendingIntent and cancel removes that alarm.
			PendingIntent pendIntent = PendingIntent.getBroadcast(AppContext.getInstance(), 
					requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
			mAlarmManager.cancel(pendIntent);
			hasStart = false;
		}
	}

}
