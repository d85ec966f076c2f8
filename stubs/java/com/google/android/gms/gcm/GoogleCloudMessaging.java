// Stand-in for Google Play services GCM (Google Cloud Messaging): register hands out this app
// install's push token; messages reach the app as the broadcast intent the real service sends
// (action com.google.android.c2dm.intent.RECEIVE, the message's data as string extras).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static final String PREF_TOKEN = "token";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * The instance holds nothing but the application context, so a new one per call serves as
     * well as a shared one and never outlives its application.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Returns the push token of this app install: made once, then kept in the app's preferences.
     * Like the real call it blocks, so it belongs on a worker thread.
     */
    public String register(String... senderIds) throws IOException {
        // The sender IDs are ignored here, whereas the real call registers with them over the
        // network and can throw IOException.
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(PREF_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(PREF_TOKEN, token).commit();
            }
            return token;
        }
    }
}
