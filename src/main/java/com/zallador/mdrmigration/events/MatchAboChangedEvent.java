package com.zallador.mdrmigration.events;

import com.zallador.mdrmigration.push.PushUtils;

/**
 * Posted when the user subscribed (checked) or unsubscribed the goal alerts of a single match;
 * the listener hears how saving the change on the push backend ended.
 */
public class MatchAboChangedEvent {
    /**
     * True subscribes the goal alerts of this match, false unsubscribes them.
     */
    private final boolean checked;
    /**
     * Id of the match whose alerts change.
     */
    private final String id;
    /**
     * Lets the poster learn whether the backend accepted the change.
     */
    private final PushUtils.PushSettingsRequestListener pushSettingsRequestListener;

    public MatchAboChangedEvent(boolean checked, String id,
            PushUtils.PushSettingsRequestListener pushSettingsRequestListener) {
        this.checked = checked;
        this.id = id;
        this.pushSettingsRequestListener = pushSettingsRequestListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getId() {
        return id;
    }

    public PushUtils.PushSettingsRequestListener getPushSettingsRequestListener() {
        return pushSettingsRequestListener;
    }
}
