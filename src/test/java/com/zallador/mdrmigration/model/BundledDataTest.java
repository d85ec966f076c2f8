/*
 * Checks that the configuration and navigation plists bundled as raw resources load through the
 * app's own singletons and parsers into the expected values. Each test first calls
 * AppTestSupport.resetProcess, then parses the raw resource, then asserts on what the singleton
 * exposes: stream counts, channel titles, URL routing rules, reporter and weather settings, and
 * the order and content of the navigation headers. The two index helpers scan the header list
 * linearly and return -1 when nothing matches.
 */
package com.zallador.mdrmigration.model;

import android.app.Application;

import com.android.volley.toolbox.Volley;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zallador.mdrmigration.AppTestSupport;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.IOUtils;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.reporter.MDRJumpReporterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The configuration and navigation bundled in res/raw, read by the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {

    @Test
    public void bundledConfiguration() throws Exception {
        AppTestSupport.resetProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The static request queue is filled in by hand, as this test starts no activity.
        MainActivity.mRequestQueue = Volley.newRequestQueue(app);
        MDRJumpConfig config = MDRJumpConfig.getInstance();
        // The raw resource is read in full as one string and handed to the parser together with
        // the application context.
        config.parseConfigString(app, IOUtils.loadRawResourceFileAsString(app, R.raw.mdr_configuration_plist));

        assertEquals(2, config.getMediaStreamsItems().size());
        assertEquals("Radio Mitte", config.getAvCustomForPrimaryChannel().title);
        assertEquals("Radio Klassik", config.getAvCustom(2).title);

        // The expected answers come from the bundled rules: pages under /web/ and /playlist/ on
        // the local host stay in the app, while extern.html, a PDF and a different host open in
        // the external browser.
        MDRJumpUrlPermissions permissions = config.getUrlPermissions();
        assertFalse(permissions.openUrlInExternalBrowser("http://127.0.0.1:18080/web/news.html"));
        assertFalse(permissions.openUrlInExternalBrowser("http://127.0.0.1:18080/playlist/1.html"));
        assertTrue(permissions.openUrlInExternalBrowser("http://127.0.0.1:18080/web/extern.html"));
        assertTrue(permissions.openUrlInExternalBrowser("http://127.0.0.1:18080/web/plan.pdf"));
        assertTrue(permissions.openUrlInExternalBrowser("http://example.org/"));

        // The reporter URL is looked up by the pair of name and type constants and must resolve to
        // the bundled media endpoint.
        assertEquals("http://127.0.0.1:18080/reporter/media", config.getReporterConfig()
                .getURLForNameAndType(MDRJumpReporterConfig.NAME_MEDIA, MDRJumpReporterConfig.TYPE_HTTPS));
        assertEquals(4, config.getWeatherConfig().getRegions().size());
    }

    @Test
    public void bundledNavigation() throws Exception {
        AppTestSupport.resetProcess();
        Application app = RuntimeEnvironment.getApplication();
        MDRJumpNavigation navigation = MDRJumpNavigation.getInstance();
        navigation.parsePlist((NSDictionary) PropertyListParser.parse(app.getResources().openRawResource(R.raw.mdr_navigation)), app);

        List<NavigationHeaderItem> headers = navigation.getHeaderItems();
        // If no header carries the lineup segue, indexOfSegue returns -1 and the next line reads
        // the first header instead, so this assertion also fails when lineup is missing.
        int events = indexOfSegue(headers, MDRJumpNavigation.SEGUE_LINEUP);
        assertEquals(MDRJumpNavigation.SEGUE_SETTINGS, headers.get(events + 1).getSegue());
        // kept for this app_name only
        assertTrue(indexOfSegue(headers, MDRJumpNavigation.SEGUE_TOR_ALARM) >= 0);
        // a header URL becomes one sub item that the drawer does not show
        NavigationHeaderItem culture = headers.get(indexOfTitle(headers, "Kultur"));
        assertEquals(1, culture.getSubItems().size());
        assertEquals("http://127.0.0.1:18080/web/kultur.html", culture.getSubItems().get(0).getUrl());
        assertTrue(culture.getVisibleMainNavSubItems().isEmpty());
        // A static check on the parsed navigation, made after parsePlist has filled the singleton.
        assertTrue(MDRJumpNavigation.properStartPageSubElementSet());
    }

    /**
     * Returns the index of the first header whose segue equals the given one, or -1; calling
     * equals on the argument lets headers with a null segue be skipped without an exception.
     */
    private static int indexOfSegue(List<NavigationHeaderItem> headers, String segue) {
        for (int i = 0; i < headers.size(); i++) {
            if (segue.equals(headers.get(i).getSegue())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan by title; a -1 result passed to headers.get in bundledNavigation throws, so a
     * missing "Kultur" header fails the test there.
     */
    private static int indexOfTitle(List<NavigationHeaderItem> headers, String title) {
        for (int i = 0; i < headers.size(); i++) {
            if (title.equals(headers.get(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
