package com.zallador.mdrmigration.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * POST body for push settings, sent as a URL-encoded form.
 */
public class PushSettingsRequest extends StringUTF8Request {

    private static final String TAG = "PushSettingsRequest";

    private static final String PARAM_KEY_APP_NAME = "appName";
    private static final String PARAM_KEY_REQUEST = "request";
    private static final String PARAM_KEY_CLIENT_TOKEN = "clientToken";
    private static final String PARAM_KEY_TYPE = "type";
    private static final String PARAM_KEY_CONTENT_ID = "contentId";
    private static final String PARAM_KEY_C = "c";

    private final String appName;
    private final String request;
    private final String clientToken;
    private final String type;
    private final String contentId;
    private final String c;

    private PushSettingsRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String appName, String request, String clientToken,
            String type, String contentId, String c) {
        super(Method.POST, url, listener, errorListener);
        this.appName = appName;
        this.request = request;
        this.clientToken = clientToken;
        this.c = c;
        this.type = type;
        this.contentId = contentId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return params;
    }

    /**
     * Without appName the body starts with "&"; request and clientToken are always written, even
     * when null, as the text "null".
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        StringBuilder parameters = new StringBuilder();

        if (!TextUtils.isEmpty(appName)) {
            parameters.append(PARAM_KEY_APP_NAME + "=" + Uri.encode(appName));
        }

        // Order is fixed: appName, request, clientToken, then optional type, contentId and c;
        // absent optional values are left out rather than sent empty.
        parameters.append("&" + PARAM_KEY_REQUEST + "=" + Uri.encode(request));

        parameters.append("&" + PARAM_KEY_CLIENT_TOKEN + "=" + Uri.encode(clientToken));

        if (!TextUtils.isEmpty(type)) {
            parameters.append("&" + PARAM_KEY_TYPE + "=" + Uri.encode(type));
        }

        if (!TextUtils.isEmpty(contentId)) {
            parameters.append("&" + PARAM_KEY_CONTENT_ID + "=" + Uri.encode(contentId));
        }

        if (!TextUtils.isEmpty(c)) {
            parameters.append("&" + PARAM_KEY_C + "=" + Uri.encode(c));
        }

        // Encoded as UTF-8 to match the charset declared in the Content-Type header.
        return parameters.toString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Fluent builder; fields left unset reach the request as null.
     */
    public static class RequestBuilder {
        private Response.Listener<String> responseListener;
        private Response.ErrorListener responseErrorListener;
        private String url;
        private String appName;
        private String clientToken;
        private String type;
        private String contentId;
        private String c;
        private String request;

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setResponseListener(Response.Listener<String> responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public RequestBuilder setResponseErrorListener(Response.ErrorListener responseErrorListener) {
            this.responseErrorListener = responseErrorListener;
            return this;
        }

        public RequestBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public RequestBuilder setClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public RequestBuilder setRequest(String request) {
            this.request = request;
            return this;
        }

        public RequestBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public RequestBuilder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public RequestBuilder setC(String c) {
            this.c = c;
            return this;
        }

        public PushSettingsRequest createRequest() {
            return new PushSettingsRequest(url, responseListener, responseErrorListener, appName,
                    request, clientToken, type, contentId, c);
        }
    }
}
