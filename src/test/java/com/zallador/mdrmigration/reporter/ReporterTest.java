/*
 * Walks through the reporter screens: picking or capturing a picture, video or sound as an
 * attachment, recording audio and playing it back, keeping the sender's personal data and
 * location, and sending a report as a metadata upload followed by a media upload. A @Before method
 * starts the app and opens the reporter overview from the drawer, and an @After method stops the
 * backend through AppTestSupport. Two shadow classes replace the geocoder and the media recorder,
 * but only in the tests that name them in @Config. Activities the app starts are answered as the
 * system would: next takes the next started intent and checks its action, and answer returns
 * RESULT_OK with optional data and idles. Attachment state is read through
 * ReporterAttachmentManager for the current fragment.
 */
package com.zallador.mdrmigration.reporter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zallador.mdrmigration.AppTestSupport;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.fragments.LocatePositionFragment;
import com.zallador.mdrmigration.fragments.RecordAudioFragment;
import com.zallador.mdrmigration.fragments.ReporterFragment;
import com.zallador.mdrmigration.fragments.ReporterOverviewFragment;
import com.zallador.mdrmigration.model.ReporterAttachmentManager;
import com.zallador.mdrmigration.model.reporter.MDRJumpReporterConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    /** The device's geocoding service: names the place of Dresden's or Erfurt's coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Always returns one German address and ignores max; latitude picks the city, so 51.05
         * gives Dresden and 50.978 gives Erfurt.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, lat > 51 ? "Altmarkt 1" : "Anger 1");
            address.setLocality(lat > 51 ? "Dresden" : "Erfurt");
            return Collections.singletonList(address);
        }
    }

    /** The device's recorder: prepare opens the output file; stop fails while no audio came in. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Opening the output file first makes prepare fail with an IOException when its directory
         * does not exist, before the shadow's own prepare changes state.
         */
        @Implementation
        protected void prepare() {
            // The explicit type argument RuntimeException lets prepare declare no checked
            // exception, while open still passes the IOException on unchanged at run time.
            DeviceRecorder.<RuntimeException>open(getOutputPath());
            super.prepare();
        }

        /** Throws the IOException that MediaRecorder.prepare declares. */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void open(String path) throws E {
            try {
                // Mode "rw" creates an empty file when none exists and throws when the path cannot
                // be created.
                new RandomAccessFile(path, "rw").close();
            } catch (IOException e) {
                // The cast is unchecked and erased, so the IOException itself leaves the method,
                // not a wrapper.
                throw (E) e;
            }
        }

        @Implementation
        protected void start() {
            // Starting without a prepare that succeeded throws, so a recorder left unprepared
            // cannot reach the recording state.
            if (getState() != STATE_PREPARED) throw new IllegalStateException();
            super.start();
        }

        @Implementation
        protected void stop() {
            // A zero-length output file counts as no audio received, and stop throws as the
            // message says.
            if (new File(getOutputPath()).length() == 0) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    private Backend backend;
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned in pickedItemsWithoutFileAndPhotoAfterActivityMadeAnew after the activity is
     * recreated; the helpers always read this field.
     */
    private MainActivity activity;

    @Before
    public void openReporter() throws Exception {
        // The backend is set up before the app starts so its requests reach it.
        backend = AppTestSupport.backend();
        controller = AppTestSupport.startApp();
        activity = controller.get();
        AppTestSupport.pickDrawerEntry(activity, "Hörerreporter", null);
        assertTrue(activity.getCurrentFragment() instanceof ReporterOverviewFragment);
    }

    /** Leaves no stand-in behind that another test sandbox could not stop. */
    @After
    public void stopBackend() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void overviewGalleryCameraAndPopupAttachments() throws Exception {
        // The labels of all seven offers are joined with "|" and checked in a single comparison.
        String offers = "";
        for (int id : new int[]{R.id.reporter_take_picture_btn, R.id.reporter_take_video_btn, R.id.reporter_take_audio_btn,
                R.id.reporter_choose_picture_btn, R.id.reporter_choose_video_btn, R.id.reporter_choose_audio_btn, R.id.reporter_message_btn}) {
            offers += text(id) + "|";
        }
        assertEquals("Foto aufnehmen|Video aufnehmen|Ton aufnehmen|Foto auswählen|Video auswählen|Ton auswählen|Nur Nachricht schreiben|", offers);

        // a large picture from the gallery: copied into the app's storage, scaled, shown on the form
        click(R.id.reporter_choose_picture_btn);
        // The picture picker must ask for the external images collection.
        Intent pick = next(Intent.ACTION_PICK);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        answer(pick, gallery(pick.getData(), "IMG_0001.jpg", jpeg(3000, 2000)));
        assertTrue(activity.getCurrentFragment() instanceof ReporterFragment);
        File picture = new File(manager().getUriPicture().getPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        // The 3000 by 2000 picture is scaled to 1024 on its long side: 2000 * 1024 / 3000 =
        // 682.67, which rounds to 683.
        assertEquals("1024x683", bounds.outWidth + "x" + bounds.outHeight);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reporter_row_image).getVisibility());
        // Both sides use String.format with the default locale, so the decimal mark matches
        // whatever the label uses.
        assertEquals(String.format("%.2f MB", picture.length() / 1024d / 1024), text(R.id.reporter_take_picture_size));

        // the popup adds a video from the camera and a sound from the picker
        takeVideo();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reporter_row_video).getVisibility());
        // 3 * 1024 * 1024 bytes is exactly 3 MB by the label's 1024-based reckoning, hence "3.00";
        // the copy must match the picked bytes one for one.
        byte[] sound = chooseAudio(3 * 1024 * 1024);
        assertArrayEquals(sound, Files.readAllBytes(new File(manager().getUriAudio().getPath()).toPath()));
        assertEquals(String.format("%.2f MB", 3.0), text(R.id.reporter_take_audio_size));
        // The popup is closed after the pick, so its cancel button is no longer in the view tree.
        assertNull(activity.findViewById(R.id.reporter_popup_cancel));
    }

    @Test
    public void recordPlayUseAndCancel() throws Exception {
        click(R.id.reporter_take_audio_btn);
        // The returned path is the recorder's output file, already holding 2048 bytes; the next
        // click stops the recording.
        String path = record();
        click(R.id.recorder_btn);
        assertEquals(activity.getString(R.string.reporter_record_desc2), text(R.id.recorder_desc));

        // playback until the recording ends
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(R.id.recorder_btn);
        // While playing, the background is the drawable named ..._stopped; 4 seconds later, past
        // the 3000 ms length, it must be ..._playing again.
        assertEquals(R.drawable.reporter_record_background_stopped, background());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        AppTestSupport.idle();
        assertEquals(R.drawable.reporter_record_background_playing, background());

        click(R.id.recorder_use);
        assertEquals(path, manager().getUriAudio().getPath());
        // The 2048 bytes come to 2048 / 1024 / 1024 = 0.00195 MB, shown as "0.00 MB".
        assertEquals(String.format("%.2f MB", 2048 / 1024d / 1024), text(R.id.reporter_take_audio_size));

        // leaving the form drops the attachment; a cancelled recording is deleted
        click(R.id.reporter_cancel_report);
        assertTrue(activity.getCurrentFragment() instanceof ReporterOverviewFragment);
        // The used recording is deleted once the form is left.
        assertFalse(new File(path).exists());
        click(R.id.reporter_take_audio_btn);
        path = record();
        // A recording cancelled before use must be deleted, and no audio attachment remains.
        click(R.id.recorder_cancel);
        assertFalse(new File(path).exists());
        assertTrue(activity.getCurrentFragment() instanceof ReporterOverviewFragment);
        assertNull(manager().getUriAudio());
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void recordWithoutStorageOrSoundAndClockPutBack() throws Exception {
        click(R.id.reporter_take_audio_btn);
        String ready = text(R.id.recorder_desc);
        // storage not there: nothing records, the screen stays ready
        Path storage = Environment.getExternalStorageDirectory().toPath();
        // Pointing storage at a subdirectory that does not exist makes DeviceRecorder.prepare
        // fail; storage is restored before the assertions.
        ShadowEnvironment.setExternalStorageDirectory(storage.resolve("fehlt"));
        click(R.id.recorder_btn);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        assertEquals(ready, text(R.id.recorder_desc));
        // After the failed prepare the fragment keeps no recorder.
        assertNull(recorder());

        // the clock taken off the screen and put back twice still counts; AMR-WB's own settings
        View clock = activity.findViewById(R.id.recorder_timer);
        ViewGroup parent = (ViewGroup) clock.getParent();
        // Taking the clock off its parent and putting it back twice leaves it at the same place in
        // the tree.
        for (int i = 0; i < 2; i++) {
            parent.removeView(clock);
            parent.addView(clock);
        }
        click(R.id.recorder_btn);
        ShadowMediaRecorder recorder = shadowOf(recorder());
        // 16000 Hz is AMR-WB's sampling rate, and its bit rates range from 6600 to 23850 bit/s.
        assertEquals(16000, recorder.getAudioSamplingRate());
        assertTrue(recorder.getAudioEncodingBitRate() >= 6600 && recorder.getAudioEncodingBitRate() <= 23850);
        // The seconds field must reach "01" within 5000 ms of starting.
        AppTestSupport.waitFor(() -> text(R.id.clock_second).equals("01"), 5000);

        // stopped before any sound came in: the microphone is let go
        click(R.id.recorder_btn);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void pickedItemsWithoutFileAndPhotoAfterActivityMadeAnew() throws Exception {
        // an item the media store no longer holds, and a cloud item with no file path
        click(R.id.reporter_choose_picture_btn);
        Intent pick = next(Intent.ACTION_PICK);
        // Id 4711 was never inserted into the images collection, so the lookup finds nothing and
        // the app shows its "Fehler" toast.
        answer(pick, new Intent().setData(ContentUris.withAppendedId(pick.getData(), 4711)));
        assertEquals("Fehler", ShadowToast.getTextOfLatestToast());
        click(R.id.reporter_choose_picture_btn);
        pick = next(Intent.ACTION_PICK);
        Uri cloud = Uri.parse("content://com.example.cloud/document/7");
        // The cursor for the cloud URI offers only a display name column, so no file path can be
        // read from it.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][]{{"urlaub.jpg"}});
        shadowOf(activity.getContentResolver()).setCursor(cloud, row);
        // Clearing the toast log makes the next check see a toast from this pick, not the earlier
        // one.
        ShadowToast.reset();
        answer(pick, new Intent().setData(cloud));
        assertEquals("Fehler", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getCurrentFragment() instanceof ReporterOverviewFragment);

        // the window made anew while the camera is open, its configuration loaded long ago: the
        // photo comes back after onStart, as the system hands back results
        click(R.id.reporter_message_btn);
        click(R.id.add_attachment);
        click(R.id.reporter_popup_take_picture_btn);
        final Intent camera = next(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), jpeg(400, 300));
        // A stored time of 0 makes the last configuration load as old as it can be.
        activity.getSharedPreferences("last_config_load", Context.MODE_PRIVATE).edit().putLong("config_time", 0).commit();
        Application.ActivityLifecycleCallbacks onStart = new Application.ActivityLifecycleCallbacks() {
            // Delivers the camera result in onActivityPostStarted, after onStart and before
            // onResume of the new activity; the camera intent is final so the callback can use it.
            public void onActivityPostStarted(Activity started) {
                shadowOf(started).receiveResult(camera, Activity.RESULT_OK, null);
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        };
        // Registered only around the recreate so the result is delivered once, to the new
        // activity.
        activity.getApplication().registerActivityLifecycleCallbacks(onStart);
        activity = controller.recreate().get();
        activity.getApplication().unregisterActivityLifecycleCallbacks(onStart);
        // The new activity may restore its fragment after a delay, so the test waits before
        // reading the attachment.
        AppTestSupport.waitFor(() -> activity.getCurrentFragment() != null, 10000);
        assertEquals(photo, new File(manager().getUriPicture().getPath()));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void personalDataKeptAndLocationFromDeviceOrMap() throws Exception {
        // With the location permission granted and a last known GPS fix in Dresden (latitude
        // 51.05, above 51), the form fills in PlaceGeocoder's Dresden address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location dresden = new Location(LocationManager.GPS_PROVIDER);
        dresden.setLatitude(51.05);
        dresden.setLongitude(13.74);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, dresden);

        click(R.id.reporter_message_btn);
        // The location text is the address line and the locality joined by ", ".
        assertEquals("Altmarkt 1, Dresden", text(R.id.textview_location));
        type(R.id.edittext_first_name, "Jürgen");
        type(R.id.edittext_name, "Müller");
        type(R.id.edittext_mobile_number, "0341 12345");
        // Cancelling and reopening the form must keep the three personal fields.
        click(R.id.reporter_cancel_report);
        click(R.id.reporter_message_btn);
        assertEquals("Jürgen|Müller|0341 12345", text(R.id.edittext_first_name) + "|" + text(R.id.edittext_name) + "|" + text(R.id.edittext_mobile_number));

        // a place picked on the map
        click(R.id.search_location);
        assertTrue(activity.getCurrentFragment() instanceof LocatePositionFragment);
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_location)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.978, 11.029), 14));
        click(R.id.set_location);
        assertTrue(activity.getCurrentFragment() instanceof ReporterFragment);
        assertEquals("Anger 1, Erfurt", text(R.id.textview_location));
    }

    @Test
    public void sendMetaThenMediaErrorAndRetry() throws Exception {
        click(R.id.reporter_message_btn);
        // Sending the empty form must show the required-input alert instead of uploading.
        click(R.id.reporter_add_report);
        assertEquals(activity.getString(R.string.reporter_input_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Umlauts, ß and an en dash check that the text survives encoding into the metadata JSON.
        String description = "Große Überschwemmung an der Brücke – ß, ä, ö, ü";
        type(R.id.edittext_first_name, "Jürgen");
        type(R.id.edittext_name, "Müller");
        type(R.id.edittext_mobile_number, "0341 12345");
        type(R.id.textview_location, "Leipzig, Straße des 17. Juni");
        type(R.id.edittext_description, description);
        click(R.id.add_attachment);
        click(R.id.reporter_popup_take_picture_btn);
        Intent camera = next(MediaStore.ACTION_IMAGE_CAPTURE);
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(400, 300));
        answer(camera, null);
        takeVideo();
        chooseAudio(4000);
        // The files are noted before sending because a successful send removes them.
        File[] files = {new File(manager().getUriPicture().getPath()), new File(manager().getUriVideo().getPath()),
                new File(manager().getUriAudio().getPath())};
        // Uploads are counted from here so only the ones this test causes are read.
        int before = backend.reporterUploads().size();

        // the stand-in answers a wrong upload with its error text, shown on the dialog
        MDRJumpReporterConfig.NAME_META = "media";
        try {
            click(R.id.reporter_add_report);
            AppTestSupport.waitFor(() -> text(R.id.repoter_loading_sub).startsWith("Fehler"), 10000);
        } finally {
            MDRJumpReporterConfig.NAME_META = "meta";
        }
        assertEquals(activity.getString(R.string.reporter_send_header_error) + "|Fehler: Es wurde keine Datei übertragen.",
                text(R.id.repoter_loading_header) + "|" + text(R.id.repoter_loading_sub));
        // Tapping the loading text retries; the wait needs two more uploads than before the first
        // attempt and the green tick on screen.
        click(R.id.repoter_loading_text);
        AppTestSupport.waitFor(() -> backend.reporterUploads().size() == before + 2
                && activity.findViewById(R.id.green_thick).getVisibility() == View.VISIBLE, 10000);
        assertEquals(activity.getString(R.string.reporter_send_header_success), text(R.id.repoter_loading_header));

        Backend.Upload meta = backend.reporterUploads().get(before);
        Backend.Upload media = backend.reporterUploads().get(before + 1);
        assertEquals("meta|media", meta.kind + "|" + media.kind);
        // The shared sid is digits, then the first name, then the last name, joined by
        // underscores.
        assertTrue(meta.sid().matches("\\d+_Jürgen_Müller"));
        assertEquals(meta.sid(), media.sid());
        assertEquals("{\"firstname\":\"Jürgen\",\"lastname\":\"Müller\",\"phone\":\"0341 12345\",\"description\":\"" + description
                + "\",\"location\":\"Leipzig, Straße des 17. Juni\"}", meta.part("metadata").text());
        // The media upload carries four parts; each file's part is named by the piece between the
        // first and second underscore of its file name.
        assertEquals(4, media.parts.size());
        for (File file : files) {
            Backend.Part part = media.part(file.getName().split("_")[1]);
            assertEquals(file.getName(), part.filename);
            assertArrayEquals(Files.readAllBytes(file.toPath()), part.data);
        }

        // a tap on the success closes the form and removes the attachments
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        AppTestSupport.idle();
        assertTrue(activity.getCurrentFragment() instanceof ReporterOverviewFragment);
        // The three files noted before sending must all be gone afterwards.
        assertFalse(files[0].exists() || files[1].exists() || files[2].exists());
        assertNull(manager().getUriPicture());
    }

    /** Starts a recording; the microphone's data lands in the recorder's output file. */
    private String record() throws Exception {
        RecordAudioFragment recorder = (RecordAudioFragment) activity.getCurrentFragment();
        click(R.id.recorder_btn);
        assertEquals(activity.getString(R.string.reporter_record_desc1), text(R.id.recorder_desc));
        // mRecorder is private, so reflection reads the recorder the fragment holds.
        Field field = RecordAudioFragment.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        String path = shadowOf((MediaRecorder) field.get(recorder)).getOutputPath();
        // Writes 2048 zero bytes, which the later size label shows as "0.00 MB".
        Files.write(new File(path).toPath(), new byte[2048]);
        return path;
    }

    private MediaRecorder recorder() throws Exception {
        // Returns null when the fragment holds no recorder; if the current fragment is not a
        // RecordAudioFragment, field.get throws IllegalArgumentException.
        Field field = RecordAudioFragment.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(activity.getCurrentFragment());
    }

    private int background() {
        // Gives the resource id the current background drawable was created from, for comparing
        // with R.drawable values.
        return shadowOf(activity.findViewById(R.id.recorder_background).getBackground()).getCreatedFromResId();
    }

    /** From the form: the popup's camera video; the camera app writes the file. */
    private void takeVideo() throws Exception {
        click(R.id.add_attachment);
        click(R.id.reporter_popup_take_video_btn);
        Intent camera = next(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 5000-byte file is written at the camera's output URI and a frame is registered at time
        // 0, so the app can read a thumbnail for the video.
        Files.write(new File(output.getPath()).toPath(), new byte[5000]);
        ShadowMediaMetadataRetriever.addFrame(activity, output, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The camera answers with no data; the file at the requested output URI is the result.
        answer(camera, null);
    }

    /** From the form: the popup's audio picker. */
    private byte[] chooseAudio(int size) throws Exception {
        click(R.id.add_attachment);
        click(R.id.reporter_popup_choose_audio_btn);
        Intent pick = next(Intent.ACTION_PICK);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        byte[] sound = new byte[size];
        // The generator is seeded with the size, so equal sizes give equal bytes in every run.
        new java.util.Random(size).nextBytes(sound);
        answer(pick, gallery(pick.getData(), "sprachnotiz.m4a", sound));
        return sound;
    }

    /** The picked item as the system's media store holds it. */
    private static Intent gallery(Uri collection, String name, byte[] data) throws Exception {
        // Inserts a row with the display name into the collection, writes the bytes through the
        // resolver, and returns an intent carrying the new row's URI, the shape of a picker's
        // answer.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri item = resolver.insert(collection, row);
        try (OutputStream out = resolver.openOutputStream(item)) {
            out.write(data);
        }
        return new Intent().setData(item);
    }

    private static byte[] jpeg(int width, int height) {
        // Fills the bitmap with one color and compresses it at quality 90, so only width and
        // height vary between callers.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private ReporterAttachmentManager manager() {
        // Looks up the attachment manager for whatever fragment is current at the moment of the
        // call.
        return ReporterAttachmentManager.getInstance(activity.getCurrentFragment());
    }

    private Intent next(String action) {
        // Takes the next activity the app started and fails unless its action matches; with
        // nothing started, the intent is null and getAction throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private void answer(Intent started, Intent data) {
        // Returns RESULT_OK with the given data, which may be null, then idles so the app handles
        // it before the caller goes on.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        AppTestSupport.idle();
    }

    private void click(int id) {
        // Idling after each click lets the resulting fragment changes and dialogs settle.
        activity.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
