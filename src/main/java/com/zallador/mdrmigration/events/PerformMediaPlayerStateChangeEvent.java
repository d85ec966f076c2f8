package com.zallador.mdrmigration.events;

/**
 * Asks the media player service to start (action 0) or to stop (any other action) playback;
 * alarm mode makes the start fade the volume in.
 */
public class PerformMediaPlayerStateChangeEvent {
    /**
     * Only 0 starts playback; every other value stops it.
     */
    private final int action;
    private final boolean alarmMode;

    /**
     * Alarm mode is off, so a start through this constructor does not fade the volume in.
     */
    public PerformMediaPlayerStateChangeEvent(int action) {
        this(action, false);
    }

    public PerformMediaPlayerStateChangeEvent(int action, boolean alarmMode) {
        this.action = action;
        this.alarmMode = alarmMode;
    }

    public int getAction() {
        return action;
    }

    public boolean isAlarmMode() {
        return alarmMode;
    }
}
