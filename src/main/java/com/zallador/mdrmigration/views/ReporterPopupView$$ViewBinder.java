/*
 * Connects seven buttons of a ReporterPopupView by id to its methods. Cancel calls hide, and the
 * other six call chooseAudio, chooseVideo, choosePicture, takeAudio, takeVideo and takePicture.
 * Each lookup is required, so the layout must contain all seven ids. No fields are assigned here,
 * only click listeners.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class ReporterPopupView$$ViewBinder<T extends ReporterPopupView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reporter_popup_cancel, "method 'hide'");
    // Every button gets a debouncing listener, so a fast repeated tap yields one call rather than
    // several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hide();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_popup_choose_audio_btn, "method 'chooseAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_popup_choose_video_btn, "method 'chooseVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_popup_choose_picture_btn, "method 'choosePicture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.choosePicture();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_popup_take_audio_btn, "method 'takeAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takeAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_popup_take_video_btn, "method 'takeVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takeVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.reporter_popup_take_picture_btn, "method 'takePicture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takePicture();
      }
    });
  }

  /**
   * Empty because bind stored nothing in the target's fields; the listeners remain on the views.
   */
  @Override public void unbind(T target) {
  }
}
