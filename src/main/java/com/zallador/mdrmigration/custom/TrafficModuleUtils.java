package com.zallador.mdrmigration.custom;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zallador.mdrmigration.fragments.TrafficFilterFragment;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.traffic.MDRTrafficFilterLocationsItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficListItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficLngLatItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the traffic screens: the message feed URL, the map bounds of regions and the
 * filters that apply the user's choices of TrafficFilterFragment (ENABLED_TYPE_FILTERS,
 * ENABLED_LOCATIONS_FILTERS, loaded from the "filterOptions" preferences).
 * <p/>
 * Bounding boxes ("BBOX") are strings "west,south,east,north" in decimal degrees.
 */
public class TrafficModuleUtils {

    private static final String BBOX_PARAMETER = "?bbox=";

    /**
     * Motorway number in a filter name like "A9" or "A 38".
     */
    private static final Pattern MOTORWAY_NUMBER = Pattern.compile("([A-Za-z]+)\\s*(\\d+)");

    /**
     * Indexes into the box arrays, in the order of the bbox string.
     */
    private static final int WEST = 0;
    private static final int SOUTH = 1;
    private static final int EAST = 2;
    private static final int NORTH = 3;

    /**
     * URL of the traffic message feed for an area: the configured info URL plus
     * "?bbox=west,south,east,north". The area is the visible region of the map when one is given,
     * otherwise the box around all given regions. Without a map and without regions the info URL
     * is returned as it is.
     */
    public static String buildRequestUrl(GoogleMap map, List<MDRTrafficFilterLocationsItem> regions) {
        String infoUrl = MDRJumpConfig.getInstance().getTrafficConfig().getInfoUrl();

        double[] box;
        // A given map wins; the regions are only used without one.
        if (map != null) {
            LatLng southWest = map.getProjection().getVisibleRegion().latLngBounds.southwest;
            LatLng northEast = map.getProjection().getVisibleRegion().latLngBounds.northeast;
            // The corners are reordered to west,south,east,north, because LatLng holds latitude
            // first.
            box = new double[]{southWest.longitude, southWest.latitude, northEast.longitude, northEast.latitude};
        } else {
            box = unionOfBoxes(regions);
        }

        if (box == null) {
            return infoUrl;
        }
        // Double concatenation always writes a dot, e.g. "11.5,50.2,12.0,51.0", whatever the
        // device locale is.
        return infoUrl + BBOX_PARAMETER + box[WEST] + "," + box[SOUTH] + "," + box[EAST] + "," + box[NORTH];
    }

    /**
     * Keeps the messages whose type label (Stau, Störung, Baustelle, Fester/Mobiler Blitzer) the
     * user has chosen.
     */
    public static List<MDRTrafficListItem> filterTrafficMessagesByType(List<MDRTrafficListItem> items) {
        List<MDRTrafficListItem> result = new ArrayList<MDRTrafficListItem>();
        for (MDRTrafficListItem item : items) {
            // This is an exact, case-sensitive match of the label; with no type chosen, the result
            // is empty.
            if (TrafficFilterFragment.ENABLED_TYPE_FILTERS.contains(item.getTypString())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Keeps the messages with a point inside one of the chosen regions (of any type, motorways
     * included). Without chosen regions all messages are kept.
     */
    public static List<MDRTrafficListItem> filterTrafficMessagesByRegion(List<MDRTrafficListItem> items) {
        List<MDRTrafficFilterLocationsItem> regions = TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS;
        if (regions.isEmpty()) {
            // A copy is returned, so callers can change the result without touching the input
            // list.
            return new ArrayList<MDRTrafficListItem>(items);
        }

        List<MDRTrafficListItem> result = new ArrayList<MDRTrafficListItem>();
        for (MDRTrafficListItem item : items) {
            for (MDRTrafficFilterLocationsItem region : regions) {
                if (isInRegion(item, region)) {
                    result.add(item);
                    // The break keeps a message that lies in several regions from being added
                    // twice.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Applies chosen motorways ("Autobahn" filters): the box of a motorway also covers the roads
     * around it, so a message that lies in no chosen state or region is kept only when it lies in
     * the box of a chosen motorway and its text names that motorway (e.g. "A9" or "A 9").
     * Messages inside a chosen state or region are kept. Without chosen motorways all messages
     * are kept.
     */
    public static List<MDRTrafficListItem> filterTrafficMessagesForFreeway(List<MDRTrafficListItem> items) {
        List<MDRTrafficFilterLocationsItem> motorways = new ArrayList<MDRTrafficFilterLocationsItem>();
        List<MDRTrafficFilterLocationsItem> areas = new ArrayList<MDRTrafficFilterLocationsItem>();
        // Entries are split by typ; only the motorway entries need the name test.
        for (MDRTrafficFilterLocationsItem region : TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS) {
            if (MDRTrafficFilterLocationsItem.TYPE_AUTOBAHN.equals(region.getTyp())) {
                motorways.add(region);
            } else {
                areas.add(region);
            }
        }
        if (motorways.isEmpty()) {
            return new ArrayList<MDRTrafficListItem>(items);
        }

        List<MDRTrafficListItem> result = new ArrayList<MDRTrafficListItem>();
        for (MDRTrafficListItem item : items) {
            // The area test runs first; the name test runs only for messages outside every chosen
            // area.
            if (isInAnyRegion(item, areas) || isOnAnyMotorway(item, motorways)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Bounds covering the boxes of all given regions, or null when no region has a box.
     */
    public static LatLngBounds calculateBoundsForMoreRegions(List<MDRTrafficFilterLocationsItem> regions) {
        double[] box = unionOfBoxes(regions);
        if (box == null) {
            return null;
        }
        // LatLng takes latitude first, so south and west form the south-west corner.
        return new LatLngBounds(new LatLng(box[SOUTH], box[WEST]), new LatLng(box[NORTH], box[EAST]));
    }

    /**
     * Number of kinds ("typ") among the entries the user has chosen in the traffic filter.
     */
    public static int regionFilterElements() {
        Set<String> kinds = new HashSet<String>();
        for (MDRTrafficFilterLocationsItem item : TrafficFilterFragment.ENABLED_LOCATIONS_FILTERS) {
            // Duplicate kinds collapse, e.g. two states and one motorway give 2.
            kinds.add(item.getTyp());
        }
        return kinds.size();
    }

    /**
     * True when both lists hold the same elements, in any order.
     */
    public static boolean areListsEqual(List<String> first, List<String> second) {
        // The sizes are compared first, and sorting copies leaves the callers' lists in their
        // order. Duplicates count: [a, a, b] and [a, b, b] differ.
        if (first.size() != second.size()) {
            return false;
        }
        List<String> sortedFirst = new ArrayList<String>(first);
        List<String> sortedSecond = new ArrayList<String>(second);
        Collections.sort(sortedFirst);
        Collections.sort(sortedSecond);
        return sortedFirst.equals(sortedSecond);
    }

    private static boolean isInAnyRegion(MDRTrafficListItem item, List<MDRTrafficFilterLocationsItem> regions) {
        for (MDRTrafficFilterLocationsItem region : regions) {
            if (isInRegion(item, region)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOnAnyMotorway(MDRTrafficListItem item, List<MDRTrafficFilterLocationsItem> motorways) {
        for (MDRTrafficFilterLocationsItem motorway : motorways) {
            if (isInRegion(item, motorway) && namesMotorway(item, motorway.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the message's points lies inside the region's box.
     */
    private static boolean isInRegion(MDRTrafficListItem item, MDRTrafficFilterLocationsItem region) {
        // The box is parsed anew for every message; an unreadable box matches nothing.
        double[] box = parseBox(region.getBbox());
        if (box == null || item.getLnglatItems() == null) {
            return false;
        }
        for (MDRTrafficLngLatItem point : item.getLnglatItems()) {
            double lng = point.getLng();
            double lat = point.getLat();
            // Edges count as inside. A box with west greater than east matches no point, since
            // there is no wrap-around at 180 degrees.
            if (lng >= box[WEST] && lng <= box[EAST] && lat >= box[SOUTH] && lat <= box[NORTH]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the message's road (STA) or text names the motorway: "A9" matches "A9" and
     * "A 9" but not "A90". A name without a motorway number is looked for as it is.
     */
    private static boolean namesMotorway(MDRTrafficListItem item, String motorwayName) {
        String text = item.getMapOverlayDescription();
        if (item.getSta() != null) {
            // STA is put in front so that a road named only there is found too.
            text = item.getSta() + "\n" + text;
        }
        Matcher matcher = MOTORWAY_NUMBER.matcher(motorwayName);
        if (matcher.find()) {
            // With \b on both sides, "A9" matches neither "A90" nor "BA9", and \s* allows "A 9".
            // Case is ignored.
            Pattern namePattern = Pattern.compile("\\b" + Pattern.quote(matcher.group(1)) + "\\s*"
                    + matcher.group(2) + "\\b", Pattern.CASE_INSENSITIVE);
            return namePattern.matcher(text).find();
        }
        // Both sides use the same locale so that the case folding agrees.
        return text.toLowerCase(UIUtils.getAppLocale()).contains(motorwayName.toLowerCase(UIUtils.getAppLocale()));
    }

    /**
     * Box {west, south, east, north} around the boxes of all regions, null when none has a box.
     */
    private static double[] unionOfBoxes(List<MDRTrafficFilterLocationsItem> regions) {
        double[] union = null;
        for (MDRTrafficFilterLocationsItem region : regions) {
            double[] box = parseBox(region.getBbox());
            if (box == null) {
                continue;
            }
            if (union == null) {
                // parseBox returns a fresh array, so widening the first box in place changes no
                // region data.
                union = box;
            } else {
                union[WEST] = Math.min(union[WEST], box[WEST]);
                union[SOUTH] = Math.min(union[SOUTH], box[SOUTH]);
                union[EAST] = Math.max(union[EAST], box[EAST]);
                union[NORTH] = Math.max(union[NORTH], box[NORTH]);
            }
        }
        return union;
    }

    /**
     * Parses "west,south,east,north"; null when the text is missing or not four numbers.
     */
    private static double[] parseBox(String bbox) {
        if (bbox == null) {
            return null;
        }
        // split drops trailing empty parts, so "1,2,3,4," still gives four numbers.
        String[] parts = bbox.split(",");
        if (parts.length != 4) {
            return null;
        }
        double[] box = new double[4];
        try {
            for (int i = 0; i < 4; i++) {
                box[i] = Double.parseDouble(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return box;
    }
}
