package com.zallador.mdrmigration.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.IOUtils;
import com.zallador.mdrmigration.model.MDRJumpConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class which handles all related functionality to configuration loading and parsing. In
 * case the online configuration could not be loaded or parsed, the local configuration is used.
 */
public class ConfigurationPlistLoader implements Response.Listener<String>,
        Response.ErrorListener {

    /**
     * 1440000 ms is 24 minutes; after that the stored configuration counts as stale.
     */
    private static final int CONFIG_CACHE_TIME = 1440000;

    private static final String SETTINGS_LAST_CONFIG_LOAD = "last_config_load";

    private static final String SETTINGS_KEY_CONFIG_TIME = "config_time";

    /**
     * Every request sends Basic authentication built from the configname and configpass string
     * resources.
     */
    public class ConfigPlistRequest extends StringUTF8Request {

        private Context context;

        public ConfigPlistRequest(final Context context, String endpointUrl,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {

            super(endpointUrl, listener, errorListener);
            this.context = context;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            String creds = String.format("%s:%s", context.getResources()
                    .getString(R.string.configname), context.getResources()
                    .getString(R.string.configpass));
            // NO_WRAP keeps the encoded credentials on one line, since a line break would corrupt
            // the header value.
            String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
            params.put("Authorization", auth);
            return params;
        }
    }

    /**
     * Listener interface to get callbacks from class when configuration ends.
     */
    public interface OnConfigResponseListener {

        /**
         * Error codes passed to onConfigLoadedError.
         */
        int UNDEFINED = 1;

        int FAILED_LOADING_AV_CUSTOM = 2;

        @Retention(RetentionPolicy.SOURCE)
        @interface Error {}

        void onConfigLoadedSuccess();

        void onConfigLoadedError(@Error int errorCode);
    }

    private static final String TAG = "ConfigPlistWrapper";

    private Context context;

    private static ConfigurationPlistLoader instance;

    private OnConfigResponseListener listener;

    /**
     * Get instance of configuration plist loader.
     *
     * @return configuration plist loader
     */
    public static ConfigurationPlistLoader getInstance() {
        // Lazy creation is not synchronized, so this should only be called from one thread.
        if (instance == null) {
            instance = new ConfigurationPlistLoader();
        }
        return instance;
    }

    private ConfigurationPlistLoader() {
        // hide constructor
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setListener(OnConfigResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Get request for configuration.
     *
     * @return configuration plist request
     */
    public ConfigPlistRequest getRequest(Context context, OnConfigResponseListener listener) {
        // The singleton keeps only the latest context and listener, so a second request replaces
        // the callbacks of the first.
        setContext(context);
        setListener(listener);
        final String url = context.getString(R.string.configurl);
        // The singleton itself receives the response and error callbacks.
        return new ConfigPlistRequest(context, url, instance, instance);
    }

    /**
     * Parse configuration, save the loading time and notify the listener.
     */
    private void parseConfigurationInformationAndLoadAvCustoms(final String configurationPlist) {
        MDRJumpConfig.getInstance().parseConfigString(context, configurationPlist);

        // The timestamp is written only after parsing returns without an exception.
        saveTimestampForSuccessfulLoading();

        if (listener != null) {
            listener.onConfigLoadedSuccess();
        }
    }

    /**
     * Handle error while loading configuration plist.
     */
    private void onErrorWhileLoadingConfigPlist() {
        // Falls back to the bundled configuration; its success also saves a fresh timestamp, so
        // the online one is not retried until the cache time passes.
        try {
            // need to fall back to local configuration one time.
            final String configurationPlist = IOUtils.loadRawResourceFileAsString(context,
                    R.raw.mdr_configuration_plist);
            parseConfigurationInformationAndLoadAvCustoms(configurationPlist);
        } catch (Exception e) {
            e.printStackTrace();

            // something gone wrong, notify the listener
            if (listener != null) {
                // Only reached when even the bundled configuration cannot be loaded or parsed.
                listener.onConfigLoadedError(OnConfigResponseListener.UNDEFINED);
            }
        }
    }

    /**
     * Returns false when the last save is older than the cache time, otherwise true only when the
     * weather, traffic and landscape configurations are all present.
     */
    public static boolean checkIfConfigLoaded(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                SETTINGS_LAST_CONFIG_LOAD, Context.MODE_PRIVATE);
        // limit loading period for the configuration plist - otherwise reload all data
        if (sp.contains(SETTINGS_KEY_CONFIG_TIME)) {
            // A timestamp of exactly 24 minutes ago still counts as fresh.
            if (sp.getLong(SETTINGS_KEY_CONFIG_TIME, 0) <
                    System.currentTimeMillis() - CONFIG_CACHE_TIME) {
                return false;
            }
        }

        // reload data if it is not available
        return MDRJumpConfig.getInstance().getWeatherConfig() != null
                && MDRJumpConfig.getInstance().getTrafficConfig() != null
                && MDRJumpConfig.getInstance().getLandscapeConfig() != null;
    }

    private void saveTimestampForSuccessfulLoading() {
        SharedPreferences sp = context.getSharedPreferences(
                SETTINGS_LAST_CONFIG_LOAD, Context.MODE_PRIVATE);
        // commit writes synchronously, so the timestamp is stored before the listener is notified.
        sp.edit().putLong(SETTINGS_KEY_CONFIG_TIME, System.currentTimeMillis())
                .commit();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onErrorWhileLoadingConfigPlist();
    }

    @Override
    public void onResponse(String response) {
        // parse it to plist xml structure
        try {
            parseConfigurationInformationAndLoadAvCustoms(response);
        } catch (Exception e) {
            // A response that fails to parse is treated like a network error and falls back to the
            // bundled configuration.
            onErrorWhileLoadingConfigPlist();
        }
    }
}
