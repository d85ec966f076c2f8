// Stand-in for Google Play services Maps: a marker placed on a map by GoogleMap.addMarker.
// Nothing is drawn; removing it and showing its info window go through the map it is on.
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * Stand-in: what a marker asks of the map that holds it.
     */
    public interface Owner {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Owner owner;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final LatLng position;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Stand-in hook (the real marker has no getter for it): the image the marker was added with.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
