/*
 * Reports measurement events through the IOLSession library via one shared, lazily created
 * instance. init stores the context and starts the session with the offer identifier resource.
 * logEvent maps the two int constants to library event types and sends them with the cp_code
 * resource, but only after init and while OptOutPreferences reports tracking enabled. A static
 * helper builds an opt-out cookie that expires a day after the call.
 */
package com.zallador.mdrmigration.tracking;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zallador.mdrmigration.R;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IVWLogger {

    /**
     * Codes accepted by logEvent; any other int is ignored by its switch.
     */
    public static final int EVENT_VIEW_APPEARED = 1;
    public static final int EVENT_MEDIA_PLAYER_START = 2;

    public static final String COOKIE_URL = "https://optout.ioam.de/";

    private static final String TAG = "IVWLogger";

    /**
     * Milliseconds until a cookie should be expired. 86.400.000 milliseconds equals 24 hours.
     */
    private static final long COOKIE_MAX_AGE_DELTA_MILLISECONDS = 86400000; // 24 hours


    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {}

    private static IVWLogger instance;
    /**
     * US locale and UTC, set in the static block, keep the cookie expiry text independent of the
     * device language and zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat
            ("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private Context context;

    private IVWLogger() {

    }

    /**
     * Synchronized, so concurrent first calls still produce a single instance.
     */
    public static synchronized IVWLogger getInstance() {
        if (instance == null) {
            instance = new IVWLogger();
        }
        return instance;
    }

    // MARK: Logging

    /**
     * Initializing the IVW Library.
     *
     * @param context The Application Context
     */
    public void init(@NonNull Context context) {
        // The @NonNull annotation does not stop a null at runtime, hence the explicit check.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null and has to be the ApplicationContext");
        }
        this.context = context;
        IOLSession.initIOLSession(context, context.getResources().getString(R.string.offer_identifier), false);
    }

    /**
     * Logs an IVW Event for given event.
     *
     * @param event The IVW Event to be logged
     */
    public void logEvent(@Event int event) {
        if (context != null && OptOutPreferences.isTrackingEnabled(context)) {
            // There is no default branch, so an unknown event code sends nothing and raises no
            // error.
            switch (event) {
                case EVENT_VIEW_APPEARED:
                    IOLSession.logEvent(IOLEventType.ViewAppeared, context.getString(R.string.cp_code), null);
                    break;
                case EVENT_MEDIA_PLAYER_START:
                    IOLSession.logEvent(IOLEventType.AudioPlay, context.getString(R.string.cp_code), null);
                    break;
            }
        }
    }
    // MARK: Cookie Handling for Tracking Opt Out

    public static String getCookieForTracking() {
        // Expiry is now plus one day, formatted in UTC.
        String expiresDate = dateFormat.format(new Date().getTime() + COOKIE_MAX_AGE_DELTA_MILLISECONDS);
        TrackingCookie ivwCookie = TrackingCookie.createIVWCookie(expiresDate);
        return ivwCookie.toString();
    }

}
