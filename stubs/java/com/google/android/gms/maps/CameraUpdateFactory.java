// Stand-in for Google Play services Maps: builds camera moves. Nothing is drawn and there are no
// pixels, so the padding of newLatLngBounds is not applied: the bounds fill the stand-in view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /**
     * Centres the camera on the bounds at the highest zoom that still shows all of them.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360.0) % 360.0;
        float zoom = Projection.zoomForSpan(Math.max(latSpan, lngSpan));
        return new CameraUpdate(CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom));
    }
}
