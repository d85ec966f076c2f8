package com.zallador.mdrmigration.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tracking opt-out is stored as the presence of one key. When the key is absent, tracking is
 * enabled.
 */
public class OptOutPreferences {

    private static final String PREFS_KEY_TRACKING = "optOutValue";
    private static final String PREFS_KEY = "com.zallador.mdrmigration.tracking.OptOutPreferences";

    /**
     * Enables tracking again after it has been disabled before. Tracking is enabled by default.
     */
    public static void enableTracking(Context context) {
        if (context != null) {
            // Removing the key restores the default, which is enabled. commit writes
            // synchronously.
            getPreferences(context).edit().remove(PREFS_KEY_TRACKING).commit();
        }
    }

    /**
     * Disables tracking for the Comscore and the IVW loggers.
     */
    public static void disableTracking(Context context) {
        if (context != null) {
            // Only the presence of the key matters; the stored value true is never read.
            getPreferences(context).edit().putBoolean(PREFS_KEY_TRACKING, true).commit();
        }
    }

    /**
     * Returns whether tracking is enabled or not. Tracking is enabled by default.
     */
    public static boolean isTrackingEnabled(Context context) {
        // A null context counts as enabled.
        return context == null || !getPreferences(context).contains(PREFS_KEY_TRACKING);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }
}
