/*
 * Screen for composing a report from personal details, a description, a location and optional
 * picture, video and audio attachments, and for uploading it in two steps. Attachments live in the
 * ReporterAttachmentManager instance for this fragment; setAttachments reads their Uris to show
 * previews and sizes and reruns after activity results and updateAttachments. A shared
 * TextWatcher, added in onResume and removed in onPause, saves the name and phone fields and the
 * typed location to SharedPreferences, and onCreateView fills the fields back from them.
 * onSendClicked validates and posts the metadata through a Volley queue; on a success reply,
 * onMetaUploadDone posts the media files under the same sid, and UploadProgressDialog shows the
 * outcome.
 */
package com.zallador.mdrmigration.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.ChangeDrawerModeEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.ReporterAttachmentManager;
import com.zallador.mdrmigration.model.reporter.MDRJumpReporterConfig;
import com.zallador.mdrmigration.requests.ReporterDataPostRequest;
import com.zallador.mdrmigration.security.SSLStackUtility;
import com.zallador.mdrmigration.views.ReporterPopupView;
import com.zallador.mdrmigration.views.UploadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReporterFragment extends PlayServiceFragment {

    /**
     * Holds the typed location text, the PREFERENCE_LOCATION_SET flag and the "lat"/"long" floats
     * that getLocationString reads.
     */
    private SharedPreferences locationSharedPreferences;

    /**
     * One watcher shared by four fields. onResume adds it and onPause removes it, so each resume
     * registers it once per field.
     */
    private TextWatcher textWatcher;
    /**
     * Uses the preference file and the phone, first name and last name keys defined in
     * TrafficReportFragment.
     */
    private SharedPreferences personalSharedPreferences;

    @Bind(R.id.reporter_take_picture_size) public TextView pictureSize;
    @Bind(R.id.reporter_take_video_size) public TextView videoSize;
    @Bind(R.id.reporter_take_audio_size) public TextView audioSize;


    @Bind(R.id.textview_location) public EditText textviewLocation;
    @Bind(R.id.edittext_description) public EditText edittextDescription;
    @Bind(R.id.edittext_mobile_number) public EditText edittextMobileNumber;
    @Bind(R.id.edittext_first_name) public EditText edittextFirstName;

    @Bind(R.id.reporter_row_image) public View pictureText;
    @Bind(R.id.reporter_row_sound) public View audioText;
    @Bind(R.id.reporter_row_video) public View videoText;

    /**
     * reporterMedia and reporterRowLocation are looked up as optional views, so they stay null
     * when the layout lacks those ids.
     */
    @Nullable @Bind(R.id.reporter_media) public TextView reporterMedia;
    @Nullable @Bind(R.id.reporter_row_location) public LinearLayout reporterRowLocation;
    @Nullable @Bind(R.id.search_location) public ImageView searchLocation;


    @Nullable @Bind(R.id.reporter_row_attachment) public RelativeLayout reporterRowAttachment;
    @Nullable @Bind(R.id.add_attachment) public ImageView addAttachmentBtn;

    @Bind(R.id.edittext_name) public EditText edittextName;
    @Bind(R.id.reporter_image) public ImageView reporterImage;

    @Bind(R.id.reporter_video_preview_image) public ImageView videoPreviewImage;
    @Bind(R.id.reporter_audio_preview_image) public ImageView audioPreviewImage;

    private Geocoder geocoder;

    private static final int MAX_IMAGE = 1024;

    private View view;

    private ReporterPopupView popup;

    private UploadProgressDialog progressDialog;

    private RequestQueue queue;

    /**
     * Attachment sizes in megabytes, computed in setAttachments as the file length divided by 1024
     * twice. For example, 3,145,728 bytes gives 3.0, which is shown as "3.00 MB".
     */
    private double sizePicture;
    private double sizeVideo;
    private double sizeAudio;
    /**
     * Thumbnail bounds in dp; they are converted to pixels with UIUtils.dipToPx before each
     * scaling.
     */
    private static final int RESIZE_WIDTH = 200;
    private static final int RESIZE_HEIGHT = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_reporter, container, false);
        // Must run before any bound field is used below, since it fills the @Bind fields and
        // installs the click handlers from view.
        ButterKnife.bind(this, view);
        MainActivity.mImageResizer.loadImageSync(R.drawable.background_dark, view);

        // Shows previews for attachments the manager already holds when the view is created.
        setAttachments();

        geocoder = new Geocoder(getActivity(), UIUtils.getAppLocale());

        locationSharedPreferences = getActivity().getSharedPreferences(
                "PREFERENCE_LOCATE_POSITION", Context.MODE_PRIVATE);


        personalSharedPreferences = getActivity().getSharedPreferences(
                TrafficReportFragment.REPORT_PERSONAL_DATA_PREFS, Context.MODE_PRIVATE);

        // Each field is prefilled from stored values, with an empty string as the default. The
        // watcher is not attached until onResume, so these setText calls do not write back.
        edittextMobileNumber.setText(personalSharedPreferences.getString(TrafficReportFragment.REPORT_PERSONAL_DATA_PHONE, ""));
        edittextFirstName.setText(personalSharedPreferences.getString(TrafficReportFragment.REPORT_PERSONAL_DATA_FIRSTNAME, ""));
        edittextName.setText(personalSharedPreferences.getString(TrafficReportFragment.REPORT_PERSONAL_DATA_LASTNAME, ""));

        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            // Runs after an edit to any of the four watched fields and rewrites all four stored
            // values, not just the edited one.
            @Override
            public void afterTextChanged(Editable s) {
                String phone = edittextMobileNumber.getText().toString();
                String name = edittextName.getText().toString();
                String firstName = edittextFirstName.getText().toString();
                String userTypedLocation = textviewLocation.getText().toString();
                // A typed location that differs from the stored typed text clears
                // PREFERENCE_LOCATION_SET, so getLocationString then returns the typed text
                // instead of geocoding stored coordinates.
                if (!userTypedLocation.equals(locationSharedPreferences.getString("PREFERENCE_USER_TYPED_LOCATION", ""))) {
                    locationSharedPreferences.edit().putBoolean("PREFERENCE_LOCATION_SET", false).commit();
                }

                personalSharedPreferences.edit().putString(
                        TrafficReportFragment.REPORT_PERSONAL_DATA_PHONE, phone).commit();
                personalSharedPreferences.edit().putString(
                        TrafficReportFragment.REPORT_PERSONAL_DATA_LASTNAME, name).commit();
                personalSharedPreferences.edit().putString(
                        TrafficReportFragment.REPORT_PERSONAL_DATA_FIRSTNAME, firstName).commit();

                // The new text is saved only after the comparison above, so that check sees the
                // previous value.
                locationSharedPreferences.edit()
                        .putString("PREFERENCE_USER_TYPED_LOCATION", userTypedLocation)
                        .commit();
            }
        };

        // On tablets this fragment installs no back listener.
        if(!UIUtils.isTablet(getActivity())){
            ((MainActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener(getActivity()) {
                @Override
                public boolean onBackPressed() {
                    boolean handled = false;
                    // Back first hides a progress dialog that is visible and not uploading, and
                    // otherwise hides an attached popup. During an upload the first test fails, so
                    // back goes on to the popup check or the final branch.
                    if(progressDialog != null && UploadProgressDialog.isVisible && UploadProgressDialog.status != UploadProgressDialog.UPLOAD_IN_PROGRESS){
                        progressDialog.hide();
                    }else if(popup != null && popup.getParent() != null){
                        popup.hide();
                    }else {
                        if(ReporterFragment.this.isVisible()) {
                            // Stored attachments are cleared on leaving, but only while the
                            // fragment is visible.
                            ReporterFragment.this.cleanUp();
                        }
                        // Only this last branch returns true; the two hiding branches return
                        // false.
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come from actions started from the popup, which addAttachment creates; a fragment
        // recreated while the camera or picker was open has no popup to hide.
        if(ReporterAttachmentManager.getInstance(this).resolveActivityResult(resultCode, requestCode, data)){
            if (popup != null) popup.hide();
            setAttachments();
        }
    }

    private void setAttachments(){

        // Each attachment kind is checked separately; a kind with no Uri is skipped, and its row
        // and size text are left as they are.
        if(ReporterAttachmentManager.getInstance(this).getUriPicture() != null){
            File file = new File(ReporterAttachmentManager.getInstance(this).getUriPicture().getPath());
            sizePicture = file.length() / 1024d / 1024;
            resizeAndSetPictureFromTempFile();
        }

        if(ReporterAttachmentManager.getInstance(this).getUriVideo() != null){
            File file = new File(ReporterAttachmentManager.getInstance(this).getUriVideo().getPath());
            sizeVideo = file.length() / 1024d / 1024;
            setVideoPreviewPicture();
        }

        if(ReporterAttachmentManager.getInstance(this).getUriAudio() != null){
            File file = new File(ReporterAttachmentManager.getInstance(this).getUriAudio().getPath());
            sizeAudio = file.length() / 1024d / 1024;
            setAudioPreview();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        edittextMobileNumber.addTextChangedListener(textWatcher);
        edittextFirstName.addTextChangedListener(textWatcher);
        edittextName.addTextChangedListener(textWatcher);
        textviewLocation.addTextChangedListener(textWatcher);
    }


    @Override
    public void onPause() {
        edittextMobileNumber.removeTextChangedListener(textWatcher);
        edittextFirstName.removeTextChangedListener(textWatcher);
        edittextName.removeTextChangedListener(textWatcher);
        textviewLocation.removeTextChangedListener(textWatcher);
        super.onPause();

    }

    /**
     * Reuses the activity's back handling instead of closing the screen directly.
     */
    @OnClick(R.id.reporter_cancel_report)
    public void onCancelClicked() {
       ((MainActivity)getActivity()).onBackPressed();
    }

    @OnClick({R.id.add_attachment, R.id.reporter_row_attachment})
    public void addAttachment() {
        // The drawer is locked closed before the popup is added on top of the fragment's root
        // view.
        EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
        // Each call creates a new popup and replaces the reference, so onActivityResult and the
        // back listener hide only the latest one.
        popup = new ReporterPopupView(getActivity(), this);
        ((ViewGroup)getView()).addView(popup);
    }


    @OnClick(R.id.reporter_add_report)
    public void onSendClicked() {
        // Hiding the keyboard is best effort. Any exception, such as one from a null current
        // focus, is swallowed so sending continues.
        try {
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {}
        // validateInput returns true when a required field is empty. In that case this branch
        // shows the input-required dialog and nothing is sent.
        if (validateInput()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.reporter_input_required)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            // Location is sent as it appears in the field; validateInput does not require it.
            final JsonObject dataJson = new JsonObject();
            dataJson.addProperty("firstname", edittextFirstName.getText().toString());
            dataJson.addProperty("lastname", edittextName.getText().toString());
            dataJson.addProperty("phone", edittextMobileNumber.getText().toString());
            dataJson.addProperty("description", edittextDescription.getText().toString());
            dataJson.addProperty("location", textviewLocation.getText().toString());

            if(dataJson != null) {
                progressDialog = new UploadProgressDialog(getActivity());
                progressDialog.show(this);
                // sid links the metadata request to the later media request. For example, first
                // name Jo and last name Lee at 12345 ms give "12345_Jo_Lee".
                final String sid = System.currentTimeMillis()+ "_" +edittextFirstName.getText().toString()+"_"+edittextName.getText().toString();

                // The request queue is created on the first send, using the SSL stack from
                // SSLStackUtility, and reused by later sends.
                if (queue == null) queue = Volley.newRequestQueue(getActivity(), SSLStackUtility.getSSLStack(getActivity()));

                if (queue != null) {
                    // First step: metadata only, with no media map. The media upload is started
                    // from the response listener.
                    makeCall(MDRJumpReporterConfig.TYPE_HTTPS, MDRJumpReporterConfig.NAME_META, sid, dataJson, null);
                }
            }

        }
    }


    /**
     * Builds one POST to the URL configured for name and connectionType, and the reply decides
     * what happens next. Metadata is attached only to the NAME_META call, and mediaList is null
     * for that call.
     */
    private void makeCall(final String connectionType, final String name, final String sid, final JsonObject dataJson,
                          final Map<String, Uri> mediaList){

        final String url = MDRJumpConfig.getInstance().getReporterConfig().getURLForNameAndType(name, connectionType);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Reporter Upload Response: ", response);
                // A reply counts as success when its trimmed text starts with "1". For example,
                // "1", " 1 " and "12" all succeed, while "0" or an empty reply fails.
                if(response.trim().equals("1") || response.trim().startsWith("1")) {
                    // Success on the metadata call starts the media step; success on any other
                    // call ends the upload.
                    if(name.equals(MDRJumpReporterConfig.NAME_META)){
                        onMetaUploadDone(response, sid);
                    }else {
                        showSuccessUpload();
                    }
                } else {
                    showErrorUpload(response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show the error state without server text.
                error.printStackTrace();
                showErrorUpload(null);
            }
        };

        ReporterDataPostRequest post =   new ReporterDataPostRequest(url, responseListener, errorListener, mediaList, sid);
        if(name.equals(MDRJumpReporterConfig.NAME_META) && dataJson != null){
            post = post.setMetadata(dataJson.toString());
        }
        Log.d("Reporter Upload Query: ", url + ", " + name);
        // queue must already have been created by onSendClicked before this runs.
        queue.add(post);
    }

    private void onMetaUploadDone(String response, String sid){
        Uri pic = ReporterAttachmentManager.getInstance(this).getUriPicture();
        Uri video = ReporterAttachmentManager.getInstance(this).getUriVideo();
        Uri audio = ReporterAttachmentManager.getInstance(this).getUriAudio();
        Map<String, Uri> mediaList = new HashMap<>();
        if(pic != null) {
            // The picture is decoded, passed through UIUtils.scalePictureIfNecessary and rewritten
            // before it is added; video and audio files are sent unchanged.
            Bitmap picture = BitmapFactory.decodeFile(pic.getPath());
            picture = UIUtils.scalePictureIfNecessary(picture);
            try {
                // The compressed data goes directly into the file that the upload then reads.
                FileOutputStream ostream = new FileOutputStream(new File(pic.getPath()));
                picture.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mediaList.put("picture", pic);
        }
        if(video != null) {
            mediaList.put("video", video);
        }
        if(audio != null) {
            mediaList.put("audio", audio);
        }

        // With no attachments, the metadata success alone completes the upload.
        if(!mediaList.isEmpty()){
            makeCall(MDRJumpReporterConfig.TYPE_HTTPS, MDRJumpReporterConfig.NAME_MEDIA, sid, null, mediaList);
        }else {
            showSuccessUpload();
        }
    }

    private void showSuccessUpload(){
        // Both assume progressDialog was set in onSendClicked.
        progressDialog.updateHeaderText(UploadProgressDialog.UPLOAD_SUCCESS);
    }

    private void showErrorUpload(String response){
        progressDialog.updateHeaderText(UploadProgressDialog.UPLOAD_ERROR, response);
    }

    /**
     * Clears the attachments held by the manager; the back listener in onCreateView calls this.
     */
    public void cleanUp() {
        ReporterAttachmentManager.getInstance(this).cleanUp();
    }

    /**
     * Returns true when the input is incomplete, meaning any of phone, description, first name or
     * last name is empty. Whitespace-only text counts as filled, and location is not checked.
     */
    private boolean validateInput(){
        return edittextMobileNumber.getText().toString().isEmpty() || edittextDescription.getText().toString().isEmpty()
                || edittextFirstName.getText().toString().isEmpty() || edittextName.getText().toString().isEmpty();

    }

    @OnClick(R.id.search_location)
    public void onTrafficLocationClick() {
        // Asks, through the event bus, for a new LocatePositionFragment to be shown.
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(new LocatePositionFragment()));
    }

    @OnClick(R.id.reporter_video_preview_image)
    public void onVideoPreviewClicked(){
        if(ReporterAttachmentManager.getInstance(this).getUriVideo() != null) {
            Intent tostart = new Intent(Intent.ACTION_VIEW);
            tostart.setDataAndType(ReporterAttachmentManager.getInstance(this).getUriVideo(), "video/*");
            startActivity(tostart);
        }
    }

    @OnClick(R.id.reporter_image)
    public void onPictureClicked(){
        if(ReporterAttachmentManager.getInstance(this).getUriPicture() != null) {
            Intent tostart = new Intent(Intent.ACTION_VIEW);
            tostart.setDataAndType(ReporterAttachmentManager.getInstance(this).getUriPicture(), "image/*");
            startActivity(tostart);
        }
    }

    @OnClick(R.id.reporter_audio_preview_image)
    public void onAudioClicked(){
        if(ReporterAttachmentManager.getInstance(this).getUriAudio() != null) {
            Intent tostart = new Intent(Intent.ACTION_VIEW);
            tostart.setDataAndType(ReporterAttachmentManager.getInstance(this).getUriAudio(), "audio/*");
            startActivity(tostart);
        }
    }


    /**
     * Audio has no frame to show, so the play icon serves as its preview.
     */
    private void setAudioPreview(){
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.ic_action_play);
        audioPreviewImage.setImageBitmap(bitmap);
        audioText.setVisibility(View.VISIBLE);
        // String.format uses the default locale, so 1.5 shows as "1.50 MB" or "1,50 MB" depending
        // on that locale's decimal separator.
        audioSize.setText(String.format("%.2f", sizeAudio) + " MB");
    }

    private void setVideoPreviewPicture(){
        // Takes the frame at time 0 as the thumbnail and releases the retriever before scaling.
        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        mr.setDataSource(getActivity(), ReporterAttachmentManager.getInstance(this).getUriVideo());
        Bitmap bitmap = mr.getFrameAtTime(0);
        try {
            mr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap = UIUtils.createScaledBitmap(bitmap, UIUtils.dipToPx(RESIZE_WIDTH, getActivity()),
                UIUtils.dipToPx(RESIZE_HEIGHT, getActivity()));
        videoPreviewImage.setImageBitmap(bitmap);
        videoText.setVisibility(View.VISIBLE);
        videoSize.setText(String.format("%.2f", sizeVideo) + " MB");
    }

    private void resizeAndSetPictureFromTempFile(){
        // Decodes the full picture file, then scales it to the RESIZE_WIDTH by RESIZE_HEIGHT dp
        // bounds for the thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(ReporterAttachmentManager.getInstance(this).getUriPicture().getPath(), null);
        bitmap = UIUtils.createScaledBitmap(bitmap, UIUtils.dipToPx(RESIZE_WIDTH, getActivity()),
                UIUtils.dipToPx(RESIZE_HEIGHT, getActivity()));
        reporterImage.setImageBitmap(bitmap);
        pictureText.setVisibility(View.VISIBLE);
        pictureSize.setText(String.format("%.2f", sizePicture) + " MB");
    }

    private void setLocationTextview() {
        // setText must run on the UI thread; the geocoder lookup in getLocationString runs inside
        // the same Runnable, so it also happens there.
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                String locationString = getLocationString();
                // If the watcher is attached, this setText also runs afterTextChanged, which
                // stores the filled text as the typed location.
                textviewLocation.setText(locationString);
            }
        });
    }

    private String getLocationString() {
        String location;
        // Typed text wins only when PREFERENCE_LOCATION_SET is false and the text is non-empty;
        // otherwise the stored coordinates are reverse-geocoded.
        if (!locationSharedPreferences.getBoolean("PREFERENCE_LOCATION_SET", false)
                && locationSharedPreferences.getString("PREFERENCE_USER_TYPED_LOCATION", "").length() > 0) {

            location = locationSharedPreferences.getString("PREFERENCE_USER_TYPED_LOCATION", "");
        } else {
            // Coordinates equal to DEFAUL_CURRENT_LOCATION produce an empty location. They are
            // compared as floats because that is how they are stored.
            if (getLatitude() == (float) DEFAUL_CURRENT_LOCATION.latitude && getLongitude() == (float) DEFAUL_CURRENT_LOCATION.longitude) {
                location = "";
            } else {
                StringBuffer locationString = new StringBuffer();
                try {
                    // Only the first result is used. Its first address line and its locality are
                    // joined with ", ", so line L and locality C give "L, C", and a missing part
                    // is skipped without a stray separator.
                    List<Address> addresses = geocoder.getFromLocation(getLatitude(),
                            getLongitude(), 1);

                    if (addresses.size() > 0) {

                        if (addresses.get(0).getAddressLine(0) != null) {
                            locationString.append(addresses.get(0).getAddressLine(0));
                        }
                        if (addresses.get(0).getLocality() != null) {
                            if (locationString.length() > 0) {
                                locationString.append(", ");
                            }
                            locationString.append(addresses.get(0).getLocality());
                        }
                    }
                } catch (IOException e) {
                    // The Geocoder may throw an IOException
                    e.printStackTrace();
                }

                // After an IOException or an empty result list, this is an empty string.
                location = locationString.toString();
            }
        }
        return location;
    }

    private float getLatitude() {
        // Falls back to mCurrentLocation from the parent class when "lat" has never been stored;
        // getLongitude does the same for "long".
        return locationSharedPreferences.getFloat("lat",
                (float) mCurrentLocation.latitude);
    }

    private float getLongitude() {
        return locationSharedPreferences.getFloat(
                "long",
                (float) mCurrentLocation.longitude);
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        setLocationTextview();
    }

    /**
     * Returns the most recent popup, or null before addAttachment has run.
     */
    public ReporterPopupView getPopup() {
        return popup;
    }

    /**
     * Returns null until the first send creates the dialog.
     */
    public UploadProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Public entry for refreshing previews and sizes after the manager's attachments change
     * outside onActivityResult.
     */
    public void updateAttachments() {
        setAttachments();
    }

    /**
     * Public entry for refilling the location field from preferences and the geocoder.
     */
    public void updateLocation() {
        setLocationTextview();
    }
}
