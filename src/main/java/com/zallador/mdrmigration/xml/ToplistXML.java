/*
 * Holds a chart list, a vote result and a channel id. Chart items read rank, nr, trend and type
 * from "@"-prefixed keys and their text from the "$" key into ellipse. The vote reports the title
 * voted for, its validity and the nonce used.
 */
package com.zallador.mdrmigration.xml;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ToplistXML {
    public VCList list;
    public Vote vote;
    public String channelId;

    public class VCList {
        public List<VCItem> item;

        public class VCItem {
            public String id_titel;
            public String title;
            public String interpret;
            @SerializedName("@rank")
            public String rank;
            @SerializedName("@nr")
            public String nr;
            @SerializedName("@trend")
            public String trend;
            @SerializedName("@type")
            public String type;
            @SerializedName("$")
            public String ellipse;
        }
    }

    public class Vote {
        public String title;
        public String id_titel;
        public boolean valid;
        public String used_nonce;
        public String interpret;
        public String trend;
    }
}
