/*
 * Robolectric tests that start the app against the backend, pick drawer entries and check the web
 * screen: header, loaded addresses, tab strip, URL allow and block rules, login dialog, zoom, back
 * history, offline behaviour, and the settings screen's tracking opt-out. Robolectric's web view
 * loads no pages, so the helpers replay what a real view does: pageLoaded and pageShown add
 * history and drive the client's callbacks, and fakeEngine puts a proxy in front of the view's
 * provider. backendWith restarts the backend on an edited copy of its data; the test that uses it
 * starts the usual backend again afterwards so later tests see the normal data.
 */
package com.zallador.mdrmigration.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.zallador.mdrmigration.AppTestSupport;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.WebLoginDialog;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Stream;

import de.infonline.lib.IOLSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web content screens and the settings screen, each started from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class WebContentScreensTest {

    /**
     * Base address of the pages the backend serves; the port must equal AppTestSupport.PORT.
     */
    private static final String WEB = "http://127.0.0.1:18080/web/";

    @Test
    public void webEntryShowsTitlePageAndTabs() throws Exception {
        AppTestSupport.backend();
        ActivityController<MainActivity> controller = AppTestSupport.startApp();
        MainActivity activity = controller.get();
        AppTestSupport.pickDrawerEntry(activity, "Kultur", null);
        // The returned group index is used below to check which drawer child gets highlighted.
        int group = AppTestSupport.pickDrawerEntry(activity, "Startseite", "Nachrichten");
        WebContainerFragment screen = (WebContainerFragment) activity.getCurrentFragment();

        // The header shows the section title in upper case.
        assertEquals("STARTSEITE", screen.headerText.getText().toString());
        // The shadow only records loadUrl, so the test fetches the page over HTTP itself to check
        // that the backend serves it.
        String url = shadowOf(screen.webview).getLastLoadedUrl();
        assertEquals(WEB + "news.html", url);
        try (InputStream page = new URL(url).openStream()) {
            // The "\A" delimiter makes the Scanner return the whole stream as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Nachrichten</h1>"));
        }
        LinearLayout tabs = screen.navigation.navigationItemContainer;
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // One text view per tab: a symbol first, then the sub items in upper case.
        assertEquals(Arrays.asList("\u2302", "NACHRICHTEN", "SPORT", "AKTUELLES"), labels);

        // Tab index 2 ("SPORT") and drawer child index 2 of the group refer to the same entry, so
        // clicking the tab also moves the drawer highlight.
        tabs.getChildAt(2).performClick();
        AppTestSupport.idle();
        assertEquals(WEB + "sport.html", shadowOf(screen.webview).getLastLoadedUrl());
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.detail_menu_list);
        assertEquals(drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 2)),
                drawer.getCheckedItemPosition());

        // a link in the page: the web view loads it; turned to landscape and back, the tab strip
        // is laid out again and the page stays
        assertFalse(shadowOf(screen.webview).getWebViewClient().shouldOverrideUrlLoading(screen.webview, WEB + "artikel.html"));
        // false above means the app lets the web view load the link; the shadow does not follow
        // it, so the test calls loadUrl and replays the callbacks itself.
        screen.webview.loadUrl(WEB + "artikel.html");
        pageLoaded(screen.webview, WEB + "artikel.html");
        // Each qualifier change followed by configurationChange rotates the activity; the address
        // check afterwards shows the page was not reloaded from the section's start.
        for (String turn : new String[]{"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            controller.configurationChange();
            AppTestSupport.idle();
        }
        assertEquals(WEB + "artikel.html", shadowOf(screen.webview).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void pagesAreNotOpenToRemoteDebugging() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.startApp();
        // DebuggingShadow records the argument; FALSE rather than null shows the app called
        // setWebContentsDebuggingEnabled(false) during start.
        assertEquals(Boolean.FALSE, DebuggingShadow.debugging);
    }

    @Test
    public void regexOnlyWhitelistAndAWebSectionWithoutPages() throws Exception {
        // Three edits, each a file, a regex and a replacement: the plain whitelist entry is
        // deleted so only regex entries remain, the regex entry is widened to also match /web/,
        // and a Podcasts entry with segue showWebSource is inserted before the end of the
        // navigation array ($0 keeps the matched closing tags).
        Backend changed = backendWith(
                "configuration.xml", "<urls>\\s*<url><entry>http://127.0.0.1:18080/web/</entry></url>\\s*</urls>", "",
                "configuration.xml", "/playlist/", "/(web|playlist)/",
                "navigation.plist", "\t</array>\n</dict>\n</plist>",
                "\t<dict><key>itemTitle</key><string>Podcasts</string><key>itemSegue</key><string>showWebSource</string></dict>\n$0");
        // The finally block stops the edited server and starts the usual one, so a failure here
        // does not leave later tests on the changed data.
        try {
            // startApp resets the singletons, so the edited configuration and navigation are
            // loaded fresh.
            MainActivity activity = AppTestSupport.startApp().get();
            // a whitelist of regex entries alone keeps the start page in the app
            WebContainerFragment screen = (WebContainerFragment) activity.getCurrentFragment();
            assertEquals(WEB + "start.html", shadowOf(screen.webview).getLastLoadedUrl());
            // No started activity means the start page was not sent to an external browser.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // a web section with no pages of its own shows an empty page
            AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
            AppTestSupport.pickDrawerEntry(activity, "Podcasts", null);
            screen = (WebContainerFragment) activity.getCurrentFragment();
            assertEquals("PODCASTS", screen.headerText.getText().toString());
            // loadData with "<html/>" is how the empty page shows; there is no address to load.
            assertEquals("<html/>", shadowOf(screen.webview).getLastLoadData().data);
        } finally {
            changed.stop();
            // stopBackend in backendWith cleared the shared stopper, and the edited server is now
            // stopped, so backend() starts a new one on the port.
            AppTestSupport.backend();
        }
    }

    @Test
    public void urlPermissionsDecideWhereAPageOpens() throws Exception {
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();
        Application app = RuntimeEnvironment.getApplication();
        // a drawer entry whose address is on the blacklist
        AppTestSupport.pickDrawerEntry(activity, "Service", "Links");
        // The entry's address is blacklisted, so choosing it starts an ACTION_VIEW intent instead
        // of loading it in the app.
        assertBrowserOpened(WEB + "extern.html");

        WebView web = ((WebContainerFragment) activity.getCurrentFragment()).webview;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // links in a page: plain and regex whitelist entries stay in the app
        assertFalse(client.shouldOverrideUrlLoading(web, WEB + "news.html"));
        // This address is not listed literally; it matches the regex entry.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/playlist/1.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // blacklisted or not whitelisted: the external browser, if an app takes it
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/"));
        assertBrowserOpened("https://www.example.org/");
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which the app answers with a toast.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:hoererservice@example.org"));
        assertEquals(app.getString(R.string.web_no_activity_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webScreenControls() throws Exception {
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();
        AppTestSupport.pickDrawerEntry(activity, "Service", "Mitglieder");
        WebContainerFragment screen = (WebContainerFragment) activity.getCurrentFragment();
        WebView web = screen.webview;
        WebViewClient client = shadowOf(web).getWebViewClient();
        View back = activity.findViewById(R.id.icon_action_previous_page);
        // A one-element array lets the test change what the proxy's getScale returns between
        // steps.
        float[] scale = {1f};
        List<String> engineCalls = fakeEngine(web, scale);

        // the protected page asks for a login
        RecordingAuthHandler handler = new RecordingAuthHandler();
        // The client shows WebLoginDialog under the tag "WebContainerFragment"; idle runs the
        // fragment transaction so the dialog exists before it is looked up.
        client.onReceivedHttpAuthRequest(web, handler, "127.0.0.1", "Hoererclub");
        AppTestSupport.idle();
        AlertDialog dialog = (AlertDialog) ((WebLoginDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("WebContainerFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.web_login_username)).setText("leser");
        ((EditText) dialog.findViewById(R.id.web_login_password)).setText("lesen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // OK calls proceed once with the typed values and never cancel.
        assertEquals(Arrays.asList("leser:lesen"), handler.calls);

        pageLoaded(web, WEB + "geschuetzt.html");
        // The protected page is the only history entry, so there is nothing to go back to and the
        // arrow stays hidden.
        assertEquals(View.INVISIBLE, back.getVisibility());
        // a link inside the page
        assertFalse(client.shouldOverrideUrlLoading(web, WEB + "news.html"));
        pageLoaded(web, WEB + "news.html");
        // A second history entry makes the back arrow visible.
        assertEquals(View.VISIBLE, back.getVisibility());

        // pull to refresh reloads the page shown
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.refreshLayout, "mListener").onRefresh();
        // There is no swipe gesture to simulate, so the listener is reached through its private
        // field; the refresh reloads the page shown, not the section's start.
        assertEquals(WEB + "news.html", shadowOf(web).getLastLoadedUrl());

        // zoom: in by steps, then back out; the icon follows
        screen.zoomIcon.performClick();
        // One click at scale 1 gives three zoomIn steps.
        assertEquals(Arrays.asList("zoomIn", "zoomIn", "zoomIn"), engineCalls);
        // The scale is set before onScaleChanged so the icon update reads the new value.
        scale[0] = 1.75f;
        client.onScaleChanged(web, 1f, 1.75f);
        // Above scale 1 the icon switches to zoom out.
        assertEquals(R.drawable.ic_action_zoom_out, shadowOf(screen.zoomIcon.getDrawable()).getCreatedFromResId());
        AppTestSupport.idle();
        screen.zoomIcon.performClick();
        // The fourth recorded call: at the enlarged scale a click zooms out.
        assertEquals("zoomOut", engineCalls.get(3));
        scale[0] = 1f;
        client.onScaleChanged(web, 1.75f, 1f);
        assertEquals(R.drawable.ic_action_zoom_in, shadowOf(screen.zoomIcon.getDrawable()).getCreatedFromResId());

        // the back arrow, then the device's back key, go back in the page history
        AppTestSupport.idle();
        back.performClick();
        // web.getUrl comes from the shadow's history, so it shows the step back without a real
        // load.
        assertEquals(WEB + "geschuetzt.html", web.getUrl());
        assertEquals(View.INVISIBLE, back.getVisibility());
        // pageShown replays the callbacks without a new history entry, as a real back step does;
        // pageLoaded then adds news.html again.
        pageShown(web, WEB + "geschuetzt.html");
        pageLoaded(web, WEB + "news.html");
        activity.onBackPressed();
        // The back key first steps back in the page history and leaves the screen and activity in
        // place.
        assertEquals(WEB + "geschuetzt.html", web.getUrl());
        assertTrue(activity.getCurrentFragment() == screen && !activity.isFinishing());
        activity.onBackPressed();
        // With no page history left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsAnEmptyPage() throws Exception {
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();
        // No active network info makes the device count as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppTestSupport.pickDrawerEntry(activity, "Kultur", null);

        ShadowWebView web = shadowOf(((WebContainerFragment) activity.getCurrentFragment()).webview);
        assertEquals("<html/>", web.getLastLoadData().data);
        // The empty page comes through loadData, while the last loadUrl is still start.html from
        // the app's start.
        assertEquals(WEB + "start.html", web.getLastLoadedUrl());
    }

    @Test
    public void settingsVersionAndTrackingOptOut() throws Exception {
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();
        AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
        assertEquals("Version 2.1.4 (31)", ((TextView) activity.findViewById(R.id.version_info)).getText().toString());
        CheckBox tracking = (CheckBox) activity.findViewById(R.id.checkBox_tracking);
        assertTrue(tracking.isChecked());
        // The tracking libraries keep their event logs for the whole run, so counts are compared
        // against these starting values.
        int comScoreSent = comScore.getSentEvents().size();
        int ivwSent = IOLSession.getLoggedEvents().size();

        // Unchecking the box opts out of tracking.
        tracking.performClick();
        AppTestSupport.idle();
        AppTestSupport.pickDrawerEntry(activity, "Kultur", null);
        CookieManager cookies = CookieManager.getInstance();
        // After leaving settings for a web screen, opt-out cookies are present for both tracking
        // services.
        assertEquals("stop=stop", cookies.getCookie("https://optout.ioam.de/"));
        assertEquals("donottrack=1", cookies.getCookie("http://sitestat.com/"));
        AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
        // While opted out, moving between screens sends no event to either library.
        assertEquals(comScoreSent, comScore.getSentEvents().size());
        assertEquals(ivwSent, IOLSession.getLoggedEvents().size());

        tracking = (CheckBox) activity.findViewById(R.id.checkBox_tracking);
        assertFalse(tracking.isChecked());
        tracking.performClick();
        AppTestSupport.idle();
        AppTestSupport.pickDrawerEntry(activity, "Kultur", null);
        // Opting in again removes the opt-out cookie.
        assertNull(cookies.getCookie("https://optout.ioam.de/"));
        AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
        // After opting in, exactly one event is sent to each library.
        assertEquals(comScoreSent + 1, comScore.getSentEvents().size());
        assertEquals(ivwSent + 1, IOLSession.getLoggedEvents().size());
    }

    /** The stand-in on a copy of its data, with (file, regex, replacement) changes made. */
    private static Backend backendWith(String... changes) throws Exception {
        // Files.walk lists each directory before its contents, so subdirectories exist in the copy
        // before their files; the source root resolves to the temporary directory itself.
        Path source = Paths.get("stubs/backend/data");
        Path data = Files.createTempDirectory("backend-data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The changes come in triples of file, regex and replacement; replaceAll applies the
        // regex, so $0 in a replacement stands for the match.
        for (int i = 0; i < changes.length; i += 3) {
            Path file = data.resolve(changes[i]);
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            String changed = text.replaceAll(changes[i + 1], changes[i + 2]);
            // A regex that matches nothing fails the test with that regex as the message, so edits
            // that have stopped applying show up.
            assertFalse(changes[i + 1], changed.equals(text));
            Files.write(file, changed.getBytes(StandardCharsets.UTF_8));
        }
        // The usual server must release the port first; the new one is not registered as the
        // JVM-wide stopper, so the caller must stop it.
        AppTestSupport.stopBackend();
        return Backend.start(AppTestSupport.PORT, data.toFile());
    }

    private static void assertBrowserOpened(String url) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next one
        // started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** What the web view does when it loads a page: a history entry and the client's callbacks. */
    private static void pageLoaded(WebView web, String url) {
        // The history entry goes in before the callbacks, as a real view has already recorded the
        // page when it reports it.
        shadowOf(web).pushEntryToHistory(url);
        pageShown(web, url);
    }

    private static void pageShown(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // idle runs work the app posts on page start before the load callbacks follow.
        client.onPageStarted(web, url, null);
        AppTestSupport.idle();
        client.onLoadResource(web, url);
        // Back steps in the shadow can leave the history empty; the current page is pushed back so
        // later back checks see it.
        if (web.copyBackForwardList().getSize() == 0) {
            // a real web view keeps the current page when its history is cleared
            shadowOf(web).pushEntryToHistory(url);
        }
        client.onPageFinished(web, url);
        AppTestSupport.idle();
    }

    /** The page engine: loaded pages (progress 100), the given scale; zoom steps are recorded. */
    private static List<String> fakeEngine(WebView web, final float[] scale) {
        // The original provider is kept so every call the proxy does not answer itself goes to it.
        final Object engine = ReflectionHelpers.getField(web, "mProvider");
        final List<String> calls = new ArrayList<>();
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        switch (method.getName()) {
                            case "getProgress":
                                // A progress of 100 tells the app the page has finished loading.
                                return 100;
                            case "getScale":
                                // Returns the test's current value, so scale changes take effect
                                // without a render.
                                return scale[0];
                            case "zoomIn":
                            case "zoomOut":
                                calls.add(method.getName());
                                return true;
                            default:
                                // Calls other than progress, scale and zoom go to the original
                                // provider unchanged.
                                return method.invoke(engine, args);
                        }
                    }
                }));
        return calls;
    }

    /** Keeps what the app sets for remote debugging of web views. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Static because the method it records is static; a Boolean so that null means the app
         * never called it.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /**
     * Records proceed and cancel in call order, as "user:pass" or "cancel", so the test can see
     * how the login dialog answered.
     */
    private static class RecordingAuthHandler extends HttpAuthHandler {
        final List<String> calls = new ArrayList<>();

        @Override
        public void proceed(String username, String password) {
            calls.add(username + ":" + password);
        }

        @Override
        public void cancel() {
            calls.add("cancel");
        }
    }
}
