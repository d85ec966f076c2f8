// Stand-in for Google Play services Maps: the image of a marker. Nothing is drawn; the bitmap is
// kept so the host or tests can tell the markers' icons apart.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Stand-in hook (the real descriptor is opaque): the bitmap this descriptor was made from.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
