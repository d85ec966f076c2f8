/*
 * Shows one traffic item: a headline, two message texts and a map marker at its first coordinate.
 * The item comes in through the constructor. onCreateView binds the views, installs a back
 * listener, and adds a MyMapFragment into R.id.map with this fragment as its MapCallback. When
 * that callback reaches onMapReady, the texts are filled and, if location services are connected,
 * the map gets a traffic layer, a camera position and a marker. The map fragment is removed again
 * on back and in onDestroyView.
 */
package com.zallador.mdrmigration.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.LocationUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.interfaces.MapCallback;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.model.traffic.MDRTrafficListItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficLngLatItem;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

/**
 * Fragment which shows further information about a selected traffic object.
 */
public class TrafficDetailsFragment extends BaseFragment implements MapCallback {
    @Bind(R.id.traffic_detail_headline)
    public TextView headline;
    @Bind(R.id.traffic_detail_message01)
    public TextView text1;
    @Bind(R.id.traffic_detail_message02)
    public TextView text2;
    private GoogleMap map;
    private MDRTrafficListItem trafficItem;
    private SupportMapFragment supportMapFragment;
    private View view;
    private static final String TAG = "TrafficDetailsFragment";

    /**
     * Empty constructor used by the framework.
     */
    public TrafficDetailsFragment() {

    }

    /**
     * trafficItem is set only through this constructor. A fragment built with the empty
     * constructor keeps it null, and onMapReady then fills nothing.
     */
    @SuppressLint("ValidFragment")
    public TrafficDetailsFragment(MDRTrafficListItem trafficItem) {
        this.trafficItem = trafficItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_traffic_details, container, false);
        ButterKnife.bind(this, view);

        ((MainActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener(getActivity()) {
            @Override
            public boolean onBackPressed() {
                // Once detached, back is reported as handled and no fragment transaction is
                // attempted.
                if (!TrafficDetailsFragment.this.isAdded())
                    return true;

                // remove current Map fragment
                Fragment fragment = TrafficDetailsFragment.this.getFragmentManager().findFragmentById(R.id.map);
                FragmentTransaction ft = TrafficDetailsFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();

                // True is returned after removing the map as well, the same as the detached case.
                return true;
            }
        });


        // Registering this fragment as MyMapFragment's MapCallback is how onMapReady gets called;
        // the text and marker setup waits until then.
        supportMapFragment = new MyMapFragment();
        ((MyMapFragment) supportMapFragment).setMapCallback(this);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map, supportMapFragment);
        fragmentTransaction.commit();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
        ComScoreLogger.getInstance().logPageView(this.getString(R.string.comscore_page_title_traffic_report_detail), "article");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Below API 18 Activity.isDestroyed does not exist, and the || short-circuit keeps it from
        // being called there. On those versions the map fragment is always removed. Otherwise it
        // is removed only while the activity lives on: a destroyed activity takes its fragments
        // along and accepts no more transactions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !getActivity().isDestroyed()) {
            // remove current Map fragment
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(supportMapFragment);
            // commitAllowingStateLoss lets the removal go through even after the activity saved
            // its state, where commit would throw IllegalStateException.
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Fills in the detail texts and shows the traffic position on the map.
     */
    @Override
    public void onMapReady() {
        if (trafficItem != null) {
            headline.setText(trafficItem.getTypString());
            text1.setText(trafficItem.getTrafficListHeaderMessage());
            text2.setText(trafficItem.getTrafficListBodyMessage());

            // init map stuff
            if (LocationUtils.servicesConnected(getActivity())) {
                // Only the first coordinate is used, and get(0) needs the item to have at least
                // one.
                MDRTrafficLngLatItem lnglatItem = trafficItem.getLnglatItems().get(0);
                LatLng pin = new LatLng(lnglatItem.getLat(), lnglatItem.getLng());

                map = ((SupportMapFragment) getFragmentManager()
                        .findFragmentById(R.id.map)).getMap();

                map.setTrafficEnabled(true);
                // Centers on the same coordinate as the marker at zoom level 11.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lnglatItem.getLat(), lnglatItem.getLng()), 11));

                Bitmap icon = BitmapFactory.decodeResource(getResources(), trafficItem.getMapPopupIconId());
                // Scales the popup icon to UIUtils.dipToPx of 21 and 33, in that width and height
                // order, before it becomes the marker image.
                icon = UIUtils.createScaledBitmap(icon, UIUtils.dipToPx(21, getActivity()), UIUtils.dipToPx(33, getActivity()));

                map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(icon)).position(pin));
            }
        }
    }


    @OnClick(R.id.icon_action_previous_page)
    public void onBackArrowClicked() {
        // Acts only when hosted by MainActivity; other hosts ignore the arrow.
        if (getActivity() instanceof MainActivity) {
            getActivity().onBackPressed();
        }
    }
}
