package com.zallador.mdrmigration;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;

import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;
import com.zallador.mdrmigration.push.PushUtils;
import com.zallador.mdrmigration.requests.ConfigurationPlistLoader;
import com.zallador.mdrmigration.requests.NavigationPlistLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the host does: the backend stand-in on its port, a fresh process state
 * (the app's singletons), MainActivity set up, then waiting until the loaders are done.
 */
public final class AppTestSupport {

    public static final int PORT = 18080;
    private static final String RUNNING = "mdrmigration.backend.stopper";
    private static Backend backend;
    private static Runnable stopper;
    private static ActivityController<MainActivity> running;

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in once, unless one started outside the tests listens (then null).
     * Test classes with their own Robolectric config run in another sandbox with its own copy of
     * this class: the stand-in on the port is found through a JVM-wide stopper and replaced.
     */
    public static synchronized Backend backend() throws Exception {
        Object holder = System.getProperties().get(RUNNING);
        if (backend != null && holder == stopper) {
            return backend;
        }
        if (holder instanceof Runnable) {
            ((Runnable) holder).run();
        } else if (listening()) {
            return null;
        }
        final Backend started = Backend.start(PORT, new File("stubs/backend/data"));
        stopper = new Runnable() {
            @Override
            public void run() {
                started.stop();
            }
        };
        System.getProperties().put(RUNNING, stopper);
        backend = started;
        return backend;
    }

    public static synchronized void stopBackend() {
        // Removed before it runs, so a later call cannot run it a second time.
        Object holder = System.getProperties().remove(RUNNING);
        if (holder instanceof Runnable) {
            ((Runnable) holder).run();
        }
        backend = null;
    }

    public static boolean listening() {
        // The port counts as in use only if a connection opens. Any failure, refused or otherwise,
        // counts as not listening.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A new process: no configuration, navigation, loader state or push token left from an earlier start. */
    public static void resetProcess() throws Exception {
        // The queue is static and survives between tests in the same sandbox.
        if (MainActivity.mRequestQueue != null) {
            // answers to an earlier start's requests would reach the new singletons
            MainActivity.mRequestQueue.cancelAll(request -> true);
            MainActivity.mRequestQueue.stop();
        }
        for (Class<?> singleton : new Class<?>[]{MDRJumpConfig.class, MDRJumpNavigation.class,
                ConfigurationPlistLoader.class, NavigationPlistLoader.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws.
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        PushUtils.DEVICE_TOKEN = null;
    }

    public static ActivityController<MainActivity> startApp() throws Exception {
        // a transaction the last test left pending would hold the next start's looper
        idle();
        if (running != null) {
            // one activity at a time on the process-wide event bus
            running.pause().stop().destroy();
        }
        resetProcess();
        // setup() runs create, start and resume. The loaders answer later, so the first fragment
        // appears only afterwards.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 20 seconds for the first fragment.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().getCurrentFragment() != null;
            }
        }, 20000);
        idle();
        running = controller;
        return controller;
    }

    /**
     * Picks a drawer entry as a user does: the header's row, then (when given) the sub item's row
     * of the opened group. Returns the header's group index.
     */
    public static int pickDrawerEntry(MainActivity activity, String header, String subItem) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.detail_menu_list);
        List<NavigationHeaderItem> headers = MDRJumpNavigation.getInstance().getHeaderItems();
        for (int group = 0; group < headers.size(); group++) {
            if (headers.get(group).getTitle().equals(header)) {
                // Flat positions also count the rows of expanded children, so the packed group
                // position is converted. The clicked view may be passed as null.
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
                idle();
                if (subItem != null) {
                    // Child indexes count only visible sub items, as the drawer lists them.
                    List<NavigationSubItem> subItems = headers.get(group).getVisibleMainNavSubItems();
                    for (int child = 0; child < subItems.size(); child++) {
                        if (subItems.get(child).getTitle().equals(subItem)) {
                            drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
                            idle();
                            return group;
                        }
                    }
                    // If the header is found but the sub item is not, the call fails instead of
                    // returning the group.
                    throw new AssertionError("no drawer entry " + header + " / " + subItem);
                }
                return group;
            }
        }
        throw new AssertionError("no drawer entry " + header);
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    public static void settle(DrawerLayout drawerLayout) {
        // Three one-second steps of the shadow clock. Each computeScroll moves the slide on to the
        // new time.
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            drawerLayout.computeScroll();
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where Volley delivers, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // Uses the wall clock, not the shadow clock, because Volley's answers come from real
        // threads.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that already holds passes even with a
            // zero timeout.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Gives the network threads time to post their answers between idles.
            Thread.sleep(20);
        }
    }
}
