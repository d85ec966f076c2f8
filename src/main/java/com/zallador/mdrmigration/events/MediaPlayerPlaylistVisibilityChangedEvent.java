package com.zallador.mdrmigration.events;

/**
 * Posted when the playlist panel of the media player was opened or closed.
 */
public class MediaPlayerPlaylistVisibilityChangedEvent {
    /**
     * True when the panel is now open, false when it was closed.
     */
    private final boolean playlistVisible;

    public MediaPlayerPlaylistVisibilityChangedEvent(boolean playlistVisible) {
        this.playlistVisible = playlistVisible;
    }

    public boolean isPlaylistVisible() {
        return playlistVisible;
    }
}
