/*
 * Offers buttons for attaching audio, video or a picture, each either chosen from existing media
 * or newly captured. The view is built for one fragment. It passes every pick or capture except
 * audio recording to that fragment's ReporterAttachmentManager. Recording audio instead posts a
 * navigation event that opens RecordAudioFragment. Cancelling unlocks the drawer and removes the
 * view from the fragment's root view.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.ChangeDrawerModeEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.fragments.RecordAudioFragment;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.ReporterAttachmentManager;

public class ReporterPopupView extends RelativeLayout{

    private View view;
    private Fragment fragment;

    public ReporterPopupView(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
        this.view = LayoutInflater.from(context).inflate(R.layout.popup_reporter_attachment, this, true);

        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.reporter_popup_cancel)
    public void hide(){
        // Unlocking here returns the drawer to its normal mode.
        EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_UNLOCKED));
        ((ViewGroup) fragment.getView()).removeView(this);
    }

    @OnClick(R.id.reporter_popup_choose_audio_btn)
    public void chooseAudio(){
        ReporterAttachmentManager.getInstance(fragment).pickAudio();
    }
    @OnClick(R.id.reporter_popup_choose_video_btn)
    public void chooseVideo(){
        // The flag selects the media type, false for video and true for picture, and openCamera
        // below uses the same convention.
        ReporterAttachmentManager.getInstance(fragment).openGallery(false);
    }

    @OnClick(R.id.reporter_popup_choose_picture_btn)
    public void choosePicture(){
        ReporterAttachmentManager.getInstance(fragment).openGallery(true);
    }

    @OnClick(R.id.reporter_popup_take_audio_btn)
    public void takeAudio(){
        NavigationEntrySelectedEvent navigationEntrySelectedEvent = new NavigationEntrySelectedEvent(new RecordAudioFragment());
        // The record screen is opened without being pushed onto the fragment history, so it is not
        // kept as a back step there.
        navigationEntrySelectedEvent.setPushToFragmentHistroy(false);
        EventBusProvider.getInstance().post(navigationEntrySelectedEvent);
    }

    @OnClick(R.id.reporter_popup_take_video_btn)
    public void takeVideo(){
        ReporterAttachmentManager.getInstance(fragment).openCamera(false);
    }

    @OnClick(R.id.reporter_popup_take_picture_btn)
    public void takePicture(){
        ReporterAttachmentManager.getInstance(fragment).openCamera(true);
    }

}
