package com.zallador.mdrmigration.events;

/**
 * Posted when the user touched (true) or released (false) the song progress slider while it
 * was animating.
 */
public class ProgressSliderChangedEvent {
    /**
     * True on touch and false on release.
     */
    private final boolean touched;

    public ProgressSliderChangedEvent(boolean touched) {
        this.touched = touched;
    }

    public boolean isTouched() {
        return touched;
    }
}
