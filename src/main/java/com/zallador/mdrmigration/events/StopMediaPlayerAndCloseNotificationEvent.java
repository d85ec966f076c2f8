package com.zallador.mdrmigration.events;

/**
 * Posted when the close button of the media player notification was pressed.
 */
public class StopMediaPlayerAndCloseNotificationEvent {
}
