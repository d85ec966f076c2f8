/*
 * Starts the shared Volley queue, the 32-entry bitmap cache behind the image loader, the resizer,
 * the two loggers, the playlist loader and the player and alarm services. It then loads the
 * configuration and then the navigation, skipping each when the stored copy is current. Only once
 * the navigation is there does it build the drawer, show the start page, act on a waiting
 * notification or alarm intent and start push registration. Screens arrive as Otto bus events and
 * pass through showFragment, which keeps a list of earlier screens that the back key pops. An
 * alarm state change written by AlarmReceiver is picked up on resume.
 */
package com.zallador.mdrmigration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;
import com.zallador.mdrmigration.custom.imagehandling.ImageResizer;
import com.zallador.mdrmigration.events.AlarmStateChangedEvent;
import com.zallador.mdrmigration.events.ChangeDrawerModeEvent;
import com.zallador.mdrmigration.events.DrawerUpdateEvent;
import com.zallador.mdrmigration.events.MediaPlayerErrorEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.events.OnConfigurationChangedEvent;
import com.zallador.mdrmigration.fragments.BaseFragment;
import com.zallador.mdrmigration.fragments.PushNotificationDisplayingFragment;
import com.zallador.mdrmigration.fragments.WebContainerFragment;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.push.GcmIntentService;
import com.zallador.mdrmigration.push.PushUtils;
import com.zallador.mdrmigration.requests.AvCustomLoader;
import com.zallador.mdrmigration.requests.ConfigurationPlistLoader;
import com.zallador.mdrmigration.requests.NavigationPlistLoader;
import com.zallador.mdrmigration.requests.PlaylistLoader;
import com.zallador.mdrmigration.services.AlarmReceiver;
import com.zallador.mdrmigration.services.AlarmService;
import com.zallador.mdrmigration.services.MediaPlayerService;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;
import com.zallador.mdrmigration.views.DrawerList;
import com.zallador.mdrmigration.xml.MediaStreamXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's only activity: loads configuration and navigation, hosts the screens in the content
 * frame beside the navigation drawer and keeps the screen history for the back key.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    private static final String PREFS_PUSH = "push";
    private static final String PREF_PUSH_TOKEN = "registeredToken";

    /**
     * Public and static, so code outside the activity reaches these three without a reference to
     * it; each onCreate replaces them.
     */
    public static RequestQueue mRequestQueue;
    public static ImageLoader imageLoader;
    public static ImageResizer mImageResizer;

    private DrawerLayout drawerLayout;
    private DrawerList drawerList;
    private OnBackPressedListener onBackPressedListener;
    /**
     * Screens to return to with back, oldest first; back restores the last entry.
     */
    private final List<Fragment> fragmentHistory = new ArrayList<>();
    private Fragment currentFragment;
    /** False while the shown screen was opened without a history entry: leaving it adds none. */
    private boolean currentInHistory = true;
    /**
     * The intent still to act on. It waits here until the navigation has loaded, and handleIntent
     * clears it so each intent is handled once.
     */
    private Intent pendingIntent;
    /**
     * Set once the navigation has loaded; until then onNewIntent only stores the intent.
     */
    private boolean navigationReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (DrawerList) findViewById(R.id.drawer_list);

        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // The support LruCache counts each entry as size 1 unless sizeOf is overridden, so this
        // keeps up to 32 bitmaps whatever their pixel size and evicts the least recently used.
        final LruCache<String, Bitmap> bitmapCache = new LruCache<>(32);
        imageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmapCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmapCache.put(url, bitmap);
            }
        });
        mImageResizer = new ImageResizer(this);

        ComScoreLogger.getInstance().init(getApplicationContext());
        IVWLogger.getInstance().init(getApplicationContext());
        PlaylistLoader.getInstance().init(this);

        startService(new Intent(this, MediaPlayerService.class));
        startService(new Intent(this, AlarmService.class));

        // Registered before any loading starts, so the @Subscribe methods below get events posted
        // while the first screens are shown; onDestroy unregisters.
        EventBusProvider.getInstance().register(this);

        // Not handled yet, because handleIntent needs the navigation, which is still to be loaded.
        pendingIntent = getIntent();
        loadConfiguration();
    }

    @Override
    protected void onDestroy() {
        EventBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. If the navigation is still
        // loading, onNavigationLoaded handles it later through pendingIntent.
        setIntent(intent);
        pendingIntent = intent;
        if (navigationReady) {
            handleIntent();
        }
    }

    /**
     * Loads the configuration unless the stored one is fresh, then the navigation.
     */
    private void loadConfiguration() {
        if (ConfigurationPlistLoader.checkIfConfigLoaded(this)) {
            loadNavigation();
            return;
        }
        mRequestQueue.add(ConfigurationPlistLoader.getInstance().getRequest(this,
                new ConfigurationPlistLoader.OnConfigResponseListener() {
                    @Override
                    public void onConfigLoadedSuccess() {
                        loadNavigation();
                    }

                    @Override
                    public void onConfigLoadedError(int errorCode) {
                        // A failed configuration load still goes on to the navigation, so it does
                        // not stop the start page from appearing.
                        Log.e(TAG, "configuration not loaded: " + errorCode);
                        loadNavigation();
                    }
                }));
    }

    private void loadNavigation() {
        if (NavigationPlistLoader.checkIfNavigationLoaded(this)) {
            onNavigationLoaded();
            return;
        }
        mRequestQueue.add(NavigationPlistLoader.getInstance().getRequest(this,
                new NavigationPlistLoader.OnNavigationResponseListener() {
                    @Override
                    public void onNavigationLoadedSuccess() {
                        onNavigationLoaded();
                    }

                    @Override
                    public void onNavigationLoadedError() {
                        // Nothing further happens here: onNavigationLoaded is not called, so the
                        // drawer, the start page, the waiting intent and push registration all
                        // stay untouched.
                        Log.e(TAG, "navigation not loaded");
                    }
                }));
    }

    private void onNavigationLoaded() {
        // The response can come back after the activity began finishing; nothing is shown then.
        if (isFinishing()) {
            return;
        }
        // Set before handleIntent, so from now on onNewIntent handles intents at once.
        navigationReady = true;
        drawerList.setupDrawerMenu();
        // The start page is shown first, so a notification screen opened by handleIntent goes on
        // top of it and the start page enters the history.
        showStartPage();
        handleIntent();
        registerForPush();
    }

    /**
     * Gets this install's push token off the main thread, then registers it on the push backend,
     * naming the token registered before if it changed.
     */
    private void registerForPush() {
        if (!PushUtils.isPushAllowed(this)) {
            return;
        }
        // GCM registration blocks on the network, so it runs on a background thread; the
        // preference and backend steps go back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException here only logs; there is no retry until the next launch
                    // reaches this point.
                    final String token = GoogleCloudMessaging.getInstance(MainActivity.this).register(getString(R.string.push_sender_id));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final SharedPreferences preferences = getSharedPreferences(PREFS_PUSH, MODE_PRIVATE);
                            String lastToken = preferences.getString(PREF_PUSH_TOKEN, null);
                            PushUtils.DEVICE_TOKEN = token;
                            // An unchanged token sends null as the old one, and a new token sends
                            // the stored one. On a first run the stored value is null, so null is
                            // sent either way.
                            PushUtils.registerOnBackend(getApplicationContext(), token.equals(lastToken) ? null : lastToken,
                                    new PushUtils.PushRegisterRequestListener() {
                                        @Override
                                        public void onPushRegisterSuccess() {
                                            // Stored only after the backend accepts it, so after a
                                            // failure the next launch sends the same older token
                                            // again.
                                            preferences.edit().putString(PREF_PUSH_TOKEN, token).apply();
                                        }

                                        @Override
                                        public void onPushRegisterError() {
                                            Log.e(TAG, "push token not registered");
                                        }
                                    });
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "no push token", e);
                }
            }
        }).start();
    }

    private void showStartPage() {
        if (!MDRJumpNavigation.properStartPageSet()) {
            return;
        }
        MDRJumpNavigation navigation = MDRJumpNavigation.getInstance();
        NavigationHeaderItem startPage = navigation.getStartPage();
        // -1 stands for no sub item.
        int subIndex = -1;
        if (MDRJumpNavigation.properStartPageSubElementSet()) {
            // indexOf gives -1 if the configured sub item is not among the start page's sub items.
            subIndex = startPage.getSubItems().indexOf(navigation.getStartPageSubItem());
        } else if (MDRJumpNavigation.SEGUE_WEBSOURCE.equals(startPage.getSegue()) && !startPage.getSubItems().isEmpty()) {
            subIndex = 0;
        }
        // getNewFragment picks the screen from the header position and the sub position; when it
        // returns null, nothing is shown.
        BaseFragment fragment = BaseFragment.getNewFragment(this, navigation.getHeaderItems().indexOf(startPage), subIndex);
        if (fragment != null) {
            showFragment(fragment, true);
        }
    }

    /**
     * Opens what a notification or the alarm asked for once the navigation is there.
     */
    private void handleIntent() {
        Intent intent = pendingIntent;
        // Cleared before any work, so a later call finds nothing unless onNewIntent has stored a
        // new intent.
        pendingIntent = null;
        if (intent == null) {
            return;
        }
        // The alarm flag and the action are checked separately, so one intent can both start the
        // alarm channel and open a notification screen.
        if (intent.getBooleanExtra(AlarmReceiver.INTENT_ALARM_FLAG, false)) {
            playAlarmChannel();
        }
        // Without an action, the alarm flag is all that is acted on.
        if (intent.getAction() == null) {
            return;
        }
        // startsWith rather than equals: any action beginning with the notification action counts.
        if (intent.getAction().startsWith(GcmIntentService.INTENT_ACTION_NOTIFICATION_CLICKED)) {
            showFragment(PushNotificationDisplayingFragment.getFragment(
                    intent.getStringExtra(GcmIntentService.INTENT_EXTRA_MESSAGE_URL),
                    intent.getStringExtra(GcmIntentService.INTENT_EXTRA_MESSAGE_URL_DESCRIPTION)), true);
        }
    }

    /**
     * The alarm went off: the channel chosen on the alarm screen plays with the alarm's fade-in;
     * a channel the player does not know yet has its stream description loaded first.
     */
    private void playAlarmChannel() {
        // MODE_MULTI_PROCESS makes the preferences reload from disk, so the title AlarmReceiver
        // wrote is read. A missing title matches no stream item in the loop below.
        String title = getSharedPreferences(AlarmReceiver.SHARED_PREFERENCES_ALARM_NAME, MODE_MULTI_PROCESS)
                .getString(AlarmReceiver.SETTING_ALARM_CHANNEL_TITLE, null);
        MDRJumpConfig config = MDRJumpConfig.getInstance();
        // First choice: the player configuration already knows the channel, so it starts without
        // loading anything.
        if (config.isMediaPlayerConfigurationAvailable() && config.getMediaPlayerConfiguration().getChannel(title) != null) {
            AvCustomLoader.startMediaPlayerWidget(config.getMediaPlayerConfiguration().getChannel(title), true);
            return;
        }
        if (config.isAvCustomAvailable()) {
            // Otherwise the stream items are searched by title, and the first match has its stream
            // description loaded before playback.
            for (MediaStreamXML.Media.Audio.Item item : config.getMediaStreamsItems()) {
                if (item.title.equals(title)) {
                    AvCustomLoader.loadAvCustomAndStartMediaPlayerOnSuccess(this, item, true);
                    return;
                }
            }
        }
        // Reached when neither source knows the title or neither source is available.
        AvCustomLoader.displayErrorToast(this);
    }

    /**
     * A one-time alarm switches itself off when it goes off (AlarmReceiver marks the change):
     * the alarm screen and the alarm service's notification are told once the screens listen.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        SharedPreferences alarmSettings = getSharedPreferences(AlarmReceiver.SHARED_PREFERENCES_ALARM_NAME, MODE_MULTI_PROCESS);
        if (alarmSettings.getBoolean(AlarmReceiver.SETTING_ALARM_STATE_CHANGED, false)) {
            // The flag is reset first, and commit writes it synchronously, so a second resume does
            // not post the event again.
            alarmSettings.edit().putBoolean(AlarmReceiver.SETTING_ALARM_STATE_CHANGED, false).commit();
            EventBusProvider.getInstance().post(new AlarmStateChangedEvent());
        }
    }

    @Subscribe
    public void navigationEntrySelected(NavigationEntrySelectedEvent event) {
        // An event without a fragment only works the drawer: it closes if asked to close,
        // otherwise it toggles.
        if (event.getFragment() == null) {
            if (event.isCloseDrawer()) {
                drawerLayout.closeDrawer(drawerList);
            } else if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                drawerLayout.openDrawer(drawerList);
            }
            return;
        }
        // Choosing a screen always closes the drawer before the screen is shown.
        drawerLayout.closeDrawer(drawerList);
        showFragment(event.getFragment(), event.isPushToFragmentHistory());
    }

    /**
     * Shows a screen in the content frame. A screen of the kind already shown is updated in
     * place; where a kind may have one instance only, the older one leaves the history (or, if the
     * oldest is to be kept, comes back updated).
     */
    private void showFragment(Fragment fragment, boolean pushToHistory) {
        // Only BaseFragments that forbid several instances are matched by class; any other
        // fragment is always shown as a new screen.
        if (fragment instanceof BaseFragment && !((BaseFragment) fragment).allowMultipleFragmentInstances()) {
            if (currentFragment != null && currentFragment.getClass() == fragment.getClass()) {
                // The new arguments are merged into the shown screen's, with new keys winning, and
                // the screen is told to update itself. No transaction runs and no history entry is
                // added.
                currentFragment.getArguments().putAll(fragment.getArguments());
                ((BaseFragment) currentFragment).updateFragmentSettings(fragment.getArguments());
                return;
            }
            // The loop stops at the first history entry of that class, which is the only one as
            // long as this rule has been applied each time.
            for (int i = 0; i < fragmentHistory.size(); i++) {
                Fragment old = fragmentHistory.get(i);
                if (old.getClass() == fragment.getClass()) {
                    fragmentHistory.remove(i);
                    // If keepLatest is true, the old entry is just dropped and the new fragment is
                    // shown. If it is false, the old instance is reused with the merged arguments.
                    if (!((BaseFragment) fragment).keepLatestFragmentInstanceInHistory()) {
                        old.getArguments().putAll(fragment.getArguments());
                        fragment = old;
                    }
                    break;
                }
            }
        }
        // The leaving screen enters the history unless it was opened with pushToHistory false.
        // Example: show A (true), then B (false), then C. A is added when B comes, but B is not
        // added when C comes, so back from C returns to A.
        if (currentFragment != null && currentInHistory) {
            fragmentHistory.add(currentFragment);
        }
        replaceContent(fragment);
        // Must come after replaceContent, which resets the flag to true.
        currentInHistory = pushToHistory;
    }

    private void replaceContent(Fragment fragment) {
        // The old screen's back listener is dropped; the new screen sets its own if it wants one.
        onBackPressedListener = null;
        currentFragment = fragment;
        // A screen restored by back counts as in history again, so leaving it re-adds it.
        currentInHistory = true;
        // commitAllowingStateLoss lets this run from network callbacks after onSaveInstanceState
        // without an exception; the change is then missing from the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Back goes to the screen's own listener first (false: it consumed the press), then the web
     * history, then the screen history; with none left the app closes.
     */
    @Override
    public void onBackPressed() {
        // A listener returning true lets the press go on to the steps below.
        if (onBackPressedListener != null && !onBackPressedListener.onBackPressed()) {
            return;
        }
        if (currentFragment instanceof WebContainerFragment && ((WebContainerFragment) currentFragment).canGoBack()) {
            ((WebContainerFragment) currentFragment).goBack();
            return;
        }
        if (!fragmentHistory.isEmpty()) {
            // The most recent entry comes back; no new entry is added for the screen being left.
            Fragment previous = fragmentHistory.remove(fragmentHistory.size() - 1);
            replaceContent(previous);
            if (previous instanceof BaseFragment) {
                // the drawer highlights the restored screen's entry
                BaseFragment screen = (BaseFragment) previous;
                NavigationHeaderItem header = screen.getNavigationCurrentHeaderItem();
                // The sub index counts only visible main-navigation sub items, and it is -1 when
                // the restored screen has no header item.
                EventBusProvider.getInstance().post(new DrawerUpdateEvent(screen.getNavigationCurrentHeaderItemIndex(),
                        header != null ? header.getVisibleMainNavSubItems().indexOf(screen.getNavigationCurrentSubItem()) : -1));
            }
            return;
        }
        // With an empty history, finish closes the activity.
        finish();
    }

    @Subscribe
    public void onChangeDrawerMode(ChangeDrawerModeEvent event) {
        // The lock mode is passed on exactly as the event carries it.
        drawerLayout.setDrawerLockMode(event.getMode());
    }

    @Subscribe
    public void onMediaPlayerError(MediaPlayerErrorEvent event) {
        AvCustomLoader.displayErrorToast(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Bus subscribers, such as fragments, receive the new configuration.
        EventBusProvider.getInstance().post(new OnConfigurationChangedEvent(newConfig));
    }
}
