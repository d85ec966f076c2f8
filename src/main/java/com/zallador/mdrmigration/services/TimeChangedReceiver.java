/*
 * Handles the broadcast sent when the device time changes: it writes a debug log line and then has
 * MDRServerTime reset the server time it keeps, using the receiving context.
 */
package com.zallador.mdrmigration.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallador.mdrmigration.model.MDRServerTime;

/**
 * Resets the stored server time whenever the device time changes.
 */
public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TimeChangeReciver", "Device time changed");
        MDRServerTime.resetServerTime(context);
    }
}
