package com.zallador.mdrmigration.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * POST form for pushing user data, sharing its key names and body layout with the push settings
 * request but without type and contentId.
 */
public class PushUserDataRequest extends StringUTF8Request {

    private static final String TAG = "PushUserDataRequest";

    private static final String PARAM_KEY_APP_NAME = "appName";
    private static final String PARAM_KEY_REQUEST = "request";
    private static final String PARAM_KEY_CLIENT_TOKEN = "clientToken";
    private static final String PARAM_KEY_C = "c";

    private final String appName;
    private final String request;
    private final String clientToken;
    private final String c;

    private PushUserDataRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String appName, String request, String clientToken,
            String c) {
        super(Method.POST, url, listener, errorListener);
        this.appName = appName;
        this.request = request;
        this.clientToken = clientToken;
        this.c = c;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return params;
    }

    /**
     * Values are URL encoded; a missing appName leaves a leading "&", and a null request or
     * clientToken is sent as "null".
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        StringBuilder parameters = new StringBuilder();

        if (!TextUtils.isEmpty(appName)) {
            parameters.append(PARAM_KEY_APP_NAME + "=" + Uri.encode(appName));
        }

        parameters.append("&" + PARAM_KEY_REQUEST + "=" + Uri.encode(request));

        parameters.append("&" + PARAM_KEY_CLIENT_TOKEN + "=" + Uri.encode(clientToken));

        if (!TextUtils.isEmpty(c)) {
            parameters.append("&" + PARAM_KEY_C + "=" + Uri.encode(c));
        }

        // UTF-8 bytes, matching the charset in the header.
        return parameters.toString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Builder; unset fields are passed on as null.
     */
    public static class RequestBuilder {
        private Response.Listener<String> responseListener;
        private Response.ErrorListener responseErrorListener;
        private String url;
        private String appName;
        private String clientToken;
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

        public RequestBuilder setC(String c) {
            this.c = c;
            return this;
        }

        public PushUserDataRequest createRequest() {
            return new PushUserDataRequest(url, responseListener, responseErrorListener, appName,
                    request, clientToken, c);
        }
    }

}
