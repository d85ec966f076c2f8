/*
 * Holds traffic configuration: a default location, three zone values and report URLs. The submit
 * entry reads its URL from the "$" key and user and passwort from "@user" and "@passwort".
 */
package com.zallador.mdrmigration.xml;

import com.google.gson.annotations.SerializedName;

public class TrafficXML {
    public Traffic traffic;

    public class Traffic {
        public String defaultLocation;
        public Zones zones;
        public Tic tic;

        public class Zones {
            public String span3;
            public String span2;
            public String maxall;
        }

        public class Tic {
            public String infourl;
            public String configurl;
            public Submit submiturl;

            public class Submit {
                @SerializedName("$")
                public String url;
                @SerializedName("@user")
                public String user;
                @SerializedName("@passwort")
                public String passwort;
            }
        }
    }
}
