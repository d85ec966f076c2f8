// Stand-in for the INFOnline measurement library (IVW): the session's offer identifier and every
// logged event are kept in memory; nothing is sent.
package de.infonline.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IOLSession {

    /**
     * Stand-in: one logged event as it would be sent.
     */
    public static class Event {
        public final String offerIdentifier;
        public final IOLEventType type;
        public final String code;
        public final String comment;

        Event(String offerIdentifier, IOLEventType type, String code, String comment) {
            this.offerIdentifier = offerIdentifier;
            this.type = type;
            this.code = code;
            this.comment = comment;
        }
    }

    private static final List<Event> loggedEvents = new ArrayList<>();
    private static String offerIdentifier;

    private IOLSession() {
    }

    /**
     * Nothing is sent, so neither the context nor the debug switch is needed.
     */
    public static synchronized void initIOLSession(Context context, String offerIdentifier,
            boolean debug) {
        IOLSession.offerIdentifier = offerIdentifier;
    }

    public static synchronized void logEvent(IOLEventType type, String code, String comment) {
        loggedEvents.add(new Event(offerIdentifier, type, code, comment));
    }

    /**
     * Stand-in hook for tests: every event logged so far, oldest first.
     */
    public static synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
