/*
 * Turns taps on the player notification into event-bus posts handled by MediaPlayerService. The
 * play/pause button toggles playback based on the service's static status, the close button stops
 * playback and leaves foreground, and swiping the notification away reports its deletion. It works
 * without binding, since all state is read through static getters.
 */
package com.zallador.mdrmigration.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallador.mdrmigration.events.EnableMediaPlayerEvent;
import com.zallador.mdrmigration.events.NotificationDeletedEvent;
import com.zallador.mdrmigration.events.PerformMediaPlayerStateChangeEvent;
import com.zallador.mdrmigration.events.StopMediaPlayerAndCloseNotificationEvent;
import com.zallador.mdrmigration.model.EventBusProvider;

public class NotificationMediaPlayerEventReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    /**
     * These actions must match the ones MediaPlayerService sets on the notification's pending
     * intents; other actions are ignored.
     */
    public static final String ACTION_CLOSE_BUTTON_CLICKED = "closeButtonClicked";
    public static final String ACTION_PLAY_PAUSE_BUTTON_CLICKED = "playPauseButtonClicked";
    public static final String ACTION_DELETED = "notificationDeleted";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d(TAG, "onReceive action: " + intent.getAction());
            if (ACTION_PLAY_PAUSE_BUTTON_CLICKED.equals(intent.getAction())) {
                // 1 stops the player, 0 starts it
                int playPauseAction = MediaPlayerService.isPlayerRunningOrPreparing() ? 1 : 0;
                EventBusProvider.getInstance().post(new PerformMediaPlayerStateChangeEvent(playPauseAction));
                // Only a start also posts EnableMediaPlayerEvent.
                if (playPauseAction == 0) {
                    EventBusProvider.getInstance().post(new EnableMediaPlayerEvent());
                }
            }else if (ACTION_CLOSE_BUTTON_CLICKED.equals(intent.getAction())) {
                EventBusProvider.getInstance().post(new StopMediaPlayerAndCloseNotificationEvent());
            } else if (ACTION_DELETED.equals(intent.getAction())) {
                EventBusProvider.getInstance().post(new NotificationDeletedEvent());
            }

        }
    }
}
