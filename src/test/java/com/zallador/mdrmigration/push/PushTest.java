/*
 * Drives the app's push features end to end under Robolectric against a Backend object obtained
 * from AppTestSupport.backend(): token registration, the breaking-news checkbox, incoming messages
 * turned into notifications or badge counts, opening a message from its notification, and the goal
 * alert list with its league, day and match levels. Most tests begin with startRegistered, which
 * starts the app and blocks until the backend holds the token and the app has stored it, so later
 * assertions can use PushUtils.DEVICE_TOKEN. Messages are built as the push service sends them,
 * broadcast, and the GcmIntentService the receiver starts is then created and run by deliver.
 * Asynchronous results are awaited with waitFor, and subscriptions are compared as whole maps
 * against what the backend recorded.
 */
package com.zallador.mdrmigration.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zallador.mdrmigration.AppTestSupport;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.fragments.PushNotificationDisplayingFragment;
import com.zallador.mdrmigration.fragments.TorAlarmFragment;
import com.zallador.mdrmigration.requests.PushUserDataRequest;
import com.zallador.mdrmigration.requests.RegisterTokenRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, the breaking-news setting, push messages and goal alerts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Taken once per test instance; Robolectric creates a fresh instance and application for each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startRegistered on each call; the form-encoding test never starts the app and leaves
     * it null.
     */
    private Backend backend;

    @Test
    public void registersTheTokenAtStart() throws Exception {
        startRegistered();
        // Asking the messaging library again for a token must give back the same one the app
        // registered and kept in PushUtils.DEVICE_TOKEN.
        String token = GoogleCloudMessaging.getInstance(app).register("any");
        assertEquals(token, PushUtils.DEVICE_TOKEN);
        Map<String, String> registration = backend.registration(token);
        assertEquals("MDR Sport", registration.get("appName"));
        assertEquals("GCM", registration.get("notificationType"));
        assertTrue(registration.get("userAgent").startsWith("RadioAppPush RadioApp Android/"));
        // A first registration names no previous token.
        assertNull(registration.get("lastToken"));

        // a new token at the next start replaces the one registered before
        app.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE).edit().clear().commit();
        // After the restart, the registration stored under the new DEVICE_TOKEN must name the old
        // token as lastToken, and the old token must have no registration left on the backend.
        startRegistered();
        assertEquals(token, backend.registration(PushUtils.DEVICE_TOKEN).get("lastToken"));
        assertNull(backend.registration(token));
    }

    @Test
    public void settingsSubscribeBreakingNews() throws Exception {
        final MainActivity activity = startRegistered().get();
        AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
        // The label and description texts are read straight from the settings layout after the
        // drawer entry opened it.
        assertEquals("Eilmeldungen aktivieren", text(activity, R.id.textView_push_label));
        assertEquals("Wichtige Nachrichten erhalten Sie sofort als Mitteilung auf Ihr Gerät.",
                text(activity, R.id.textView_push_description));
        final CheckBox push = (CheckBox) activity.findViewById(R.id.checkBox_push);
        // nothing subscribed on the backend yet
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !push.isChecked();
            }
        });

        // Checking the box must leave exactly one subscription on the backend, type "Eil-News"
        // with id "0"; unchecking must leave an empty map, not just drop the id.
        push.performClick();
        waitForSubscriptions(subs("Eil-News", "0"));
        push.performClick();
        waitForSubscriptions(subs());
        // After the round trip the checkbox reflects the backend state again.
        assertFalse(push.isChecked());
    }

    @Test
    public void pushMessageShowsNotificationOrRaisesBadge() throws Exception {
        startRegistered();
        // msgType "1" with a text gives a visible notification whose title is the app name and
        // whose text is the message.
        deliver(message("1", "Tor in Halle!", "/web/sport.html", "Sport"));
        Notification notification = notification();
        assertEquals("MDR Sport", shadowOf(notification).getContentTitle());
        assertEquals("Tor in Halle!", shadowOf(notification).getContentText());

        // silent messages add their badge to the stored count and show nothing
        notificationManager().cancelAll();
        // Badges add up in the stored count: starting from 0, a badge of "2" gives 2, then a badge
        // of "3" gives 2 + 3 = 5; msgType "2" with an empty text must not post a notification.
        deliver(message("2", "", "", "").putExtra("badge", "2"));
        waitForBadge(2);
        deliver(message("2", "", "", "").putExtra("badge", "3"));
        waitForBadge(5);
        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
    }

    @Test
    public void tappingTheNotificationShowsTheMessage() throws Exception {
        ActivityController<MainActivity> controller = startRegistered();
        // The relative URL "/web/news.html" must be loaded against the local host base, giving the
        // full URL checked below.
        tap(controller, message("1", "Eilmeldung eins", "/web/news.html", "Nachrichten"));
        PushNotificationDisplayingFragment screen = (PushNotificationDisplayingFragment) controller.get().getCurrentFragment();
        assertEquals("Nachrichten", text(controller.get(), R.id.breaking_news_headline));
        assertEquals("http://127.0.0.1:18080/web/news.html", shadowOf((WebView) screen.getView().findViewById(R.id.web_container)).getLastLoadedUrl());

        // a second message while the first is shown
        tap(controller, message("1", "Eilmeldung zwei", "/web/sport.html", "Sport"));
        // The second tap must reuse the fragment already on screen and swap its headline and page
        // instead of pushing a new one.
        assertEquals(screen, controller.get().getCurrentFragment());
        assertEquals("Sport", text(controller.get(), R.id.breaking_news_headline));
        assertEquals("http://127.0.0.1:18080/web/sport.html", shadowOf((WebView) screen.getView().findViewById(R.id.web_container)).getLastLoadedUrl());
    }

    @Test
    public void goalAlertsSubscribeLeaguesAndMatches() throws Exception {
        MainActivity activity = startRegistered().get();
        AppTestSupport.pickDrawerEntry(activity, "Toralarm", null);
        assertTrue(activity.getCurrentFragment() instanceof TorAlarmFragment);
        final ListView list = (ListView) activity.findViewById(R.id.tor_alarm_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // At the top level the header reads "Ligen" and each row is text and sub text joined by
        // "|"; an empty sub text means nothing is subscribed in that league.
        assertEquals("Ligen", text(activity, R.id.tor_alarm_header));
        assertEquals(Arrays.asList("3. Liga|", "Regionalliga Nordost|"), rows(list));

        // a whole league
        check(list, 0);
        // Checking the first league subscribes type "Liga" with id "31", and its row then shows
        // "(Alle Spiele)".
        waitForSubscriptions(subs("Liga", "31"));
        assertEquals("3. Liga|(Alle Spiele)", rows(list).get(0));

        // a match: league, day, match
        list.performItemClick(null, 1, 1);
        assertEquals("Regionalliga Nordost", text(activity, R.id.tor_alarm_header));
        assertEquals(2, rows(list).size());
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("1. FC Lokomotive Leipzig - BSG Chemie Leipzig|13:30",
                "FC Rot-Weiß Erfurt - ZFC Meuselwitz|14:00"), rows(list));
        check(list, 0);
        // The match subscription is added beside the league one: the map then holds two types,
        // each with a single id.
        waitForSubscriptions(subs("Liga", "31", "Ansetzung", "412401"));
        assertTrue(row(list, 0).isChecked());

        // back goes up a level; the counts show the new state
        activity.onBackPressed();
        // One level up, the day row counts the one subscribed match as "(1)"; the previous-page
        // icon then climbs to the leagues, where both levels' subscriptions show.
        assertTrue(rows(list).get(0).endsWith("|(1)"));
        activity.findViewById(R.id.icon_action_previous_page).performClick();
        assertEquals(Arrays.asList("3. Liga|(Alle Spiele)", "Regionalliga Nordost|(1)"), rows(list));

        // unchecking removes the league again
        check(list, 0);
        // Unchecking the league leaves only the match subscription on the backend.
        waitForSubscriptions(subs("Ansetzung", "412401"));
        assertEquals("3. Liga|", rows(list).get(0));
        // Back at the league level leaves the goal alert screen for another fragment.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertFalse(activity.getCurrentFragment() instanceof TorAlarmFragment);
    }

    @Test
    public void pushMessageWithOddIdOrBadgeReleasesTheWakeLock() throws Exception {
        startRegistered();
        // A non-numeric msgId must still produce the notification.
        deliver(message("1", "Tor in Jena!", "/web/sport.html", "Sport").putExtra("msgId", "a7"));
        assertEquals("Tor in Jena!", shadowOf(notification()).getContentText());
        // A badge that is not a number must not keep the service holding its wake lock; the test
        // waits until the latest wake lock is no longer held.
        deliver(message("2", "", "", "").putExtra("badge", "viele"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowPowerManager.getLatestWakeLock().isHeld();
            }
        });
    }

    @Test
    public void goalAlertsBackStepsAfterPauseAndReturn() throws Exception {
        ActivityController<MainActivity> controller = startRegistered();
        MainActivity activity = controller.get();
        AppTestSupport.pickDrawerEntry(activity, "Toralarm", null);
        final ListView list = (ListView) activity.findViewById(R.id.tor_alarm_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // screen off and on: back still steps up one level
        controller.pause().resume();
        // Opens a league's days after the pause and resume; back must then return to "Ligen" while
        // the same fragment stays on screen.
        list.performItemClick(null, 1, 1);
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(activity.getCurrentFragment() instanceof TorAlarmFragment);
        assertEquals("Ligen", text(activity, R.id.tor_alarm_header));

        // another screen and back: the screen starts again at the leagues, with no way further up
        list.performItemClick(null, 1, 1);
        AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
        activity.onBackPressed();
        AppTestSupport.idle();
        // Coming back from settings starts at the top level again, so the previous-page icon is
        // hidden.
        assertEquals("Ligen", text(activity, R.id.tor_alarm_header));
        assertEquals(View.GONE, activity.findViewById(R.id.icon_action_previous_page).getVisibility());
    }

    @Test
    public void goalAlertsKeepAnAnswerThatComesAfterLeaving() throws Exception {
        MainActivity activity = startRegistered().get();
        // the leagues arrive only once the user has moved on
        MainActivity.mRequestQueue.stop();
        AppTestSupport.pickDrawerEntry(activity, "Toralarm", null);
        AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
        // With the queue running again, the goal alert answer must still be written to the
        // fragment's preferences under "Tor-Response", although that screen is no longer shown.
        MainActivity.mRequestQueue.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getSharedPreferences(TorAlarmFragment.class.getName(), Context.MODE_PRIVATE).contains("Tor-Response");
            }
        });
    }

    @Test
    public void userDataFormKeepsReservedCharacters() throws Exception {
        // The token holds "+", "/" and "=", and "c" holds "&" and "="; sent raw, "+" would decode
        // to a space and "&" or "=" would split the pair, so the decoded values must come back
        // unchanged.
        Map<String, String> form = form(new PushUserDataRequest.RequestBuilder().setUrl("http://127.0.0.1:18080/")
                .setRequest("getUserData").setClientToken("a+b/c=").setC("x&y=z").createRequest().getBody());
        assertEquals("a+b/c=", form.get("clientToken"));
        assertEquals("x&y=z", form.get("c"));

        // The same check for the token request, with a user agent holding spaces, parentheses, ";"
        // and "+".
        form = form(new RegisterTokenRequest.RequestBuilder().setUrl("http://127.0.0.1:18080/").setAppName("MDR Sport")
                .setClientToken("a+b/c=").setUserAgent("Agent (x; y) 1+1").createRequest().getBody());
        assertEquals("a+b/c=", form.get("clientToken"));
        assertEquals("Agent (x; y) 1+1", form.get("userAgent"));
    }

    // ---- helpers ----

    /** A form body decoded as a server reads it. */
    private static Map<String, String> form(byte[] body) throws Exception {
        // Splits the body on "&", each pair at its first "=" only, and URL-decodes the value as
        // UTF-8 while keys stay raw; for example "c=x%26y%3Dz" gives c = "x&y=z". Empty pieces are
        // skipped, a later duplicate key replaces an earlier one, and a pair without "=" throws
        // ArrayIndexOutOfBoundsException.
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, "UTF-8").split("&")) {
            if (!pair.isEmpty()) form.put(pair.split("=", 2)[0], URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
        }
        return form;
    }

    private ActivityController<MainActivity> startRegistered() throws Exception {
        // The backend is fetched before the app starts so the registration at start reaches it.
        backend = AppTestSupport.backend();
        ActivityController<MainActivity> controller = AppTestSupport.startApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // registered on the backend, and the answer taken: the app stores the token then
                return PushUtils.DEVICE_TOKEN != null && backend.registration(PushUtils.DEVICE_TOKEN) != null
                        && PushUtils.DEVICE_TOKEN.equals(app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("registeredToken", null));
            }
        });
        // The controller is returned so tests can pause, resume or send new intents to the same
        // activity.
        return controller;
    }

    /** A message as the push service sends it. */
    private Intent message(String msgType, String text, String url, String urlDesc) {
        // Addressed to the app's own package and category so the app's receiver picks it up;
        // soundNumber is always "1" here and the other extras vary per test.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("msgType", msgType).putExtra("soundNumber", "1").putExtra("message", text)
                .putExtra("url", url).putExtra("urlDesc", urlDesc);
    }

    /** Broadcasts the message; the receiver starts the service, which the system then runs. */
    private void deliver(Intent message) {
        app.sendBroadcast(message);
        // Idling lets the receiver run and start the service before the started services are read.
        AppTestSupport.idle();
        Intent started;
        // Other services started meanwhile are skipped until the GcmIntentService intent turns up;
        // if none was started, getNextStartedService yields null and the loop fails on
        // getComponent.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // Only create and onStartCommand run, with flags 0 and start id 1; the service is not
        // destroyed afterwards.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
    }

    private void tap(ActivityController<MainActivity> controller, Intent message) throws Exception {
        // Clearing first makes notification() return this message's notification rather than an
        // older one at index 0.
        notificationManager().cancelAll();
        deliver(message);
        // Fires the notification's pending intent; the activity intent it starts is then handed to
        // the running activity as a new intent, so no second activity is built.
        notification().contentIntent.send();
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        AppTestSupport.idle();
    }

    /**
     * Waits until at least one notification is posted and returns the first of them.
     */
    private Notification notification() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(notificationManager()).getAllNotifications().isEmpty();
            }
        });
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    private void waitForBadge(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the count from the badge preferences file; mode 0 is Context.MODE_PRIVATE,
                // and a missing key reads as 0, so waiting for 0 would pass at once.
                return app.getSharedPreferences(GcmIntentService.SHARED_PPREF_BADGE_COUNT, 0)
                        .getInt(GcmIntentService.PREF_BADGE_COUNT, 0) == count;
            }
        });
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The expected map must equal the backend's exactly, so an extra type or id keeps the wait
     * going until it times out.
     */
    private void waitForSubscriptions(final Map<String, Set<String>> expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the app has its answer once the saving dialog is gone
                return backend.subscriptions(PushUtils.DEVICE_TOKEN).equals(expected)
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Every wait in this class uses the same limit of 10000, passed on to
        // AppTestSupport.waitFor.
        AppTestSupport.waitFor(condition, 10000);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's rows as "text|count or time". */
    private static List<String> rows(ListView list) {
        // Measuring and laying out at 480 by 800 makes the ListView create its child views, so
        // only rows that fit in 800 pixels are returned, in screen order; a league with no
        // subscription reads as "3. Liga|".
        AppTestSupport.idle();
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tor_alarm_item_text)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tor_alarm_item_sub)).getText();
        }
        return Arrays.asList(rows);
    }

    private static CheckBox row(ListView list, int position) {
        // Called for its layout side effect so getChildAt finds the row; the returned texts are
        // dropped.
        rows(list);
        return (CheckBox) list.getChildAt(position).findViewById(R.id.tor_alarm_item_checkbox);
    }

    private static void check(ListView list, int position) {
        // Idling after the click lets the subscription request start before the caller waits.
        row(list, position).performClick();
        AppTestSupport.idle();
    }

    /** Subscriptions as the backend keeps them: type, content id, ... */
    private static Map<String, Set<String>> subs(String... typeAndId) {
        // Reads the arguments as pairs of type and id, each type holding one id: subs("Liga",
        // "31", "Ansetzung", "412401") gives {Liga=[31], Ansetzung=[412401]}, and subs() gives an
        // empty map. A repeated type replaces its earlier id, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        Map<String, Set<String>> subs = new HashMap<>();
        for (int i = 0; i < typeAndId.length; i += 2) {
            subs.put(typeAndId[i], Collections.singleton(typeAndId[i + 1]));
        }
        return subs;
    }
}
