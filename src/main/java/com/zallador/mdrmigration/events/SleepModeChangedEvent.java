package com.zallador.mdrmigration.events;

/**
 * Posted when the sleep timer was switched on (with the seconds until the player stops) or off.
 */
public class SleepModeChangedEvent {
    private final boolean sleepModeEnabled;
    /**
     * Meaningful only when sleep mode is enabled; for example, 1800 stops the player half an hour
     * after the event.
     */
    private final int secondsUntilSleep;

    public SleepModeChangedEvent(boolean sleepModeEnabled, int secondsUntilSleep) {
        this.sleepModeEnabled = sleepModeEnabled;
        this.secondsUntilSleep = secondsUntilSleep;
    }

    public boolean isSleepModeEnabled() {
        return sleepModeEnabled;
    }

    public int getSecondsUntilSleep() {
        return secondsUntilSleep;
    }
}
