package com.zallador.mdrmigration.events;

import com.zallador.mdrmigration.interfaces.ISubNavigationEntry;

/**
 * Posted when an entry of the sub navigation was selected.
 */
public class SubNavigationSelectedEvent {
    /**
     * Any ISubNavigationEntry implementation may arrive here. A handler that needs more than the
     * label must check the concrete type.
     */
    private final ISubNavigationEntry navigationEntry;

    public SubNavigationSelectedEvent(ISubNavigationEntry navigationEntry) {
        this.navigationEntry = navigationEntry;
    }

    public ISubNavigationEntry getNavigationEntry() {
        return navigationEntry;
    }
}
