package com.zallador.mdrmigration.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * POST form that registers a push client token with the server.
 */
public class RegisterTokenRequest extends StringUTF8Request {

    private static final String TAG = "RegisterTokenRequest";

    private static final String PARAM_KEY_APP_NAME = "appName";
    private static final String PARAM_KEY_NOTIFICATION_TYPE = "notificationType";
    private static final String PARAM_KEY_CLIENT_TOKEN = "clientToken";
    private static final String PARAM_KEY_LAST_TOKEN = "lastToken";
    private static final String PARAM_KEY_USER_AGENT = "userAgent";

    private final String appName;
    private final String notificationType;
    private final String clientToken;
    private final String lastToken;
    private final String userAgent;

    private RegisterTokenRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String appName, String notificationType,
            String clientToken, String lastToken, String userAgent) {
        super(Method.POST, url, listener, errorListener);
        this.appName = appName;
        this.notificationType = notificationType;
        this.clientToken = clientToken;
        this.lastToken = lastToken;
        this.userAgent = userAgent;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return params;
    }

    /**
     * Only lastToken is optional; appName, notificationType, clientToken and userAgent are always
     * written, so a null one is sent as "null". Values are URL encoded.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        StringBuilder parameters = new StringBuilder();

        parameters.append(PARAM_KEY_APP_NAME + "=" + Uri.encode(appName));

        parameters.append("&" + PARAM_KEY_NOTIFICATION_TYPE + "=" + Uri.encode(notificationType));

        parameters.append("&" + PARAM_KEY_CLIENT_TOKEN + "=" + Uri.encode(clientToken));

        if (!TextUtils.isEmpty(lastToken)) {
            parameters.append("&" + PARAM_KEY_LAST_TOKEN + "=" + Uri.encode(lastToken));
        }

        parameters.append("&" + PARAM_KEY_USER_AGENT + "=" + Uri.encode(userAgent));

        return parameters.toString().getBytes(Charset.forName("UTF-8"));
    }

    public static class RequestBuilder {
        private Response.Listener<String> responseListener;
        private Response.ErrorListener responseErrorListener;
        private String url;
        private String appName;
        private String clientToken;
        private String lastToken;
        private String userAgent;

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

        public RequestBuilder setLastToken(String lastToken) {
            this.lastToken = lastToken;
            return this;
        }

        public RequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * notificationType is always "GCM" and cannot be set through the builder.
         */
        public RegisterTokenRequest createRequest() {
            return new RegisterTokenRequest(url, responseListener, responseErrorListener, appName,
                    "GCM", clientToken, lastToken, userAgent);
        }
    }
}
