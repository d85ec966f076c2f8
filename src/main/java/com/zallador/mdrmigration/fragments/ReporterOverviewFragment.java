/*
 * Presents the reporter's choices for adding media or text and routes each choice onward. Choosing
 * or capturing audio, video and pictures goes through ReporterAttachmentManager, obtained for this
 * fragment. Recording audio instead posts a navigation event for RecordAudioFragment on the shared
 * bus. When the manager accepts an activity result, or the message button is tapped,
 * forwardToReporterFragment opens a ReporterFragment through MainActivity.
 */
package com.zallador.mdrmigration.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.ReporterAttachmentManager;

/**
 * This class provides a overview for the user to decide what to do next.
 * It allows the user to send pictures, video, audio or write a message.
 */
public class ReporterOverviewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //inflate layout
        View view = inflater.inflate(R.layout.fragment_reporter_overview, container, false);
        //bind views
        ButterKnife.bind(this, view);
        //start the background loading
        MainActivity.mImageResizer.loadImageSync(R.drawable.background_dark, view);
        return view;
    }

    @Nullable
    @OnClick(R.id.reporter_add_report)
    public void onSendClicked(){
    }

    @OnClick(R.id.reporter_choose_audio_btn)
    public void chooseAudio() {
        ReporterAttachmentManager.getInstance(this).pickAudio();
    }

    @OnClick(R.id.reporter_choose_video_btn)
    public void chooseVideo() {
        // chooseVideo passes false and choosePicture true, the same split takeVideo and
        // takePicture use with openCamera.
        ReporterAttachmentManager.getInstance(this).openGallery(false);
    }

    @OnClick(R.id.reporter_choose_picture_btn)
    public void choosePicture() {
        ReporterAttachmentManager.getInstance(this).openGallery(true);
    }

    @OnClick(R.id.reporter_take_audio_btn)
    public void takeAudio() {
        // Audio recording bypasses the attachment manager; the event is posted with
        // setPushToFragmentHistroy(false), unlike the one forwardToReporterFragment builds, which
        // keeps its default.
        NavigationEntrySelectedEvent event = new NavigationEntrySelectedEvent(new RecordAudioFragment());
        event.setPushToFragmentHistroy(false);
        EventBusProvider.getInstance().post(event);
    }

    @OnClick(R.id.reporter_take_video_btn)
    public void takeVideo() {
        ReporterAttachmentManager.getInstance(this).openCamera(false);
    }

    @OnClick(R.id.reporter_take_picture_btn)
    public void takePicture() {
        ReporterAttachmentManager.getInstance(this).openCamera(true);
    }

    @Nullable
    @OnClick(R.id.reporter_message_btn)
    public void writeMessage() {
        forwardToReporterFragment();
    }

    /**
     * Handle burger menu icon click.
     */
    @Nullable
    @OnClick(R.id.show_menu_icon)
    public void navigationIconListener(){
        // The event carries no fragment, only the true flag, and goes to the bus rather than
        // directly to MainActivity.
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(null, true));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager sees every result first; only when it returns true does the fragment move on
        // to the reporter screen, otherwise it stays here.
        if(ReporterAttachmentManager.getInstance(this).resolveActivityResult(resultCode, requestCode, data)){
            forwardToReporterFragment();
        }
    }

    private void forwardToReporterFragment() {
        // With any other host activity nothing happens. The new ReporterFragment receives this
        // fragment's own arguments Bundle, so whatever was passed to the overview reaches the
        // reporter screen.
        if (getActivity() instanceof MainActivity) {
            ReporterFragment fragment = new ReporterFragment();
            fragment.setArguments(getArguments());
            ((MainActivity) getActivity()).navigationEntrySelected(new NavigationEntrySelectedEvent(fragment));
        }
    }
}
