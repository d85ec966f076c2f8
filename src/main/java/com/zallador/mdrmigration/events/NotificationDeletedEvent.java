package com.zallador.mdrmigration.events;

/**
 * Posted when the user swiped away the media player notification.
 */
public class NotificationDeletedEvent {
}
