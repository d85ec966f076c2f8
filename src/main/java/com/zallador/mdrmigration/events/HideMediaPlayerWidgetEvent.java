package com.zallador.mdrmigration.events;

/**
 * Posted when the media player widget was swiped away.
 */
public class HideMediaPlayerWidgetEvent {
}
