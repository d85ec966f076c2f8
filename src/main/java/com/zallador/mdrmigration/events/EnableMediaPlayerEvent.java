package com.zallador.mdrmigration.events;

/**
 * Posted when the media player widget should be shown in the web screens.
 */
public class EnableMediaPlayerEvent {
}
