/*
 * Wraps the list of location filter items found under locations.location for traffic reports.
 */
package com.zallador.mdrmigration.xml;

import com.zallador.mdrmigration.model.traffic.MDRTrafficFilterLocationsItem;

import java.util.List;

public class TrafficFilterXML {

    public FilterLocations locations;

    public class FilterLocations {
        public List<MDRTrafficFilterLocationsItem> location;

    }
}
