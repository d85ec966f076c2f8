package com.zallador.mdrmigration.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them, with all their extras, to {@link GcmIntentService} while
 * holding a wake lock; the service releases it through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit component, so the intent, extras included, reaches only GcmIntentService in
        // this package.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Marks the ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
