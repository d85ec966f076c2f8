package com.zallador.mdrmigration.events;

import android.text.TextUtils;

/**
 * Asks the web screen to show the whole playlist page of the current channel.
 */
public class ShowPlaylistEvent {
    private final String playlistHtmlUrl;

    public ShowPlaylistEvent(String playlistHtmlUrl) {
        this.playlistHtmlUrl = playlistHtmlUrl;
    }

    /**
     * Null and empty both count as missing, so check this before loading the URL.
     */
    public boolean isPlaylistHtmlUrlAvailable() {
        return !TextUtils.isEmpty(playlistHtmlUrl);
    }

    public String getPlaylistHtmlUrl() {
        return playlistHtmlUrl;
    }
}
