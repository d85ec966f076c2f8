// Stand-in for Google Play services Maps: the description of a marker to add to a map.
package com.google.android.gms.maps.model;

/**
 * Holds only title, snippet, icon and position; the real class also sets anchor, alpha and
 * visibility.
 */
public final class MarkerOptions {
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
