/*
 * Event object that carries the newly chosen MediaStreamChannel from the poster to its
 * subscribers; it keeps the given reference and only hands it back.
 */
package com.zallador.mdrmigration.events;

import com.zallador.mdrmigration.model.onair.MediaStreamChannel;

/**
 * Posted when another radio channel was chosen.
 */
public class MediaStreamChannelChangedEvent {
    private final MediaStreamChannel mediaStreamChannel;

    public MediaStreamChannelChangedEvent(MediaStreamChannel mediaStreamChannel) {
        this.mediaStreamChannel = mediaStreamChannel;
    }

    public MediaStreamChannel getMediaStreamChannel() {
        return mediaStreamChannel;
    }
}
