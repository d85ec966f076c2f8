/*
 * Holds a whitelist and a blacklist, each with plain URL entries and regular-expression entries,
 * every one wrapped in an Item holding a string.
 */
package com.zallador.mdrmigration.xml;

import java.util.List;

public class UrlXML {

    public URLPermissions urlPermissions;

    public class URLPermissions {
        public UrlList whitelist;
        public UrlList blacklist;

    }

    public class UrlList {
        public Urls urls;
        public UrlsRegex urlsRegex;
    }

    public class Urls {
        public List<Item> url;
    }

    public class UrlsRegex {
        public List<Item> urlRegex;

    }

    public class Item {
        public String entry;
    }


}
