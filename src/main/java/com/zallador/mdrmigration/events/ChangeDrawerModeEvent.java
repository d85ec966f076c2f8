package com.zallador.mdrmigration.events;

/**
 * Asks the activity to set the drawer's lock mode, a DrawerLayout.LOCK_MODE_* value
 * (1 locked closed, 0 unlocked).
 */
public class ChangeDrawerModeEvent {
    private final int mode;

    public ChangeDrawerModeEvent(int mode) {
        // The mode is stored as given; it is not checked against the lock modes.
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
