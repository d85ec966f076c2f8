package com.zallador.mdrmigration.events;

/**
 * Posted when the alarm settings were saved, so the alarm is scheduled anew.
 */
public class AlarmStateChangedEvent {
}
