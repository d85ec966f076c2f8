package com.zallador.mdrmigration.events;

/**
 * Tells the drawer which group and visible sub entry to highlight after navigation done
 * elsewhere; -1 stands for "none".
 */
public class DrawerUpdateEvent {
    /**
     * Either id may be -1; a -1 clears that highlight while the other id can still name an entry.
     */
    private final int groupId;
    private final int subId;

    public DrawerUpdateEvent(int groupId, int subId) {
        this.groupId = groupId;
        this.subId = subId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSubId() {
        return subId;
    }

    /**
     * No poster names the sub entry; null lets the drawer pick it by its index alone.
     */
    public String getSubElementName() {
        return null;
    }
}
