package com.zallador.mdrmigration.events;

/**
 * Posted when the traffic filter changed or a report was sent, so the traffic screen reloads
 * its messages.
 */
public class UpdateTrafficFragmentAfterFilteringEvent {
}
