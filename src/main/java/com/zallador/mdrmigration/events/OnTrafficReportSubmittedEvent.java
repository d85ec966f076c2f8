package com.zallador.mdrmigration.events;

/**
 * Posted when a traffic report was sent successfully.
 */
public class OnTrafficReportSubmittedEvent {
}
