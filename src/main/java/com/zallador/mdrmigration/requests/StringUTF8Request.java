/*
 * Volley request that turns the raw response bytes into a string and hands it to an optional
 * listener on delivery. The three-argument constructor defaults to GET.
 */
package com.zallador.mdrmigration.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * String request whose response body is always decoded as UTF-8, whatever charset the server
 * names.
 */
public class StringUTF8Request extends Request<String> {

    private final Response.Listener<String> listener;

    /**
     * GET request.
     */
    public StringUTF8Request(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public StringUTF8Request(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The Content-Type charset is ignored here; bytes that are not valid UTF-8 become
        // replacement characters instead of failing the request.
        String parsed = new String(response.data, Charset.forName("UTF-8"));
        // Cache headers are still parsed, so Volley's usual cache rules apply to this request too.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed; the response is then dropped without notice.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
