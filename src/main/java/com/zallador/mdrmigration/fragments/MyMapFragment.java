package com.zallador.mdrmigration.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;
import com.zallador.mdrmigration.interfaces.MapCallback;

/**
 * Map fragment that tells its host when the map can be used, that is once its view exists.
 */
public class MyMapFragment extends SupportMapFragment {

    private MapCallback mapCallback;

    public MyMapFragment() {
    }

    public void setMapCallback(MapCallback mapCallback) {
        this.mapCallback = mapCallback;
    }

    /**
     * This runs after the fragment's view exists, so the map can be used in the callback. A
     * callback set later misses this call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mapCallback != null) {
            mapCallback.onMapReady();
        }
    }
}
