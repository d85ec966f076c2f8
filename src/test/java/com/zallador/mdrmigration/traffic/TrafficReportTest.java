/*
 * Exercises the traffic report screen under Robolectric with a Geocoder shadow, PlacesGeocoder,
 * which answers any coordinates with the nearest of three places. Tests start the backend, may
 * give the device a last known GPS position, and open the report tab through the drawer and the
 * tab bar. They then click rows, type text and check the location and description fields, the map
 * camera, dialogs, toasts and the reports the backend stored. PlacesGeocoder's static fields are
 * shared with the test thread. A semaphore lets a test hold one lookup running off the UI thread
 * while the user acts, and a flag records whether any lookup ran on the main looper.
 */
package com.zallador.mdrmigration.traffic;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zallador.mdrmigration.AppTestSupport;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.fragments.LocatePositionFragment;
import com.zallador.mdrmigration.fragments.MyMapFragment;
import com.zallador.mdrmigration.fragments.TrafficListFragment;
import com.zallador.mdrmigration.fragments.TrafficReportFragment;
import com.zallador.mdrmigration.views.TrafficTabNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Config installs PlacesGeocoder as the Geocoder shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficReportTest.PlacesGeocoder.class)
public class TrafficReportTest {

    private MainActivity activity;

    @Test
    public void reportWithChosenPositionIsSentAndStored() throws Exception {
        // The returned backend is kept so the reports it stored can be read later.
        Backend backend = AppTestSupport.backend();
        // The position is set before the app starts, so the report screen's first lookup finds
        // Dresden.
        deviceInDresden();
        openReport();
        // The location text is the address line, then ", ", then the locality, so "Prager Straße"
        // with number "10" in "Dresden" reads "Prager Straße 10, Dresden".
        waitForText(R.id.textview_location, "Prager Straße 10, Dresden");

        click(R.id.report_row_traffic_jam);
        click(R.id.report_row_into_town);
        // The description is built from the kind, the direction and the geocoded street.
        assertEquals("Verkehrsstörung stadteinwärts auf der Prager Straße", text(R.id.edittext_description));

        // the map opens on the current position; the user moves it to Leipzig and takes its centre
        click(R.id.report_row_location);
        assertTrue(activity.getCurrentFragment() instanceof LocatePositionFragment);
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_location)).getMap();
        // The map opens on the device's last known position.
        assertEquals(new LatLng(51.05f, 13.74f), map.getCameraPosition().target);
        // The Leipzig row is nearest: |51.342 − 51.3421| + |12.38 − 12.3795| = 0.0006 degrees.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.3421, 12.3795), 16));
        click(R.id.set_location);
        assertTrue(report() != null);
        waitForText(R.id.textview_location, "Richard-Wagner-Straße 1, Leipzig");
        // Changing the position keeps the chosen kind.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_traffic_jam)).isChecked());
        waitForText(R.id.edittext_description, "Verkehrsstörung stadteinwärts auf der Richard-Wagner-Straße");
        // a second visit opens on the stored position
        click(R.id.report_row_location);
        map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_location)).getMap();
        // The second visit opens on the position taken from the map, not on the device's position.
        assertEquals(new LatLng(51.3421f, 12.3795f), map.getCameraPosition().target);
        // an edited description stays, also when typed while the street is still looked up
        actWhileTheStreetLookupRuns(() -> {
            click(R.id.set_location);
            return null;
        }, () -> ((EditText) activity.findViewById(R.id.edittext_description)).setText("Stau vor dem Hauptbahnhof"));
        assertEquals("Stau vor dem Hauptbahnhof", text(R.id.edittext_description));
        // Changing direction rewrites only a generated description, so the typed one stays.
        click(R.id.report_row_out_of_town);
        assertEquals("Stau vor dem Hauptbahnhof", text(R.id.edittext_description));
        ((EditText) activity.findViewById(R.id.edittext_mobile_number)).setText("0341 123456");
        click(R.id.add_report);
        waitForSentToast();

        Map<String, String> sent = backend.trafficReports().get(0);
        // cat 0 is the traffic jam and dir 1 is out of town. cor is latitude and longitude times
        // 100000, so 51.3421 gives 5134210. The secret varies per report and is taken from the map
        // itself.
        assertEquals("{cat=0, com=Stau vor dem Hauptbahnhof, cor=5134210;1237950, secret=" + sent.get("secret")
                + ", dir=1, if2=0341 123456, txt=Stau vor dem Hauptbahnhof, User-Agent=RadioAppVerkehr/2.1.4/31}", sent.toString());
        // After sending, the list tab (index 0) is shown.
        assertTrue(shown() instanceof TrafficListFragment);
        assertEquals(0, ((TrafficTabNavigation) activity.findViewById(R.id.traffic_tab_navigation)).getCurrentSelectedIndex());

        // the next report: the phone number is kept, the position is the current one again
        tab(3);
        // Returning to the report tab keeps the phone number, and the location is looked up anew
        // from the device.
        assertEquals("0341 123456", text(R.id.edittext_mobile_number));
        waitForText(R.id.textview_location, "Prager Straße 10, Dresden");
    }

    @Test
    public void missingFieldsAndRefusedReport() throws Exception {
        // no position known: the map opens on the default area
        openReport();
        // No permission and no last known position, so the location stays empty.
        assertEquals("", text(R.id.textview_location));
        click(R.id.report_row_speed_trap);
        click(R.id.report_row_autobahn);
        // With no street known, the description is the kind's word followed by a space.
        assertEquals("Blitzer ", text(R.id.edittext_description));
        sendAndExpect(activity.getString(R.string.traffic_report_input_required));

        click(R.id.report_row_location);
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_location)).getMap();
        // The map opens on its default area, whose nearest row is Flughafen; its empty house
        // number is trimmed away in "Flughafen, Schkeuditz".
        assertEquals(new LatLng(51.41078567504883, 12.170479774475098), map.getCameraPosition().target);
        click(R.id.set_location);
        waitForText(R.id.textview_location, "Flughafen, Schkeuditz");
        sendAndExpect(activity.getString(R.string.traffic_report_phone_number_required));

        // a backend with another secret refuses the signature
        ((EditText) activity.findViewById(R.id.edittext_mobile_number)).setText("0341 123456");
        // A fresh data directory whose users file holds a different report secret, for a second
        // backend on the same port.
        File data = Files.createTempDirectory("backend-other-secret").toFile();
        try (FileWriter users = new FileWriter(new File(data, "users.properties"))) {
            users.write("report.user=verkehr\nreport.password=melden2016\nreport.secret=ANDERES_GEHEIMNIS\n");
        }
        AppTestSupport.stopBackend();
        Backend other = Backend.start(AppTestSupport.PORT, data);
        try {
            // The refusal's HTTP status 403 appears in the dialog text, and nothing is stored.
            sendAndExpect("Die Verkehrsmeldung konnte nicht abgesendet werden! (code 403)");
            assertEquals(0, other.trafficReports().size());
        } finally {
            other.stop();
            // The default backend is started again even when the asserts fail, so later tests have
            // it.
            AppTestSupport.backend();
        }
    }

    @Test
    public void addressesLookedUpOffTheUiThreadAndReportConfirmedAfterLeaving() throws Exception {
        Backend backend = AppTestSupport.backend();
        deviceInDresden();
        // The flag is cleared, so only lookups made by this test count.
        PlacesGeocoder.onUiThread = false;
        openReport();
        waitForText(R.id.textview_location, "Prager Straße 10, Dresden");
        waitForText(R.id.edittext_description, "Verkehrsstörung auf der Prager Straße");
        ((EditText) activity.findViewById(R.id.edittext_description)).setText("Stau am Albertplatz");
        // Both opening lookups ran off the main looper.
        assertFalse(PlacesGeocoder.onUiThread);

        click(R.id.report_row_traffic_jam);
        click(R.id.report_row_into_town);
        ((EditText) activity.findViewById(R.id.edittext_mobile_number)).setText("0341 123456");
        // the backend answers once the user is on the list
        synchronized (backend) {
            // Send and tab switch run inside the block, so the success toast is awaited only after
            // leaving the report screen.
            click(R.id.add_report);
            tab(0);
        }
        waitForSentToast();
        List<Map<String, String>> reports = backend.trafficReports();
        // The text typed over the generated description is the text sent.
        assertEquals("Stau am Albertplatz", reports.get(reports.size() - 1).get("txt"));
    }

    @Test
    public void kindChosenWhileTheOpeningLookupRunsStaysAndIsSent() throws Exception {
        Backend backend = AppTestSupport.backend();
        deviceInDresden();
        // the geocoder answers the opening street lookup only after the user has tapped a kind
        actWhileTheStreetLookupRuns(() -> {
            openReport();
            return null;
        }, () -> click(R.id.report_row_speed_trap));
        assertEquals("Prager Straße 10, Dresden", text(R.id.textview_location));
        // The late answer fills the street into a description built from the kind the user picked
        // meanwhile.
        assertEquals("Blitzer auf der Prager Straße", text(R.id.edittext_description));

        click(R.id.report_row_out_of_town);
        assertEquals("Blitzer stadtauswärts auf der Prager Straße", text(R.id.edittext_description));
        ((EditText) activity.findViewById(R.id.edittext_mobile_number)).setText("0345 444555");
        click(R.id.add_report);
        waitForSentToast();
        List<Map<String, String>> reports = backend.trafficReports();
        Map<String, String> sent = reports.get(reports.size() - 1);
        // cat 1 is the speed trap and dir 1 is out of town.
        assertEquals("1|1|Blitzer stadtauswärts auf der Prager Straße", sent.get("cat") + "|" + sent.get("dir") + "|" + sent.get("txt"));
    }

    @Test
    public void locateMapLeavesNoMapBehindAndAppDestroyedOnIt() throws Exception {
        openReport();
        click(R.id.report_row_location);
        // Back closes the map, and a second visit must not leave the first map fragment behind.
        activity.onBackPressed();
        AppTestSupport.idle();
        click(R.id.report_row_location);
        int maps = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments still added count, so exactly one map is live.
            maps += fragment instanceof MyMapFragment && fragment.isAdded() ? 1 : 0;
        }
        assertEquals(1, maps);
        // the stopped app is destroyed (its state saved), then started anew
        AppTestSupport.startApp();
    }

    private void waitForText(int id, String expected) throws Exception {
        // Waits for the exact text, with a bound of 5000.
        AppTestSupport.waitFor(() -> expected.equals(text(id)), 5000);
    }

    /**
     * Starts the screen's opening lookups; while the description's street lookup runs off the UI
     * thread, the user acts; then it answers.
     */
    private void actWhileTheStreetLookupRuns(Callable<?> start, Runnable action) throws Exception {
        // One permit: the first lookup off the UI thread takes it at once, and the next one, the
        // description's street lookup, queues on it.
        PlacesGeocoder.offUiPermits = new Semaphore(1);
        try {
            start.call();
            // A queued thread shows the lookup is being held, so the user's action happens during
            // it.
            AppTestSupport.waitFor(() -> PlacesGeocoder.offUiPermits.hasQueuedThreads(), 5000);
            action.run();
        } finally {
            // Released in finally, so the held lookup never stays blocked even if the action
            // throws. The field is then cleared, so later lookups do not wait.
            PlacesGeocoder.offUiPermits.release();
            PlacesGeocoder.offUiPermits = null;
        }
        // Joins the last lookup that entered the wait, then idles so its result posted to the UI
        // is applied.
        PlacesGeocoder.offUiLookup.join();
        AppTestSupport.idle();
    }

    /** Waits for the toast that confirms a sent report. */
    private void waitForSentToast() throws Exception {
        AppTestSupport.waitFor(() -> activity.getString(R.string.traffic_report_submit_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private void sendAndExpect(String message) throws Exception {
        // Cleared first, so the dialog found afterwards comes from this click.
        ShadowAlertDialog.reset();
        click(R.id.add_report);
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The positive button closes the dialog, so the next click can show a new one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /** The device is in Dresden. */
    private static void deviceInDresden() {
        // Granting fine location lets the app read the last known GPS position set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location dresden = new Location(LocationManager.GPS_PROVIDER);
        dresden.setLatitude(51.05);
        dresden.setLongitude(13.74);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, dresden);
    }

    /** Starts the app and opens the traffic screen's Melden tab. */
    private void openReport() throws Exception {
        AppTestSupport.backend();
        activity = AppTestSupport.startApp().get();
        // Tab index 3 is the report tab.
        AppTestSupport.pickDrawerEntry(activity, "Verkehr", "Liste");
        tab(3);
        assertTrue(report() != null);
    }

    private TrafficReportFragment report() {
        Fragment shown = shown();
        return shown instanceof TrafficReportFragment ? (TrafficReportFragment) shown : null;
    }

    private Fragment shown() {
        // The tab content lives in traffic_fragment_container of the current fragment's child
        // fragment manager.
        return activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.traffic_fragment_container);
    }

    private void tab(int index) {
        ((TrafficTabNavigation) activity.findViewById(R.id.traffic_tab_navigation)).navigationItemContainer.getChildAt(index).performClick();
        AppTestSupport.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The device's geocoder: the nearest of a few known places; notes a lookup on the UI thread.
     * While {@link #offUiPermits} is set, a lookup off the UI thread waits for one of its permits.
     */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Only ever ORed with true, so it stays set once any lookup has run on the main looper.
         */
        static boolean onUiThread;
        /**
         * Volatile because lookup threads read it while the test thread sets and clears it.
         */
        static volatile Semaphore offUiPermits;
        /**
         * The thread of the latest lookup that waited for a permit, for the test to join.
         */
        static volatile Thread offUiLookup;

        /**
         * Each row is {latitude, longitude, thoroughfare, house number, locality}.
         */
        private static final String[][] PLACES = {{"51.05", "13.74", "Prager Straße", "10", "Dresden"},
                {"51.342", "12.38", "Richard-Wagner-Straße", "1", "Leipzig"}, {"51.41", "12.17", "Flughafen", "", "Schkeuditz"}};

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            onUiThread |= Looper.myLooper() == Looper.getMainLooper();
            Semaphore permits = offUiPermits;
            // A lookup on the main looper never waits, since that looper runs the test thread that
            // releases the permit.
            if (Looper.myLooper() != Looper.getMainLooper() && permits != null) {
                offUiLookup = Thread.currentThread();
                permits.acquireUninterruptibly();
            }
            String[] nearest = null;
            for (String[] place : PLACES) {
                // Strictly less, so on a tie the earlier row wins.
                if (nearest == null || distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = place;
                }
            }
            Address address = new Address(Locale.GERMANY);
            address.setThoroughfare(nearest[2]);
            // trim drops the space left by an empty house number: "Flughafen " becomes
            // "Flughafen".
            address.setAddressLine(0, (nearest[2] + " " + nearest[3]).trim());
            address.setLocality(nearest[4]);
            // One address is returned for any coordinates.
            return Arrays.asList(address);
        }

        private static double distance(String[] place, double latitude, double longitude) {
            // The sum of the absolute degree differences; the Dresden fix (51.05, 13.74) is 0 from
            // the first row and 0.292 + 1.36 = 1.652 from the Leipzig row.
            return Math.abs(Double.parseDouble(place[0]) - latitude) + Math.abs(Double.parseDouble(place[1]) - longitude);
        }
    }
}
