/*
 * Loads the navigation plist over HTTP with basic authentication and parses it into the shared
 * navigation model. A successful download is parsed, cached, and stamped with its load time. A
 * failed download, or one that can't be parsed, falls back to the cached plist, or to the bundled
 * raw resource if no cache exists. checkIfNavigationLoaded compares the stored timestamp with the
 * cache time and checks that header items exist, to decide whether a reload is needed. The
 * singleton serves as both response and error callback, using the context and listener from the
 * latest getRequest call.
 */
package com.zallador.mdrmigration.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.model.MDRJumpNavigation;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NavigationPlistLoader implements Response.Listener<String>,
        Response.ErrorListener {

    /**
     * Subtracted from System.currentTimeMillis, so it means 1,440,000 ms, which is 24 minutes.
     */
    private static final int CONFIG_CACHE_TIME = 1440000;

    /**
     * Name of the preferences file that holds the time of the last successful load, stored under
     * the key below.
     */
    private static final String SETTINGS_LAST_NAVIGATION_LOAD = "last_navi_load";

    private static final String SETTINGS_KEY_NAVI_TIME = "navi_time";

    /**
     * Listener interface to get callbacks from class when navigation loading ends.
     */
    public interface OnNavigationResponseListener {

        void onNavigationLoadedSuccess();

        void onNavigationLoadedError();
    }

    /**
     * Adds an Authorization header built from the navigationname and navigationpass string
     * resources, in the form "Basic " plus Base64 of "name:pass". NO_WRAP keeps the encoded value
     * on one line so it forms a single header value.
     */
    public class JumpNavigationRequest extends StringUTF8Request {

        private Context context;

        public JumpNavigationRequest(final Context context, String endpointUrl,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {

            super(endpointUrl, listener, errorListener);
            this.context = context;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            String creds = String.format("%s:%s",
                    context.getResources().getString(R.string.navigationname),
                    context.getResources().getString(R.string.navigationpass));
            String auth = "Basic "
                    + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
            params.put("Authorization", auth);
            return params;
        }
    }

    private Context context;

    private OnNavigationResponseListener listener;

    private static NavigationPlistLoader instance = null;

    public static NavigationPlistLoader getInstance() {
        if (instance == null) {
            instance = new NavigationPlistLoader();
        }
        return instance;
    }

    private NavigationPlistLoader() {
        // hide constructor
    }

    /**
     * Stores the context and listener on the singleton before building the request, because the
     * callbacks read them from these fields. A second call before the first response arrives
     * replaces them for both requests.
     */
    public JumpNavigationRequest getRequest(Context context, OnNavigationResponseListener listener) {
        setContext(context);
        setListener(listener);
        final String naviUrl = context.getString(R.string.navigationurl);
        return new JumpNavigationRequest(context, naviUrl, instance, instance);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setListener(OnNavigationResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // in case there was an error while loading, MDRJumpNavigation needs to be
        // fetched from cache or if not available from the raw resources.
        try {
            NSDictionary rootDict;
            // A previously cached download is preferred over the bundled resource.
            if (com.zallador.mdrmigration.model.MDRJumpNavigation.isCachedNavigationInformationAvailable(
                    context)) {
                rootDict = (NSDictionary) PropertyListParser.parse(
                        com.zallador.mdrmigration.model.MDRJumpNavigation.getCachedNavigationPlist(
                                context).trim().getBytes());
            } else {
                InputStream is = context.getResources().openRawResource(R.raw.mdr_navigation);
                // The finally block closes the stream even when parsing throws.
                try {
                    rootDict = (NSDictionary) PropertyListParser.parse(is);
                } finally {
                    is.close();
                }
            }

            // continue parsing to MDRJumpNavigation structure
            MDRJumpNavigation.getInstance().parsePlist(rootDict, context);

            // The fallback saves a timestamp as a download does, so the next download is delayed
            // by the full cache time.
            saveTimestampForSuccessfulLoading();

            // A null listener is allowed; loading still happens and only the callback is skipped.
            if (listener != null) {
                listener.onNavigationLoadedSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onNavigationLoadedError();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        // parse it to plist xml structure
        try {
            // The cache is written only after parsePlist returns, so a response that fails to
            // parse never replaces the cached copy.
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(response.trim()
                    .getBytes());

            // continue parsing to MDRJumpNavigation structure
            MDRJumpNavigation.getInstance().parsePlist(rootDict, context);
            // set new cache info
            com.zallador.mdrmigration.model.MDRJumpNavigation.cacheNavigationPlist(context, response);
            saveTimestampForSuccessfulLoading();

            if (listener != null) {
                listener.onNavigationLoadedSuccess();
            }
        } catch (Exception e) {
            // Passes null because onErrorResponse does not read the error. A bad response is
            // handled exactly like a failed download.
            onErrorResponse(null);
        }
    }

    /**
     * Example: a timestamp saved 30 minutes ago is older than now minus 24 minutes, so this
     * returns false. With no timestamp stored, the age check is skipped and only the header items
     * decide the result.
     */
    public static boolean checkIfNavigationLoaded(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                SETTINGS_LAST_NAVIGATION_LOAD, Context.MODE_PRIVATE);
        // limit loading period for navigation.plist - otherwise reload all data
        if (sp.contains(SETTINGS_KEY_NAVI_TIME)) {
            if (sp.getLong(SETTINGS_KEY_NAVI_TIME, 0) <
                    System.currentTimeMillis() - CONFIG_CACHE_TIME) {
                return false;
            }
        }
        // reload data if it is not available or if header is empty (basically
        // same thing)
        return MDRJumpNavigation.getInstance().getHeaderItems() != null
                && !MDRJumpNavigation.getInstance().getHeaderItems()
                .isEmpty();
    }

    /**
     * commit writes synchronously, so the timestamp is stored before the listener is notified.
     */
    private void saveTimestampForSuccessfulLoading() {
        SharedPreferences sp = context.getSharedPreferences(
                SETTINGS_LAST_NAVIGATION_LOAD, Context.MODE_PRIVATE);
        sp.edit().putLong(SETTINGS_KEY_NAVI_TIME, System.currentTimeMillis())
                .commit();
    }
}
