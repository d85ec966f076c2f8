package com.zallador.mdrmigration.events;

/**
 * Posted when the player changed its state: 0 stopped, 1 preparing, 2 playing.
 */
public class MediaPlayerStateChangedEvent {
    /**
     * A plain int, not an enum: compare against 0, 1 and 2.
     */
    private final int mediaPlayerState;

    public MediaPlayerStateChangedEvent(int mediaPlayerState) {
        this.mediaPlayerState = mediaPlayerState;
    }

    public int getMediaPlayerState() {
        return mediaPlayerState;
    }
}
