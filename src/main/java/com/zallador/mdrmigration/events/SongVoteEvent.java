package com.zallador.mdrmigration.events;

/**
 * Posted when the user liked (true) or disliked (false) the current song.
 */
public class SongVoteEvent {
    /**
     * False is a dislike, not the withdrawal of a like.
     */
    private final boolean like;

    public SongVoteEvent(boolean like) {
        this.like = like;
    }

    public boolean isLike() {
        return like;
    }
}
