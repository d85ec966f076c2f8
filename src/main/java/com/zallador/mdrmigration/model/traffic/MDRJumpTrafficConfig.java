/*
 * Holds traffic settings read from a parsed traffic configuration: an info URL, three zone values,
 * filter locations and traffic messages. The filter locations and messages arrive later. The
 * constructor queues a request on the shared request queue, and its listener fills the filter list
 * when the response arrives, so getTrafficFilterItems returns null until then.
 * ParseTrafficListListener handles traffic item responses: it stores the system item and message
 * list on the enclosing config, then notifies an optional update listener.
 */
package com.zallador.mdrmigration.model.traffic;

import com.android.volley.Response;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.custom.ParseUtils;
import com.zallador.mdrmigration.interfaces.OnTrafficDataUpdateListener;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.requests.StringUTF8Request;
import com.zallador.mdrmigration.xml.TrafficFilterXML;
import com.zallador.mdrmigration.xml.TrafficItemsXML;
import com.zallador.mdrmigration.xml.TrafficXML;

import java.util.List;

public class MDRJumpTrafficConfig {

    private List<MDRTrafficFilterLocationsItem> trafficFilterItems;

    private MDRTrafficListItem trafficItemSystem;
    private List<MDRTrafficListItem> trafficItemsMessage;

    private String infoUrl;

    private String span2;
    private String span3;
    private String maxall;

    public MDRJumpTrafficConfig(TrafficXML parseXML) {

        MainActivity.mRequestQueue.add(new StringUTF8Request(parseXML.traffic.tic.configurl, new ParseTrafficFilterListener(), null));

        this.infoUrl = parseXML.traffic.tic.infourl;

        this.span2 = parseXML.traffic.zones.span2;
        this.span3 = parseXML.traffic.zones.span3;
        this.maxall = parseXML.traffic.zones.maxall;
    }

    public List<MDRTrafficFilterLocationsItem> getTrafficFilterItems() {
        return trafficFilterItems;
    }

    public MDRTrafficFilterLocationsItem getSpecificTrafficFilterItemById(String mdr) {

        for (MDRTrafficFilterLocationsItem filter : MDRJumpConfig.getInstance().getTrafficConfig().getTrafficFilterItems()) {
            if (filter.getId().equals("GSG")) {
                return filter;
            }
        }

        return null;
    }

    public MDRTrafficListItem getTrafficItemSystem() {
        return trafficItemSystem;
    }

    public List<MDRTrafficListItem> getTrafficItemsMessage() {
        return trafficItemsMessage;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    /**
     * Parses the stored string on every call; null or non-numeric zone text throws
     * NumberFormatException. The same holds for getSpan3 and getMaxall.
     */
    public int getSpan2() {
        return Integer.valueOf(span2);
    }

    public int getSpan3() {
        return Integer.valueOf(span3);
    }

    public int getMaxall() {
        return Integer.valueOf(maxall);
    }

    /**
     * Non-static inner class, so it writes the enclosing config's trafficFilterItems directly.
     */
    public class ParseTrafficFilterListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // A null response leaves trafficFilterItems as it was, which is null if no earlier
            // response has arrived.
            if (response != null) {
                TrafficFilterXML parsedFilterXML = ParseUtils.parseXML(response, TrafficFilterXML.class, true, true);
                trafficFilterItems = parsedFilterXML.locations.location;
            }
        }
    }

    public class ParseTrafficListListener implements Response.Listener<String> {

        private OnTrafficDataUpdateListener listener;
        /**
         * Defaults to false with the one-argument constructor and is handed unchanged to
         * updateTrafficData.
         */
        private boolean cameraChanged = false;

        public ParseTrafficListListener(OnTrafficDataUpdateListener listener) {
            this.listener = listener;
        }

        public ParseTrafficListListener(OnTrafficDataUpdateListener listener, boolean cameraChanged) {
            this.listener = listener;
            this.cameraChanged = cameraChanged;
        }

        @Override
        public void onResponse(String response) {
            // Both fields are replaced before the listener runs, so the callback sees the new
            // data. A null response changes nothing and sends no notification.
            if (response != null) {
                TrafficItemsXML parsedItemsXML = ParseUtils.parseXML(response, TrafficItemsXML.class, true, true);
                trafficItemSystem = parsedItemsXML.system;
                trafficItemsMessage = parsedItemsXML.message;

                if(listener != null) {
                    listener.updateTrafficData(cameraChanged);
                }
            }
        }

    }
}
