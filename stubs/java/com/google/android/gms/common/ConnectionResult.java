// Stand-in for Google Play services: the outcome of a failed connection to Play services. The app
// only names it as a parameter type, so it carries nothing.
package com.google.android.gms.common;

/**
 * Empty here, unlike the real class, which carries an error code and whether the failure has a
 * resolution.
 */
public class ConnectionResult {
}
