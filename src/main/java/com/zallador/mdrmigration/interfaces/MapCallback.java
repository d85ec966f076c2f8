/*
 * Callback with a single no-argument notification that a map is ready.
 */
package com.zallador.mdrmigration.interfaces;

public interface MapCallback {
	void onMapReady();
}
