package com.zallador.mdrmigration.events;

/**
 * Posted by the media player service once it has been created.
 */
public class MediaPlayerServiceStartEvent {
}
