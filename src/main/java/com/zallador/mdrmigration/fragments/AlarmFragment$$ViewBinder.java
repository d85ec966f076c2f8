/*
 * Connects AlarmFragment's layout to its fields with ButterKnife. bind looks up each view by id in
 * the given source, casts it to the field's type, stores it on the target and wires the action
 * button to onActionButtonClicked. unbind clears the same four fields.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.MultiSpinner;

public class AlarmFragment$$ViewBinder<T extends com.zallador.mdrmigration.fragments.AlarmFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timepicker, "field 'timepicker'");
    target.timepicker = finder.castView(view, R.id.timepicker, "field 'timepicker'");
    view = finder.findRequiredView(source, R.id.alarm_channel_list, "field 'channelListView'");
    target.channelListView = finder.castView(view, R.id.alarm_channel_list, "field 'channelListView'");
    view = finder.findRequiredView(source, R.id.repeat_spinner, "field 'repeatSpinner'");
    target.repeatSpinner = finder.castView(view, R.id.repeat_spinner, "field 'repeatSpinner'");
    // The description names both the field and the click method, so a missing action button is
    // reported with both in the error.
    view = finder.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'onActionButtonClicked'");
    target.actionButton = finder.castView(view, R.id.action_button, "field 'actionButton'");
    // The debouncing listener ignores a second tap that is delivered before the main thread has
    // finished with the first, so a quick double tap toggles the alarm only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onActionButtonClicked(
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.timepicker = null;
    target.channelListView = null;
    target.repeatSpinner = null;
    target.actionButton = null;
  }
}
