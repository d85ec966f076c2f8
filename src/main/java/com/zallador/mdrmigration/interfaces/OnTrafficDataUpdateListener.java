/*
 * Listener that is told, after an update, whether traffic data is available.
 */
package com.zallador.mdrmigration.interfaces;

public interface OnTrafficDataUpdateListener {
	void updateTrafficData(boolean trafficDataAvailable);
}
