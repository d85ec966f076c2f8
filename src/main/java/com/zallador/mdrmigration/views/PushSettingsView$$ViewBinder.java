/*
 * Binds the three views of a PushSettingsView by id and puts a click listener on the checkbox that
 * calls onCheckBoxTrackingClicked. unbind clears the three fields but leaves the listener on the
 * view.
 */
package com.zallador.mdrmigration.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class PushSettingsView$$ViewBinder<T extends PushSettingsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkBox_push, "field 'checkBoxPush' and method 'onCheckBoxTrackingClicked'");
    target.checkBoxPush = finder.castView(view, R.id.checkBox_push, "field 'checkBoxPush'");
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckBoxTrackingClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.textView_push_description, "field 'pushDescription'");
    target.pushDescription = finder.castView(view, R.id.textView_push_description, "field 'pushDescription'");
    view = finder.findRequiredView(source, R.id.textView_push_label, "field 'pushLabel'");
    target.pushLabel = finder.castView(view, R.id.textView_push_label, "field 'pushLabel'");
  }

  /**
   * Only the field references are cleared; the click listener set in bind stays on the checkbox
   * and still refers to the target.
   */
  @Override public void unbind(T target) {
    target.checkBoxPush = null;
    target.pushDescription = null;
    target.pushLabel = null;
  }
}
