/*
 * Wires MediaPlayerWidget's thirteen bound fields to views looked up in a source object and clears
 * them again. bind resolves each required id through the Finder, casts it to the field's declared
 * type and, for the playlist, the two quality icons and the share icon, also attaches a
 * DebouncingOnClickListener that calls the matching widget method. unbind nulls the same thirteen
 * fields in the same order.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

/**
 * T may be MediaPlayerWidget or any subclass, since only the fields and click methods declared on
 * MediaPlayerWidget are touched.
 */
public class MediaPlayerWidget$$ViewBinder<T extends MediaPlayerWidget>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each lookup, so each setOnClickListener call below lands on the view found
        // just before it.
        View view;
        view = finder.findRequiredView(source, R.id.imageView_show_playlist, "field 'imageViewShowPlaylist' and method 'onTrackInformationIconClicked'");
        target.imageViewShowPlaylist = finder.castView(view, R.id.imageView_show_playlist, "field 'imageViewShowPlaylist'");
        // Clicks that arrive before the debouncing listener re-enables itself are dropped, so a
        // burst of taps reaches onTrackInformationIconClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onTrackInformationIconClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.view_track_information_cell, "field 'viewTrackInformationCell'");
        // The field is a plain View, so the found view is assigned without a cast.
        target.viewTrackInformationCell = view;
        view = finder.findRequiredView(source, R.id.textView_track_information_label, "field 'textViewTrackInformationLabel'");
        target.textViewTrackInformationLabel = finder.castView(view, R.id.textView_track_information_label, "field 'textViewTrackInformationLabel'");
        view = finder.findRequiredView(source, R.id.container_swipe_gesture_enabled, "field 'containerSwipeGesture'");
        target.containerSwipeGesture = finder.castView(view, R.id.container_swipe_gesture_enabled, "field 'containerSwipeGesture'");
        view = finder.findRequiredView(source, R.id.container_tracks, "field 'containerAdditionalTrackInformation'");
        target.containerAdditionalTrackInformation = finder.castView(view, R.id.container_tracks, "field 'containerAdditionalTrackInformation'");
        view = finder.findRequiredView(source, R.id.container_control_panel, "field 'containerControlPanel'");
        target.containerControlPanel = finder.castView(view, R.id.container_control_panel, "field 'containerControlPanel'");
        view = finder.findRequiredView(source, R.id.container_all_controls, "field 'containerAllControls'");
        target.containerAllControls = finder.castView(view, R.id.container_all_controls, "field 'containerAllControls'");
        view = finder.findRequiredView(source, R.id.widget_play_button, "field 'playButton'");
        target.playButton = finder.castView(view, R.id.widget_play_button, "field 'playButton'");
        view = finder.findRequiredView(source, R.id.container_stream_quality_buttons, "field 'containerStreamQualityButtons'");
        target.containerStreamQualityButtons = finder.castView(view, R.id.container_stream_quality_buttons, "field 'containerStreamQualityButtons'");
        view = finder.findRequiredView(source, R.id.imageView_button_low_quality, "field 'lowQualityButton' and method 'onStreamQualityButtonClicked'");
        target.lowQualityButton = finder.castView(view, R.id.imageView_button_low_quality, "field 'lowQualityButton'");
        // The low and high quality icons both call onStreamQualityButtonClicked, which flips the
        // current quality. Either icon toggles it; neither selects a fixed level.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onStreamQualityButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.imageView_button_high_quality, "field 'highQualityButton' and method 'onStreamQualityButtonClicked'");
        target.highQualityButton = finder.castView(view, R.id.imageView_button_high_quality, "field 'highQualityButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onStreamQualityButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.container_title_information, "field 'containerTitleInformation'");
        target.containerTitleInformation = finder.castView(view, R.id.container_title_information, "field 'containerTitleInformation'");
        view = finder.findRequiredView(source, R.id.imageView_share, "field 'imageViewSharing' and method 'onSharedIconClicked'");
        target.imageViewSharing = finder.castView(view, R.id.imageView_share, "field 'imageViewSharing'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onSharedIconClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the widget's references are cleared here. The click listeners set in bind stay
        // attached to the views themselves.
        target.imageViewShowPlaylist = null;
        target.viewTrackInformationCell = null;
        target.textViewTrackInformationLabel = null;
        target.containerSwipeGesture = null;
        target.containerAdditionalTrackInformation = null;
        target.containerControlPanel = null;
        target.containerAllControls = null;
        target.playButton = null;
        target.containerStreamQualityButtons = null;
        target.lowQualityButton = null;
        target.highQualityButton = null;
        target.containerTitleInformation = null;
        target.imageViewSharing = null;
    }
}
