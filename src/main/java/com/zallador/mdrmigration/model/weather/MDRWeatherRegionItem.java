/*
 * Groups the forecast locations of one region and finds a location among them by integer tag or by
 * exact name. Both lookups scan the list in order and return the first match, or null if none
 * matches.
 */
package com.zallador.mdrmigration.model.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model of a region item in the daily weather forecast
 */
public class MDRWeatherRegionItem {

    /**
     * The JSON keys for these fields carry an "@" prefix, which SerializedName maps to the plain
     * field names.
     */
    @SerializedName("@identifier")
    private String identifier;
    @SerializedName("@title")
    private String title;

    @SerializedName("@xib")
    public String xib;
    @SerializedName("@administration")
    public String administration;

    public Locations locations;

    public class Locations {
        public List<MDRWeatherLocationItem> item;
    }

    /**
     * Tags are compared as integers, so "07" matches 7. An item whose tag is null or not an
     * integer makes parseInt throw NumberFormatException and is skipped.
     */
    public MDRWeatherLocationItem getLocationWithTag(int tagValue) {
        if (locations != null) {
            for (MDRWeatherLocationItem item : locations.item) {
                try {
                    if (Integer.parseInt(item.tag) == tagValue) {
                        return item;
                    }
                } catch (NumberFormatException e) {
                    //not a valid tag value of the item, skip it
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public MDRWeatherLocationItem getLocationWithName(String locationName) {
        if (locations != null) {
            for (MDRWeatherLocationItem item : locations.item) {
                if (item.getName() != null && item.getName().equals(locationName)) {
                    return item;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }
}
