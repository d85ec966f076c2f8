package com.zallador.mdrmigration.events;

import com.zallador.mdrmigration.model.onair.MDRJumpOnAirPlaylistItem;

import java.util.List;

/**
 * Posted when the playlist of the current channel was loaded (null: no playlist available).
 * The loader keeps the song now playing as the first item.
 */
public class PlaylistUpdateEvent {
    private final List<MDRJumpOnAirPlaylistItem> playlist;

    public PlaylistUpdateEvent(List<MDRJumpOnAirPlaylistItem> playlist) {
        this.playlist = playlist;
    }

    /**
     * Null and empty lists both count as no playlist.
     */
    public boolean isPlaylistAvailable() {
        return playlist != null && !playlist.isEmpty();
    }

    public List<MDRJumpOnAirPlaylistItem> getPlaylist() {
        return playlist;
    }

    /**
     * Call only when isPlaylistAvailable() is true. A null list throws NullPointerException, and
     * an empty one throws IndexOutOfBoundsException.
     */
    public String getCurrentlyPlayedSongInterpret() {
        return playlist.get(0).getInterpret();
    }

    public String getCurrentlyPlayedSongTitle() {
        return playlist.get(0).getTitle();
    }
}
