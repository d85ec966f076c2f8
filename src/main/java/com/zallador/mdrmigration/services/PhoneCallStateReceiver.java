package com.zallador.mdrmigration.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zallador.mdrmigration.events.EnableMediaPlayerEvent;
import com.zallador.mdrmigration.events.PerformMediaPlayerStateChangeEvent;
import com.zallador.mdrmigration.model.EventBusProvider;

/**
 * Broadcast receiver for receiving the state of an incoming phone call. If the phone state changes to "on call"
 * or "ringing", the media player has to be paused. If the phone state changes back to idle, the
 * media player has to be played again if it was paused by the receiver.
 */
public class PhoneCallStateReceiver extends BroadcastReceiver {

    /**
     * Static so the flag survives between broadcasts; each broadcast may be delivered to a new
     * receiver instance.
     */
    private static boolean wasMediaPlayerPlayingBeforePhoneCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a phone state extra are ignored.
        if (intent.getExtras() != null && intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            updateMediaPlayerDependingOnPhoneState(state);
        }
    }


    private void updateMediaPlayerDependingOnPhoneState(String state) {
        // Only resumes if this receiver paused a playing player; a player that was already paused
        // stays paused after the call.
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && wasMediaPlayerPlayingBeforePhoneCall) {
            // With the condition above true, this always sets the flag back to false.
            wasMediaPlayerPlayingBeforePhoneCall = !wasMediaPlayerPlayingBeforePhoneCall;

            EventBusProvider.getInstance().post(new EnableMediaPlayerEvent());
            // The media player is enabled before the state change is posted, so the change is
            // requested on an enabled player.
            EventBusProvider.getInstance().post(new PerformMediaPlayerStateChangeEvent(0));

        } else if ((state.equals(TelephonyManager.EXTRA_STATE_RINGING) ||
                    state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                && (MediaPlayerService.getPlayerStatus() == MediaPlayerService.STATUS_PLAYING ||
                MediaPlayerService.getPlayerStatus() == MediaPlayerService.STATUS_PREPARING)) {

            // Preparing or playing passes the check, but the flag only records playing, so only
            // that status is resumed when the call ends.
            wasMediaPlayerPlayingBeforePhoneCall = (MediaPlayerService.getPlayerStatus() == MediaPlayerService.STATUS_PLAYING);
            EventBusProvider.getInstance().post(new PerformMediaPlayerStateChangeEvent(1));
        }
    }
}
