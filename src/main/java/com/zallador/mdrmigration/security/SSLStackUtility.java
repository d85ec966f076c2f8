package com.zallador.mdrmigration.security;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

/**
 * Gives the HTTP stack for the reporter upload queue.
 */
public class SSLStackUtility {

    private SSLStackUtility() {
    }

    /**
     * A plain HttpURLConnection stack, which handles http and https addresses with the platform's
     * trust settings.
     */
    public static HurlStack getSSLStack(Context context) {
        // Each call builds a new stack; callers that need one shared stack must keep it
        // themselves.
        return new HurlStack();
    }
}
