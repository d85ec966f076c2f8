// Stand-in for Google Play services Maps: a snapshot of what the camera sees. Nothing is drawn,
// so there is no screen to measure: the stand-in camera sees a square of 360 / 2^zoom degrees of
// latitude and of longitude around its target, north up.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Only the visible region is offered here; the real projection also converts between map points
 * and screen pixels.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera) {
        double half = spanForZoom(camera.zoom) / 2.0;
        double lat = camera.target.latitude;
        double lng = camera.target.longitude;
        LatLng farLeft = new LatLng(lat + half, lng - half);
        LatLng farRight = new LatLng(lat + half, lng + half);
        LatLng nearLeft = new LatLng(lat - half, lng - half);
        LatLng nearRight = new LatLng(lat - half, lng + half);
        visibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /**
     * Degrees the stand-in camera sees across at the given zoom.
     */
    static double spanForZoom(float zoom) {
        return 360.0 / Math.pow(2, zoom);
    }

    /**
     * The zoom at which the stand-in camera sees the given degrees across (the inverse of
     * spanForZoom), rounded down so the whole span stays in sight; a span of 0 gives infinity,
     * which the map clamps to its highest zoom.
     */
    static float zoomForSpan(double span) {
        float zoom = (float) (Math.log(360.0 / span) / Math.log(2));
        return spanForZoom(zoom) < span ? Math.nextDown(zoom) : zoom;
    }
}
