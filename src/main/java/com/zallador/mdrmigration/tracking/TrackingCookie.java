/*
 * Holds the fields of one opt-out cookie and renders them as a single cookie string. Only the two
 * static factories create instances. Each one fills in fixed name, value, domain and path
 * constants and takes just the expiry text from the caller.
 */
package com.zallador.mdrmigration.tracking;

import android.support.annotation.NonNull;

/*
 * This class is a simple POJO class for holding all necessary informations for
 * the explicit construction of a cookie.
 */

public final class TrackingCookie {

    // MARK: COOKIE CONFIGURATION

    private static final String IVW_COOKIE_NAME = "stop";
    private static final String IVW_COOKIE_VALUE = "stop";
    private static final String IVW_COOKIE_DOMAIN = ".ioam.de";

    private static final String COMSCORE_COOKIE_NAME = "donottrack";
    private static final String COMSCORE_COOKIE_VALUE = "1";
    private static final String COMSCORE_COOKIE_DOMAIN = ".sitestat.com";

    private static final String IVW_COOKIE_PATH = "/";
    private static final String COMSCORE_COOKIE_PATH = "/";

    // MARK: PRIVATE VARS

    private String name;
    private String value;
    private String domain;
    private String path;
    private String expires;

    // MARK: PUBLIC FACTORIES

    public static TrackingCookie createIVWCookie(@NonNull String expires) {
        return new TrackingCookie(IVW_COOKIE_NAME, IVW_COOKIE_VALUE, IVW_COOKIE_DOMAIN,
                                  IVW_COOKIE_PATH, expires);
    }

    public static TrackingCookie createComScoreCookie(@NonNull String expires) {
        return new TrackingCookie(COMSCORE_COOKIE_NAME, COMSCORE_COOKIE_VALUE,
                                  COMSCORE_COOKIE_DOMAIN, COMSCORE_COOKIE_PATH, expires);
    }

    // PRIVATE INIT

    private TrackingCookie(@NonNull String name,
                           @NonNull String value,
                           @NonNull String domain,
                           @NonNull String path,
                           @NonNull String expires) {

        this.name = name;
        this.value = value;

        this.domain = domain;
        this.path = path;

        // The expiry text is kept as given, with no parsing, so its format is whatever the
        // caller's formatter produced.
        this.expires = expires;
    }

    @Override
    public String toString() {
        // Joins the parts in a fixed order, for example name=value; domain=D; path=/; expires=E.
        // No value is escaped or quoted.
        String nameValue = name + "=" + value;
        String domainPart = "; domain=" + domain;
        String pathPart = "; path=" + path;
        String expiresPart = "; expires=" + expires;

        return nameValue + domainPart + pathPart + expiresPart;
    }
}
