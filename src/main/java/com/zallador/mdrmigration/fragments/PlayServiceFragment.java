package com.zallador.mdrmigration.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Base of the screens that need the device position. While started it listens to the location
 * providers; {@link #mCurrentLocation} holds the last known position, or
 * {@link #DEFAUL_CURRENT_LOCATION} as long as none is known.
 */
public class PlayServiceFragment extends BaseFragment implements LocationListener {

    /**
     * Stands for "no position known" (Leipzig).
     */
    public static final LatLng DEFAUL_CURRENT_LOCATION = new LatLng(51.3397, 12.3731);

    /**
     * Minimum time between updates passed to requestLocationUpdates; 10000 ms is 10 s.
     */
    private static final long LOCATION_UPDATE_INTERVAL_MS = 10000;
    /**
     * An update also needs a move of at least 50 m.
     */
    private static final float LOCATION_UPDATE_DISTANCE_M = 50;

    /**
     * Starts at the default, so equality with DEFAUL_CURRENT_LOCATION is how the first real fix is
     * detected. A real fix exactly at that point would be taken as none.
     */
    protected LatLng mCurrentLocation = DEFAUL_CURRENT_LOCATION;

    private LocationManager locationManager;

    private final Handler handler = new Handler();
    /**
     * A single instance, so onStop can remove the pending post by identity.
     */
    private final Runnable connected = new Runnable() {
        @Override
        public void run() {
            onConnected(null);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Without fine or coarse permission, nothing is requested and the position keeps its
        // value; onConnected is still posted below.
        if (isLocationPermitted()) {
            // True lists only enabled providers, so a disabled provider is neither registered nor
            // read.
            List<String> providers = locationManager.getProviders(true);
            // GPS first: its last fix is the more exact one.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, LOCATION_UPDATE_INTERVAL_MS, LOCATION_UPDATE_DISTANCE_M, this);
                }
            }
            // The first provider that has a last fix wins. If none has one, the position keeps its
            // value from before, even across restarts.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = providers.contains(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (location != null) {
                    mCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    break;
                }
            }
        }

        // Like the connection callback: delivered on the main looper once started, not while
        // starting (the screen's map is added after its onStart).
        handler.post(connected);
    }

    @Override
    public void onStop() {
        // Drops a post that has not run yet, so onConnected never reaches a stopped screen.
        handler.removeCallbacks(connected);
        // locationManager is still null if onStart has never run.
        if (locationManager != null && isLocationPermitted()) {
            locationManager.removeUpdates(this);
        }
        super.onStop();
    }

    private boolean isLocationPermitted() {
        // Either permission is enough; the enabled providers then decide what is used.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called when the position has been read; {@link #mCurrentLocation} is set then.
     */
    public void onConnected(Bundle connectionHint) {
    }

    /**
     * Called when no position source can be used.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Later fixes only update the position; the first real fix after none was known is announced
     * like the initial reading.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Must be computed before the assignment below; afterwards the check would always be
        // false.
        boolean firstFix = DEFAUL_CURRENT_LOCATION.equals(mCurrentLocation);
        mCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // isAdded keeps the callback from reaching a fragment that is no longer attached.
        if (firstFix && isAdded()) {
            onConnected(null);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
