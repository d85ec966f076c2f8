/*
 * Rings the wake-up alarm and arms the next one from settings in the ALARM_PREF preferences. When
 * the scheduled broadcast arrives, onReceive checks today's weekday flag and the active flag to
 * decide whether to open MainActivity in alarm mode, then calls updateAlarm. updateAlarm either
 * sets one wake-up at the stored hour and minute or cancels the pending broadcast, so each firing
 * arms the next day's firing until the alarm is switched off.
 */
package com.zallador.mdrmigration.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.zallador.mdrmigration.MainActivity;

import java.util.Calendar;

/**
 * Callback receiver for alarms.
 */
public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Boolean extra set to true on the MainActivity intent when the activity is opened by a firing
	 * alarm.
	 */
	public static final String INTENT_ALARM_FLAG = "ALARM_MODE";

	public static final String SHARED_PREFERENCES_ALARM_NAME = "ALARM_PREF";
	
	public static final String SETTING_ALARM_HOUR = "ALARM_HOUR";
	public static final String SETTING_ALARM_MINUTE = "ALARM_MINUTE";
	public static final String SETTING_ALARM_ACTIVE = "ALARM_ACTIVE";
	/**
	 * Prefix for seven per-day flags; the suffix is the day index 0 (Monday) to 6 (Sunday), e.g.
	 * "ALARM_WEEKDAYS_6" for Sunday.
	 */
	public static final String SETTING_ALARM_WEEKDAYS = "ALARM_WEEKDAYS_";
	public static final String SETTING_ALARM_CHANNEL_TITLE = "ALARM_CHANNEL_TITLE";
	public static final String SETTING_ALARM_SNOOZE_ENABLED = "ALARM_SNOOZE_ENABLED";
	/**
	 * Written as true when a fired one-shot alarm switches itself off.
	 */
	public static final String SETTING_ALARM_STATE_CHANGED = "ALARM_STATE_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_ALARM_NAME, Context.MODE_MULTI_PROCESS);

		Calendar cal = Calendar.getInstance();
		// Calendar numbers Sunday as 1, so the switch remaps to a Monday-first index matching the
		// weekday keys; e.g. SUNDAY gives day 6.
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		int day = -1;
		switch (dow) {
		case Calendar.MONDAY:
			day = 0;
			break;
		case Calendar.TUESDAY:
			day = 1;
			break;
		case Calendar.WEDNESDAY:
			day = 2;
			break;
		case Calendar.THURSDAY:
			day = 3;
			break;
		case Calendar.FRIDAY:
			day = 4;
			break;
		case Calendar.SATURDAY:
			day = 5;
			break;
		case Calendar.SUNDAY:
			day = 6;
			break;
		}
		boolean weekdayActive = settings.getBoolean(SETTING_ALARM_WEEKDAYS + day,
				false);
		// Read before the one-shot branch below clears it, so a one-shot alarm still opens the
		// activity on the firing that switches it off.
		boolean isAlarmActive = settings.getBoolean(SETTING_ALARM_ACTIVE, false);

		// True if at least one weekday is selected; with none selected the alarm counts as a
		// one-shot.
		boolean anyAlarmEnabled = false;
		for (int i = 0; i < 7; i++)
			anyAlarmEnabled |= settings.getBoolean(SETTING_ALARM_WEEKDAYS + i,
					false);
        Toast.makeText(context, "Alarm", Toast.LENGTH_LONG).show();

		if (!anyAlarmEnabled) {
			// one-shot alarm: switch it off after it fired
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(SETTING_ALARM_ACTIVE, false);
            editor.putBoolean(SETTING_ALARM_STATE_CHANGED, true);
            editor.commit();
        }

		// A repeating alarm fires every day but opens the activity only on selected weekdays; a
		// one-shot alarm opens it on its single firing.
		if (isAlarmActive && (weekdayActive || !anyAlarmEnabled)) {
            Intent alarmIntent = new Intent(context, MainActivity.class);
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmIntent.putExtra(INTENT_ALARM_FLAG, true);
			context.startActivity(alarmIntent);
		}

		// Runs after the commit above, so a finished one-shot alarm is cancelled here and a
		// repeating one is armed for the next day.
		updateAlarm(context);
	}

	@SuppressLint("NewApi")
	public void updateAlarm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_ALARM_NAME, Context.MODE_MULTI_PROCESS);
		if (settings.getBoolean(SETTING_ALARM_ACTIVE, false)) {
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
			// The fixed request code 12345 and the same intent are used in both branches, so
			// cancel() matches the PendingIntent that was scheduled.
			PendingIntent si = PendingIntent.getBroadcast(context, 12345,
					alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());
			Calendar cal = (Calendar) now.clone();
			cal.set(Calendar.HOUR_OF_DAY,
					settings.getInt(SETTING_ALARM_HOUR, 0));
			cal.set(Calendar.MINUTE, settings.getInt(SETTING_ALARM_MINUTE, 0));
			cal.set(Calendar.SECOND, 0);
			// If the target time is not later than now, it moves to tomorrow; e.g. at 08:30 with
			// the alarm at 07:00 it is set for 07:00 the next day.
			if (cal.compareTo(now) != 1)
				cal.add(Calendar.DAY_OF_YEAR, 1);
			// From KitKat on, set() may be batched and fire late, so setExact is used to ring at
			// the stored minute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), si);
			} else {
				alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), si);
			}
		} else {
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
			PendingIntent si = PendingIntent.getBroadcast(context, 12345,
					alarmIntent, 0);
			if (alarmMgr!=null) {
				alarmMgr.cancel(si);
			}
		}
	}
}
