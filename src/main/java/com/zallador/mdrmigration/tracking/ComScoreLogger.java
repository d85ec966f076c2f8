/*
 * Sends analytics events to the comScore library through one shared, lazily created instance. init
 * must run first: it stores the application context, configures the library and sets labels on the
 * library as a whole. Until then every log method does nothing, because each one checks for a
 * context, and initStreamSenseForUrl also reads resources through that context. Page views and
 * form events build their labels from string resources and the page title. Play and stream events
 * take theirs from the query string of a pixel URL. A static helper builds an opt-out cookie
 * string that expires a day after the call.
 */
package com.zallador.mdrmigration.tracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;
import com.comscore.utils.TransmissionMode;
import com.zallador.mdrmigration.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ComScoreLogger {

    /**
     * Values for the formState argument of logFormEvent, sent as the form state label. Of these,
     * START and SUCCESS also add a link type label; ERROR adds none.
     */
    public static final String FORM_STATE_START = "start";
    public static final String FORM_STATE_ERROR = "error";
    public static final String FORM_STATE_SUCCESS = "erfolg";
    /**
     * Values for the oneTagPageType argument of the page and form methods. OTP_AUDIO_STREAM is
     * instead set by the play event whenever the pixel URL carries both a content id and a name.
     */
    public static final String OTP_ARTICLE = "article";
    public static final String OTP_LIST = "list";
    public static final String OTP_FORM = "form";
    public static final String OTP_MAP = "map";
    public static final String OTP_AUDIO_STREAM = "audiolivestreamplay";

    public static final String COOKIE_URL = "http://sitestat.com/";
    private static final String TAG = "ComScoreLogger";

    /**
     * Milliseconds until a cookie should be expired. 86.400.000 milliseconds equals 24 hours.
     */
    private static final long COOKIE_MAX_AGE_DELTA_MILLISECONDS = 86400000;

    /**
     * Source-only marker annotations for the form state and page type arguments; with SOURCE
     * retention they leave nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FormState {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OtpType {
    }

    private static ComScoreLogger instance;
    /**
     * All three formatters are static and shared by every caller. The stream and play formats use
     * the device's default locale and time zone. The cookie format is fixed to US locale, so day
     * and month names stay English on any device, and to UTC through the static block below.
     */
    private static SimpleDateFormat streamSenseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat comScoreDateFormat = new SimpleDateFormat("yyyy.MM.dd'T'HH:mm");
    private static SimpleDateFormat cookieDateFormat = new SimpleDateFormat
            ("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    static {
        cookieDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Null until initStreamSenseForUrl runs and again after destroyStreamSense;
     * logStreamSenseEvent does nothing while it is null.
     */
    private StreamSense streamSense;
    /**
     * Set only by init; a null value means the logger is not initialised, and each log method then
     * returns without sending anything.
     */
    private Context context;

    private ComScoreLogger() {}

    /**
     * Synchronized, so two threads calling this for the first time cannot create two instances.
     */
    public static synchronized ComScoreLogger getInstance() {
        if (instance == null) {
            instance = new ComScoreLogger();
        }
        return instance;
    }

    // MARK: Logging

    /**
     * Initializing the Comscore Library with necessary parameters.
     *
     * @param context The Application Context
     */
    public void init(@NonNull Context context) {
        // @NonNull is only an annotation and is not enforced at runtime, so a null context still
        // needs this explicit check.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null and has to be the ApplicationContext");
        }
        // The field must be set before the library setup, because setPersistentLabels reads
        // resources through this field rather than the parameter.
        this.context = context;
        initComScoreLibrary(context);
    }

    // MARK: Comscore Library Call

    private void initComScoreLibrary(Context context) {
        comScore.setAppContext(context);
        comScore.setDebug(false);
        comScore.setPixelURL(context.getString(R.string.comscore_url_live));
        comScore.setPublisherSecret(context.getString(R.string.comscore_url_publisher_secret));
        comScore.allowLiveTransmission(TransmissionMode.DEFAULT);
        comScore.allowOfflineTransmission(TransmissionMode.DISABLED);
        comScore.enableAutoUpdate(120, false);
        setPersistentLabels();
    }

    /**
     * The three pairs are resource key and value strings handed to the library in one call,
     * separately from the per-event labels built below.
     */
    private void setPersistentLabels() {
        HashMap<String, String> persistentLabels = new HashMap<>();
        persistentLabels.put(context.getString(R.string.comscore_label_mt_tool),
                context.getString(R.string.comscore_label_mt_tool_value));
        persistentLabels.put(context.getString(R.string.comscore_label_v_site),
                context.getString(R.string.comscore_label_v_site_value));
        persistentLabels.put(context.getString(R.string.comscore_label_ns_st_st),
                context.getString(R.string.comscore_label_ns_st_st_value));
        comScore.setLabels(persistentLabels);
    }

    /**
     * Logs an Comscore Event for given pageTitle and oneTagPageType.
     *
     * @param pageTitle      the title of the page
     * @param oneTagPageType use oneTag page types listed in ComScoreLogger
     */
    public void logPageView(String pageTitle, String oneTagPageType) {
        // Skipped without error when not initialised, when tracking is off, or when either
        // argument is null or empty.
        if (context != null && OptOutPreferences.isTrackingEnabled(context)
                && !TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(oneTagPageType)) {
            HashMap<String, String> eventParameters = getParametersForPageView(pageTitle, oneTagPageType);
            comScore.view(eventParameters);
        }
    }

    /**
     * Logs an Comscore Play Event with the Comscore Pixel URL
     *
     * @param comScorePixelUrl the whole Comscore Pixel URL
     */
    public void logPlayEvent(String comScorePixelUrl) {
        // An empty URL throws here, unlike the silent skip in logPageView, but only once the
        // logger is initialised and tracking is on; otherwise any URL passes unchecked.
        if (context != null && OptOutPreferences.isTrackingEnabled(context)) {
            if (comScorePixelUrl == null || TextUtils.isEmpty(comScorePixelUrl)) {
                throw new IllegalArgumentException("ComScorePixelUrl must not be null");
            }
            HashMap<String, String> parameters = getParametersForComScorePlayEvent(
                    getAllQueryParametersFromUrl(comScorePixelUrl));
            comScore.view(parameters);
        }
    }

    /**
     * Logs an Comscore hidden Event for given pageTitle, oneTagPageType and formState.
     *
     * @param pageTitle      the title of the page
     * @param oneTagPageType use oneTag page types listed in ComScoreLogger
     * @param formState      use form states listed in ComScoreLogger
     */
    public void logFormEvent(String pageTitle, String oneTagPageType, String formState) {
        // All three strings must be non-empty. The form labels are added on top of the full page
        // view label set, so a form event carries every page view label as well.
        if (context != null && OptOutPreferences.isTrackingEnabled(context) && !TextUtils.isEmpty(pageTitle)
                && !TextUtils.isEmpty(oneTagPageType) && !TextUtils.isEmpty(formState)) {
            HashMap<String, String> eventParameters = getParametersForPageView(pageTitle, oneTagPageType);
            eventParameters.put(context.getString(R.string.comscore_label_m_form),
                    context.getString(R.string.comscore_label_m_form_value));
            eventParameters.put(context.getString(R.string.comscore_label_m_fstate),
                    formState);
            // Only start and success choose a link type value; the error state or any other string
            // leaves the link type label out.
            if (FORM_STATE_START.equals(formState)) {
                eventParameters.put(context.getString(R.string.comscore_label_m_linktyp),
                        context.getString(R.string.comscore_label_m_linktyp_value_start));
            } else if (FORM_STATE_SUCCESS.equals(formState)) {
                eventParameters.put(context.getString(R.string.comscore_label_m_linktyp),
                        context.getString(R.string.comscore_label_m_linktyp_value_success));
            }

            comScore.hidden(eventParameters);
        }
    }

    /**
     * Builds every page view label from resources plus the title. With root r, tool t and title
     * Home: name r.t.Home, category r.t, m_quelle r.t.Home.tool.t, m_cid t_Home.
     */
    private HashMap<String, String> getParametersForPageView(String pageTitle, String oneTagPageType) {
        // name value will look like this:  "[root].[toolname].[pagetitle]"
        String nameParameter = context.getString(R.string.comscore_label_name_value_root)
                + "." + context.getString(R.string.comscore_label_mt_tool_value) + "." + pageTitle;
        // ns category value will look like this:  "[root].[toolname]"
        String nsCategoryParameter = context.getString(R.string.comscore_label_name_value_root)
                + "." + context.getString(R.string.comscore_label_mt_tool_value);
        // m_quelle value will look like this: "[name].tool.[toolname]"
        String mQuelleParameter = nameParameter + ".tool." + context.getString(R.string.comscore_label_mt_tool_value);
        // m_cid value will look like this: "[toolname]_[pagetitle]"
        String mCidParameter = context.getString(R.string.comscore_label_mt_tool_value)
                + "_" + pageTitle;
        // Page views put this same resource value into both date labels; play events put the
        // current time there instead.
        String emptyDateParameter = context.getString(R.string.comscore_empty_date_value);

        HashMap<String, String> eventParameters = new HashMap<>();
        eventParameters.put(context.getString(R.string.comscore_label_name), nameParameter);
        eventParameters.put(context.getString(R.string.comscore_label_ns_category), nsCategoryParameter);
        eventParameters.put(context.getString(R.string.comscore_label_m_quelle), mQuelleParameter);
        eventParameters.put(context.getString(R.string.comscore_label_m_cid), mCidParameter);
        eventParameters.put(context.getString(R.string.comscore_label_m_otp), oneTagPageType);
        eventParameters.put(context.getString(R.string.comscore_label_m_pdt), emptyDateParameter);
        eventParameters.put(context.getString(R.string.comscore_label_m_adt), emptyDateParameter);
        // Each dot-separated part of m_quelle becomes a numbered label starting at 1. For
        // r.t.Home.tool.t that gives m_h1=r up to m_h5=t. A title containing dots adds more parts.
        String[] mHParameters = mQuelleParameter.split("\\.");
        String mHParameterNameRoot = context.getString(R.string.comscore_label_m_h);
        for (int i = 0; i < mHParameters.length; i++) {
            String mHParameterName = mHParameterNameRoot + String.valueOf(i + 1);
            eventParameters.put(mHParameterName, mHParameters[i]);
        }
        return eventParameters;
    }

    /**
     * Replaces any previous StreamSense instance with a fresh one labelled from the URL's query
     * string. It reads resources through the stored context, so init must have run first.
     */
    public void initStreamSenseForUrl(@NonNull String comScorePixelUrl) {
        if (comScorePixelUrl == null || TextUtils.isEmpty(comScorePixelUrl)) {
            throw new IllegalArgumentException("ComScorePixelUrl must not be null");
        }
        streamSense = new StreamSense();
        streamSense.setLabels(getPersistentParametersForStreamSense(getAllQueryParametersFromUrl(comScorePixelUrl)));
    }

    /**
     * Dropping the reference makes later logStreamSenseEvent calls do nothing until
     * initStreamSenseForUrl runs again.
     */
    public void destroyStreamSense() {
        streamSense = null;
    }

    public void logStreamSenseEvent(StreamSenseEventType streamSenseEventType) {
        if (streamSense != null && context != null && OptOutPreferences.isTrackingEnabled(context)) {
            HashMap<String, String> eventParameters = new HashMap<>();
            // Only the current date in streamSenseDateFormat is sent with the event; the content
            // labels were set once when the instance was created.
            String currentDate = streamSenseDateFormat.format(new Date().getTime());
            eventParameters.put(context.getString(R.string.comscore_streamsense_label_ns_st_dt), currentDate);
            streamSense.notify(streamSenseEventType, eventParameters, 0);
        }
    }

    // MARK: Private methods

    private HashMap<String, String> getAllQueryParametersFromUrl(String comScorePixelUrl) {
        HashMap<String, String> queryParametersMap = new HashMap<>();

        // indexOf returns -1 when there is no "?", so the start becomes 0 and the whole string is
        // parsed as the query. For x?a=1&b=2 the start is 2, which gives the pairs a=1 and b=2.
        int startPositionQueryParams = comScorePixelUrl.indexOf("?") + 1;
        String[] queryParameters = comScorePixelUrl.substring(startPositionQueryParams).split("&");
        for (String queryParameter : queryParameters) {
            // A pair with no "=" or an empty value gets the value "". An "=" inside the value is
            // cut off at the next "=". Values are not URL-decoded, and when a key repeats, the last
            // value wins.
            String[] keyValuePair = queryParameter.split("=");
            String key = keyValuePair[0];
            String value = keyValuePair.length > 1 ? keyValuePair[1] : "";
            queryParametersMap.put(key, value);
        }
        return queryParametersMap;
    }

    /**
     * Copies only known keys from the parsed query. With m_cid=42 and name=n, the name becomes
     * n.audiolivestream.42 and the page type becomes audiolivestreamplay. Both keys must be
     * present for any of the three to be set. A null or empty map returns an empty map, without
     * even the date labels.
     */
    private HashMap<String, String> getParametersForComScorePlayEvent(HashMap<String, String>
                                                                              queryParameters) {
        HashMap<String, String> comScoreParameters = new HashMap<>();
        String keyContentId = context.getString(R.string.comscore_label_m_cid);
        String keyName = context.getString(R.string.comscore_label_name);
        String keyCategory = context.getString(R.string.comscore_label_ns_category);
        String keySource = context.getString(R.string.comscore_label_m_quelle);
        String keyUuid = context.getString(R.string.comscore_label_uuid);
        String keyType = context.getString(R.string.comscore_label_m_otp);
        String keyDatePdt = context.getString(R.string.comscore_label_m_pdt);
        String keyDateAdt = context.getString(R.string.comscore_label_m_adt);

        if (queryParameters != null && !queryParameters.isEmpty()) {
            if (queryParameters.containsKey(keyContentId) && queryParameters.containsKey(keyName)) {
                String contentId = queryParameters.get(keyContentId);
                String name = queryParameters.get(keyName) + ".audiolivestream." + contentId;
                comScoreParameters.put(keyName, name);
                comScoreParameters.put(keyContentId, contentId);
                comScoreParameters.put(keyType, OTP_AUDIO_STREAM);
            }

            if (queryParameters.containsKey(keyCategory)) {
                comScoreParameters.put(keyCategory, queryParameters.get(keyCategory));
            }

            if (queryParameters.containsKey(keySource)) {
                String source = queryParameters.get(keySource);
                // The source value is split into numbered m_h labels exactly as in
                // getParametersForPageView.
                String[] mHParameters = source.split("\\.");
                String mHParameterNameRoot = context.getString(R.string.comscore_label_m_h);
                for (int i = 0; i < mHParameters.length; i++) {
                    String mHParameterName = mHParameterNameRoot + String.valueOf(i + 1);
                    comScoreParameters.put(mHParameterName, mHParameters[i]);
                }
                comScoreParameters.put(keySource, source);
            }

            if (queryParameters.containsKey(keyUuid)) {
                comScoreParameters.put(keyUuid, queryParameters.get(keyUuid));
            }

            // Both date labels get the same current time, formatted with the minute-precision
            // pattern.
            String currentDate = comScoreDateFormat.format(new Date().getTime());
            comScoreParameters.put(keyDateAdt, currentDate);
            comScoreParameters.put(keyDatePdt, currentDate);
        }
        return comScoreParameters;
    }

    /**
     * Builds the labels given to a new StreamSense instance. The content id is stored twice, under
     * the ns_st_ci key and under its original key. The four fixed counters are added only when the
     * query map is non-empty.
     */
    private HashMap<String, String> getPersistentParametersForStreamSense(HashMap<String, String>
                                                                                  queryParameters) {

        HashMap<String, String> streamSenseParameters = new HashMap<>();
        String keyContentId = context.getString(R.string.comscore_streamsense_xml_m_cid);
        String keyProgramTitle = context.getString(R.string.comscore_streamsense_label_ns_st_pr);
        String keyEpisodeTitle = context.getString(R.string.comscore_streamsense_label_ns_st_ep);
        String keyName = context.getString(R.string.comscore_streamsense_label_name);

        if (queryParameters != null && !queryParameters.isEmpty()) {
            if (queryParameters.containsKey(keyContentId)) {
                streamSenseParameters.put(context.getString(R.string.comscore_streamsense_label_ns_st_ci),
                        queryParameters.get(keyContentId));
                streamSenseParameters.put(keyContentId, queryParameters.get(keyContentId));
            }

            if (queryParameters.containsKey(keyProgramTitle)) {
                streamSenseParameters.put(keyProgramTitle, queryParameters.get(keyProgramTitle));
            }

            if (queryParameters.containsKey(keyName)) {
                streamSenseParameters.put(keyName, queryParameters.get(keyName));
            }

            if (queryParameters.containsKey(keyEpisodeTitle)) {
                streamSenseParameters.put(keyEpisodeTitle, queryParameters.get(keyEpisodeTitle));
            }

            streamSenseParameters.put(context.getString(R.string.comscore_streamsense_label_ns_st_cn), "1");
            streamSenseParameters.put(context.getString(R.string.comscore_streamsense_label_ns_st_cl), "0");
            streamSenseParameters.put(context.getString(R.string.comscore_streamsense_label_ns_st_pn), "0");
            streamSenseParameters.put(context.getString(R.string.comscore_streamsense_label_ns_st_tp), "0");
        }
        return streamSenseParameters;
    }


    // MARK: Cookie Handling for Tracking Opt Out

    public static String getCookieForTracking() {
        // The expiry is the current time plus one day, formatted in UTC.
        String expiresDate = cookieDateFormat.format(new Date().getTime() + COOKIE_MAX_AGE_DELTA_MILLISECONDS);
        TrackingCookie comScoreCookie = TrackingCookie.createComScoreCookie(expiresDate);
        return comScoreCookie.toString();
    }
}
