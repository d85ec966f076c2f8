package com.zallador.mdrmigration.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zallador.mdrmigration.R;

/**
 * Info window of a traffic marker: the marker's title (message type) above its snippet (message
 * lines), shown inside the map's default window frame.
 */
public class CustomMapInfoDialog implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    /**
     * The inflater must belong to a context that can resolve the app's layouts.
     */
    public CustomMapInfoDialog(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Null keeps the default window frame; the content comes from {@link #getInfoContents}.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflated fresh on each call without a parent. The map draws the returned view as a
        // snapshot, so it is not reused.
        View view = inflater.inflate(R.layout.map_info_window, null);
        ((TextView) view.findViewById(R.id.map_info_title)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.map_info_snippet)).setText(marker.getSnippet());
        return view;
    }
}
