package com.zallador.mdrmigration.custom;

import android.support.v4.app.FragmentActivity;

/**
 * Location and map service helpers.
 */
public class LocationUtils {

    /**
     * True when the map and location services can be used from the given activity. The services
     * ship with the app, so this holds whenever the activity exists and is not finishing; a
     * fragment that has lost its activity gets false.
     */
    public static boolean servicesConnected(FragmentActivity activity) {
        // The null check must come first; calling isFinishing on a null activity would throw.
        return activity != null && !activity.isFinishing();
    }
}
