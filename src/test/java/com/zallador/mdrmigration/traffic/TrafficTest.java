/*
 * Robolectric tests that drive the app's traffic screens (list, map, filter and report tabs, plus
 * the drawer) against a local backend built from stubs/backend/data. Most tests begin with open(),
 * which starts the app, waits for the filter feed and picks a drawer entry; tab(), pick() and
 * shown() then switch screens and read the visible child fragment. Filter choices and the map's
 * last camera live in static fields, so @Before resets them, and calling newProcess() inside a
 * test mimics a restart. serve() swaps the running backend for an edited copy of its data, and
 * every test that uses it or stops the backend restores the default in a finally block.
 * typeRegionAndMotorwayRules calls the filtering utilities directly on hand-built messages,
 * without the UI.
 */
package com.zallador.mdrmigration.traffic;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zallador.mdrmigration.AppTestSupport;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.TrafficModuleUtils;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.fragments.BaseFragment;
import com.zallador.mdrmigration.fragments.TrafficDetailsFragment;
import com.zallador.mdrmigration.fragments.TrafficFilterFragment;
import com.zallador.mdrmigration.fragments.TrafficListFragment;
import com.zallador.mdrmigration.fragments.TrafficMainFragment;
import com.zallador.mdrmigration.fragments.TrafficMapFragment;
import com.zallador.mdrmigration.fragments.TrafficReportFragment;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.traffic.MDRTrafficFilterLocationsItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficListItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficLngLatItem;
import com.zallador.mdrmigration.views.TrafficTabNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

    /**
     * Kept so a test can pause and resume the activity; open() sets it.
     */
    private ActivityController<MainActivity> app;
    /**
     * The activity the helpers search for views; replaced on each open() or direct start.
     */
    private MainActivity activity;

    /** A new process: the filter choices and the map's last area are statics. */
    @Before
    public void newProcess() throws Exception {
        // Starts the default backend data; the finally blocks make the same call to restore it
        // after serve() or stopBackend().
        AppTestSupport.backend();
        // These two types are the rows the filter list shows checked by default; a new list each
        // time keeps one test's choices out of the next.
        TrafficFilterFragment.ENABLED_TYPE_FILTERS = Arrays.asList("Mobiler Blitzer", "Stau");
        // A mutable empty list, because some tests assign their own; empty means no region is
        // chosen.
        TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS = new ArrayList<>();
        TrafficFilterFragment.REGION_FILTER_CHANGED = false;
        // Null, so the map takes its camera from the data and not from a previous test.
        TrafficMapFragment.LAST_MAP_SETTINGS = null;
    }

    @Test
    public void listNearestFirstSearchDetailsAndRefresh() throws Exception {
        // the device is in Dresden
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The last known GPS location, from which the list measures its distances.
        Location dresden = new Location(LocationManager.GPS_PROVIDER);
        dresden.setLatitude(51.05);
        dresden.setLongitude(13.74);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, dresden);
        open("Liste");
        ListView list = (ListView) activity.findViewById(R.id.traffic_list_list);
        // jams and mobile speed traps (the default types), nearest first; a first answer may still
        // be sorted from the placeholder position, until the device's position reloads the list
        String nearestFirst = "[20 km, 63 km, 98 km, 189 km, 217 km]";
        // Waits up to 5000 ms until the five rows show exactly these distances in this order,
        // compared through the list's toString.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && nearestFirst.equals(distances(list).toString()), 5000);
        // A null convertView builds a new row 0, the nearest message.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("A4 Dresden Richtung Chemnitz, zwischen Wilsdruff und Nossen-Ost|5 km Stau, nach einem Unfall, Zeitverlust etwa 20 Minuten",
                text(first, R.id.traffic_list_message01) + "|" + text(first, R.id.traffic_list_message02));
        // pin() follows the scaled bitmap back to its drawable resource: the jam row gets
        // pin_blue, while the speed trap's map marker checked further down gets pin_red.
        assertEquals(R.drawable.pin_blue, pin(((BitmapDrawable) ((ImageView) first.findViewById(R.id.traffic_list_image)).getDrawable()).getBitmap()));

        ((EditText) activity.findViewById(R.id.traffic_search)).setText("zwickauer");
        // The search text narrows the five rows to one; clearing it must bring all five back.
        waitFor(list, 1);
        ((EditText) activity.findViewById(R.id.traffic_search)).setText("");
        waitFor(list, 5);

        // Position 2 is the third-nearest row (98 km), the Leipzig speed trap; the click opens its
        // details.
        list.performItemClick(null, 2, 2);
        AppTestSupport.idle();
        // The details live in the activity's window, so the search starts at the decor view and
        // not at the list.
        View details = activity.getWindow().getDecorView();
        assertEquals("Mobiler Blitzer|Leipzig, Prager Straße, stadteinwärts|Mobiler Blitzer, 50 km/h", text(details, R.id.traffic_detail_headline)
                + "|" + text(details, R.id.traffic_detail_message01) + "|" + text(details, R.id.traffic_detail_message02));
        // The details embed a map fragment whose first marker stands at the message's point.
        Marker marker = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().get(0);
        assertEquals(new LatLng(51.321, 12.402), marker.getPosition());
        assertEquals(R.drawable.pin_red, pin(marker.getIcon().getBitmap()));
        // The previous-page icon goes back to the list; idle() lets the fragment transaction run.
        activity.findViewById(R.id.icon_action_previous_page).performClick();
        AppTestSupport.idle();
        assertTrue(shown() instanceof TrafficListFragment);

        // pull to refresh without the backend: the load fails
        AppTestSupport.stopBackend();
        try {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.traffic_list_refresh);
            refresh.setRefreshing(true);
            // setRefreshing(true) does not call the listener, so the app's OnRefreshListener is
            // read from SwipeRefreshLayout's private mListener and invoked directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // A failed load must show traffic_load_error as a toast and switch the refresh
            // indicator off.
            AppTestSupport.waitFor(() -> activity.getString(R.string.traffic_load_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertFalse(refresh.isRefreshing());
            // a load that fails after the user went to another tab: the port takes it and never answers
            try (ServerSocket silent = new ServerSocket(AppTestSupport.PORT)) {
                refresh.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
                tab(2);
            }
            // The indicator must still go off after the list is no longer shown.
            AppTestSupport.waitFor(() -> !refresh.isRefreshing(), 5000);
        } finally {
            // Brings the default backend back even when an assertion threw, so later tests have
            // data.
            AppTestSupport.backend();
        }
    }

    @Test
    public void tabsMapMarkersInfoWindowAndDetails() throws Exception {
        open("Karte");
        GoogleMap map = ((TrafficMapFragment) shown()).getMap();
        // With the default types and the whole area visible, five markers are expected.
        waitFor(map, 5);
        // centred on the three states
        assertEquals("51.605,12.455", center(map));

        // the visible area around Dresden holds one message of the chosen types
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.06, 13.77), 9));
        waitFor(map, 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals(R.drawable.pin_blue, pin(marker.getIcon().getBitmap()));
        // Returning false leaves the map's default marker handling in place.
        assertFalse(map.getOnMarkerClickListener().onMarkerClick(marker));
        // The adapter the app installed is read from a private field so its content view can be
        // built directly.
        Field adapter = GoogleMap.class.getDeclaredField("infoWindowAdapter");
        adapter.setAccessible(true);
        View window = ((GoogleMap.InfoWindowAdapter) adapter.get(map)).getInfoContents(marker);
        assertEquals("Stau", text(window, R.id.map_info_title));
        // The snippet puts each comma-separated part of the list row's text on its own line.
        assertEquals("A4 Dresden Richtung Chemnitz\nzwischen Wilsdruff und Nossen-Ost\n5 km Stau\n"
                + "nach einem Unfall, Zeitverlust etwa 20 Minuten", text(window, R.id.map_info_snippet));

        // A click on the info window opens the details of that message.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        AppTestSupport.idle();
        assertEquals("Stau", text(activity.getWindow().getDecorView(), R.id.traffic_detail_headline));
        // Back returns from the details to the map tab.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shown() instanceof TrafficMapFragment);

        // tabs and drawer picks switch the screen; the map kept over the details stays away
        TrafficTabNavigation tabs = (TrafficTabNavigation) activity.findViewById(R.id.traffic_tab_navigation);
        // Four tabs, the fourth labelled Melden.
        assertEquals(4, tabs.navigationItemContainer.getChildCount());
        assertEquals("Melden", ((TextView) tabs.navigationItemContainer.getChildAt(3)).getText().toString());
        // The list tab, then the drawer's first traffic child: the list must stay shown.
        tab(0);
        pick(0);
        assertTrue(shown() instanceof TrafficListFragment);
        tab(3);
        assertTrue(shown() instanceof TrafficReportFragment);
        // Picking Filter in the drawer while the report tab is shown moves the tab selection to
        // index 2.
        pick(2);
        assertTrue(shown() instanceof TrafficFilterFragment);
        assertEquals(2, tabs.getCurrentSelectedIndex());
    }

    @Test
    public void filterChoicesApplyAndSurviveARestart() throws Exception {
        open("Filter");
        ListView filter = (ListView) activity.findViewById(R.id.filter_list);
        // "+" marks checked rows; the headers Meldungsarten and Regionen count as positions, so 3
        // is Mobiler Blitzer and 7 is Sachsen.
        String entries = "";
        for (int i = 0; i < filter.getAdapter().getCount(); i++) {
            entries += filter.getAdapter().getItem(i) + (filter.isItemChecked(i) ? "+," : ",");
        }
        assertEquals("Meldungsarten,Baustelle,Fester Blitzer,Mobiler Blitzer+,Stau+,Störung,Regionen,Sachsen,Sachsen-Anhalt,"
                + "Thüringen,Raum Leipzig/Halle,Raum Dresden,Raum Erfurt/Jena,A4,A9,A14,", entries);
        // only jams in Saxony
        filter.performItemClick(filter.getAdapter().getView(3, null, filter), 3, 3);
        filter.performItemClick(filter.getAdapter().getView(7, null, filter), 7, 7);

        tab(0);
        ListView list = (ListView) activity.findViewById(R.id.traffic_list_list);
        // One jam lies within Saxony.
        waitFor(list, 1);
        assertEquals("A4 Dresden Richtung Chemnitz, zwischen Wilsdruff und Nossen-Ost",
                text(list.getAdapter().getView(0, null, list), R.id.traffic_list_message01));
        tab(1);
        GoogleMap map = ((TrafficMapFragment) shown()).getMap();
        waitFor(map, 1);
        // This matches the midpoint of the Saxony box used in typeRegionAndMotorwayRules: (50.17 +
        // 51.69) / 2 = 50.93 and (11.87 + 15.04) / 2 = 13.455.
        assertEquals("50.930,13.455", center(map));

        // Clears the statics as a new process would, so the checked rows that follow must come
        // from stored choices.
        newProcess();
        open("Filter");
        filter = (ListView) activity.findViewById(R.id.filter_list);
        // Stau (4) and Sachsen (7), the choices made above.
        assertEquals("{4=true, 7=true}", filter.getCheckedItemPositions().toString());
    }

    @Test
    public void twoMotorwaysBoundTheMap() throws Exception {
        open("Filter");
        ListView filter = (ListView) activity.findViewById(R.id.filter_list);
        // Positions 13 and 14 are A4 and A9 in the filter list.
        filter.performItemClick(filter.getAdapter().getView(13, null, filter), 13, 13);
        filter.performItemClick(filter.getAdapter().getView(14, null, filter), 14, 14);
        tab(1);
        GoogleMap map = ((TrafficMapFragment) shown()).getMap();
        // the jams on the A4, centred on the boxes of the A4 and the A9
        waitFor(map, 2);
        assertEquals("51.125,12.500", center(map));
    }

    @Test
    public void appDestroyedOnTheDetails() throws Exception {
        open("Liste");
        ListView list = (ListView) activity.findViewById(R.id.traffic_list_list);
        waitFor(list, 5);
        // Opens the details of the first row.
        list.performItemClick(null, 0, 0);
        AppTestSupport.idle();
        assertTrue(activity.getCurrentFragment() instanceof TrafficDetailsFragment);
        // the stopped app is destroyed (its state saved), then started anew
        AppTestSupport.startApp();
    }

    @Test
    public void startPageWithoutTabAndDrawerPickAfterAPause() throws Exception {
        // Only the first showWebSource in the navigation file is replaced.
        Backend other = serve("navigation.plist", nav -> nav.replaceFirst("showWebSource", "showTraffic"));
        try {
            // traffic is the start page, no tab named: the first tab shows
            open(null);
            assertTrue(shown() instanceof TrafficListFragment);
            // The drawer group of the traffic screen; posting an event for that group with child
            // -1 asks for the screen again without naming a tab, and the list must remain.
            int group = ((BaseFragment) activity.getCurrentFragment()).getNavigationCurrentHeaderItemIndex();
            EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(BaseFragment.getNewFragment(activity, group, -1)));
            AppTestSupport.idle();
            assertTrue(shown() instanceof TrafficListFragment);
            // after a pause, the Karte tab, then the drawer's Karte: the map stays
            app.pause().resume();
            tab(1);
            pick(1);
            assertTrue(shown() instanceof TrafficMapFragment);
        } finally {
            // The edited backend runs on AppTestSupport.PORT, so it is stopped before the default
            // one starts there again.
            other.stop();
            AppTestSupport.backend();
        }
    }

    @Test
    public void regionChoiceAcrossAFeedChange() throws Exception {
        open("Filter");
        ListView filter = (ListView) activity.findViewById(R.id.filter_list);
        // Raum Dresden, then the feed drops it and lists the outdated "Sendegebiet" first
        filter.performItemClick(filter.getAdapter().getView(11, null, filter), 11, 11);
        tab(0);
        Backend other = serve("traffic/filter.xml", xml -> {
            // Cuts the block from the "veraltet" comment up to </locations>, moves it to the start
            // of the locations, and deletes the RD location; (?s) lets .*? cross lines, and being
            // lazy it stops at the first </location>.
            String outdated = xml.substring(xml.indexOf("    <!-- veraltet"), xml.indexOf("</locations>"));
            return xml.replace(outdated, "").replace("<locations>\n", "<locations>\n" + outdated)
                    .replaceAll("(?s)<location id=\"RD\">.*?</location>", "");
        });
        try {
            // A restart, so the edited filter feed is read while the stored choice still names
            // Raum Dresden.
            newProcess();
            open("Filter");
            filter = (ListView) activity.findViewById(R.id.filter_list);
            // only jams in Saxony
            filter.performItemClick(filter.getAdapter().getView(3, null, filter), 3, 3);
            filter.performItemClick(filter.getAdapter().getView(7, null, filter), 7, 7);
            tab(0);
            ListView list = (ListView) activity.findViewById(R.id.traffic_list_list);
            // After the feed change the list must still reach one row.
            waitFor(list, 1);
        } finally {
            other.stop();
            AppTestSupport.backend();
        }
    }

    @Test
    public void filterFeedMissing() throws Exception {
        // A null result deletes filter.xml from the copy, so the filter feed is not served.
        Backend other = serve("traffic/filter.xml", xml -> null);
        try {
            // Started directly rather than through open(), which would wait for filter items that
            // never arrive.
            activity = AppTestSupport.startApp().get();
            AppTestSupport.pickDrawerEntry(activity, "Verkehr", "Filter");
            // The list tab must still be reachable without the filter feed.
            tab(0);
            assertTrue(shown() instanceof TrafficListFragment);
        } finally {
            other.stop();
            AppTestSupport.backend();
        }
    }

    @Test
    public void typeRegionAndMotorwayRules() {
        // j: jam on the A9 outside Saxony, a: accident, t: speed trap in Leipzig, w: road works on the "A 90"
        List<MDRTrafficListItem> all = Arrays.asList(message("j", "TST", "A9", "2 km Stau", 11.85, 50.88),
                message("a", "TST", "A4", "Unfall", 13.45, 51.05), message("t", "TBL", "Stadt", "Blitzer", 12.40, 51.32),
                message("w", "TBS", "A 90", "Baustelle", 12.00, 51.00));
        // Boxes list longitude, latitude, longitude, latitude; j lies at longitude 11.85, below
        // 11.87, so it is outside Saxony, while a, t and w are inside.
        MDRTrafficFilterLocationsItem saxony = new MDRTrafficFilterLocationsItem("SN", "Sachsen", "11.87,50.17,15.04,51.69", "Bundesland");
        // The A9 box spans longitude 11.60 to 12.45 and latitude 50.30 to 51.95: j, t and w lie
        // inside it, and a (13.45) does not.
        MDRTrafficFilterLocationsItem a9 = new MDRTrafficFilterLocationsItem("A9", "A9", "11.60,50.30,12.45,51.95", "Autobahn");

        TrafficFilterFragment.ENABLED_TYPE_FILTERS = Arrays.asList("Stau", "Mobiler Blitzer");
        // Only j and t pass, though a carries the same TST code as j.
        assertEquals("jt", names(TrafficModuleUtils.filterTrafficMessagesByType(all)));

        // no region chosen: all; else those with a point in a chosen box
        assertEquals("jatw", names(TrafficModuleUtils.filterTrafficMessagesByRegion(all)));
        TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS = new ArrayList<>(Arrays.asList(saxony));
        assertEquals("atw", names(TrafficModuleUtils.filterTrafficMessagesByRegion(all)));

        // a motorway keeps what lies in its box and names it
        TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS = new ArrayList<>(Arrays.asList(a9));
        List<MDRTrafficListItem> inBox = TrafficModuleUtils.filterTrafficMessagesByRegion(all);
        assertEquals("jtw", names(inBox));
        // Of the messages in the box, only j, whose road is exactly "A9", passes; "A 90" and
        // "Stadt" do not.
        assertEquals("j", names(TrafficModuleUtils.filterTrafficMessagesForFreeway(inBox)));
        // with a state chosen too, what lies in the state stays
        TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS = new ArrayList<>(Arrays.asList(saxony, a9));
        // t and w lie in the Saxony box (longitude 11.87 to 15.04, latitude 50.17 to 51.69), so
        // they are kept again.
        assertEquals("jtw", names(TrafficModuleUtils.filterTrafficMessagesForFreeway(inBox)));

        // messages without distance and text order the same both ways
        MDRTrafficListItem x = message(null, "TST", "A4", null, 13.45, 51.05), y = message(null, "TST", "A9", null, 11.85, 50.88);
        // compareTo must be antisymmetric even when distance and text are null.
        assertEquals(-Integer.signum(x.compareTo(y)), Integer.signum(y.compareTo(x)));
    }

    /**
     * The name fills two argument slots, and names() reads it back through getMes0; each message
     * has one longitude/latitude point.
     */
    private static MDRTrafficListItem message(String name, String typ, String sta, String mes2, double lng, double lat) {
        return new MDRTrafficListItem(null, null, null, null, null, name, typ, null, sta, null, null, null, name, null, mes2, null,
                null, Arrays.asList(new MDRTrafficLngLatItem(String.valueOf(lng), String.valueOf(lat), null)));
    }

    /**
     * Joins each message's mes0 in list order into a short string such as "jt".
     */
    private static String names(List<MDRTrafficListItem> items) {
        StringBuilder names = new StringBuilder();
        for (MDRTrafficListItem item : items) {
            names.append(item.getMes0());
        }
        return names.toString();
    }

    /** Starts the app, picks the drawer's traffic entry (null: none) once the filter feed is there. */
    private void open(String sub) throws Exception {
        app = AppTestSupport.startApp();
        activity = app.get();
        // Waits up to 5000 ms for the traffic config's filter items, and checks for the traffic
        // screen even when sub is null.
        AppTestSupport.waitFor(() -> MDRJumpConfig.getInstance().getTrafficConfig().getTrafficFilterItems() != null, 5000);
        if (sub != null) {
            AppTestSupport.pickDrawerEntry(activity, "Verkehr", sub);
        }
        assertTrue(activity.getCurrentFragment() instanceof TrafficMainFragment);
    }

    /** Serves a copy of the backend's data with one file changed (null: left out). */
    private static Backend serve(String file, UnaryOperator<String> change) throws Exception {
        // Files.walk yields parents before children, so every directory exists before files are
        // copied into it; REPLACE_EXISTING is needed because the walk's first entry, the root,
        // already exists as the temp directory.
        Path from = Paths.get("stubs/backend/data"), data = Files.createTempDirectory("backend-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, data.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path changed = data.resolve(file);
        String text = change.apply(new String(Files.readAllBytes(changed), StandardCharsets.UTF_8));
        if (text == null) {
            Files.delete(changed);
        } else {
            Files.write(changed, text.getBytes(StandardCharsets.UTF_8));
        }
        // The new backend binds the same port, so the default one is stopped first; the caller
        // must stop the returned backend.
        AppTestSupport.stopBackend();
        return Backend.start(AppTestSupport.PORT, data.toFile());
    }

    /** Picks a traffic entry (Liste, Karte, Filter, Melden) in the drawer's open traffic group. */
    private void pick(int child) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.detail_menu_list);
        int group = ((TrafficMainFragment) activity.getCurrentFragment()).getNavigationCurrentHeaderItemIndex();
        assertTrue(drawer.isGroupExpanded(group));
        // getFlatListPosition turns the packed group/child position into the row index the click
        // needs.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        AppTestSupport.idle();
    }

    private void tab(int index) {
        ((TrafficTabNavigation) activity.findViewById(R.id.traffic_tab_navigation)).navigationItemContainer.getChildAt(index).performClick();
        AppTestSupport.idle();
    }

    private Fragment shown() {
        // The child fragment inside traffic_fragment_container of the fragment on top.
        return activity.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.traffic_fragment_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String center(GoogleMap map) {
        return String.format(Locale.ROOT, "%.3f,%.3f", map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
    }

    private static List<String> distances(ListView list) {
        List<String> distances = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            distances.add(text(list.getAdapter().getView(i, null, list), R.id.traffic_list_km));
        }
        return distances;
    }

    /** The pin drawable a scaled image was made from. */
    private static int pin(Bitmap scaled) {
        // The scaled bitmap was created from another bitmap, which was in turn decoded from the
        // pin resource whose id is returned.
        return shadowOf(shadowOf(scaled).getCreatedFromBitmap()).getCreatedFromResId();
    }

    private static void waitFor(ListView list, int rows) throws Exception {
        // Polls for up to 5000 ms until the adapter exists and holds exactly this many rows.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 5000);
    }

    private static void waitFor(GoogleMap map, int markers) throws Exception {
        // Polls for up to 5000 ms until the map holds exactly this many markers.
        AppTestSupport.waitFor(() -> map.getMarkers().size() == markers, 5000);
    }
}
