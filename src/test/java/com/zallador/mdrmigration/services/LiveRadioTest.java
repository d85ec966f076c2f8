/*
 * Drives live radio end to end under Robolectric. start() brings up the backend, reports a
 * connected Wi-Fi network, starts the app, and then starts MediaPlayerService through a
 * ServiceController. Tests click the player widget, the drawer and the notification's remote
 * views, and broadcast phone states. They then check the player status, the shadow player's data
 * source, icon resource ids, toasts and sent intents. The player's channel, quality flag and
 * status, and the PlaylistLoader instance, are static. So tearDown resets them by reflection after
 * destroying the service. Some tests build views or parse XML directly and never start the app.
 */
package com.zallador.mdrmigration.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSense;
import com.squareup.otto.Subscribe;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.ParseUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.ProgressSliderChangedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRServerTime;
import com.zallador.mdrmigration.model.onair.MDRJumpOnAirPlaylistItem;
import com.zallador.mdrmigration.model.onair.MDRVotingToplistElement;
import com.zallador.mdrmigration.model.onair.MediaStreamChannel;
import com.zallador.mdrmigration.requests.AvCustomLoader;
import com.zallador.mdrmigration.requests.PlaylistLoader;
import com.zallador.mdrmigration.views.*;
import com.zallador.mdrmigration.xml.AvCustomXML;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.telephony.TelephonyManager.*;
import static com.zallador.mdrmigration.AppTestSupport.*;
import static com.zallador.mdrmigration.services.MediaPlayerService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live radio as a user runs it: player widget, drawer, notification, phone calls. */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null when a test never starts the service, and is set to null by a test that destroys
     * it itself, so tearDown destroys a service at most once.
     */
    private ServiceController<MediaPlayerService> service;
    private MainActivity activity;

    /** Starts the app on Wi-Fi, then the player service as the system would. */
    private void start() throws Exception {
        // Every data source reports an unknown duration (-1) and a preparation delay of 1000 ms,
        // so the shadow player reaches prepared only after the clock passes that delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(-1, 1000));
        // The backend comes up before the app starts, so the app's first requests find it.
        backend();
        // The network is reported before startApp, so whatever the app reads at startup already
        // sees a connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        activity = startApp().get();
        // Flags 0 and start id 0 make this the first start; another test sends start id 1 as a
        // second start to the same instance.
        service = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 0);
        idle();
    }

    /** A new process for the next test: no channel, no playlist; views of the last app updated. */
    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // Each row is {class, static field name, value}: the current channel and the
        // PlaylistLoader singleton go back to null and isHighQuality to true, so the next test
        // begins from one known static state.
        for (Object[] field : new Object[][]{{MediaPlayerService.class, "currentStreamChannel", null},
                {MediaPlayerService.class, "isHighQuality", true}, {PlaylistLoader.class, "instance", null}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            // getDeclaredField can return a private field, so access is opened before the static
            // write with a null target.
            f.setAccessible(true);
            f.set(null, field[2]);
        }
        idle();
    }

    /**
     * Clicks, then idles the main looper so handlers posted by the click have run before the
     * caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The device's preparation time passes: the stream plays. */
    private void prepared() {
        // 2 s is past the 1000 ms preparation delay set in start(), so idling delivers the
        // prepared callback and the status must be PLAYING.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idle();
        assertEquals(STATUS_PLAYING, getPlayerStatus());
    }

    /**
     * The channel is loaded before the player is prepared, so the wait for PREPARING comes first,
     * and only then does prepared() move the clock.
     */
    private void play() throws Exception {
        click(R.id.imageView_play_button);
        waitFor(() -> getPlayerStatus() == STATUS_PREPARING, 10000);
        prepared();
    }

    private void assertStream(String name) {
        // The expected value goes through DataSource.toDataSource so it compares equal to what the
        // shadow records for a string source; for example, "1_256.mp3" is channel 1 at 256.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:18080/stream/" + name), shadowOf(service.get().mMediaPlayer).getDataSource());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons compare
        // with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View notification() {
        // The notification is looked up by NOTIFICATION_ID and its RemoteViews are inflated anew
        // on each call, so the views reflect the latest notification posted.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NOTIFICATION_ID);
        return notification.contentView.apply(activity, new FrameLayout(activity));
    }

    /** {interpret, title} of the song on air and of the one before, from the stand-in's feed. */
    private static String[][] onAir() throws Exception {
        // Reads the feed directly from the backend, so the expected songs do not depend on the
        // app's own parsing.
        String xml = new String(new URL("http://127.0.0.1:18080/playlist/1.xml").openStream().readAllBytes(), "UTF-8");
        // DOTALL lets the lazy .*? cross lines: groups 1 and 2 are the title and interpret after
        // "now", and groups 3 and 4 the same after "past".
        Matcher m = Pattern.compile("\"now\">.*?<title>(.*?)<.*?<interpret>(.*?)<.*?\"past\">.*?<title>(.*?)<.*?<interpret>(.*?)<",
                Pattern.DOTALL).matcher(xml);
        assertTrue(m.find());
        // Groups are swapped into {interpret, title}: row 0 is {group 2, group 1} and row 1 is
        // {group 4, group 3}.
        return new String[][]{{m.group(2), m.group(1)}, {m.group(4), m.group(3)}};
    }

    @Test
    public void playButtonLoadsThePrimaryChannelAndStops() throws Exception {
        start();
        // With the backend down, the first play cannot load the channel and must end in the
        // failure toast.
        stopBackend();
        click(R.id.imageView_play_button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(activity.getString(R.string.media_player_failed_loading_live_stream), ShadowToast.getTextOfLatestToast());

        // Restarting the backend lets the same button load the channel on the next click.
        backend();
        click(R.id.imageView_play_button);
        waitFor(() -> getPlayerStatus() == STATUS_PREPARING, 10000);
        // While preparing, the play button's background is an AnimationDrawable.
        assertTrue(activity.findViewById(R.id.imageView_play_button).getBackground() instanceof AnimationDrawable);
        // Channel id 1 is the one loaded when no channel was chosen before.
        assertEquals(1, getCurrentMediaStreamChannelId());
        prepared();
        assertEquals(R.drawable.ic_onair_stop_active, icon(R.id.imageView_play_button));

        // A click while playing stops at once, with no preparation, so no clock advance is needed.
        click(R.id.imageView_play_button);
        assertEquals(STATUS_STOPPED, getPlayerStatus());
        assertEquals(R.drawable.ic_onair_play_active, icon(R.id.imageView_play_button));
    }

    @Test
    public void drawerRadioEntriesSwitchTheChannel() throws Exception {
        start();
        play();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        click(R.id.show_menu_icon);
        // Opens the drawer's "Radio" group and picks the entry by its label.
        pickDrawerEntry(activity, "Radio", "Radio Klassik");
        // Switching reloads the stream, so prepared() must run again before the data source is
        // checked.
        waitFor(() -> getCurrentMediaStreamChannelId() == 2, 10000);
        prepared();
        assertStream("2_192.mp3");
        // Lets the drawer's closing animation finish before its open state is read.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // the channel on air: the drawer closes, the stream goes on (a reload would stay preparing)
        click(R.id.show_menu_icon);
        click(R.id.drawer_list_collapse_all);
        pickDrawerEntry(activity, "Radio", "Radio Klassik");
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Real time passes and posted work runs without the clock moving, so a reload would leave
        // the status at PREPARING and fail the check.
        Thread.sleep(500);
        idle();
        assertEquals(STATUS_PLAYING, getPlayerStatus());
    }

    @Test
    public void qualityButtonsSwitchTheStream() throws Exception {
        start();
        // Before anything plays, the high-quality button shows its inactive icon even though high
        // quality is the default.
        assertEquals(R.drawable.ic_onair_hq_inactive, icon(R.id.imageView_button_high_quality));
        play();
        // isHighQuality is true after tearDown, so channel 1 starts on its 256 stream.
        assertStream("1_256.mp3");

        // Each quality change re-prepares the stream, so each click is followed by prepared().
        click(R.id.imageView_button_low_quality);
        prepared();
        assertStream("1_48.mp3");
        assertEquals(R.drawable.ic_onair_lq_active, icon(R.id.imageView_button_low_quality));
        click(R.id.imageView_button_high_quality);
        prepared();
        assertStream("1_256.mp3");
    }

    @Test
    public void nowPlayingInWidgetNotificationAndPlaylistPanel() throws Exception {
        start();
        play();
        // The expected songs come from the same feed the app reads.
        String[][] songs = onAir();
        View root = activity.getWindow().getDecorView();
        // The widget label joins interpret and title with " | ", while the notification shows them
        // in separate views.
        waitFor(() -> (songs[0][0] + " | " + songs[0][1]).equals(text(root, R.id.textView_track_information_label)), 10000);
        assertEquals(songs[0][0], text(notification(), R.id.textView_media_player_notification_song_interpret));
        assertEquals(songs[0][1], text(notification(), R.id.textView_media_player_notification_song_title));

        // The panel opens on the song on air; previous then next steps back and forth by one song.
        click(R.id.imageView_show_playlist);
        assertEquals(songs[0][1], text(root, R.id.track_title));
        click(R.id.textView_show_previous_track);
        assertEquals(songs[1][0], text(root, R.id.track_interpret));
        assertEquals(songs[1][1], text(root, R.id.track_title));
        click(R.id.textView_show_next_track);
        assertEquals(songs[0][1], text(root, R.id.track_title));

        click(R.id.textView_whole_playlist);
        // "Whole playlist" loads channel 1's HTML playlist page in the WebView.
        assertEquals("http://127.0.0.1:18080/playlist/1.html", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheSongOnAir() throws Exception {
        start();
        play();
        // Sharing needs the playlist loaded, or the text would have no song to name.
        waitFor(() -> PlaylistLoader.getInstance().isPlaylistAvailable(), 10000);
        String[] song = onAir()[0];

        click(R.id.imageView_share);
        // Sharing starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // sharing_text is formatted with interpret, title and station name, and sharing_url is
        // appended after it.
        assertEquals(activity.getString(R.string.sharing_text, song[0], song[1], "Radio Mitte") + activity.getString(R.string.sharing_url),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationButtonsPauseAndResume() throws Exception {
        start();
        play();
        // Kept before the pause so its contentIntent can be sent after the stream resumes.
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        notification().findViewById(R.id.imageView_media_player_action).performClick();
        idle();
        assertEquals(STATUS_STOPPED, getPlayerStatus());
        // A second press of the same button resumes, which prepares the stream again.
        notification().findViewById(R.id.imageView_media_player_action).performClick();
        idle();
        prepared();

        // The content intent opens MainActivity with an action that marks the notification as its
        // source.
        playing.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(INTENT_ACTION_MEDIA_NOTIFICATION_CLICKED, open.getAction());
    }

    @Test
    public void phoneCallPausesAndItsEndResumes() throws Exception {
        start();
        play();
        phone(EXTRA_STATE_RINGING);
        // Only after going off-hook is the stop checked; ringing alone is not asserted.
        phone(EXTRA_STATE_OFFHOOK);
        assertEquals(STATUS_STOPPED, getPlayerStatus());
        // Going idle again restarts the stream, which prepares like any start.
        phone(EXTRA_STATE_IDLE);
        prepared();
    }

    private void phone(String state) {
        // Sent as the system's phone state broadcast; idling delivers it to receivers registered
        // by the app.
        activity.sendBroadcast(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state));
        idle();
    }

    /**
     * One asset per bitrate with the URL "s" plus the bitrate, so the chosen URL shows which asset
     * won; the channel id is 1.
     */
    private static MediaStreamChannel channel(int... bitrates) {
        String xml = "<avDocument><assets>";
        for (int bitrate : bitrates) {
            xml += "<asset><icecastHttpStreamUrl>s" + bitrate + "</icecastHttpStreamUrl><bitrateAudio>" + bitrate + "</bitrateAudio></asset>";
        }
        return MediaStreamChannel.createFromAvCustomXml(1, "Radio", ParseUtils.parseXML(xml + "</assets></avDocument>", AvCustomXML.class, true, true));
    }

    @Test
    public void streamAddressesByBitrate() {
        // For 128, 0, 48 and 256, low quality is the smallest non-zero bitrate (48) and high the
        // largest (256).
        assertEquals("s48", channel(128, 0, 48, 256).getLowQualityUrl());
        assertEquals("s256", channel(128, 0, 48, 256).getHighQualityUrl());
        // A single asset serves as both low and high quality.
        assertEquals("s128", channel(128).getLowQualityUrl());
        assertEquals("s128", channel(128).getHighQualityUrl());
        // A channel whose only asset has bitrate 0 has no high-quality URL.
        assertNull(channel(0).getHighQualityUrl());
    }

    /** The current song is the first one started by the stand-in's clock; upcoming ones and repeats are left out. */
    @Test
    public void currentSongIsTheFirstStartedByServerTime() throws Exception {
        backend();
        // Start times in the feed are station wall-clock times, so Berlin's wall clock is read as
        // local time to get comparable millis.
        LocalDateTime station = LocalDateTime.now(ZoneId.of("Europe/Berlin"));
        long stationMillis = station.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        MDRServerTime.resetServerTime(app);
        // The server time is refetched, and the wait holds until it lies within a minute of the
        // station's clock, so "started" below is judged against it.
        waitFor(() -> Math.abs(MDRServerTime.getServerTime(app).getTimeInMillis() - stationMillis) < 60000, 10000);

        PlaylistLoader.getInstance().init(app);
        // Take 9 starts 10 minutes ahead and is left out; take 8 is marked "next" but began a
        // minute ago, so it leads; then take 7 (now) and take 6, whose second copy is dropped,
        // giving "876".
        PlaylistLoader.getInstance().onResponse("<playlist>" + take("next", 9, station.plusMinutes(10)) + take("next", 8, station.minusMinutes(1))
                + take("now", 7, station.minusMinutes(5)) + take("past", 6, station.minusMinutes(9)) + take("past", 6, station.minusMinutes(9)) + "</playlist>");
        String ids = "";
        for (MDRJumpOnAirPlaylistItem item : PlaylistLoader.getInstance().getPlaylist()) {
            ids += item.getId();
        }
        assertEquals("876", ids);
    }

    /**
     * Builds one TAKE element with a fixed 4-minute duration and the start formatted as yyyy-MM-dd
     * HH:mm:ss.
     */
    private static String take(String status, int id, LocalDateTime start) {
        return "<TAKE STATUS=\"" + status + "\"><id_titel>" + id + "</id_titel><title>T</title><starttime>"
                + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "</starttime><duration>00:04:00</duration></TAKE>";
    }

    @Test
    public void radioViewsShowWhatTheyAreGiven() {
        PlaylistItemView entry = new PlaylistItemView(app, new MDRJumpOnAirPlaylistItem("1001", "Das Beste", "Stefanie Kloß",
                "Silbermond", null, null, "2016-03-10 14:05:12", "00:04:04", "now"));
        // The entry shows only HH:mm of the start, so "2016-03-10 14:05:12" becomes "14:05".
        assertEquals("14:05 Silbermond Das Beste", entry.timeView.getText() + " " + entry.act.getText() + " " + entry.song.getText());

        ToplistItemView top = new ToplistItemView(app, new MDRVotingToplistElement("song", "5", "up", "1001", "Das Beste", "Silbermond", null), true, 2);
        // Rank "5" is shown zero-padded as "05", and trend "up" maps to the toplist_up drawable.
        assertEquals("05 Silbermond Das Beste", top.rank.getText() + " " + top.interpret.getText() + top.title.getText());
        assertEquals(R.drawable.toplist_up, shadowOf(top.trendImage.getDrawable()).getCreatedFromResId());
        assertEquals("…", new ToplistEllipseView(app, "…").ellipse.getText().toString());

        VotingWidget voting = new VotingWidget(app, null);
        // A new voting widget hides its like button until it is made visible.
        assertEquals(View.INVISIBLE, voting.likeBtn.getVisibility());
        voting.setWidgetVisible(true);
        // After a like, the center button shows and the like button stays hidden.
        voting.restoreWidgetState(VotingWidget.VOTING_STATE_LIKE, false);
        assertEquals(View.VISIBLE, voting.centerBtn.getVisibility());
        assertEquals(View.INVISIBLE, voting.likeBtn.getVisibility());

        SongProgressBar bar = new SongProgressBar(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.progress, "40").build());
        // The progress attribute value 40 is read from the XML attribute set.
        assertEquals(40f, bar.getCurrentProgress(), 0f);
        bar.layout(0, 0, 200, 4);
        // On a 200 px wide bar, progress 50 gives a filled width of 100 px.
        bar.updateProgress(50);
        assertEquals(100, bar.progressedBar.getLayoutParams().width);
        FrameLayout track = new FrameLayout(app);
        SongProgressSlider slider = new SongProgressSlider(app, null);
        track.addView(slider);
        track.layout(0, 0, 200, 20);
        slider.updateProgress(150);
        // With progress 150 on a 200 px track, the expected x is 200 minus 7 dp in pixels.
        assertEquals(200 - UIUtils.dipToPx(7, app), slider.getX(), 0f);
    }

    /** A pixel address with an empty and a bare parameter: the channel plays and is tracked. */
    @Test
    public void pixelAddressWithEmptyValuesIsTracked() throws Exception {
        start();
        // The pixel URL carries m_cid=7, an empty name= and a bare ns_st_ep, and &amp; is the
        // escaped ampersand inside the XML.
        AvCustomXML xml = ParseUtils.parseXML("<avDocument><comScorePixelUrl>http://127.0.0.1:18080/comscore?m_cid=7&amp;name=&amp;ns_st_ep"
                + "</comScorePixelUrl><assets><asset><icecastHttpStreamUrl>http://127.0.0.1:18080/stream/2_192.mp3</icecastHttpStreamUrl>"
                + "<bitrateAudio>192</bitrateAudio></asset></assets></avDocument>", AvCustomXML.class, true, true);
        // Starts channel 3 directly, without the play button, so it plays with this XML's pixel
        // URL.
        AvCustomLoader.startMediaPlayerWidget(MediaStreamChannel.createFromAvCustomXml(3, "Radio Drei", xml));
        waitFor(() -> getPlayerStatus() == STATUS_PREPARING, 10000);
        prepared();
        // Events are read from the end, so the newest one is checked.
        List<HashMap<String, String>> stream = StreamSense.getSentEvents();
        // m_cid from the pixel URL arrives as ns_st_ci, and the bare ns_st_ep arrives as an empty
        // string.
        assertEquals("7", stream.get(stream.size() - 1).get("ns_st_ci"));
        assertEquals("", stream.get(stream.size() - 1).get("ns_st_ep"));

        // Stop, then play again, so a start through the play button also produces a view event
        // carrying m_cid 7.
        click(R.id.imageView_play_button);
        play();
        List<HashMap<String, String>> views = comScore.getSentEvents();
        assertEquals("7", views.get(views.size() - 1).get("m_cid"));
    }

    /** The activity opened again starts the service again: the stream goes on; lock and focus go with the service. */
    @Test
    public void secondStartKeepsTheStreamAndTheServiceEndFreesLockAndFocus() throws Exception {
        start();
        play();
        // The lock is read before the service is destroyed, so its state can still be checked
        // afterwards.
        Field field = MediaPlayerService.class.getDeclaredField("wifiLock");
        field.setAccessible(true);
        WifiManager.WifiLock lock = (WifiManager.WifiLock) field.get(service.get());
        // Start id 1 is a second start to the same service; the status must stay PLAYING, with no
        // new preparation.
        service.startCommand(0, 1);
        assertEquals(STATUS_PLAYING, getPlayerStatus());

        AudioManager audio = app.getSystemService(AudioManager.class);
        // The listener from the last focus request is kept, so the one abandoned on destroy can be
        // compared by identity.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        service.destroy();
        service = null;
        assertFalse(lock.isHeld());
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** The player bar taken out of the window and put back follows the player, and can be taken out again. */
    @Test
    public void playerBarAttachedAgainFollowsThePlayer() throws Exception {
        start();
        View widget = activity.findViewById(R.id.media_player_widget);
        // Removing the widget and putting it back at the same index detaches it from the window
        // and attaches it again.
        ViewGroup parent = (ViewGroup) widget.getParent();
        int index = parent.indexOfChild(widget);
        parent.removeView(widget);
        parent.addView(widget, index);
        play();
        // The high-quality icon turning active after play shows that the re-attached widget still
        // receives player updates.
        assertEquals(R.drawable.ic_onair_hq_active, icon(R.id.imageView_button_high_quality));
        parent.removeView(widget);
    }

    @Test
    public void undoneVoteAndCancelledDragRestoreTheViews() {
        VotingWidget voting = new VotingWidget(app, null);
        // With dislike allowed, undoing a like restores both like and dislike buttons and hides
        // the center button.
        voting.setDislikeAllowed(true);
        voting.setWidgetVisible(true);
        voting.restoreWidgetState(VotingWidget.VOTING_STATE_LIKE, false);
        voting.restoreWidgetState(VotingWidget.VOTING_STATE_NONE, false);
        assertEquals(View.VISIBLE, voting.likeBtn.getVisibility());
        assertEquals(View.VISIBLE, voting.dislikeBtn.getVisibility());
        assertEquals(View.INVISIBLE, voting.centerBtn.getVisibility());

        // a touch stops the running slider; the parent then takes the gesture
        FrameLayout track = new FrameLayout(app);
        SongProgressSlider slider = new SongProgressSlider(app, null);
        track.addView(slider);
        track.layout(0, 0, 200, 20);
        // Animates from 0 to 60; drawing once lets the animation begin before the touch.
        slider.animateProgress(0, 60, false);
        track.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
        List<Boolean> touched = new ArrayList<>();
        // An Otto subscriber records each event's isTouched, and it is registered only around the
        // two touch events.
        Object listener = new Object() {
            @Subscribe
            public void changed(ProgressSliderChangedEvent event) {
                touched.add(event.isTouched());
            }
        };
        EventBusProvider.getInstance().register(listener);
        // Down reports touched (true) and cancel reports released (false), in that order.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        EventBusProvider.getInstance().unregister(listener);
        assertEquals(Arrays.asList(true, false), touched);
    }

    /** The popup shown with its arrow on top, then at the bottom; then a new activity shows it. */
    @Test
    public void popupFollowsItsArrowAndItsActivity() throws Exception {
        start();
        Fragment screen = activity.getCurrentFragment();
        View anchor = activity.findViewById(R.id.imageView_play_button);
        // getInstance is given the activity, and a later call with a new activity returns a popup
        // bound to that one.
        PopupView popup = PopupView.getInstance(activity);
        popup.setArrowPosition(PopupView.ARROW_POSITION_TOP).show(screen, new Fragment(), anchor);
        // Each show is followed by two 100 ms clock steps, so the popup's posted layout and
        // animation work runs.
        frames();
        popup.setArrowPosition(PopupView.ARROW_POSITION_BOTTOM).show(screen, new Fragment(), anchor);
        frames();
        // After the bottom-arrow show, the top rule from the first show is cleared (0) and
        // ALIGN_PARENT_BOTTOM is set.
        int[] rules = ((RelativeLayout.LayoutParams) popup.popupFragmentWrapper.getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        popup.hide();
        idle();

        activity = startApp().get();
        assertSame(activity, PopupView.getInstance(activity).getContext());
    }

    private static void frames() {
        // Two steps of 100 ms each, with an idle after each step.
        for (int i = 0; i < 2; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            idle();
        }
    }
}
