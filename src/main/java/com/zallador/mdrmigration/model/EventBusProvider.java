/*
 * One shared Otto Bus, created with ThreadEnforcer.ANY so that any thread may post or register.
 */
package com.zallador.mdrmigration.model;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBusProvider {
	private static final Bus eventBus = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return eventBus;
	}

	private EventBusProvider() {}
}
