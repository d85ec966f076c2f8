/*
 * Lists upload targets; each post has a name, type and URL read from the "@name", "@type" and
 * "@url" keys, since the Java names omit the at sign.
 */
package com.zallador.mdrmigration.xml;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReporterXML {
    public Reporter reporter;

    public class Reporter{
        public Upload upload;

        public class Upload{
            public List<Post> post;

            public class Post{
                @SerializedName("@name")
                public String name;
                @SerializedName("@type")
                public String type;
                @SerializedName("@url")
                public String url;
            }
        }
    }
}
