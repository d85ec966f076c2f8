package com.zallador.mdrmigration.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot: after boot the alarm service is started, whose creation
 * schedules the stored alarm again.
 */
public class AlarmRebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; only the boot broadcast starts the service.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, AlarmService.class));
        }
    }
}
