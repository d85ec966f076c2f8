/*
 * Stores whether breaking-news push is on as a boolean in a private preferences file named after
 * this class, defaulting to on.
 */
package com.zallador.mdrmigration.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {

    public static void enableBreakingNews(Context context)
    {
        // A null context is ignored silently, and commit writes synchronously.
        if(context != null)
            getPreferences(context).edit().putBoolean(PREFS_KEY_PUSH, true).commit();
    }

    public static void disableBreakingNews(Context context)
    {
        if(context != null)
            getPreferences(context).edit().putBoolean(PREFS_KEY_PUSH, false).commit();
    }

    /**
     * With no stored value, the default true is written first so later reads find it. A null
     * context returns true without touching storage.
     */
    public static boolean isBreakingNewsEnabled(Context context) {
        boolean result = true;

        if(context != null) {
            if(!getPreferences(context).contains(PREFS_KEY_PUSH)) {
                PushPreferences.enableBreakingNews(context);
            }

            result = getPreferences(context).getBoolean(PREFS_KEY_PUSH, true);
        }

        return result;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    private static final String PREFS_KEY = PushPreferences.class.getName();
    private static final String PREFS_KEY_PUSH = "pushBreakingNews";
}
