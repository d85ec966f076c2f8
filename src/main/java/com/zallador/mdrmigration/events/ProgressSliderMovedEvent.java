package com.zallador.mdrmigration.events;

/**
 * Posted while the user drags the song progress slider, with the progress (0..100) under the
 * finger.
 */
public class ProgressSliderMovedEvent {
    /**
     * A percentage, not a 0..1 fraction; for example, 25 is a quarter along the slider.
     */
    private final float progress;

    public ProgressSliderMovedEvent(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
}
