/*
 * Robolectric tests drive the alarm and sleep-timer screens through the drawer and check scheduled
 * alarms, the alarm notification, player status and the timepicker countdown. Each test first
 * calls start(), which starts the app and then creates and starts both services. Small helpers
 * open a drawer entry, look up the child fragments, read a button's icon and click with the looper
 * drained. Time moves through pass(), which shifts the stored sleep-mode start and advances the
 * looper clock together. tearDown destroys the services and writes static fields back so values
 * left by one test do not reach the next.
 */
package com.zallador.mdrmigration.services;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.fragments.AlarmFragment;
import com.zallador.mdrmigration.fragments.AlarmSleeperSelectionFragment;
import com.zallador.mdrmigration.fragments.SleeperFragment;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.requests.PlaylistLoader;
import com.zallador.mdrmigration.views.TextClockWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static com.zallador.mdrmigration.AppTestSupport.*;
import static com.zallador.mdrmigration.services.MediaPlayerService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Alarm clock and sleep timer, opened from the drawer's "Wecker" entries. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSleepTimerTest {

    /**
     * Id under which the alarm notification is posted; alarmNotification() returns null when
     * nothing is posted under it.
     */
    private static final int ALARM_NOTIFICATION_ID = 658391;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Kept so tearDown can destroy the services; player is set to null by a test that destroys it
     * itself, and tearDown skips nulls.
     */
    private ServiceController<MediaPlayerService> player;
    private ServiceController<AlarmService> alarmService;

    /** Starts the app, then its two services as the system would. */
    private void start() throws Exception {
        // Robolectric's MediaInfo takes duration then preparation delay, so every source is a
        // stream of unknown length (-1) that takes 1000 ms to prepare; prepared() relies on this
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(-1, 1000));
        backend();
        controller = startApp();
        activity = controller.get();
        // Each service is created and then handed a start command, as the system does when the
        // service is started; idle() then runs the work they posted.
        player = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 0);
        alarmService = Robolectric.buildService(AlarmService.class).create().startCommand(0, 0);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Either controller may be null when start() failed early or a test has already destroyed
        // the player.
        for (ServiceController<?> service : new ServiceController<?>[]{player, alarmService}) {
            if (service != null) {
                service.destroy();
            }
        }
        // Each row holds class, static field name and value to restore; set(null, ...) writes the
        // static field, and boxed values such as true or 0 are unboxed for primitive fields.
        for (Object[] field : new Object[][]{{MediaPlayerService.class, "currentStreamChannel", null},
                {MediaPlayerService.class, "isHighQuality", true}, {MediaPlayerService.class, "sleepModeEnabled", false},
                {MediaPlayerService.class, "secondsUntilSleep", 0}, {PlaylistLoader.class, "instance", null}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            // Lets the write succeed even when the field is not public.
            f.setAccessible(true);
            f.set(null, field[2]);
        }
        idle();
    }

    private AlarmSleeperSelectionFragment open(String entry) {
        // Collapses every drawer group first, so each pick starts from the same drawer layout.
        activity.findViewById(R.id.drawer_list_collapse_all).performClick();
        pickDrawerEntry(activity, "Wecker", entry);
        return (AlarmSleeperSelectionFragment) activity.getCurrentFragment();
    }

    private AlarmFragment alarmScreen() {
        // The alarm tab's fragment lives in the selection screen's child fragment manager, not the
        // activity's.
        return (AlarmFragment) open("Wecker").getChildFragmentManager().findFragmentById(R.id.alarm_fragment_container);
    }

    private static SleeperFragment sleeper(AlarmSleeperSelectionFragment screen) {
        return (SleeperFragment) screen.getChildFragmentManager().findFragmentById(R.id.sleeper_fragment_container);
    }

    private static int icon(ImageView view) {
        // Resource id the drawable was loaded from, so it can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void click(View view) {
        view.performClick();
        // Drains the main looper so work posted by the click has run before the next assertion.
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private Notification alarmNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ALARM_NOTIFICATION_ID);
    }

    private void prepared() {
        // Two seconds passes the 1000 ms preparation delay set in start(), so the player must
        // report playing afterwards.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idle();
        assertEquals(STATUS_PLAYING, getPlayerStatus());
    }

    @Test
    public void drawerEntriesOpenTheirTab() throws Exception {
        start();
        AlarmSleeperSelectionFragment screen = open("Sleeptimer");
        assertEquals(View.VISIBLE, screen.sleeperFragment.getVisibility());
        assertEquals(View.INVISIBLE, screen.alarmFragment.getVisibility());

        // Picking the other entry keeps the same fragment instance and only swaps which tab is
        // visible.
        assertSame(screen, open("Wecker"));
        assertEquals(View.VISIBLE, screen.alarmFragment.getVisibility());
        assertEquals(View.INVISIBLE, screen.sleeperFragment.getVisibility());
    }

    @Test
    public void activatingSchedulesTheAlarmAndCancellingRemovesIt() throws Exception {
        start();
        AlarmFragment alarm = alarmScreen();
        assertEquals("Mitte", ((TextView) alarm.channelListView.getChildAt(0)).getText().toString());
        assertEquals("Klassik", ((TextView) alarm.channelListView.getChildAt(1)).getText().toString());
        click(alarm.channelListView.getChildAt(1));
        alarm.timepicker.setCurrentHour(6);
        alarm.timepicker.setCurrentMinute(30);
        click(alarm.repeatSpinner);
        // Ticks the first five items of the repeat dialog; confirming with OK makes the spinner
        // show the weekday label.
        for (int day = 0; day < 5; day++) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(day);
        }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Wochentags", alarm.repeatSpinner.getSelectedItem());

        click(alarm.actionButton);
        assertEquals(R.drawable.button_cancel, icon(alarm.actionButton));
        // The notification text carries the chosen time, 6:30 padded to 06:30.
        assertEquals("Weckzeit: 06:30 Uhr", alarmNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Calendar at = Calendar.getInstance();
        // triggerAtTime is epoch milliseconds; Calendar reads it in the default time zone, so the
        // alarm must land on 06:30 local time.
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The receiver component is enabled while an alarm is active.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmReceiver.class)));

        // A second click cancels: the icon turns back, and both the scheduled alarm and the
        // notification are removed.
        click(alarm.actionButton);
        assertEquals(R.drawable.button_activate, icon(alarm.actionButton));
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(alarmNotification());
    }

    @Test
    public void oneTimeAlarmPlaysItsChannelFadingInAndSwitchesOff() throws Exception {
        start();
        AlarmFragment alarm = alarmScreen();
        click(alarm.channelListView.getChildAt(1));
        click(alarm.actionButton);

        // fireAlarm sends the alarm's PendingIntent; the activity it starts is only recorded by
        // the shadow, so it is read back as the next started activity.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(open.getBooleanExtra(AlarmReceiver.INTENT_ALARM_FLAG, false));
        // the running activity is brought to the front: paused, handed the intent, resumed
        controller.pause().newIntent(open).resume();
        waitFor(() -> getPlayerStatus() == STATUS_PREPARING, 10000);
        prepared();
        // The player's data source must equal the stream URL expected for the channel picked at
        // index 1.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:18080/stream/2_192.mp3"), shadowOf(player.get().mMediaPlayer).getDataSource());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume must end at 30 percent of the maximum with integer division; with a maximum
        // of 15 that is 450 / 100 = 4.
        assertEquals(30 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A one-time alarm leaves nothing scheduled after firing, removes its notification and
        // turns the button back to activate.
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(alarmNotification());
        assertEquals(R.drawable.button_activate, icon(alarm.actionButton));
    }

    @Test
    public void afterARebootTheAlarmIsSetAgain() throws Exception {
        start();
        click(alarmScreen().actionButton);
        // Kept in whole minutes so a reschedule a few milliseconds off still matches; 120000 to
        // 179999 ms all give minute 2.
        long minute = alarms().peekNextScheduledAlarm().triggerAtTime / 60000;

        // the reboot: scheduled alarms and the running service are gone
        app.getSystemService(AlarmManager.class).cancel(alarms().peekNextScheduledAlarm().operation);
        alarmService.destroy();
        // Cleared so the next started service read below can only be one started by the boot
        // broadcast.
        shadowOf(app).clearStartedServices();
        assertNull(alarms().peekNextScheduledAlarm());
        // Receiving boot-completed must start AlarmService, which is checked through the
        // started-service intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Built with the intent from the broadcast so the service sees the same start as the
        // system would give it.
        alarmService = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 0);
        assertEquals(minute, alarms().peekNextScheduledAlarm().triggerAtTime / 60000);
        assertNotNull(alarmNotification());
    }

    /**
     * Time passes: the looper's clock, and the wall clock the remaining time is read from (left
     * running in real time by Robolectric, so the timer's start is moved back instead).
     */
    private static void pass(int seconds) throws Exception {
        Field started = MediaPlayerService.class.getDeclaredField("timeOnSleepModeChanged");
        started.setAccessible(true);
        // The long multiplication keeps large spans from overflowing int; pass(65) moves the start
        // back 65000 ms.
        started.set(null, started.getLong(null) - seconds * 1000L);
        // Advancing the looper clock runs every task due in that span, including the timer's
        // periodic refresh.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        idle();
    }

    /** Radio Mitte picked in the drawer and playing, then the sleep timer set to 0:02. */
    private void sleepInTwoMinutesWithTheRadioOn(SleeperFragment sleeper) throws Exception {
        activity.findViewById(R.id.drawer_list_collapse_all).performClick();
        pickDrawerEntry(activity, "Radio", "Radio Mitte");
        waitFor(() -> getPlayerStatus() == STATUS_PREPARING, 10000);
        prepared();
        sleeper.timepicker.setCurrentHour(0);
        sleeper.timepicker.setCurrentMinute(2);
        click(sleeper.actionButton);
    }

    @Test
    public void sleepTimerStopsTheRadioAndCountsDown() throws Exception {
        start();
        open("Sleeptimer");
        SleeperFragment sleeper = sleeper((AlarmSleeperSelectionFragment) activity.getCurrentFragment());
        // Activating the timer on a freshly opened screen must show the sleeper error dialog and
        // schedule nothing.
        click(sleeper.actionButton);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sleeper_error), shadowOf(error).getMessage().toString());
        error.dismiss();

        sleepInTwoMinutesWithTheRadioOn(sleeper);
        // With a 2-minute timer and radio playing, the button switches to cancel.
        assertEquals(R.drawable.button_cancel, icon(sleeper.actionButton));

        // After 65 s, 55 s remain and the picker shows 0:01 while the radio keeps playing; 60 s
        // more passes the 120 s mark and playback stops.
        pass(65);
        assertEquals(STATUS_PLAYING, getPlayerStatus());
        assertEquals(1, (int) sleeper.timepicker.getCurrentMinute());
        pass(60);
        assertEquals(STATUS_STOPPED, getPlayerStatus());
        assertEquals(R.drawable.button_activate, icon(sleeper.actionButton));
    }

    @Test
    public void alarmScreenDrawsItsOwnBackgroundAndComesBackWithOnePair() throws Exception {
        start();
        AlarmSleeperSelectionFragment screen = open("Wecker");
        // The selection screen's own container carries the background, and the activity's content
        // frame has none.
        assertNotNull(screen.container.getBackground());
        assertNull(activity.findViewById(R.id.content_frame).getBackground());

        activity.findViewById(R.id.drawer_list_collapse_all).performClick();
        pickDrawerEntry(activity, "Einstellungen", null);
        // Going back from settings must return the same screen instance, not a rebuilt one.
        activity.onBackPressed();
        idle();
        assertSame(screen, activity.getCurrentFragment());
        int alarmScreens = 0;
        for (FragmentManager manager : new FragmentManager[]{activity.getSupportFragmentManager(), screen.getChildFragmentManager()}) {
            List<Fragment> fragments = manager.getFragments();
            // The null check covers a manager that returns no list; added AlarmFragments are
            // counted in both the activity's and the screen's manager.
            for (int i = 0; fragments != null && i < fragments.size(); i++) {
                alarmScreens += fragments.get(i) instanceof AlarmFragment && fragments.get(i).isAdded() ? 1 : 0;
            }
        }
        // Exactly one added AlarmFragment means coming back did not stack a second copy.
        assertEquals(1, alarmScreens);
    }

    @Test
    public void aStoredChannelNoLongerListedCanBeReplaced() throws Exception {
        start();
        // Stores a channel title that is not in the list; picking index 1 must overwrite it with
        // the second configured stream's title.
        app.getSharedPreferences("ALARM_PREF", 0).edit().putString("ALARM_CHANNEL_TITLE", "Radio Alt").commit();
        AlarmFragment alarm = alarmScreen();
        click(alarm.channelListView.getChildAt(1));
        assertEquals(MDRJumpConfig.getInstance().getMediaStreamsItems().get(1).title,
                app.getSharedPreferences("ALARM_PREF", 0).getString("ALARM_CHANNEL_TITLE", null));
    }

    @Test
    public void clockCanBeMovedTwice() throws Exception {
        start();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.content_frame);
        TextClockWidget clock = new TextClockWidget(activity, null);
        // Adding and removing the same clock view twice must not throw; the test passes when the
        // loop completes.
        for (int i = 0; i < 2; i++) {
            frame.addView(clock);
            frame.removeView(clock);
        }
    }

    @Test
    public void sleepTimerShowsTheLastMinuteOfAnHourAndWrapsFromOneMinute() throws Exception {
        start();
        pickDrawerEntry(activity, "Radio", "Radio Mitte");
        waitFor(() -> getPlayerStatus() == STATUS_PREPARING, 10000);
        prepared();
        SleeperFragment sleeper = sleeper(open("Sleeptimer"));
        sleeper.timepicker.setCurrentHour(1);
        sleeper.timepicker.setCurrentMinute(0);
        click(sleeper.actionButton);
        pass(30);
        // After 30 s of a 1:00 timer, 59:30 remain and the picker still shows 1:00, so a partial
        // minute counts as a whole one.
        assertEquals(1, (int) sleeper.timepicker.getCurrentHour());
        assertEquals(0, (int) sleeper.timepicker.getCurrentMinute());

        // from 0:01 down to 0:00 wraps to 23:59; the radio plays on
        sleeper.timepicker.setCurrentMinute(1);
        // Setting the minute to 1 first makes the step to 0:00 a move downward from 0:01.
        sleeper.timepicker.setCurrentHour(0);
        sleeper.timepicker.setCurrentMinute(0);
        idle();
        assertEquals(23, (int) sleeper.timepicker.getCurrentHour());
        assertEquals(59, (int) sleeper.timepicker.getCurrentMinute());
        assertEquals(STATUS_PLAYING, getPlayerStatus());

        // a new view of the screen: the refresh loop of the old one ends
        Field loop = SleeperFragment.class.getDeclaredField("updateTimepickerValueRunnable");
        Field handler = SleeperFragment.class.getDeclaredField("mHandler");
        loop.setAccessible(true);
        handler.setAccessible(true);
        // Taken before the detach so it can be compared with the runnable the reattached view
        // creates.
        Runnable first = (Runnable) loop.get(sleeper);
        FragmentManager manager = sleeper.getFragmentManager();
        // Detach then attach tears down and rebuilds the fragment's view; each transaction is
        // executed at once so both steps finish before time passes.
        manager.beginTransaction().detach(sleeper).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(sleeper).commit();
        manager.executePendingTransactions();
        pass(6);
        // Six seconds gives the loop time to repost; only the new runnable may still be queued on
        // the handler.
        assertFalse(((Handler) handler.get(sleeper)).hasCallbacks(first));
        assertTrue(((Handler) handler.get(sleeper)).hasCallbacks((Runnable) loop.get(sleeper)));
    }

    /** The player service ends before the sleep timer: the timer goes with it. */
    @Test
    public void sleepTimerEndsWithThePlayerService() throws Exception {
        start();
        SleeperFragment sleeper = sleeper(open("Sleeptimer"));
        sleepInTwoMinutesWithTheRadioOn(sleeper);

        // a released player refuses calls, as on a device
        shadowOf(player.get().mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        player = null;
        // 125 s passes the 2-minute timer after the service is gone; the status must read stopped.
        pass(125);
        assertEquals(STATUS_STOPPED, getPlayerStatus());
    }
}
