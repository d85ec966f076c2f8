package com.zallador.mdrmigration.events;

/**
 * Posted when the user chose the high or low stream quality.
 */
public class OnAirQualitySelectedEvent {
    /**
     * False means the low quality stream was chosen.
     */
    private final boolean highQuality;

    public OnAirQualitySelectedEvent(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public boolean isHighQuality() {
        return highQuality;
    }
}
