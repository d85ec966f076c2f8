/*
 * Builds a voting toplist for one channel from parsed XML items and keeps the vote state (last
 * voted title, timestamp, last nonce, validity) alongside. The constructor copies each item into a
 * model element and tracks the longest rank string, so callers can size a rank column. Any field
 * can later be replaced through its setter.
 */
package com.zallador.mdrmigration.model.onair;

import android.text.TextUtils;

import com.zallador.mdrmigration.xml.ToplistXML;

import java.util.ArrayList;
import java.util.List;

public class MDRVotingToplist {

    private String channelId;
    private String lastVoteTitelId;
    private String timestamp;
    private String lastUsedNonce;
    private boolean validVote;
    private List<MDRVotingToplistElement> elements;

    /**
     * Starts at 2, so the reported width never drops below two characters, even when every rank is
     * one digit or empty.
     */
    private int maxRankLenght = 2;

    public MDRVotingToplist(String channelId, String lastVoteTitelId, String timestamp, String lastUsedNonce, boolean validVote, List<ToplistXML.VCList.VCItem> elements) {
        this.channelId = channelId;
        this.lastVoteTitelId = lastVoteTitelId;
        this.lastUsedNonce = lastUsedNonce;
        this.timestamp = timestamp;
        this.validVote = validVote;

        this.elements = new ArrayList<>();
        // The passed list must not be null. An empty list gives an empty element list and a width
        // of 2. Elements keep input order. Example: ranks "1", "10", "100" leave the width at 2
        // until "100" raises it to 3.
        for (ToplistXML.VCList.VCItem item : elements) {
            if (!TextUtils.isEmpty(item.rank) && item.rank.length() > maxRankLenght) {
                maxRankLenght = item.rank.length();
            }

            this.elements.add(new MDRVotingToplistElement(item.type, item.rank, item.trend, item.id_titel, item.title, item.interpret, item.ellipse));
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getLastVoteTitelId() {
        return lastVoteTitelId;
    }

    public void setLastVoteTitelId(String lastVoteTitelId) {
        this.lastVoteTitelId = lastVoteTitelId;
    }

    public String getLastUsedNonce() {
        return lastUsedNonce;
    }

    public void setLastUsedNonce(String lastUsedNonce) {
        this.lastUsedNonce = lastUsedNonce;
    }

    public boolean isValidVote() {
        return validVote;
    }

    public void setValidVote(boolean validVote) {
        this.validVote = validVote;
    }

    public List<MDRVotingToplistElement> getElements() {
        return elements;
    }

    public void setElements(List<MDRVotingToplistElement> elements) {
        this.elements = elements;
    }

    public int getMaxRankLenght() {
        return maxRankLenght;
    }

    public void setMaxRankLenght(int maxRankLenght) {
        this.maxRankLenght = maxRankLenght;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
