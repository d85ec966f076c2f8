// Stand-in for the comScore analytics library: page views and hidden events are kept in memory,
// each as the label map it would send (persistent labels, the event type as "ns_type", then the
// event's labels); nothing is sent.
package com.comscore.analytics;

import android.content.Context;

import com.comscore.utils.TransmissionMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class comScore {
    private static final HashMap<String, String> persistentLabels = new HashMap<>();
    private static final List<HashMap<String, String>> sentEvents = new ArrayList<>();

    private comScore() {
    }

    /**
     * Nothing is sent, so the stand-in needs no context.
     */
    public static void setAppContext(Context context) {
    }

    /**
     * Nothing is sent, so there is nothing to log about sending.
     */
    public static void setDebug(boolean debug) {
    }

    /**
     * Nothing is sent, so no address is needed.
     */
    public static void setPixelURL(String url) {
    }

    /**
     * Nothing is sent, so nothing is signed.
     */
    public static void setPublisherSecret(String secret) {
    }

    /**
     * Nothing is sent, so there is no transmission to allow or forbid.
     */
    public static void allowLiveTransmission(TransmissionMode mode) {
    }

    /**
     * Nothing is sent, so there is no transmission to allow or forbid.
     */
    public static void allowOfflineTransmission(TransmissionMode mode) {
    }

    /**
     * Nothing is sent, so no keep-alive updates are made.
     */
    public static void enableAutoUpdate(int intervalInSeconds, boolean foregroundOnly) {
    }

    /**
     * Adds labels sent with every later event.
     */
    public static synchronized void setLabels(HashMap<String, String> labels) {
        persistentLabels.putAll(labels);
    }

    public static void view(HashMap<String, String> labels) {
        keep("view", labels);
    }

    public static void hidden(HashMap<String, String> labels) {
        keep("hidden", labels);
    }

    /**
     * Stand-in hook for tests: every event so far, oldest first, as the label map it would send.
     */
    public static synchronized List<HashMap<String, String>> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }

    private static synchronized void keep(String type, HashMap<String, String> labels) {
        HashMap<String, String> event = new HashMap<>(persistentLabels);
        event.put("ns_type", type);
        event.putAll(labels);
        sentEvents.add(event);
    }
}
