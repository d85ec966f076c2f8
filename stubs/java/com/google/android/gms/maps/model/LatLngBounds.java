// Stand-in for Google Play services Maps: a latitude/longitude rectangle given by its south-west
// and north-east corners; it may cross the 180th meridian (west longitude above east longitude).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No latitude check here, unlike Maps, which throws when northeast lies south of southwest.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        // counted eastwards from the west edge, so bounds across the 180th meridian work too
        double lngSpan = (northeast.longitude - southwest.longitude + 360.0) % 360.0;
        return new LatLng(lat, southwest.longitude + lngSpan / 2.0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) o;
        return southwest.equals(other.southwest) && northeast.equals(other.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
