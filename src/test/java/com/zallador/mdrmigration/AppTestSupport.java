package com.zallador.mdrmigration;

import android.os.Looper;

import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.requests.ConfigurationPlistLoader;
import com.zallador.mdrmigration.requests.NavigationPlistLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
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
    private static Backend backend;
    private static ActivityController<MainActivity> running;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once, unless one listens already; null when another does. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null && !listening()) {
            backend = Backend.start(PORT, new File("stubs/backend/data"));
        }
        return backend;
    }

    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    public static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A new process: no configuration, navigation or loader state left from an earlier start. */
    public static void resetProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{MDRJumpConfig.class, MDRJumpNavigation.class,
                ConfigurationPlistLoader.class, NavigationPlistLoader.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static ActivityController<MainActivity> startApp() throws Exception {
        if (running != null) {
            // one activity at a time on the process-wide event bus
            running.pause().stop().destroy();
        }
        resetProcess();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where Volley delivers, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
