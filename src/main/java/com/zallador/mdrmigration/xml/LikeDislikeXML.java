/*
 * Holds a track's title, artist and id, its vote flags, channel and nonce.
 */
package com.zallador.mdrmigration.xml;

public class LikeDislikeXML {

    public String title;
    public String interpret;

    public int voteAllowed;
    public int dislikeAllowed;

    public String title_id;

    public String channelId;
    public String nonce;
}
