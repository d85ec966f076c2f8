/*
 * Connects the views of a ReporterOverviewFragment layout to the fragment's click handlers. bind
 * looks up each id in the given source through the Finder and attaches a DebouncingOnClickListener
 * that calls one target method, so rapid repeated taps are filtered. The add-report, message and
 * menu icon ids are optional and skipped when absent, while the six choose and take buttons are
 * required. No fields of the target are set.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class ReporterOverviewFragment$$ViewBinder<T extends ReporterOverviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView returns null when the layout lacks this id, so the listener is attached
    // only when the add-report view exists.
    view = finder.findOptionalView(source, R.id.reporter_add_report, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.onSendClicked();
          }
        });
    }
    // findRequiredView throws when the id is missing, with the description string in its message,
    // so a layout without any of the six media buttons fails during bind rather than on a later
    // click.
    view = finder.findRequiredView(source, R.id.reporter_choose_audio_btn, "method 'chooseAudio'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.chooseAudio();
        }
      });
    view = finder.findRequiredView(source, R.id.reporter_choose_video_btn, "method 'chooseVideo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.chooseVideo();
        }
      });
    view = finder.findRequiredView(source, R.id.reporter_choose_picture_btn, "method 'choosePicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.choosePicture();
        }
      });
    view = finder.findRequiredView(source, R.id.reporter_take_audio_btn, "method 'takeAudio'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.takeAudio();
        }
      });
    view = finder.findRequiredView(source, R.id.reporter_take_video_btn, "method 'takeVideo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.takeVideo();
        }
      });
    view = finder.findRequiredView(source, R.id.reporter_take_picture_btn, "method 'takePicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.takePicture();
        }
      });
    view = finder.findOptionalView(source, R.id.reporter_message_btn, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.writeMessage();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.show_menu_icon, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.navigationIconListener();
          }
        });
    }
  }

  /**
   * Nothing is reset here because bind stores no views in the target; the listeners stay on the
   * views themselves.
   */
  @Override public void unbind(T target) {
  }
}
