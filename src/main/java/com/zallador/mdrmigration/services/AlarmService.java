/*
 * Keeps a foreground notification with the alarm time while the alarm is active and keeps the
 * system alarm in step with the stored settings. onCreate registers with the event bus, builds the
 * notification, enables both alarm receivers and syncs once. After that, each
 * AlarmStateChangedEvent rereads the preferences, shows or removes the notification and
 * reschedules through AlarmReceiver.updateAlarm.
 */
package com.zallador.mdrmigration.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.events.AlarmStateChangedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.squareup.otto.Subscribe;

public class AlarmService extends Service {
	
	/**
	 * Used only to call updateAlarm; the system delivers alarm broadcasts to its own receiver
	 * instance.
	 */
	private AlarmReceiver alarmReceiver;

    private NotificationCompat.Builder notificationBuilder;

    private final static int NOTIFICATION_ID = 658391;


    @Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		
		// Must be undone in onDestroy so the bus no longer delivers events to a destroyed service.
		EventBusProvider.getInstance().register(this);
		
		alarmReceiver = new AlarmReceiver();


        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle("MDR SPUTNIK Wecker")
                .setContentText("")
                .setContentIntent(pIntent);

		// Turns on the alarm receiver and the reboot receiver; DONT_KILL_APP keeps the running
		// process alive while the setting changes.
		ComponentName receiver = new ComponentName(this, AlarmReceiver.class);
        ComponentName receiver2 = new ComponentName(this, AlarmRebootReceiver.class);
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(receiver,
		        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		        PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(receiver2,
		        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		        PackageManager.DONT_KILL_APP);

		// Syncs the notification and the scheduled alarm with stored state at startup; it must
		// follow the builder and receiver setup, which the handler uses.
		alarmStateChanged(null);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		EventBusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Asks the system to recreate the service after it is killed, so the notification and the
		// handler come back.
		return Service.START_STICKY;
	}

	@Subscribe
	public void alarmStateChanged(AlarmStateChangedEvent event) {

		SharedPreferences settings = getSharedPreferences(AlarmReceiver.SHARED_PREFERENCES_ALARM_NAME,
                Context.MODE_MULTI_PROCESS);
		boolean isAlarmActive = settings.getBoolean(AlarmReceiver.SETTING_ALARM_ACTIVE,
				false);

		// Shows the stored time zero-padded, e.g. hour 7 and minute 5 give "Weckzeit: 07:05 Uhr".
		if(isAlarmActive) {
            int hour = settings.getInt(AlarmReceiver.SETTING_ALARM_HOUR, 0);
            int minute = settings.getInt(AlarmReceiver.SETTING_ALARM_MINUTE, 0);
            notificationBuilder.setContentText("Weckzeit: " + String.format("%02d:%02d", hour, minute) + " Uhr");
			startForeground(NOTIFICATION_ID, notificationBuilder.build());
		} else {
			// Passing true also removes the notification.
			stopForeground(true);
		}

		// Runs in both branches, so switching the alarm off also cancels the scheduled broadcast.
		alarmReceiver.updateAlarm(this);
	}

}
