package com.zallador.mdrmigration.events;

/**
 * Posted when the song progress bar has reached its end.
 */
public class SongProgressCompleteEvent {
}
