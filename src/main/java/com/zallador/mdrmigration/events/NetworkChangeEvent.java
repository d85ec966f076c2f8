package com.zallador.mdrmigration.events;

/**
 * Posted when the device's network connectivity changed.
 */
public class NetworkChangeEvent {
}
