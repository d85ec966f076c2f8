/*
 * Binds RecordAudioFragment's background, description, timer and use views, and sends debounced
 * clicks on the cancel and record buttons to onCancelClicked and onButtonClicked. unbind clears
 * the four view fields but leaves both click listeners on their views.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.TextTimerWidget;

public class RecordAudioFragment$$ViewBinder<T extends RecordAudioFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recorder_background, "field 'background'");
    target.background = finder.castView(view, R.id.recorder_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.recorder_desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.recorder_desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.recorder_timer, "field 'timer'");
    target.timer = finder.castView(view, R.id.recorder_timer, "field 'timer'");
    // The use view is bound only as a field; its click listener is set in the fragment's
    // onCreateView instead.
    view = finder.findRequiredView(source, R.id.recorder_use, "field 'use'");
    target.use = finder.castView(view, R.id.recorder_use, "field 'use'");
    view = finder.findRequiredView(source, R.id.recorder_cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    // The record button drives the whole record, stop and play cycle handled by onButtonClicked.
    view = finder.findRequiredView(source, R.id.recorder_btn, "method 'onButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonClicked();
      }
    });
  }

  /**
   * The two buttons have no fields, so only the four bound views are cleared.
   */
  @Override public void unbind(T target) {
    target.background = null;
    target.desc = null;
    target.timer = null;
    target.use = null;
  }
}
