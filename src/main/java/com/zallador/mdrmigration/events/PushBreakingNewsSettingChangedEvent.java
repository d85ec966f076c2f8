package com.zallador.mdrmigration.events;

/**
 * Posted when the user switched the breaking news push on or off.
 */
public class PushBreakingNewsSettingChangedEvent {
}
