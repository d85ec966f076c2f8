/*
 * Lets the user compose a traffic report and submit it over HTTP. Kind and direction rows act as
 * exclusive toggles; each tap, and a location connection while the location line is blank,
 * rebuilds an auto-filled German description from those choices and a reverse-geocoded street,
 * while the location line shows the geocoded address of coordinates saved in preferences or else
 * of the current fix. descriptionManualChange, defaultDescriptionText and descriptionUpdates
 * decide whether a finished lookup may overwrite the description, and the phone number is restored
 * from and saved to its own preferences. sendReport validates on a worker thread, posts a signed
 * form with credentials, and reports back through a dialog, or a toast plus an event-bus event,
 * with requestIsPending preventing overlapping submissions.
 */
package com.zallador.mdrmigration.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.NetworkUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.events.OnTrafficReportSubmittedEvent;
import com.zallador.mdrmigration.events.UpdateTrafficFragmentAfterFilteringEvent;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reads mCurrentLocation and DEFAUL_CURRENT_LOCATION from PlayServiceFragment but never assigns
 * them here; onCreateView and onConnected call through to the superclass first.
 */
public class TrafficReportFragment extends PlayServiceFragment{

    private static final String TAG = "TrafficReportFragment";

    /**
     * Preference file name and the key under which the phone number is kept between reports;
     * onCreateView reads the phone key and the phone watcher writes it.
     */
    public static String REPORT_PERSONAL_DATA_PREFS = "report_personal_data_prefs";
    public static String REPORT_PERSONAL_DATA_PHONE = "report_personal_data_phone";
    public static String REPORT_PERSONAL_DATA_FIRSTNAME = "report_personal_data_firstname";
    public static String REPORT_PERSONAL_DATA_LASTNAME = "report_personal_data_lastname";

    /**
     * Assigned directly by TrafficReportFragment$$ViewBinder, so these are null until
     * ButterKnife.bind runs in onCreateView and again after unbind.
     */
    @Bind(R.id.checkbox_autobahn) public CheckBox checkboxAutobahn;
    @Bind(R.id.checkbox_into_town) public CheckBox checkboxIntoTown;
    @Bind(R.id.checkbox_out_of_town) public CheckBox checkboxOutOfTown;
    @Bind(R.id.checkbox_speed_trap) public CheckBox checkboxSpeedTrap;
    @Bind(R.id.checkbox_traffic_jam) public CheckBox checkboxTrafficJam;
    @Bind(R.id.textview_location) public TextView textviewLocation;
    @Bind(R.id.edittext_description) public EditText edittextDescription;
    @Bind(R.id.edittext_mobile_number) public EditText edittextMobileNumber;

    private View view;
    /**
     * True while the description holds non-blank text that differs from the last auto-filled text;
     * while set, updateDescriptionText stops overwriting the field and returns the typed text
     * instead.
     */
    private boolean descriptionManualChange = false;
    private Geocoder geocoder;
    private TextWatcher descrTextWatcher;
    private TextWatcher phoneTextWatcher;
    private SharedPreferences locationSharedPreferences;
    private SharedPreferences personalSharedPreferences;
    /**
     * Set before a submission thread starts and cleared when a response arrives, on any exception,
     * and in displayErrorMessage, so a validation error also re-enables submission.
     */
    private boolean requestIsPending = false;
    /**
     * The activity of the last created view; the worker threads use it, as they may finish after
     * the user has left this screen.
     */
    private Activity activity;
    /**
     * The description last filled in by updateDescriptionText.
     */
    private String defaultDescriptionText;
    /**
     * Counts the description updates begun; a lookup's text is shown only if no later update began
     * while it ran and the user typed none, so a kind, direction or text chosen meanwhile stays.
     */
    private final AtomicInteger descriptionUpdates = new AtomicInteger();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_traffic_report, container, false);
        ButterKnife.bind(this, view);
        activity = getActivity();
        geocoder = new Geocoder(getActivity(), UIUtils.getAppLocale());
        // Holds coordinates under "lat" and "long" that getLatitude and getLongitude prefer over
        // the current fix; it is cleared on back press, by clearPrefs and after a successful
        // submission.
        locationSharedPreferences = getActivity().getSharedPreferences("PREFERENCE_LOCATE_POSITION", Context.MODE_PRIVATE);
        personalSharedPreferences = getActivity().getSharedPreferences(REPORT_PERSONAL_DATA_PREFS, Context.MODE_PRIVATE);

        //Restore phone from preference
        edittextMobileNumber.setText(personalSharedPreferences.getString(REPORT_PERSONAL_DATA_PHONE, ""));
        // Runs after every change, including setText from updateDescriptionText; because
        // defaultDescriptionText is assigned before that setText, auto text compares equal and
        // leaves the flag false. Blanking the field also clears the flag, so the next choice
        // refills it.
        descrTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String currentDescriptionText = edittextDescription.getText().toString();
                descriptionManualChange = !currentDescriptionText.equals(defaultDescriptionText) && currentDescriptionText.trim().length() > 0;
            }
        };
        // Writes the phone on every keystroke with commit, a synchronous write; it is attached
        // only in onResume, after the restore above, so restoring the saved number does not write
        // it back.
        phoneTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = edittextMobileNumber.getText().toString();
                personalSharedPreferences.edit().putString(REPORT_PERSONAL_DATA_PHONE, phone).commit();
            }
        };
        ((MainActivity)getActivity()).setOnBackPressedListener(new OnBackPressedListener(getActivity()) {
            @Override
            public boolean onBackPressed() {

                //Make sure preference is cleared
                locationSharedPreferences.edit().clear().commit();

                // Handler() binds to the looper of the thread delivering the back press, and the
                // filtering event is posted on it 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusProvider.getInstance().post(new UpdateTrafficFragmentAfterFilteringEvent());
                    }
                }, 100);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers are added here and removed in onPause, so each resume registers them exactly
        // once.
        edittextDescription.addTextChangedListener(descrTextWatcher);
        edittextMobileNumber.addTextChangedListener(phoneTextWatcher);

        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
        ComScoreLogger.getInstance().logPageView(getString(R.string.comscore_page_title_traffic_report), "list");
    }

    @Override
    public void onPause() {
        edittextDescription.removeTextChangedListener(descrTextWatcher);
        edittextMobileNumber.removeTextChangedListener(phoneTextWatcher);
        super.onPause();
    }

    /**
     * Returns the description to submit: a freshly built default text while the user has not typed
     * their own, or else the field's current text.
     */
    private String updateDescriptionText(){

        String descriptionText = "";

        if (!descriptionManualChange) {
            // Each automatic update takes a sequence number before the possibly slow geocoder
            // call. Example: two quick taps start updates 1 and 2; if update 1's lookup finishes
            // last, its runnable sees the counter at 2 and discards its text, so the later choice
            // wins.
            final int update = descriptionUpdates.incrementAndGet();
            descriptionText = getDefaultDescriptionText();
            final String description = descriptionText;
            // The field is written on the UI thread because callers include worker threads, and
            // the manual flag is checked again there since the user may have typed while the
            // lookup ran.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (update == descriptionUpdates.get() && !descriptionManualChange) {
                        defaultDescriptionText = description;
                        edittextDescription.setText(description);
                    }
                }
            });
        } else {
            // Typed text is returned unchanged, so sendReport submits exactly what the user
            // entered.
            descriptionText = edittextDescription.getText().toString();
        }
        return descriptionText;
    }

    /**
     * Builds the description from the checkboxes and, when connected, the street of the first
     * reverse-geocoded address. Example: speed trap and into town with street "Hauptstraße" give
     * "Blitzer stadteinwärts auf der Hauptstraße"; with neither kind checked it starts
     * "Verkehrsstörung ", and autobahn adds no direction word. The marker check casts to float
     * because the getters return floats.
     */
    private String getDefaultDescriptionText(){
        StringBuffer buf = new StringBuffer();

        buf.append(checkboxSpeedTrap.isChecked() ? "Blitzer " : "Verkehrsstörung ");
        buf.append(checkboxIntoTown.isChecked() ? "stadteinwärts " : checkboxOutOfTown.isChecked() ? "stadtauswärts " : "");

        //If Location is unknown do not get address from coordinates
        if (getLatitude() == (float)DEFAUL_CURRENT_LOCATION.latitude && getLongitude() == (float)DEFAUL_CURRENT_LOCATION.longitude) {
            return buf.toString();
        }

        try {
            if (NetworkUtils.isConnected(activity)) {
                // Asks for at most one result; an IOException or an empty list leaves the text
                // without a street part.
                List<Address> addresses = geocoder.getFromLocation(getLatitude(), getLongitude(), 1);
                if (addresses.size() > 0) {
                    if (addresses.get(0).getThoroughfare()!=null) {
                        buf.append("auf der " + addresses.get(0).getThoroughfare());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Geocodes on the calling thread and only posts the finished string to the UI thread.
     */
    private void setLocationTextview(){
        final String string = getLocationString();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                textviewLocation.setText(string);
            }
        });
    }

    private String getLocationString(){

        //If Location is unknown do not set Address textView
        if (getLatitude() == (float)DEFAUL_CURRENT_LOCATION.latitude && getLongitude() == (float)DEFAUL_CURRENT_LOCATION.longitude) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(getLatitude(), getLongitude(), 1);
            if (addresses.size() > 0) {
                if (addresses.get(0).getAddressLine(0) != null) {
                    buf.append(addresses.get(0).getAddressLine(0));
                }
                if (addresses.get(0).getLocality() != null) {
                    if (buf.length() > 0) {
                        buf.append(", ");
                    }
                    buf.append(addresses.get(0).getLocality());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * A saved "lat" value wins; otherwise the current fix, narrowed to float, is used.
     */
    private float getLatitude(){
        return locationSharedPreferences.getFloat("lat", (float)mCurrentLocation.latitude);
    }

    private float getLongitude(){
        return locationSharedPreferences.getFloat("long", (float)mCurrentLocation.longitude);
    }

    @OnClick(R.id.report_row_location)
    public void onTrafficLocationClick() {
        // Navigation to LocatePositionFragment goes through the event bus rather than a fragment
        // transaction here.
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(new LocatePositionFragment()));
    }

    /**
     * Toggles the jam choice and clears speed trap, so getReportTypeValue sees at most one kind
     * checked; the description is then recomputed.
     */
    @OnClick(R.id.report_row_traffic_jam)
    public void onTrafficJamClick() {
        checkboxTrafficJam.setChecked(!checkboxTrafficJam.isChecked());
        checkboxSpeedTrap.setChecked(false);
        updateDescriptionText();
    }

    @OnClick(R.id.report_row_speed_trap)
    public void onSpeedTrapClick() {
        checkboxTrafficJam.setChecked(false);
        checkboxSpeedTrap.setChecked(!checkboxSpeedTrap.isChecked());
        updateDescriptionText();
    }

    /**
     * The three direction rows behave like radio buttons that can also be unchecked: each toggles
     * itself and clears the other two.
     */
    @OnClick(R.id.report_row_into_town)
    public void onIntoTownClick() {
        checkboxIntoTown.setChecked(!checkboxIntoTown.isChecked());
        checkboxOutOfTown.setChecked(false);
        checkboxAutobahn.setChecked(false);
        updateDescriptionText();
    }

    @OnClick(R.id.report_row_out_of_town)
    public void onOutOfTownClick() {
        checkboxIntoTown.setChecked(false);
        checkboxOutOfTown.setChecked(!checkboxOutOfTown.isChecked());
        checkboxAutobahn.setChecked(false);
        updateDescriptionText();
    }

    @OnClick(R.id.report_row_autobahn)
    public void onAutobahnClick() {
        checkboxIntoTown.setChecked(false);
        checkboxOutOfTown.setChecked(false);
        checkboxAutobahn.setChecked(!checkboxAutobahn.isChecked());
        updateDescriptionText();
    }

    /**
     * Maps the kind to its form value: speed trap "1", jam "0", none null, which sendReport treats
     * as missing input.
     */
    private String getReportTypeValue(){
        return checkboxSpeedTrap.isChecked() ? "1" : checkboxTrafficJam.isChecked() ? "0" : null;
    }

    /**
     * Into town "0", out of town "1", autobahn "2", none null.
     */
    private String getReportDirectionValue(){
        return checkboxIntoTown.isChecked() ? "0" : checkboxOutOfTown.isChecked() ? "1" : checkboxAutobahn.isChecked() ? "2" : null;
    }

    @OnClick(R.id.add_report)
    public void sendReport() {
        // The flag is set here on the clicking thread before the worker starts, so further taps
        // are ignored until it is cleared.
        if (!requestIsPending) {
            requestIsPending = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String reportType = getReportTypeValue();
                    String reportDirection = getReportDirectionValue();
                    String reportPhone = edittextMobileNumber.getText().toString();
                    // Also refreshes the auto-filled description; the returned text, not the
                    // field's content, is what gets sent.
                    String descriptionText = updateDescriptionText();

                    //Validate input and display message if Required fields are not filled.
                    if (reportType == null || reportDirection == null || TextUtils.isEmpty(textviewLocation.getText())) {
                        displayErrorMessage(R.string.traffic_report_input_required);
                        return;
                    }

                    if (TextUtils.isEmpty(reportPhone)) {
                        displayErrorMessage(R.string.traffic_report_phone_number_required);
                        return;
                    }

                    String action = activity.getResources().getString(R.string.traffic_report_submit_url);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(action);

                    try {
                        try {
                            byte[] utf8Bytes = descriptionText.getBytes("UTF-8");
                            descriptionText = new String(utf8Bytes, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                        }
                        // Form fields go out in the order cat, com, cor, secret, dir, if2, txt,
                        // with the description sent as both com and txt. If the coordinate block
                        // throws, cor or secret may be absent while the request is still sent.
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                        nameValuePairs.add(new BasicNameValuePair("cat", reportType));
                        nameValuePairs.add(new BasicNameValuePair("com", descriptionText));

                        try {
                            // Coordinates become integers in units of 0.00001 degree, left-padded
                            // with zeros to at least seven characters. Example: latitude 52.52
                            // gives 5252000, already seven digits; longitude 9.99 gives 999000,
                            // padded to 0999000, so cor is "5252000;0999000".
                            long latitude = Math.round(locationSharedPreferences.getFloat("lat", (float)mCurrentLocation.latitude)*100000);
                            long longitude = Math.round(locationSharedPreferences.getFloat("long", (float)mCurrentLocation.longitude)*100000);
                            String latitudeText = String.valueOf(latitude);
                            String longitudeText = String.valueOf(longitude);
                            while (latitudeText.length() < 7)
                                latitudeText = "0" + latitudeText;
                            while (longitudeText.length() < 7)
                                longitudeText = "0" + longitudeText;
                            String cor = latitudeText.trim() + ";" + longitudeText.trim();

                            nameValuePairs.add(new BasicNameValuePair("cor", String.valueOf(cor)));

                            //Sign the coordinates with the shared secret
                            MessageDigest md = MessageDigest.getInstance("SHA-1");
                            // The signature is the SHA-1 digest of cor followed by a constant
                            // string, written as lowercase hex with each byte padded to two
                            // digits, e.g. 0x0a becomes "0a", so the 20-byte digest yields 40
                            // characters.
                            byte byteData[] = md.digest((cor + "REPORT_SECRET_PLACEHOLDER").getBytes());
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < byteData.length; i++) {
                                String hex = Integer.toHexString(0xFF & byteData[i]);
                                if (hex.length() < 2) hex = "0" + hex;
                                sb.append(hex);
                            }
                            nameValuePairs.add(new BasicNameValuePair("secret", sb.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        nameValuePairs.add(new BasicNameValuePair("dir", reportDirection));
                        nameValuePairs.add(new BasicNameValuePair("if2", reportPhone));
                        nameValuePairs.add(new BasicNameValuePair("txt", descriptionText));

                        try {
                            // The User-Agent is the configured name followed by
                            // "/versionName/versionCode", e.g. ending "/1.4/14"; if the package
                            // lookup fails, the bare name is sent.
                            PackageInfo packageinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                            String versionName = packageinfo.versionName;
                            int versionCode = packageinfo.versionCode;
                            String userAgent = activity.getResources().getString(R.string.traffic_report_user_agent) + "/" + versionName + "/" + versionCode;
                            httpPost.setHeader("User-Agent", userAgent);
                        } catch (PackageManager.NameNotFoundException e) {
                            String userAgent = activity.getResources().getString(R.string.traffic_report_user_agent);
                            httpPost.setHeader("User-Agent", userAgent);
                        }
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        BasicCredentialsProvider cp = new BasicCredentialsProvider();
                        // AuthScope.ANY offers these credentials to whatever host and realm issues
                        // an authentication challenge.
                        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(activity.getResources().getString(R.string.traffic_report_submit_username), activity.getResources().getString(R.string.traffic_report_submit_password));
                        cp.setCredentials(AuthScope.ANY, credentials);
                        httpClient.setCredentialsProvider(cp);

                        sendComScoreFormEvent("start");
                        Log.d("DEBUG", "###" + httpPost.getRequestLine().getUri());
                        HttpResponse response = httpClient.execute(httpPost);
                        int sc = response.getStatusLine().getStatusCode();
                        Log.v("DEBUG", "submit message status code = " + sc);
                        // Cleared as soon as any response arrives, before its status is judged.
                        requestIsPending = false;

                        // Only status 200 counts as success; any other code, e.g. 500, appears as
                        // "(code 500)" in the dialog.
                        if (sc != 200) {
                            sendComScoreFormEvent("error");
                            displayErrorMessage("Die Verkehrsmeldung konnte nicht abgesendet werden! (code " + sc + ")");
                            return;
                        }
                        sendComScoreFormEvent("erfolg");
                        // Clearing the location preferences makes the next report start from the
                        // current fix again; the event and the centered toast run on the UI
                        // thread.
                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                locationSharedPreferences.edit().clear().commit();
                                EventBusProvider.getInstance().post(new OnTrafficReportSubmittedEvent());
                                Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.traffic_report_submit_success), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        };
                        activity.runOnUiThread(r);
                    } catch (Exception e) {
                        // Any failure while building or sending the request lands here, clears the
                        // flag and shows the generic failure dialog.
                        requestIsPending = false;
                        sendComScoreFormEvent("error");
                        e.printStackTrace();
                        displayErrorMessage(R.string.traffic_report_submit_failure);
                    }
                }

            }).start();

        }
    }

    /**
     * Resolves the text through the stored activity rather than the fragment, then shows it like
     * any other message.
     */
    private void displayErrorMessage(int messageResourceId) {
        String errorMessage = activity.getString(messageResourceId);
        displayErrorMessage(errorMessage);
    }

    /**
     * Shows a non-cancelable dialog with a single OK button on the UI thread and clears
     * requestIsPending there, which is how validation errors, returning before any request,
     * re-enable submission.
     */
    private void displayErrorMessage(final String errorMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestIsPending = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(errorMessage)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Logs a form state, in this class "start", "error" or "erfolg", under the traffic-report page
     * title.
     */
    private void sendComScoreFormEvent(String state) {
        Log.d(TAG, "sendComScoreFormEvent state: " + state);
        ComScoreLogger.getInstance().logFormEvent(activity.getString(R.string.comscore_page_title_traffic_report), "list", state);
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // Looks up only while the location text is blank, so a reconnect after the address is
        // filled does not geocode again.
        if (textviewLocation.getText().toString().trim().length() == 0){
            // The geocoder lookups block on the network, so they run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setLocationTextview();
                    updateDescriptionText();
                }
            }).start();
        }
    }

    /**
     * Drops the saved coordinates so getLatitude and getLongitude fall back to the current fix.
     */
    public void clearPrefs(){
        locationSharedPreferences.edit().clear().commit();
    }
}
