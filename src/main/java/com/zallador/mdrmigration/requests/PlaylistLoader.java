package com.zallador.mdrmigration.requests;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.custom.ParseUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.PlaylistUpdateEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRServerTime;
import com.zallador.mdrmigration.model.onair.MDRJumpOnAirPlaylistItem;
import com.zallador.mdrmigration.model.onair.MediaStreamChannel;
import com.zallador.mdrmigration.xml.PlaylistItemsXML;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Process-wide singleton that polls one channel's playlist, posts a PlaylistUpdateEvent when the
 * first item changes and keeps at most one pending reload on its handler.
 */
public class PlaylistLoader implements Response.Listener<String>, Response.ErrorListener {
    private static final int SCHEDULED_PLAYLIST_UPDATE_INTERVAL = 20000;

    private static final String TAG = "PlaylistLoader";

    private static PlaylistLoader instance = null;

    private Context context;
    private MediaStreamChannel mediaStreamChannel;
    private MDRJumpOnAirPlaylistItem currentSong;
    private List<MDRJumpOnAirPlaylistItem> playlist;
    private Handler handler = new Handler();
    private Runnable scheduledPlaylistUpdateRunnable;

    private PlaylistLoader() {}

    /**
     * Lazy creation without synchronization, so the first call should come from the main thread,
     * the same thread the handler posts to.
     */
    public static PlaylistLoader getInstance() {
        if (instance == null) {
            instance = new PlaylistLoader();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * A channel without a playlist URL clears the cached playlist and song, so isPlaylistAvailable
     * turns false and listeners get a null event.
     */
    public void setMediaStreamChannel(MediaStreamChannel mediaStreamChannel) {
        this.mediaStreamChannel = mediaStreamChannel;
        if (mediaStreamChannel.isPlaylistConfigurationUrlAvailable()) {
            forcePlaylistUpdate();
        } else {
            playlist = null;
            currentSong = null;
            sendNotificationPlaylistIsNotAvailable();
        }
    }

    public boolean isPlaylistAvailable() {
        return playlist != null && !playlist.isEmpty();
    }

    public List<MDRJumpOnAirPlaylistItem> getPlaylist() {
        return playlist;
    }

    /**
     * Cancels any pending reload before the request so a timer and a response cannot both trigger
     * reloads; the response handlers reschedule exactly one.
     */
    private void loadPlaylistForSelectedChannel() {
        if (mediaStreamChannel == null
                || TextUtils.isEmpty(mediaStreamChannel.getPlaylistConfigurationUrl())) {
            sendNotificationPlaylistIsNotAvailable();
            return;
        }

        if (handler != null) {
            if (scheduledPlaylistUpdateRunnable != null) {
                handler.removeCallbacks(scheduledPlaylistUpdateRunnable);
            }
        }

        // Clearing the whole Volley cache forces a fresh fetch, but it also drops every other
        // cached response in the shared queue.
        MainActivity.mRequestQueue.getCache().clear();
        MainActivity.mRequestQueue.add(new StringUTF8Request(mediaStreamChannel
                .getPlaylistConfigurationUrl(), instance, instance));
    }

    /**
     * Returns an empty list, never null, when parsing or date handling throws, so callers treat a
     * bad response like an empty playlist.
     */
    private List<MDRJumpOnAirPlaylistItem> getPlaylistInformation(String response) {
        Resources ressources = context.getResources();

        List<MDRJumpOnAirPlaylistItem> playlist = new ArrayList<MDRJumpOnAirPlaylistItem>();
        List<MDRJumpOnAirPlaylistItem> filteredItemList = new ArrayList<MDRJumpOnAirPlaylistItem>();
        try {
            PlaylistItemsXML xml = ParseUtils.parseXML(response, PlaylistItemsXML.class, true,
                    true);
            playlist = xml.getMDRJumpPlaylistItems(ressources);

            for (MDRJumpOnAirPlaylistItem mdrItem : playlist) {
                Date songStartTime = UIUtils.getDateFromYYYYMMDD_HHMMSS(mdrItem.getTime());
                // Compares against server time rather than the device clock, so a skewed phone
                // clock does not change which items count as started.
                boolean startTimeBeforeCurrentTime = songStartTime.getTime() < MDRServerTime
                        .getServerTime(context).getTimeInMillis();

                // skip upcoming items that have not started yet
                boolean isNextItem = "next".equals(mdrItem.getStatus());
                // An item marked "next" is kept only once its start time has passed; every other
                // status is kept regardless of time.
                if (isNextItem && !startTimeBeforeCurrentTime) {
                    continue;
                }
                // Drops duplicates by equals, keeping the first occurrence and the server order.
                if (!filteredItemList.contains(mdrItem)) {
                    filteredItemList.add(mdrItem);
                }
            }
        } catch (Exception e) {
        }

        return filteredItemList;
    }

    /**
     * Returns true only when the new item's id differs, or when there was no current song or it
     * had an empty id, so a reload of the same song posts no event.
     */
    private boolean setCurrentSong(MDRJumpOnAirPlaylistItem playlistItem) {
        boolean songChanged = false;
        if (currentSong == null || TextUtils.isEmpty(currentSong.getId())
                || !currentSong.getId().equals(playlistItem.getId())) {
            currentSong = playlistItem;
            songChanged = true;
        }
        return songChanged;
    }

    /**
     * Polls again 20 s after the current song should end; without a usable song, or once the end
     * has already passed, it falls back to a flat 20 s.
     */
    private void schedulePlaylistUpdate() {
        if (currentSong == null || TextUtils.isEmpty(currentSong.getId())) {
            runScheduledPlaylistUpdate(SCHEDULED_PLAYLIST_UPDATE_INTERVAL);
            return;
        }
        long songTimeRemaining = getRemainingTimeForCurrentlyPlayedSong();
        if (songTimeRemaining > 0 && handler != null) {
            Log.d(TAG, "schedulePlaylistUpdate songTimeRemaining: "
                    + (songTimeRemaining + SCHEDULED_PLAYLIST_UPDATE_INTERVAL));
            runScheduledPlaylistUpdate(songTimeRemaining + SCHEDULED_PLAYLIST_UPDATE_INTERVAL);
        } else {
            runScheduledPlaylistUpdate(SCHEDULED_PLAYLIST_UPDATE_INTERVAL);
        }
    }

    /**
     * End time is start plus parsed duration, minus server time; for a song started 120 s ago
     * lasting 180 s this gives 60000 ms, negative once overrun.
     */
    private long getRemainingTimeForCurrentlyPlayedSong() {
        Calendar startTimeSong = Calendar.getInstance();
        startTimeSong.setTime(UIUtils.getDateFromYYYYMMDD_HHMMSS(currentSong.getTime()));
        long currentTime = MDRServerTime.getServerTime(context).getTimeInMillis();
        Calendar endTime = (Calendar) startTimeSong.clone();
        endTime.add(Calendar.SECOND, UIUtils.parseDurationToSeconds(currentSong.getDuration()));
        return endTime.getTimeInMillis() - currentTime;
    }

    private void forcePlaylistUpdate() {
        runScheduledPlaylistUpdate(0);
    }

    private void sendNotificationPlaylistIsNotAvailable() {
        EventBusProvider.getInstance().post(new PlaylistUpdateEvent(null));
    }

    /**
     * Reuses a single Runnable and removes its pending post first, so rescheduling replaces the
     * earlier timer instead of adding one.
     */
    private void runScheduledPlaylistUpdate(long delayedTime) {
        if (handler == null) {
            handler = new Handler();
        }
        if (scheduledPlaylistUpdateRunnable != null) {
            handler.removeCallbacks(scheduledPlaylistUpdateRunnable);
        } else {
            scheduledPlaylistUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.e("Schedule playlist update", "called at: " + new Date());
                    loadPlaylistForSelectedChannel();
                }
            };
        }
        handler.postDelayed(scheduledPlaylistUpdateRunnable, delayedTime);
    }

    private void tryToReloadPlaylistOnError() {
        runScheduledPlaylistUpdate(SCHEDULED_PLAYLIST_UPDATE_INTERVAL);
    }

    @Override
    public void onResponse(String response) {
        // An empty body schedules a retry but does not return; parsing then yields an empty list,
        // which schedules again, and the second call replaces the first.
        if (TextUtils.isEmpty(response)) {
            currentSong = null;
            tryToReloadPlaylistOnError();
        }
        playlist = getPlaylistInformation(response);
        if (playlist.isEmpty()) {
            tryToReloadPlaylistOnError();
        } else {
            // The first filtered item is taken as the song now playing.
            boolean songChanged = setCurrentSong(playlist.get(0));
            schedulePlaylistUpdate();
            if (songChanged) {
                EventBusProvider.getInstance().post(new PlaylistUpdateEvent(playlist));
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Resetting the song makes the next successful load count as changed and post an event.
        currentSong = null;
        tryToReloadPlaylistOnError();
        Log.d(TAG, "onErrorResponse error: " + error);
    }

}
