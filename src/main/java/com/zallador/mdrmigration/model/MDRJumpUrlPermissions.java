/*
 * Decides from parsed URL permission XML whether a URL opens outside the app. Plain entries match
 * as substrings, regex entries must match the whole URL, and openUrlInExternalBrowser combines the
 * whitelist and blacklist checks.
 */
package com.zallador.mdrmigration.model;

import com.zallador.mdrmigration.xml.UrlXML;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MDRJumpUrlPermissions {
    private UrlXML urlXML;

    public MDRJumpUrlPermissions(UrlXML urlXML) {
        this.urlXML = urlXML;
    }

    /**
     * Both getters expect urlXML and its urlPermissions to be non-null and fall back to an empty
     * list when a deeper level is missing.
     */
    private List<UrlXML.Item> getWhiteList() {
        return (urlXML.urlPermissions.whitelist != null && urlXML.urlPermissions.whitelist.urls != null && urlXML.urlPermissions.whitelist.urls.url != null) ? urlXML.urlPermissions.whitelist.urls.url : new ArrayList<UrlXML.Item>();
    }

    private List<UrlXML.Item> getBlackList() {
        return (urlXML.urlPermissions.blacklist != null && urlXML.urlPermissions.blacklist.urls != null && urlXML.urlPermissions.blacklist.urls.url != null) ? urlXML.urlPermissions.blacklist.urls.url : new ArrayList<UrlXML.Item>();
    }

    public boolean isUrlOnWhiteList(String url) {
        // A whitelist of regex entries alone is consulted too; getWhiteList is empty without plain
        // entries.
        if (urlXML != null && urlXML.urlPermissions != null && urlXML.urlPermissions.whitelist != null) {
            for (UrlXML.Item item : getWhiteList()) {
                if (url.contains(item.entry))
                    return true;
            }
            if (urlXML.urlPermissions.whitelist.urlsRegex != null && urlXML.urlPermissions.whitelist.urlsRegex.urlRegex != null) {
                for (UrlXML.Item item : urlXML.urlPermissions.whitelist.urlsRegex.urlRegex) {
                    if (Pattern.matches(item.entry, url)) {
                        return true;
                    }
                }
            }
            return false;
        } else
            return false;
    }

    /**
     * This dereferences urlXML.urlPermissions without a guard, so both must be set before the
     * call; openUrlInExternalBrowser checks them first.
     */
    public boolean isUrlOnBlackList(String url) {
        for (UrlXML.Item item : getBlackList()) {
            if (url.contains(item.entry))
                return true;
        }

        if (urlXML.urlPermissions.blacklist != null && urlXML.urlPermissions.blacklist.urlsRegex != null && urlXML.urlPermissions.blacklist.urlsRegex.urlRegex != null) {
            for (UrlXML.Item item : urlXML.urlPermissions.blacklist.urlsRegex.urlRegex) {
                if (Pattern.matches(item.entry, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines if we need to open in internal or external browser
     *
     * INFORMATION: In case if it is on black and white list it is opened outside of APP.
     */
    public boolean openUrlInExternalBrowser(String url) {
        // Without permissions it returns false, which keeps the URL in the app. Otherwise a URL
        // opens outside when it is not whitelisted, or when it is whitelisted and also
        // blacklisted. With whitelist entry "news" and blacklist regex ".*video.*",
        // "site/news/video" opens outside.
        return (urlXML != null && urlXML.urlPermissions != null && (!isUrlOnWhiteList(url) || isUrlOnBlackList(url)));
    }

}
