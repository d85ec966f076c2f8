/*
 * Builds Volley requests to the push backend and adds them to MainActivity.mRequestQueue:
 * registering the device token, changing a subscription, and fetching a token's user data as a
 * UserData object parsed with Gson. The app name string resource decides which push kinds this
 * build may use and which app name is sent with each request. Each request reports back through an
 * optional listener on success or error. registerOnBackend reads the static DEVICE_TOKEN, so that
 * field must be set before it is called, and every sender expects the shared request queue to
 * exist.
 */
package com.zallador.mdrmigration.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.push.data.UserData;
import com.zallador.mdrmigration.requests.PushSettingsRequest;
import com.zallador.mdrmigration.requests.PushUserDataRequest;
import com.zallador.mdrmigration.requests.RegisterTokenRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushUtils {
    public static String TAG = PushUtils.class.getName();
    /**
     * Read by registerOnBackend; while it is null or empty, no registration request is sent.
     */
    public static String DEVICE_TOKEN;

    public static final String PUSH_TYPE_BREAKING = "Eil-News";
    public static final String PUSH_TYPE_ZEITREISE = "Zeitreise-News";
    public static final String PUSH_TYPE_ANSETZUNG = "Ansetzung";
    public static final String PUSH_TYPE_LIGA = "Liga";

    /**
     * Values for the request parameter; checkDeviceRegistration always sends getUserData.
     */
    public static final String PUSH_REQUEST_USER_DATA = "getUserData";
    public static final String PUSH_REQUEST_ALL_DATA = "getAllData";
    public static final String PUSH_REQUEST_XML_DATA = "getXmlData";
    public static final String PUSH_REQUEST_REMOVE = "removeSubscr";
    public static final String PUSH_REQUEST_INSERT = "insertSubscr";

    /**
     * The general type chooses the settings URL in getSettingsUrl, the permission check in
     * sendPushSettingsRequest, and whether getAppName sends a name.
     */
    public static final String PUSH_GENERAL_TYPE_BREAKING = "breaking";
    public static final String PUSH_GENERAL_TYPE_ZEITREISE = "zeitreise";
    public static final String PUSH_GENERAL_TYPE_TOR = "tor";

    /**
     * Compared against the app_name string resource to decide which push kinds a build may use.
     */
    public static final String PUSH_APP_NACHRICHTEN = "MDR Nachrichten";
    public static final String PUSH_APP_AKTUELL = "MDR Aktuell";
    public static final String PUSH_APP_SACHSEN = "MDR Sachsen";
    public static final String PUSH_APP_THUERINGEN = "MDR Thueringen";
    public static final String PUSH_APP_THUERINGEN_UMLAUT = "MDR Thüringen";
    public static final String PUSH_APP_SACHSEN_ANHALT = "MDR Sachsen-Anhalt";
    public static final String PUSH_APP_SPORT = "MDR Sport";
    public static final String PUSH_APP_ZEITREISE = "MDR Zeitreise";
    public static final String PUSH_APP_TEST = "MDR Test";

    public static final String PUSH_ID_BREAKING_DEFAULT = "0";

    /**
     * Callbacks for registerOnBackend, invoked only when a non-null listener was passed.
     */
    public interface PushRegisterRequestListener {
        void onPushRegisterSuccess();
        void onPushRegisterError();
    }

    /**
     * Does nothing and calls no listener when DEVICE_TOKEN is empty. lastToken is sent along with
     * the current token. The app name is resolved with a null general type, so it is never null
     * here.
     */
    public static void registerOnBackend(final Context context, final String lastToken, final PushRegisterRequestListener listener) {
        if (!TextUtils.isEmpty(DEVICE_TOKEN)) {
            RegisterTokenRequest requestByConstructor = new RegisterTokenRequest.RequestBuilder()
                    .setUrl(getRegisterURL(context))
                    .setResponseListener(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse " + "response: " + response);
                            if (listener != null) {
                                listener.onPushRegisterSuccess();
                            }
                        }
                    })
                    .setResponseErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse ");
                            Log.d(TAG, "onErrorResponse " + "error: " + error.getMessage());
                            if (listener != null) {
                                listener.onPushRegisterError();
                            }
                        }
                    })
                    .setAppName(getAppName(context, null, false))
                    .setClientToken(DEVICE_TOKEN)
                    .setLastToken(lastToken)
                    .setUserAgent(getPushUserAgent(context))
                    .createRequest();

            // The request runs asynchronously, and the listener fires later from Volley's response
            // delivery.
            MainActivity.mRequestQueue.add(requestByConstructor);

        }
    }

    public static String getRegisterURL(Context context) {
        return context.getString(R.string.push_url_base) + context.getString(R.string.push_url_register);
    }

    /**
     * Any general type other than breaking or zeitreise, including tor, gets the tor URL. Each
     * result is push_url_base followed by the type's path.
     */
    public static String getSettingsUrl(Context context, @PushGeneralType final String generalType) {
        return generalType.equals(PUSH_GENERAL_TYPE_BREAKING) ? context.getString(R.string.push_url_base) + context.getString(R.string.push_url_breaking) : generalType.equals(PUSH_GENERAL_TYPE_ZEITREISE) ? context.getString(R.string.push_url_base) + context.getString(R.string.push_url_zeitreise) : context.getString(R.string.push_url_base) + context.getString(R.string.push_url_tor);
    }

    /**
     * The version name falls back to an empty string when the package lookup fails. The
     * webview_user_agent template is filled with four values in order: push agent name, general
     * part, specific part and version.
     */
    public static String getPushUserAgent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.format(context.getString(R.string.webview_user_agent),
                context.getString(R.string.push_user_agent),
                context.getString(R.string.webview_user_agent_general_part),
                context.getString(R.string.webview_user_agent_specific_part),
                version);
    }

    /**
     * True when the build allows at least one of breaking, soccer or Zeitreise push.
     */
    public static boolean isPushAllowed(Context context) {
        return (isPushBreakingAllowed(context) || isPushSoccerAllowed(context) || isPushZeitreiseAllowed(context));
    }

    /**
     * The listed builds allow breaking news, including both spellings of the Thuringia app and the
     * sport app. Zeitreise and any unlisted name return false.
     */
    public static boolean isPushBreakingAllowed(Context context) {
        String appName = context.getString(R.string.app_name);
        switch (appName) {
            case PUSH_APP_NACHRICHTEN:
            case PUSH_APP_AKTUELL:
            case PUSH_APP_SACHSEN:
            case PUSH_APP_THUERINGEN:
            case PUSH_APP_THUERINGEN_UMLAUT:
            case PUSH_APP_SACHSEN_ANHALT:
            case PUSH_APP_SPORT:
            case PUSH_APP_TEST: {
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Only the Zeitreise build allows Zeitreise push, and that build allows no other kind.
     */
    public static boolean isPushZeitreiseAllowed(Context context) {
        return context.getString(R.string.app_name).equals(PUSH_APP_ZEITREISE);
    }

    /**
     * Only the sport build allows soccer push, so that build allows both breaking and soccer.
     */
    public static boolean isPushSoccerAllowed(Context context) {
        return context.getString(R.string.app_name).equals(PUSH_APP_SPORT);
    }

    public interface PushSettingsRequestListener {
        void onPushSettingSuccess(final String responseData);
        void onPushSettingError();
    }

    /**
     * Returns silently, without calling the listener, when the build allows no push or does not
     * allow the requested general type. For example, in the Zeitreise build isPushAllowed is true,
     * but a breaking request fails isPushBreakingAllowed and stops. A general type outside the
     * three known ones passes all checks and is sent to the tor URL.
     */
    public static void sendPushSettingsRequest(Context context, final PushSettingsRequestListener listener, final String token, final String generalType, final String request, final String type, final String id, final String c) {
        if (isPushAllowed(context)) {
            if (generalType.equals(PUSH_GENERAL_TYPE_BREAKING) && !isPushBreakingAllowed(context)) {
                return;
            }
            
            if (generalType.equals(PUSH_GENERAL_TYPE_TOR) && !isPushSoccerAllowed(context)) {
                return;
            }

            if (generalType.equals(PUSH_GENERAL_TYPE_ZEITREISE) && !isPushZeitreiseAllowed(context)) {
                return;
            }

            PushSettingsRequest requestByConstructor = new PushSettingsRequest.RequestBuilder()
                    .setUrl(getSettingsUrl(context, generalType))
                    .setResponseListener(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse " + "response: " + response);
                            if (listener != null) {
                                listener.onPushSettingSuccess(response);
                            }
                        }
                    })
                    .setResponseErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse ");
                            Log.d(TAG, "onErrorResponse " + "error: " + error.getMessage());
                            if (listener != null) {
                                listener.onPushSettingError();
                            }
                        }
                    })
                    .setAppName(getAppName(context, generalType, false))
                    .setClientToken(token)
                    .setRequest(request)
                    .setType(type)
                    .setContentId(id)
                    .setC(c)
                    .createRequest();

            MainActivity.mRequestQueue.add(requestByConstructor);

            Log.d(TAG, "sendPushSettingsRequest generalType: " + generalType + ", request: " + request + ", type: " + type + ", id: " + id + ", c: " + c);

        }
    }

    public interface PushUserDataRequestListener {
        void onPushUserDataSuccess(final UserData userData);
        void onPushUserDataError();
    }

    /**
     * Unlike sendPushSettingsRequest, this checks no permissions, so it sends for any build and
     * general type. The request type is fixed to getUserData, and the success listener gets the
     * response parsed by Gson into UserData.
     */
    public static void checkDeviceRegistration(Context context, final PushUserDataRequestListener listener, final String token, final String generalType, final String c) {
        PushUserDataRequest requestByConstructor = new PushUserDataRequest.RequestBuilder()
                .setUrl(getSettingsUrl(context, generalType))
                .setResponseListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse " + "response: " + response);
                        if (listener != null) {
                            // The parse happens only when a listener exists, so without one the
                            // response is just logged.
                            listener.onPushUserDataSuccess(new Gson().fromJson(response, UserData.class));
                        }
                    }
                })
                .setResponseErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse ");
                        Log.d(TAG, "onErrorResponse " + "error: " + error.getMessage());
                        if (listener != null) {
                            listener.onPushUserDataError();
                        }
                    }
                })
                .setAppName(getAppName(context, generalType, false))
                .setClientToken(token)
                .setRequest(PUSH_REQUEST_USER_DATA)
                .setC(c)
                .createRequest();

        MainActivity.mRequestQueue.add(requestByConstructor);
    }

    /**
     * Returns null only when register is false and the general type is tor. Otherwise it maps the
     * app name resource, "MDR Thüringen" to "MDR Thueringen" and "MDR Aktuell" to "MDR
     * Nachrichten", and passes every other name through. For example, the Aktuell build sending a
     * breaking request sends "MDR Nachrichten".
     */
    private static String getAppName(final Context context, @PushGeneralType String generalType, boolean register) {
        return !register && !TextUtils.isEmpty(generalType) && generalType.equals(PUSH_GENERAL_TYPE_TOR) ? null : context.getString(R.string.app_name).equals(PUSH_APP_THUERINGEN_UMLAUT) ? PUSH_APP_THUERINGEN : context.getString(R.string.app_name).equals(PUSH_APP_AKTUELL) ? PUSH_APP_NACHRICHTEN : context.getString(R.string.app_name);
    }

    /**
     * These annotations are kept only in source and declare no members, so they mark parameters
     * without restricting their values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushGeneralType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PushRequestType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
    }
}
