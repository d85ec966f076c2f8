// Stand-in for Google Play services Maps: the map of a SupportMapFragment. Nothing is drawn; the
// markers, the camera and the listeners are kept, and the listeners are fired as by the real map:
// a camera move reports the new position to the OnCameraChangeListener on the main thread after
// the move, and Marker.showInfoWindow asks the InfoWindowAdapter for the window's view.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /**
     * The zoom range of the real map on a phone.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition =
            CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            // The adapter's whole window wins; without one it is asked for the window's contents.
            if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
                infoWindowAdapter.getInfoContents(marker);
            }
        }
    };

    GoogleMap() {
    }

    /**
     * Nothing is drawn, so there is no location dot to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Nothing is drawn, so there is no traffic layer to show.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition);
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.position.zoom));
        final CameraPosition position = CameraPosition.fromLatLngZoom(update.position.target, zoom);
        cameraPosition = position;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerOwner, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes all markers.
     */
    public void clear() {
        markers.clear();
    }

    /**
     * Stand-in hook for the host and tests (the real map has none): the markers now on the map,
     * in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * Stand-in hook for the host and tests (the real map has none): the listener a tap on a
     * marker would reach.
     */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    /**
     * Stand-in hook for the host and tests (the real map has none): the listener a tap on an
     * info window would reach.
     */
    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }
}
