// Stand-in for Google Play services Maps: the fragment that shows a map. Nothing is drawn: its
// view is an empty FrameLayout, and it holds one GoogleMap that keeps markers, camera and
// listeners.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Never null here, unlike the real getMap before the fragment's view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
