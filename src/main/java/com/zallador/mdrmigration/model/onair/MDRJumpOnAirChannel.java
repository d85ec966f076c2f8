/*
 * Holds one on-air channel's identity, display text, stream and now-playing URLs, channel image
 * URLs and two voting flags. The constructor takes every value as a string and turns the two flag
 * strings into booleans. After construction, setters can change the flags and the image URLs but
 * not the identity, text or stream URLs. Equality depends on id and title alone, so two instances
 * with different URLs still count as equal.
 */
package com.zallador.mdrmigration.model.onair;

import android.text.TextUtils;

public class MDRJumpOnAirChannel {

    private String id;
    private String title;
    private String subtitle;
    private String urlHQ;
    private String urlLQ;
    private String urlNowPlaying;
    private boolean voteAllowed;
    private boolean dislikeAllowed;

    private String channelImageSmallUrl;
    private String channelImageHeightUrl;

    /**
     * A flag argument counts as true only when it is exactly "1"; null, empty, "true" or "0" all
     * give false. The emptiness check comes first, so a null string never reaches equals.
     */
    public MDRJumpOnAirChannel(String id, String title, String subtitle, String urlHQ, String urlLQ, String urlNowPlaying, String voteAllowed, String dislikeAllowed, String channelImageSmallUrl, String channelImageHeightUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.urlHQ = urlHQ;
        this.urlLQ = urlLQ;
        this.urlNowPlaying = urlNowPlaying;
        this.voteAllowed = !TextUtils.isEmpty(voteAllowed) && voteAllowed.equals("1") ? true : false;
        this.dislikeAllowed = !TextUtils.isEmpty(dislikeAllowed) && dislikeAllowed.equals("1") ? true : false;
        this.channelImageSmallUrl = channelImageSmallUrl;
        this.channelImageHeightUrl = channelImageHeightUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getUrlHQ() {
        return urlHQ;
    }

    public String getUrlLQ() {
        return urlLQ;
    }

    public String getUrlNowPlaying() {
        return urlNowPlaying;
    }

    /**
     * Channels are compared by id and title only.
     */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids, or two null titles, as equal, so two channels that
        // both lack an id still match when their titles match. Any object not of this class,
        // including null, gives false.
        return (o instanceof MDRJumpOnAirChannel) ? TextUtils.equals(((MDRJumpOnAirChannel) o).getId(),
                this.getId()) && TextUtils.equals(((MDRJumpOnAirChannel) o).getTitle(),
                this.getTitle()) : false;
    }

    public boolean isVoteAllowed() {
        return voteAllowed;
    }

    public void setVoteAllowed(boolean voteAllowed) {
        this.voteAllowed = voteAllowed;
    }

    public boolean isDislikeAllowed() {
        return dislikeAllowed;
    }

    public void setDislikeAllowed(boolean dislikeAllowed) {
        this.dislikeAllowed = dislikeAllowed;
    }


    public String getChannelImageSmallUrl() {
        return channelImageSmallUrl;
    }

    public void setChannelImageSmallUrl(String channelImageSmallUrl) {
        this.channelImageSmallUrl = channelImageSmallUrl;
    }

    public String getChannelImageHeightUrl() {
        return channelImageHeightUrl;
    }

    public void setChannelImageHeightUrl(String channelImageHeightUrl) {
        this.channelImageHeightUrl = channelImageHeightUrl;
    }
}
