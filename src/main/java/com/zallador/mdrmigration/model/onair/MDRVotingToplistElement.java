/*
 * Immutable holder for one toplist row of voting data. Every value, the rank included, stays a
 * string as received, so any numeric ordering needs parsing first.
 */
package com.zallador.mdrmigration.model.onair;

/**
 * One ranked title of a voting toplist.
 */
public class MDRVotingToplistElement {

    private final String type;
    private final String rank;
    private final String trend;
    private final String idTitel;
    private final String title;
    private final String interpret;
    private final String ellipse;

    public MDRVotingToplistElement(String type, String rank, String trend, String idTitel, String title, String interpret, String ellipse) {
        this.type = type;
        this.rank = rank;
        this.trend = trend;
        this.idTitel = idTitel;
        this.title = title;
        this.interpret = interpret;
        this.ellipse = ellipse;
    }

    /**
     * @return "up", "down" or "none"
     */
    public String getTrend() {
        return trend;
    }

    /**
     * Rank is text: comparing these strings directly would put "10" before "2".
     */
    public String getRank() {
        return rank;
    }

    public String getInterpret() {
        return interpret;
    }

    public String getTitle() {
        return title;
    }
}
