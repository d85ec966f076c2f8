/*
 * Plays one radio stream in the background with Android's MediaPlayer and mirrors its state in an
 * ongoing notification. Other components drive it through the Otto event bus: channel, quality,
 * sleep-timer and play/stop events arrive in the @Subscribe methods, and each status change is
 * posted back as MediaPlayerStateChangedEvent and reported to ComScoreLogger. Playback runs from
 * setMediaPlayerDatasource through startPlayer (prepareAsync) to onPrepared, which requests audio
 * focus and starts; stopPlayer and onError reset the player to a fresh data source. Status,
 * quality, channel and sleep timer live in static fields so other classes can read them through
 * static getters without binding. onStartCommand builds the notification before anything can show
 * it.
 */
package com.zallador.mdrmigration.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.comscore.streaming.StreamSenseEventType;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.MediaPlayerErrorEvent;
import com.zallador.mdrmigration.events.MediaPlayerServiceStartEvent;
import com.zallador.mdrmigration.events.MediaPlayerStateChangedEvent;
import com.zallador.mdrmigration.events.MediaStreamChannelChangedEvent;
import com.zallador.mdrmigration.events.NotificationDeletedEvent;
import com.zallador.mdrmigration.events.OnAirQualitySelectedEvent;
import com.zallador.mdrmigration.events.PerformMediaPlayerStateChangeEvent;
import com.zallador.mdrmigration.events.PlaylistUpdateEvent;
import com.zallador.mdrmigration.events.SleepModeChangedEvent;
import com.zallador.mdrmigration.events.StopMediaPlayerAndCloseNotificationEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.onair.MediaStreamChannel;
import com.zallador.mdrmigration.requests.PlaylistLoader;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.squareup.otto.Subscribe;

import java.io.IOException;

/**
 * Registers itself as prepared and error listener on every MediaPlayer it creates in
 * initMediaPlayer.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Status values also serve as actions in PerformMediaPlayerStateChangeEvent, where
     * STATUS_STOPPED (0) asks to start and any other value asks to stop.
     */
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_STOPPED = 0;

    /**
     * One id for startForeground, notify and cancel, so every update replaces the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 1;

    public static final String KEY_INTENT = "keyIntent";

    private static final String TAG = "MediaPlayerService";
    private static final int NOTIFICATION_MEDIA_PLAYER_ACTIVITY_REQUEST_CODE = 200;
    private static final int NOTIFICATION_MEDIA_PLAYER_BROADCAST_REQUEST_CODE = 234;
    public static final String INTENT_ACTION_MEDIA_NOTIFICATION_CLICKED = "intent.action.INTENT_ACTION_MEDIA_NOTIFICATION_CLICKED";

    /**
     * Null until the first channel event, which makes getCurrentMediaStreamChannelId return -1 and
     * the pixel URL getter return "".
     */
    private static MediaStreamChannel currentStreamChannel;

    /**
     * Changed only through changePlayerStatus, which also posts the change and updates the
     * notification.
     */
    private static int playerStatus = STATUS_STOPPED;
    /**
     * Kept across channel changes; a quality picked before any channel is set takes effect when
     * the first channel arrives.
     */
    private static boolean isHighQuality = true;

    private static boolean sleepModeEnabled = false;

    /**
     * True between onCreate and onDestroy.
     */
    private static boolean isRunning = false;

    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews notificationLayout;

    private String channelTitle;

    /**
     * Total length of the alarm fade-in in seconds.
     */
    private final int fadeInTime = 15;

    /**
     * Seconds requested when the timer was set; together with timeOnSleepModeChanged it lets
     * getSecondsUntilSleep compute what is left.
     */
    private static int secondsUntilSleep;
    private static long timeOnSleepModeChanged;

    MediaPlayer mMediaPlayer = null;

    private WifiManager.WifiLock wifiLock;

    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private AudioManager audioManager;
    private boolean alarmMode = false;

    /**
     * True between a successful prepareAsync and onPrepared or onError; it stops a second
     * prepareAsync on the same player.
     */
    private boolean isCurrentlyPreparing = false;
    /**
     * URL last passed to setDataSource, compared so an unchanged URL does not reset the player.
     */
    private String currentDataSource;
    /**
     * Position in milliseconds restored after preparing when positive; a channel change resets it
     * to 0.
     */
    private int seekTo = 0;

    /**
     * URLs of the last channel; empty values from a new channel do not overwrite them.
     */
    private String urlHQ;
    private String urlLQ;

    /**
     * Lets playlist updates repost the notification while it is shown even if playback has
     * stopped.
     */
    private boolean isNotificationVisible = false;

    private Handler mHandler;
    private Runnable sleepRunnable;


    @Override
    public void onCreate() {
        super.onCreate();
        stopForeground(true);
        EventBusProvider.getInstance().register(this);
        mMediaPlayer = new MediaPlayer();
        mHandler = new Handler();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Transient and permanent focus loss both stop the stream and regaining focus restarts it;
        // other focus changes are ignored.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    stopPlayer();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    startPlayer();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    stopPlayer();
                }
            }
        };

        // Posted after registering on the bus, so this service already receives any events that
        // listeners send in response.
        isRunning = true;
        EventBusProvider.getInstance().post(new MediaPlayerServiceStartEvent());
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        EventBusProvider.getInstance().unregister(this);
        ComScoreLogger.getInstance().destroyStreamSense();
        // Removes a pending sleep timer so it cannot fire after the service is gone.
        mHandler.removeCallbacks(sleepRunnable);
        audioManager.abandonAudioFocus(afChangeListener);
        if (wifiLock != null) {
            wifiLock.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Still posts the stopped state to other subscribers and redraws the notification, which
        // dismissNotification then cancels; that call must come last or the notification would
        // reappear.
        changePlayerStatus(STATUS_STOPPED);
        dismissNotification();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start command, e.g. from the activity opened again, leaves a running stream as it
        // is.
        if (!isPlayerRunningOrPreparing()) {
            // Must run before initMediaPlayer, whose status change reads notificationBuilder and
            // notificationLayout.
            initNotification();
            initMediaPlayer();
        }

        // One lock is acquired for the service's life and released in onDestroy.
        if (wifiLock == null) {
            // WIFI_MODE_FULL keeps Wi-Fi awake while streaming with the screen off.
            wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "jumpMediaPlayerLock");
            wifiLock.acquire();
        }

        // START_STICKY makes the system recreate the service after killing it; the intent is not
        // read, so a null redelivery is harmless.
        return Service.START_STICKY;
    }

    private void initNotification() {
        final Intent mediaPlayerIntent = new Intent(getApplicationContext(), MainActivity.class);
        mediaPlayerIntent.setAction(INTENT_ACTION_MEDIA_NOTIFICATION_CLICKED);
        // Tapping the notification opens MainActivity with an action it can recognise as coming
        // from the player.
        final PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_MEDIA_PLAYER_ACTIVITY_REQUEST_CODE, mediaPlayerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent notificationDeleteIntent = new Intent(getApplicationContext(), NotificationMediaPlayerEventReceiver.class);
        notificationDeleteIntent.setAction(NotificationMediaPlayerEventReceiver.ACTION_DELETED);
        // The delete broadcast and the button broadcasts share request code 234 but differ by
        // action, so each stays a separate PendingIntent.
        final PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_MEDIA_PLAYER_BROADCAST_REQUEST_CODE, notificationDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationLayout = getNotificationLayout();

        notificationBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setAutoCancel(false)
                .setContentIntent(pi)
                .setContent(notificationLayout)
                .setDeleteIntent(deletePendingIntent);
    }

    private RemoteViews getNotificationLayout() {
        // Starts with the play icon; changePlayerStatus swaps it for pause once playback runs.
        notificationLayout = new RemoteViews(getPackageName(), R.layout.media_player_notification);

        final Intent playButtonIntent = new Intent(getApplicationContext(), NotificationMediaPlayerEventReceiver.class);
        playButtonIntent.setAction(NotificationMediaPlayerEventReceiver.ACTION_PLAY_PAUSE_BUTTON_CLICKED);
        final PendingIntent playButtonPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_MEDIA_PLAYER_BROADCAST_REQUEST_CODE, playButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setImageViewResource(R.id.imageView_media_player_action, R.drawable.ic_notification_play);
        notificationLayout.setOnClickPendingIntent(R.id.imageView_media_player_action, playButtonPendingIntent);

        // The close button is wired only below Lollipop; on newer versions it gets no click action
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Intent closeButtonIntent = new Intent(getApplicationContext(), NotificationMediaPlayerEventReceiver.class);
            closeButtonIntent.setAction(NotificationMediaPlayerEventReceiver.ACTION_CLOSE_BUTTON_CLICKED);
            final PendingIntent closeButtonPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_MEDIA_PLAYER_BROADCAST_REQUEST_CODE, closeButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationLayout.setOnClickPendingIntent(R.id.imageView_media_player_action_close, closeButtonPendingIntent);
        }

        return notificationLayout;
    }

    private void initMediaPlayer() {
        // Releases the old player and builds a new one, so no prepare or data source carries over;
        // status falls back to STOPPED.
        isCurrentlyPreparing = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        // Holds a partial wake lock while playing so the CPU keeps decoding with the screen off.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        changePlayerStatus(STATUS_STOPPED);
    }

    private void updateStreamSenseSettings(MediaStreamChannel mediaStreamChannel) {
        ComScoreLogger.getInstance().initStreamSenseForUrl(mediaStreamChannel.getComScorePixelUrl());
    }

    /**
     * Static getters let receivers and activities query the channel without binding to the
     * service.
     */
    public static boolean isMediaStreamSet() {
        return currentStreamChannel != null;
    }

    public static int getCurrentMediaStreamChannelId() {
        int currentStreamChannelId = -1;
        if (isMediaStreamSet()) {
            currentStreamChannelId = currentStreamChannel.getId();
        }
        return currentStreamChannelId;
    }

    public static String getComScorePixelUrlForCurrentMediaStream() {
        return currentStreamChannel != null ? currentStreamChannel.getComScorePixelUrl() : "";
    }

    /**
     * Restarts on the new URL when the player is playing or preparing, stays stopped otherwise;
     * for example a channel change while PREPARING passes true and prepares the new stream.
     */
    private void setDatasourceForService(String title, String lowQualityUrl, String highQualityUrl, boolean forceReset) {
        channelTitle = title;
        if (!TextUtils.isEmpty(lowQualityUrl)) {
            urlLQ = lowQualityUrl;
        }

        if (!TextUtils.isEmpty(highQualityUrl)) {
            urlHQ = highQualityUrl;
        }
        int mediaPlayerStatus = getPlayerStatus();
        setMediaPlayerDatasource(mediaPlayerStatus != STATUS_STOPPED, forceReset);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe
    public synchronized void onMediaStreamChannelChangedEvent(MediaStreamChannelChangedEvent event) {
        final MediaStreamChannel mediaStreamChannel = event.getMediaStreamChannel();
        // The playlist loader receives every channel, including null, before the title check.
        PlaylistLoader.getInstance().setMediaStreamChannel(mediaStreamChannel);
        // Acts only on a channel whose title differs from the current one, so reselecting the
        // playing channel leaves the stream running.
        if (mediaStreamChannel != null && (TextUtils.isEmpty(channelTitle) || !mediaStreamChannel.getTitle().equals(channelTitle))) {
            seekTo = 0;
            currentStreamChannel = mediaStreamChannel;
            updateStreamSenseSettings(mediaStreamChannel);
            setDatasourceForService(mediaStreamChannel.getTitle(), mediaStreamChannel.getLowQualityUrl(), mediaStreamChannel.getHighQualityUrl(), false);
        }
    }

    @Subscribe
    public synchronized void qualitySelected(OnAirQualitySelectedEvent event) {
        final boolean newIsHighQuality = event.isHighQuality();
        // Same quality again is ignored; without a channel only the flag is stored.
        if (newIsHighQuality != isHighQuality) {
            isHighQuality = newIsHighQuality;
            if (isMediaStreamSet()) {
                int mediaPlayerStatus = getPlayerStatus();
                setMediaPlayerDatasource(mediaPlayerStatus != STATUS_STOPPED, false);
            }
        }
    }

    @Subscribe
    public synchronized void sleepModeChanged(final SleepModeChangedEvent event) {
        // Any earlier timer is cancelled first, so at most one sleep timer is pending.
        if (sleepRunnable != null) {
            mHandler.removeCallbacks(sleepRunnable);
            sleepRunnable = null;
        }

        sleepModeEnabled = event.isSleepModeEnabled();
        // Example: 1800 seconds posts the runnable after 1,800,000 ms; disabling stores 0.
        secondsUntilSleep = sleepModeEnabled ? event.getSecondsUntilSleep() : 0;
        timeOnSleepModeChanged = System.currentTimeMillis();

        if (sleepModeEnabled) {
            sleepRunnable = new Runnable() {
                @Override
                public void run() {
                    stopPlayer();
                    // The disabling event reaches this method again through the bus, clearing the
                    // runnable and the static flags.
                    EventBusProvider.getInstance().post(new SleepModeChangedEvent(false, 0));
                }
            };
            mHandler.postDelayed(sleepRunnable, secondsUntilSleep * 1000);
        }
    }

    private void setMediaPlayerDatasource(boolean startPlayerAfterwards, boolean forceResetDatasource) {
        // A URL is chosen only when both qualities are known; otherwise streamingUrl stays null.
        String streamingUrl = null;
        if (!TextUtils.isEmpty(urlHQ) && !TextUtils.isEmpty(urlLQ)) {
            if (isHighQuality) {
                streamingUrl = urlHQ;
            } else {
                streamingUrl = urlLQ;
            }
        }

        // Reset happens when forced, when nothing was set yet or when the chosen URL differs;
        // example: playing HQ and switching to LQ resets, keeps the status and prepares the LQ
        // stream.
        if (forceResetDatasource || currentDataSource == null || (streamingUrl != null && !currentDataSource.equals(streamingUrl))) {
            mMediaPlayer.reset();
            isCurrentlyPreparing = false;
            if (!startPlayerAfterwards) {
                // Reset discards playback, so the status drops to STOPPED unless a restart follows
                // right away.
                changePlayerStatus(STATUS_STOPPED);
            }
            try {
                currentDataSource = streamingUrl;
                mMediaPlayer.setDataSource(streamingUrl);
            } catch (IOException e) {
                // A failed setDataSource is only logged; the next prepareAsync then fails in
                // startPlayer and goes through onError.
                e.printStackTrace();
            }
        }

        if (startPlayerAfterwards) {
            startPlayer();
        }
    }

    @Subscribe
    public synchronized void onPlaylistUpdate(final PlaylistUpdateEvent event) {
        Log.d(TAG, "onPlaylistUpdate ");
        // Missing playlist data or an empty artist or title fall back to the "not available"
        // strings.
        if (event != null && event.isPlaylistAvailable()) {
            updateNotificationSongInformationLayout(
                    TextUtils.isEmpty(event.getCurrentlyPlayedSongInterpret()) ?
                            getString(R.string.media_player_playlist_not_available_notification_interpret) :
                            event.getCurrentlyPlayedSongInterpret(),
                    TextUtils.isEmpty(event.getCurrentlyPlayedSongTitle()) ?
                            getString(R.string.media_player_playlist_not_available_notification_title) :
                            event.getCurrentlyPlayedSongTitle());

        } else {
            updateNotificationSongInformationLayout(
                    getString(R.string.media_player_playlist_not_available_notification_interpret),
                    getString(R.string.media_player_playlist_not_available_notification_title));
        }

        // The layout is always updated, but only posted while playing, preparing or visible, so a
        // dismissed notification is not brought back while stopped.
        if (isPlayerRunningOrPreparing() || isNotificationVisible) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    private void updateNotificationSongInformationLayout(@NonNull String interpret, @NonNull String title) {
        notificationLayout.setTextViewText(R.id.textView_media_player_notification_song_interpret, interpret);
        notificationLayout.setTextViewText(R.id.textView_media_player_notification_song_title, title);
        // Reattaches the layout so the next build carries the new texts.
        notificationBuilder.setContent(notificationLayout);
    }

    /**
     * Posted directly because entering PREPARING does not redraw the notification itself.
     */
    private void showNotificationLoadingIndicator() {
        toggleVisibilityOfNotificationLoadingIndicator(true);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void toggleVisibilityOfNotificationLoadingIndicator(final boolean isLoadingIndicatorVisible) {
        // Swaps the action button for a progress bar; both views are always toggled together.
        notificationLayout.setViewVisibility(R.id.imageView_media_player_action, isLoadingIndicatorVisible ? View.GONE : View.VISIBLE);
        notificationLayout.setViewVisibility(R.id.progressBar_loading_stream, isLoadingIndicatorVisible ? View.VISIBLE : View.GONE);
    }

    private void updateNotificationPlayIcon(boolean isPlaying) {
        notificationLayout.setImageViewResource(R.id.imageView_media_player_action, isPlaying ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play);
    }

    private void dismissNotification() {
        // Cleared first so later playlist updates do not repost the cancelled notification.
        isNotificationVisible = false;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    @Subscribe
    public synchronized void stopMediaPlayerAndDismissNotification(StopMediaPlayerAndCloseNotificationEvent event) {
        // stopPlayer leaves the notification posted as stopped; then the service leaves foreground
        // and the flag keeps playlist updates from reposting it.
        stopPlayer();
        stopForeground(true);
        isNotificationVisible = false;
    }

    @Subscribe
    public synchronized void onNotificationDeleted(NotificationDeletedEvent event) {
        isNotificationVisible = false;
    }

    @Subscribe
    public synchronized void performStateChange(PerformMediaPlayerStateChangeEvent event) {
        // Stored for onPrepared, which fades the volume in when set, and for onError, which
        // reports it.
        alarmMode = event.isAlarmMode();
        if (event.getAction() == STATUS_STOPPED) {
            // Forced reset prepares the current URL from scratch, then starts.
            setMediaPlayerDatasource(true, true);
        } else {
            stopPlayer();
            // Manual stop also cancels the sleep timer through sleepModeChanged.
            EventBusProvider.getInstance().post(new SleepModeChangedEvent(false, 0));
        }
    }

    private void stopPlayer() {
        // Set first so listeners and the notification show stopped even when nothing was playing.
        changePlayerStatus(STATUS_STOPPED);
        if (mMediaPlayer.isPlaying()) {
            if (seekTo > 0) {
                Log.d("SONG", "stored seek:" + mMediaPlayer.getCurrentPosition());
                seekTo = mMediaPlayer.getCurrentPosition();
            }
            mMediaPlayer.stop();
            // After stop the player must be reset before a new data source can be set; focus is
            // released so other apps can play.
            mMediaPlayer.reset();
            audioManager.abandonAudioFocus(afChangeListener);
        }
        if (isCurrentlyPreparing) {
            // A stop during preparation is handled by resetting the data source without starting,
            // which drops the pending prepare.
            setMediaPlayerDatasource(false, true);
        }
    }

    private void startPlayer() {
        // No-op while playing or preparing, so repeated start requests never call prepareAsync
        // twice.
        if (!mMediaPlayer.isPlaying() && !isCurrentlyPreparing) {
            try {
                showNotificationLoadingIndicator();
                changePlayerStatus(STATUS_PREPARING);
                mMediaPlayer.prepareAsync();
                // Set only after prepareAsync returns, so a throwing call leaves the flag false.
                isCurrentlyPreparing = true;
            } catch (IllegalStateException e) {
                isCurrentlyPreparing = false;
                e.printStackTrace();
                // Thrown when the player is not in a preparable state, such as no data source set;
                // onError rebuilds the player.
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("MEDIA PLAYER", "MediaPlayer error: (" + what + ", " + extra + ", " + alarmMode + ")");
        // Subscribers get the codes and whether this was an alarm start; alarm mode is cleared so
        // the next start plays normally.
        EventBusProvider.getInstance().post(new MediaPlayerErrorEvent(what, extra, alarmMode));
        alarmMode = false;
        isCurrentlyPreparing = false;
        try {
            // A fresh player needs its data source set again; it is left stopped until the next
            // start request.
            initMediaPlayer();
            setMediaPlayerDatasource(false, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Focus is requested on every start; the result is not checked.
        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (alarmMode) {
            int savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Alarm start plays at volume 1 until fadeInStreamVolume takes over with the saved
            // volume as target.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            isCurrentlyPreparing = false;
            mediaPlayer.start();
            changePlayerStatus(STATUS_PLAYING);
            fadeInStreamVolume(savedVolume);
        } else {
            isCurrentlyPreparing = false;
            mediaPlayer.start();
            // Restores the stored position after starting; a live stream with seekTo 0 starts at
            // its current point.
            if (seekTo > 0) {
                Log.d("SONG", "re-stored seek:" + seekTo);
                mediaPlayer.seekTo(seekTo);
            }
            changePlayerStatus(STATUS_PLAYING);
        }
    }

    public static int getPlayerStatus() {
        return playerStatus;
    }

    public static boolean isSleepModeEnabled() {
        return sleepModeEnabled;
    }

    public static boolean isPlayerRunningOrPreparing() {
        // True during prepareAsync as well, so the notification receiver treats preparing as
        // running and sends stop.
        return playerStatus == STATUS_PLAYING || playerStatus == STATUS_PREPARING;
    }

    public static boolean isPlayerPlaying() {
        return playerStatus == STATUS_PLAYING;
    }

    public static boolean isServiceRunning() {
        return isRunning;
    }

    public static boolean isHighQualityEnabled() {
        return isHighQuality;
    }

    public static int getSecondsUntilSleep() {
        final long timeDifference = (System.currentTimeMillis() - timeOnSleepModeChanged) / 1000;
        // Example: 600 seconds set and 250 elapsed gives 350; once the elapsed time exceeds the
        // setting it returns 0, as it does when the timer is off.
        return (secondsUntilSleep < timeDifference) ? 0 : (int)(secondsUntilSleep - timeDifference);
    }

    // Raises the music volume step by step until the target is reached, playback stops or the user changes the volume
    private void fadeInStreamVolume(int savedVolume) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example with max 15: start 30 percent is 4 (integer division); a saved volume below 9
        // gives target 9, else the saved volume is the target.
        int startVolume = 30 * maxVolume / 100;
        final int stopVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, startVolume, 0);
        if (savedVolume < 60 * maxVolume / 100) {
            stopVolume = 60 * maxVolume / 100;
        } else {
            stopVolume = savedVolume;
        }
        // Spreads the fade over fadeInTime; with 4 to 9 each step waits 15000 / 5 = 3000 ms.
        final int stepTimeInMSec = fadeInTime * 1000 / (stopVolume - startVolume);
        Thread volumeThread = new Thread() {
            // Set one below the start volume so the first loop check passes.
            int previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;

            @Override
            public void run() {
                // Each raise should leave the volume exactly one above the last read; any other
                // value means the user changed it and the fade ends, as does leaving PLAYING.
                while (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < stopVolume && playerStatus == STATUS_PLAYING && previousVolume == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1) {
                    previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    try {
                        sleep(stepTimeInMSec);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                }
            }
        };
        volumeThread.start();
    }

    private void changePlayerStatus(final int newPlayerStatus) {
        // Only a real change posts the event, logs analytics and touches the notification.
        if (playerStatus != newPlayerStatus) {
            playerStatus = newPlayerStatus;
            EventBusProvider.getInstance().post(new MediaPlayerStateChangedEvent(playerStatus));
            sendComScoreStreamSenseEvent();

            if (playerStatus == STATUS_PLAYING) {
                // Null checks cover status changes before initNotification has run.
                if (notificationBuilder != null) {
                    toggleVisibilityOfNotificationLoadingIndicator(false);
                    updateNotificationPlayIcon(true);

                    final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setAction(INTENT_ACTION_MEDIA_NOTIFICATION_CLICKED);
                    final PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_MEDIA_PLAYER_ACTIVITY_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContent(notificationLayout).setContentIntent(pi);

                    // Promotes the service to foreground with the pause-icon notification, which
                    // protects it from being killed while playing.
                    startForeground(NOTIFICATION_ID, notificationBuilder.build());
                    isNotificationVisible = true;
                }
            } else if (playerStatus == STATUS_STOPPED) {
                if (notificationLayout != null && notificationBuilder != null) {
                    toggleVisibilityOfNotificationLoadingIndicator(false);
                    updateNotificationPlayIcon(false);
                    notificationBuilder.setContent(notificationLayout);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Leaves foreground but keeps the notification, reposting it with the play
                    // icon so playback can be resumed from it.
                    stopForeground(false);
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }
            }
        }
    }

    private void sendComScoreStreamSenseEvent() {
        // Maps PLAYING, PREPARING and STOPPED to stream-sense PLAY, BUFFER and END; any other
        // value is only logged.
        switch (playerStatus) {
            case STATUS_PLAYING:
                Log.d(TAG, "sendComScoreStreamSenseEvent playing");
                ComScoreLogger.getInstance().logStreamSenseEvent(StreamSenseEventType.PLAY);
                break;
            case STATUS_PREPARING:
                Log.d(TAG, "sendComScoreStreamSenseEvent preparing");
                ComScoreLogger.getInstance().logStreamSenseEvent(StreamSenseEventType.BUFFER);
                break;
            case STATUS_STOPPED:
                Log.d(TAG, "sendComScoreStreamSenseEvent stopped");
                ComScoreLogger.getInstance().logStreamSenseEvent(StreamSenseEventType.END);
                break;
            default:
                Log.d(TAG, "sendComScoreStreamSenseEvent default");
                break;
        }
    }

}
