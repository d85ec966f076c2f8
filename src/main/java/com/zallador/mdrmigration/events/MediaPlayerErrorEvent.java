package com.zallador.mdrmigration.events;

/**
 * Posted when the media player reported an error; what and extra are the MediaPlayer error codes.
 */
public class MediaPlayerErrorEvent {
    private final int what;
    private final int extra;
    /**
     * Lets handlers tell a failed alarm playback from a normal one; the error codes alone do not
     * say which.
     */
    private final boolean alarmMode;

    public MediaPlayerErrorEvent(int what, int extra, boolean alarmMode) {
        this.what = what;
        this.extra = extra;
        this.alarmMode = alarmMode;
    }

    public int getWhat() {
        return what;
    }

    public int getExtra() {
        return extra;
    }

    /**
     * Whether the failed playback was started by the alarm clock.
     */
    public boolean isAlarmMode() {
        return alarmMode;
    }
}
