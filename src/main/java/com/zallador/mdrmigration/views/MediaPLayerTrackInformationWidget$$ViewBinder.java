/*
 * Connects a MediaPLayerTrackInformationWidget to the views of its inflated layout. bind looks up
 * each id inside source, casts the view to the field's type and stores it on the target, and hooks
 * three clickable views to the widget's navigation methods. unbind clears the stored fields again.
 * The widget's constructor triggers bind through ButterKnife.bind, so the fields are filled before
 * any of its setters run.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class MediaPLayerTrackInformationWidget$$ViewBinder<T extends MediaPLayerTrackInformationWidget> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted description when the id
   * is missing from the layout, so every id listed here must exist there; castView likewise fails
   * when the view's class doesn't match the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container_playlist_navigation_controls, "field 'playlistNavigationControls'");
    target.playlistNavigationControls = finder.castView(view, R.id.container_playlist_navigation_controls, "field 'playlistNavigationControls'");
    view = finder.findRequiredView(source, R.id.track_componist, "field 'componist'");
    target.componist = finder.castView(view, R.id.track_componist, "field 'componist'");
    view = finder.findRequiredView(source, R.id.track_componist_label, "field 'componistLabel'");
    target.componistLabel = finder.castView(view, R.id.track_componist_label, "field 'componistLabel'");
    view = finder.findRequiredView(source, R.id.track_interpret, "field 'interpret'");
    target.interpret = finder.castView(view, R.id.track_interpret, "field 'interpret'");
    view = finder.findRequiredView(source, R.id.track_interpret_label, "field 'interpretLabel'");
    target.interpretLabel = finder.castView(view, R.id.track_interpret_label, "field 'interpretLabel'");
    view = finder.findRequiredView(source, R.id.track_label, "field 'label'");
    target.label = finder.castView(view, R.id.track_label, "field 'label'");
    view = finder.findRequiredView(source, R.id.track_label_label, "field 'labelLabel'");
    target.labelLabel = finder.castView(view, R.id.track_label_label, "field 'labelLabel'");
    view = finder.findRequiredView(source, R.id.track_medium_title, "field 'mediumTitle'");
    target.mediumTitle = finder.castView(view, R.id.track_medium_title, "field 'mediumTitle'");
    view = finder.findRequiredView(source, R.id.track_medium_title_label, "field 'mediumTitleLabel'");
    target.mediumTitleLabel = finder.castView(view, R.id.track_medium_title_label, "field 'mediumTitleLabel'");
    view = finder.findRequiredView(source, R.id.track_time, "field 'time'");
    target.time = finder.castView(view, R.id.track_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.track_time_label, "field 'timeLabel'");
    target.timeLabel = finder.castView(view, R.id.track_time_label, "field 'timeLabel'");
    view = finder.findRequiredView(source, R.id.track_title, "field 'title'");
    target.title = finder.castView(view, R.id.track_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.track_title_label, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.track_title_label, "field 'titleLabel'");
    // This view serves as both a field and a click source, so its description names both, and the
    // same view object then receives the listener.
    view = finder.findRequiredView(source, R.id.textView_show_previous_track, "field 'showPreviousTrack' and method 'onPreviousTrackButtonClicked'");
    target.showPreviousTrack = finder.castView(view, R.id.textView_show_previous_track, "field 'showPreviousTrack'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap steps the playlist only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPreviousTrackButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.textView_show_next_track, "field 'showNextTrack' and method 'onNextTrackButtonClicked'");
    target.showNextTrack = finder.castView(view, R.id.textView_show_next_track, "field 'showNextTrack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onNextTrackButtonClicked();
      }
    });
    // The whole-playlist view has no field on the widget; it is looked up only to attach the click
    // listener.
    view = finder.findRequiredView(source, R.id.textView_whole_playlist, "method 'onShowWholePlaylistClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onShowWholePlaylistClicked();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views and still
   * reference the target.
   */
  @Override public void unbind(T target) {
    target.playlistNavigationControls = null;
    target.componist = null;
    target.componistLabel = null;
    target.interpret = null;
    target.interpretLabel = null;
    target.label = null;
    target.labelLabel = null;
    target.mediumTitle = null;
    target.mediumTitleLabel = null;
    target.time = null;
    target.timeLabel = null;
    target.title = null;
    target.titleLabel = null;
    target.showPreviousTrack = null;
    target.showNextTrack = null;
  }
}
