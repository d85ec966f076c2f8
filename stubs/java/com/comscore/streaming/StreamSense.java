// Stand-in for the comScore StreamSense library: stream events are kept in memory, each as the
// label map it would send (the stream's labels, the event type as "ns_st_ev", the play position
// as "ns_st_po", then the event's labels); nothing is sent.
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StreamSense {
    private static final List<HashMap<String, String>> sentEvents = new ArrayList<>();

    private final HashMap<String, String> labels = new HashMap<>();

    /**
     * Adds labels sent with every later event of this stream.
     */
    public synchronized void setLabels(HashMap<String, String> labels) {
        this.labels.putAll(labels);
    }

    public synchronized void notify(StreamSenseEventType type, HashMap<String, String> eventLabels,
            long position) {
        HashMap<String, String> event = new HashMap<>(labels);
        event.put("ns_st_ev", type.name().toLowerCase(Locale.US));
        event.put("ns_st_po", String.valueOf(position));
        event.putAll(eventLabels);
        synchronized (sentEvents) {
            sentEvents.add(event);
        }
    }

    /**
     * Stand-in hook for tests: every event of every stream so far, oldest first, as the label map
     * it would send.
     */
    public static List<HashMap<String, String>> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }
}
