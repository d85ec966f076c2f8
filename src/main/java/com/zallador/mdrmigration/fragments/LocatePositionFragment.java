/*
 * Lets the user pick a location by panning a map beneath a fixed pin image, and stores the map
 * centre in private shared preferences. onCreateView inflates the layout, installs a back-press
 * listener and adds a map fragment that calls back onMapReady, which positions the camera from
 * stored coordinates and sets the scaled pin. The inherited connection callbacks then recenter the
 * camera through centerMapOnMyLocation. Tapping the set-location button writes the camera target
 * as "lat" and "long" floats, marks the location as set and goes back; onDestroyView removes the
 * map fragment again.
 */
package com.zallador.mdrmigration.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.LocationUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.interfaces.MapCallback;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

public class LocatePositionFragment extends PlayServiceFragment implements MapCallback {

    /**
     * Used as the name of the preferences file, not as a key within it; "lat" and "long" are the
     * coordinate keys inside that file.
     */
    public static final String PREFERENCES_LOCATED_POSITION = "PREFERENCE_LOCATE_POSITION";

    /**
     * Written true only after onSetLocationClicked has stored new coordinates.
     */
    public static final String PREFERENCES_LOCATION_SET = "PREFERENCE_LOCATION_SET";

    public static final String PREFERENCES_USER_TYPED_LOCATION = "PREFERENCE_USER_TYPED_LOCATION";

    /**
     * Written true when back is pressed on a tablet while this fragment is added and visible.
     */
    public static final String PREFERENCES_LOCATION_TABLET_REPORTER_SET = "PREFERENCES_LOCATION_TABLET_REPORTER_SET";

    private SupportMapFragment supportMapFragment;

    @Bind(R.id.imageView1)
    public ImageView pin;
    
    /**
     * Stays null until onMapReady runs with services connected; centerMapOnMyLocation and
     * onSetLocationClicked return early while it is null.
     */
    private GoogleMap map;

    private SharedPreferences sharedPreferences;

    private View view;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened in onCreate, which runs before onCreateView, so the back listener and map
        // callbacks created later can use it.
        sharedPreferences = getActivity().getSharedPreferences(PREFERENCES_LOCATED_POSITION, Context.MODE_PRIVATE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // tracking
        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
        ComScoreLogger.getInstance().logPageView(getString(R.string.comscore_page_title_traffic_location), "map");
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_locate_position, container, false);

        ButterKnife.bind(this, view);

        ((MainActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener(getActivity()) {

            @Override
            public boolean onBackPressed() {
                if (isAdded() && isVisible() && UIUtils.isTablet(getActivity())) {
                    sharedPreferences.edit().putBoolean(PREFERENCES_LOCATION_TABLET_REPORTER_SET, true).commit();
                }
                return true;
            }
        });
        
        // The map fragment is created anew on each view creation and added through the activity's
        // fragment manager, so it outlives this view; onDestroyView removes it unless the
        // activity is being destroyed.
        supportMapFragment = new MyMapFragment();
        ((MyMapFragment) supportMapFragment).setMapCallback(this);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_location, supportMapFragment);
        fragmentTransaction.commit();

        return view;
    }

    @Override
    public void onMapReady() {

        if (LocationUtils.servicesConnected(getActivity())) {
            // The map is looked up by container id through the fragment manager rather than
            // through the supportMapFragment field.
            map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map_location)).getMap();
            map.setMyLocationEnabled(true);

            // load lat/long from preferences
            
            float latPos = sharedPreferences.getFloat("lat", (float) DEFAUL_CURRENT_LOCATION.latitude);
            // Both coordinates fall back to the inherited default location when nothing was stored
            // yet; the camera then opens at zoom 6.
            float longPos = sharedPreferences.getFloat("long", (float) DEFAUL_CURRENT_LOCATION.longitude);

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latPos, longPos), 6f));
        }

        // The pin is set whether or not the map was obtained, scaled to 21 by 33 dp.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.pin_red);
        icon = UIUtils.createScaledBitmap(icon, UIUtils.dipToPx(21, getActivity()), UIUtils.dipToPx(33, getActivity()));
        pin.setImageBitmap(icon);
    }

    /**
     * Chooses between three cases: without a current location or map it does nothing; a current
     * location equal to the inherited default moves to a fixed coordinate at zoom 9; otherwise it
     * moves to the stored coordinates at zoom 16. For example, with "lat" 50.0 and "long" 8.0
     * stored, the camera goes there even if the current location differs, and uses the current
     * location only when nothing is stored.
     */
    private void centerMapOnMyLocation() {
        if (mCurrentLocation == null || map == null) {
            return;
        } else if (mCurrentLocation.latitude == DEFAUL_CURRENT_LOCATION.latitude && mCurrentLocation.longitude == DEFAUL_CURRENT_LOCATION.longitude) {
            LatLng centeredLocation = new LatLng(51.41078567504883, 12.170479774475098);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(centeredLocation, 9f));
        } else {

            float latPos = sharedPreferences.getFloat("lat", (float) mCurrentLocation.latitude);
            float longPos = sharedPreferences.getFloat("long", (float) mCurrentLocation.longitude);

            LatLng centeredLocation = new LatLng(latPos, longPos);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(centeredLocation, 16f));
        }
    }

    @SuppressLint("NewApi")
    public void onDestroyView() {
        super.onDestroyView();
        
        boolean isDestroyed = false;
        // Activity.isDestroyed() exists only from API 18; below that the map fragment is always
        // removed. A destroyed activity takes its fragments along and accepts no more transactions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) isDestroyed = getActivity().isDestroyed();
        if (!isDestroyed) {
            // The fragment is found by container id again, since the view that held the field has
            // been destroyed.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.map_location);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            // Allowing state loss lets the removal go through even if onDestroyView runs after the
            // activity saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.set_location)
    public void onSetLocationClicked() {
        // Each guard leaves the screen unchanged when tapped before the map or its camera target
        // exists.
        if (map == null) return;
        if (map.getCameraPosition() == null) return;
        if (map.getCameraPosition().target == null) return;
        LatLng mapCenterPosition = map.getCameraPosition().target;

        // Coordinates are narrowed to float, keeping about seven significant digits, which is the
        // precision the readers above get back.
        sharedPreferences.edit()
                .putFloat("lat", (float) mapCenterPosition.latitude)
                .putFloat("long", (float) mapCenterPosition.longitude)
                .commit();

        sharedPreferences.edit().putBoolean(PREFERENCES_LOCATION_SET, true).commit();

        // Leaves the screen through the activity's back handling once both values are committed.
        getActivity().onBackPressed();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        // Recentering runs on failure as well as success; centerMapOnMyLocation handles a missing
        // location or map itself.
        centerMapOnMyLocation();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        centerMapOnMyLocation();
    }

}
