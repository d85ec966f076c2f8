/*
 * Describes one traffic filter location with an id, name, bounding box string and type, next to
 * three type name constants. The constructor routes each value through its setter. The fields are
 * public, and the id field carries a Gson name mapping.
 */
package com.zallador.mdrmigration.model.traffic;

import com.google.gson.annotations.SerializedName;

public class MDRTrafficFilterLocationsItem {

    public static final String TYPE_BUNDESLAND = "Bundesland";
    public static final String TYPE_REGION = "Region";
    public static final String TYPE_AUTOBAHN = "Autobahn";

    @SerializedName("@id")
    public String id;

    public String name;
    public String BBOX;
    public String typ;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBbox() {
        return BBOX;
    }

    public void setBbox(String bbox) {
        BBOX = bbox;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }


    public MDRTrafficFilterLocationsItem(String id, String name, String BBOX, String typ) {

        this.setId(id);
        this.setName(name);
        this.setBbox(BBOX);
        this.setTyp(typ);
    }
}
