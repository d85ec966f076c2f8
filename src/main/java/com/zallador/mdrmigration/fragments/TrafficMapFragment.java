package com.zallador.mdrmigration.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.LocationUtils;
import com.zallador.mdrmigration.custom.TrafficModuleUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.interfaces.OnTrafficDataUpdateListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.traffic.MDRJumpTrafficConfig;
import com.zallador.mdrmigration.model.traffic.MDRTrafficFilterLocationsItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficListItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficLngLatItem;
import com.zallador.mdrmigration.requests.StringUTF8Request;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;
import com.zallador.mdrmigration.views.CustomMapInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Google map fragment that is used to show all active traffic messages and allow for some basic interaction.
 */
public class TrafficMapFragment extends SupportMapFragment implements Response.ErrorListener, OnTrafficDataUpdateListener {
    private static final String TAG = TrafficMapFragment.class.getSimpleName();

    /**
     *  Reference to the map.
     */
    private GoogleMap map;

    /**
     * Traffic markers currently on the map, keyed by the number of their traffic message.
     */
    private HashMap<String, Marker> visibleTrafficMarkers = new HashMap<>();

    /**
     * Last known map bounds, used to position the camera.
     */
    public static LatLngBounds LAST_MAP_SETTINGS;

    /**
     * Custom dialog extended from the <b>InfoWindowAdapter</b>.
     */
    private CustomMapInfoDialog customMapInfoDialog;

    /**
     * Currently used traffic marker.
     */
    protected Marker currentClickedItem;

    /**
     * Initializes view and setups the map.
     * @param inflater The inflater used to create the view.
     * @param container The ViewGroup that is a parent of the inflated view.
     * @param savedInstanceState The old bundle that was previously saved.
     * @return The inflated android <b>View</b>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Map setup runs after the base view exists, since getMap() inside initMap needs the
        // fragment's map view to have been created.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupMap();
        return view;
    }

    /**
     * Logging.
     */
    @Override
    public void onResume() {
        super.onResume();
        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
        ComScoreLogger.getInstance().logPageView(getString(R.string.comscore_page_title_map), "map");
    }

    /**
     * Sets up the map, its listeners and the initial camera position.
     */
    private void setupMap() {
        // When Play Services are not connected nothing is set up, so map stays null and every
        // later use must check it.
        if (LocationUtils.servicesConnected(getActivity())) {
            initMap();
            setupOnMapMarkerClickListener();
            setupMapMarkerInfoWindow();
            setupMapOnCameraChangedListener();
            centerMapAccordingToFilter();
        }
    }

    /**
     * Initializes the map and the localization.
     */
    private void initMap() {
        map = getMap();
        map.setMyLocationEnabled(true);
        map.setTrafficEnabled(true);
    }

    /**
     * Event listener for map markers.
     */
    private void setupOnMapMarkerClickListener() {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Remembered so that, after a redraw replaces all markers, the marker with the
                // same snippet can reopen its info window; returning false keeps the default click
                // behaviour of centring and showing the window.
                currentClickedItem = marker;
                return false;
            }
        });
    }

    /**
     * Setup the window that is displayed each time, when the user clicks a map marker.
     */
    private void setupMapMarkerInfoWindow() {
        customMapInfoDialog = new CustomMapInfoDialog(getActivity().getLayoutInflater());
        map.setInfoWindowAdapter(customMapInfoDialog);
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                showTrafficMapMarkerDetailsPage(marker);
            }
        });
    }

    /**
     * Shows the detail page of traffic id, when clicked on map.
     * @param marker Given marker to display details for.
     */
    private void showTrafficMapMarkerDetailsPage(Marker marker) {
        // An empty key matches no traffic number in normal data, so a marker missing from the map
        // of visible markers opens no details page.
        String key = "";
        Set<String> keys = visibleTrafficMarkers.keySet();

        for (String s : keys) {
            if (visibleTrafficMarkers.get(s).equals(marker)) {
                key = s;
                break;
            }
        }

        // start fragment, to show the marker's information
        List<MDRTrafficListItem> trafficItemsMessage = MDRJumpConfig.getInstance().getTrafficConfig().getTrafficItemsMessage();
        if (!trafficItemsMessage.isEmpty()) {
            for (MDRTrafficListItem item : trafficItemsMessage) {
                if (item.getNum().equals(key)) {
                    TrafficDetailsFragment tFragment = new TrafficDetailsFragment(item);
                    EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(tFragment));
                    break;
                }
            }
        }
    }

    /**
     * This method setups listener event for every camera position change, to update the map content dynamically.
     * All the bounds are also updated here.
     */
    private void setupMapOnCameraChangedListener() {
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // A target at exactly 0.0 latitude or longitude is skipped, which filters out the
                // camera event fired before the map has a real position.
                if (cameraPosition.target.latitude != 0.0 && cameraPosition.target.longitude != 0.0 ) {
                    // The bounds are stored before the request so that a later
                    // centerMapAccordingToFilter can restore this view.
                    updateMapBounds();
                    // send localized request to server
                    MainActivity.mRequestQueue.add(new StringUTF8Request(
                        TrafficModuleUtils.buildRequestUrl(
                                map,
                                TrafficMainFragment.STANDARD_LOCATION
                        ),
                        MDRJumpConfig.getInstance().getTrafficConfig().new ParseTrafficListListener(TrafficMapFragment.this, true),
                        TrafficMapFragment.this)
                    );
                }
            }
        });
    }

    /**
     * Method that defines the north-east part of the visible map to serve bounds for dynamic update.
     * @return Position of the north-east bound
     */
    private LatLng determineNorthEastMapBounds() {
        // The north-east corner of the box around the visible region; with a rotated camera the
        // far-right corner may lie south or west of the others.
        return map.getProjection().getVisibleRegion().latLngBounds.northeast;
    }

    /**
     * Method that defines the south-west part of the visible map to serve bounds for dynamic update.
     * @return Position of the south-west bound
     */
    private LatLng determineSouthWestMapBounds() {
        // The south-west corner of the box around the visible region, paired with its north-east
        // corner in updateMapBounds.
        return map.getProjection().getVisibleRegion().latLngBounds.southwest;
    }

    /**
     * Updates map rectangular bounds.
     */
    private void updateMapBounds() {
        LatLng northEast = determineNorthEastMapBounds();
        LatLng southWest = determineSouthWestMapBounds();
        LAST_MAP_SETTINGS = new LatLngBounds(southWest, northEast);
    }

    /**
     * Method handles map position according to active filters.
     */
    private void centerMapAccordingToFilter() {
        LatLngBounds locBBOX;

        // The last viewed area is restored only when the region filter is unchanged; otherwise the
        // bounds are recomputed from the enabled filters, or from the standard location when none
        // are enabled.
        if ((!TrafficFilterFragment.isRegionFilterChanged()) && LAST_MAP_SETTINGS != null) {
            locBBOX = LAST_MAP_SETTINGS;
        } else if (TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS.size() >= 1) {
           locBBOX = TrafficModuleUtils.calculateBoundsForMoreRegions(filterTrafficFilters());
        } else {
            locBBOX = TrafficModuleUtils.calculateBoundsForMoreRegions(TrafficMainFragment.STANDARD_LOCATION);
        }

        if (map != null && locBBOX != null) {
            LAST_MAP_SETTINGS = locBBOX;

            // A zero latitude for the far-left corner means the map has no size yet, and
            // newLatLngBounds with no padding would fail before layout, so the move is posted to
            // run after the current message.
            if (map.getProjection().getVisibleRegion().farLeft.latitude != 0) {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(LAST_MAP_SETTINGS, 0));
            } else {
                // map not laid out yet, move the camera later
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(LAST_MAP_SETTINGS, 0));
                    }
                });

            }
         }
    }

    /**
     * Method for correct filter usage according to the region selected.
     * @return The enabled location filters used to compute the map bounds.
     */
    private List<MDRTrafficFilterLocationsItem> filterTrafficFilters() {
        List<MDRTrafficFilterLocationsItem> result;

        // When exactly one region filter element applies, all enabled filters are used; otherwise
        // entries of type "Autobahn" are left out of the bounds calculation.
        if (TrafficModuleUtils.regionFilterElements() == 1) {
            result = TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS;
        } else {
            result = new ArrayList<>();

            for (MDRTrafficFilterLocationsItem locationsItem : TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS) {
                if (!locationsItem.getTyp().equals("Autobahn")) {
                    result.add(locationsItem);
                }
            }
        }
        return result;
    }

    /**
     * Adds map markers to the map and adds the localized objects to {@link com.google.android.gms.maps.model.Marker} linked
     * hashmap.
     */
    private void addMarkersToMap() {

        // Markers are drawn only while the fragment is added, attached and shown, because
        // getResources and getActivity are needed below.
        if (this.isDetached() || !this.isVisible() || this.isHidden() || !this.isAdded()) {
            return;
        }
        MDRJumpTrafficConfig trafficConfig = MDRJumpConfig.getInstance().getTrafficConfig();
        List<MDRTrafficListItem> trafficItemsMessage = trafficConfig != null ? trafficConfig.getTrafficItemsMessage() : null;
        // With no messages the existing markers stay on the map, since the clear below is never
        // reached.
        if ( map == null || trafficConfig == null || trafficItemsMessage == null || trafficItemsMessage.isEmpty()){
            return;
        }

        // clear all markers from the map the we can add the new ones on top
        map.clear();

        // init the hashmap and the list
        visibleTrafficMarkers = new HashMap<>();
        // Type, region and freeway filters are applied in sequence, each to the output of the
        // previous one.
        trafficItemsMessage = TrafficModuleUtils.filterTrafficMessagesByType(trafficItemsMessage);
        trafficItemsMessage = TrafficModuleUtils.filterTrafficMessagesByRegion(trafficItemsMessage);
        trafficItemsMessage = TrafficModuleUtils.filterTrafficMessagesForFreeway(trafficItemsMessage);
        HashMap<String, Marker> newMarkerItems = new HashMap<>();

        for (MDRTrafficListItem trafficListItem : trafficItemsMessage) {

            // are there any coordinate items
            if (trafficListItem.getLnglatItems() == null || trafficListItem.getLnglatItems().size() <= 0) {
                continue;
            }

            // get the coordinates for the current item; only the first coordinate is shown
            MDRTrafficLngLatItem currentLngLatItem = trafficListItem.getLnglatItems().get(0);

            // create a new map item with the matching coordinates
            LatLng goalLatLng = new LatLng(currentLngLatItem.getLat(), currentLngLatItem.getLng());
            // If the fragment gets detached during the loop, the method returns at once, leaving
            // the cleared map partly filled and the new markers unsaved.
            if (!this.isDetached()) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), trafficListItem.getMapPopupIconId());
                // The icon is scaled to 21 by 33 dp, for example 63 by 99 px at a density of 3.
                icon = UIUtils.createScaledBitmap(icon, UIUtils.dipToPx(21, getActivity()), UIUtils.dipToPx(33, getActivity()));

                Marker marker = map.addMarker(new MarkerOptions()
                        .title(trafficListItem.getTypString())
                        .snippet(trafficListItem.getMapOverlayDescription())
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
                        .position(goalLatLng));

                // Messages sharing a number overwrite each other's entry here, so only the last
                // marker stays reachable for the details page.
                newMarkerItems.put(trafficListItem.getNum(), marker);

                if (currentClickedItem != null) {
                    // Markers are matched by snippet, because the earlier Marker object was
                    // removed by map.clear().
                    if (marker.getSnippet().equals(currentClickedItem.getSnippet())) {
                        marker.showInfoWindow();
                        currentClickedItem = null;
                    }
                }
            } else {
                return;

            }
        }

        // remove all surplus markers from map
        Set<String> keys = visibleTrafficMarkers.keySet();
        // visibleTrafficMarkers was reset to an empty map above, so this loop removes nothing;
        // map.clear() has already removed the old markers.
        for (String key : keys) {
            if (visibleTrafficMarkers.get(key) != null) {
                visibleTrafficMarkers.get(key).remove();
            }
        }

        // update markers in map
         visibleTrafficMarkers = newMarkerItems;
    }

    /**
     * Overridden method from the OnTrafficDataUpdate Listener; redraws the markers.
     */
    @Override
    public void updateTrafficData(boolean cameraChanged) {
        // Responses from requests started by camera changes can arrive after detach, so redraws
        // are ignored then.
        if (!isDetached() && (map != null)) {
            addMarkersToMap();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The error can arrive after the fragment has left its activity, in which case no toast is
        // shown.
        if (getActivity() != null && getActivity().getResources() != null) {
            Toast.makeText(getActivity(), R.string.traffic_load_error, Toast.LENGTH_SHORT).show();
        }

    }
}
