/*
 * Forwards every broadcast it is registered for, without reading the intent, to the event bus as a
 * NetworkChangeEvent.
 */
package com.zallador.mdrmigration.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallador.mdrmigration.events.NetworkChangeEvent;
import com.zallador.mdrmigration.model.EventBusProvider;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        EventBusProvider.getInstance().post(new NetworkChangeEvent());
    }
}
