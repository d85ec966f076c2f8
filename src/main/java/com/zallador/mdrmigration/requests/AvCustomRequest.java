package com.zallador.mdrmigration.requests;

import android.content.Context;

import com.android.volley.Response;

/**
 * GET request for a channel's avcustom XML. The feed needs no authentication; the context is only
 * kept with the request.
 */
public class AvCustomRequest extends StringUTF8Request {

    private final Context context;

    /**
     * Always a GET through the three-argument super constructor, with the body decoded as UTF-8.
     */
    public AvCustomRequest(final Context context, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.context = context;
    }
}
