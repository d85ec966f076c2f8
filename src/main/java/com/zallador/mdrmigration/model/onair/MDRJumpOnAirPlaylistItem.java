/*
 * Immutable holder for one playlist song as parsed from the server. All nine values stay strings
 * exactly as given, with no parsing or checks. Equality and hashing use only the id and the start
 * time, so the same song played at two different times stays two separate entries in lists and
 * sets.
 */
package com.zallador.mdrmigration.model.onair;

import android.text.TextUtils;

/**
 * One song of a channel's playlist; two items are equal when id and start time match.
 */
public class MDRJumpOnAirPlaylistItem {

    private final String id;
    private final String title;
    private final String author;
    private final String interpret;
    private final String bigImg;
    private final String smallImg;
    private final String time;
    private final String duration;
    private final String status;

    /**
     * idTitel becomes the id and starttime becomes the time field; null is accepted for every
     * argument.
     */
    public MDRJumpOnAirPlaylistItem(String idTitel, String title, String author, String interpret, String bigImg, String smallImg, String starttime, String duration, String status) {
        this.id = idTitel;
        this.title = title;
        this.author = author;
        this.interpret = interpret;
        this.bigImg = bigImg;
        this.smallImg = smallImg;
        this.time = starttime;
        this.duration = duration;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getInterpret() {
        return interpret;
    }

    public String getSmallImg() {
        return smallImg;
    }

    /**
     * @return the start time as sent by the server (yyyy-MM-dd HH:mm:ss)
     */
    public String getTime() {
        return time;
    }

    public String getDuration() {
        return duration;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals counts two nulls as equal, so two items that both lack id and time
        // compare equal.
        return (o instanceof MDRJumpOnAirPlaylistItem) && TextUtils.equals(((MDRJumpOnAirPlaylistItem) o).getId(), id)
                && TextUtils.equals(((MDRJumpOnAirPlaylistItem) o).getTime(), time);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal items always hash alike; with id and
        // time both null it gives 0 * 31 + 0 = 0.
        return (id != null ? id.hashCode() : 0) * 31 + (time != null ? time.hashCode() : 0);
    }
}
