package com.zallador.mdrmigration.events;

import com.zallador.mdrmigration.views.TrafficTabNavigation;

/**
 * Posted when another tab of the traffic screen was selected.
 */
public class TrafficTabSelectionChanged {
    /**
     * The tab that is selected now; the event does not say which tab was left.
     */
    private final TrafficTabNavigation.TRAFFIC_OPTIONS trafficOption;

    public TrafficTabSelectionChanged(TrafficTabNavigation.TRAFFIC_OPTIONS trafficOption) {
        this.trafficOption = trafficOption;
    }

    public TrafficTabNavigation.TRAFFIC_OPTIONS getTrafficOption() {
        return trafficOption;
    }
}
