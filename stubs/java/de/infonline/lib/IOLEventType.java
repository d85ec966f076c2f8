// Stand-in for the INFOnline measurement library (IVW): the kinds of events the app logs.
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared,
    AudioPlay
}
