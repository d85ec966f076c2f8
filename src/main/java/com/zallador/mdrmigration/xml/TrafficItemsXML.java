/*
 * Holds a system entry and a message list, both traffic list items.
 */
package com.zallador.mdrmigration.xml;

import com.zallador.mdrmigration.model.traffic.MDRTrafficListItem;

import java.util.List;

public class TrafficItemsXML {

    public MDRTrafficListItem system;
    public List<MDRTrafficListItem> message;
}
