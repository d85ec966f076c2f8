package com.zallador.mdrmigration.events;

import android.content.res.Configuration;

/**
 * Posted by the activity when the device configuration (e.g. orientation) changed.
 */
public class OnConfigurationChangedEvent {
    /**
     * The configuration after the change, as the activity received it.
     */
    private final Configuration configuration;

    public OnConfigurationChangedEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
