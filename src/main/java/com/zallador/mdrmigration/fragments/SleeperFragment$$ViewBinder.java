/*
 * Binds the sleep timer's time picker and action button into SleeperFragment's public fields and
 * sends debounced clicks on the button to onActionButtonClicked; unbind clears both fields.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class SleeperFragment$$ViewBinder<T extends SleeperFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timepicker, "field 'timepicker'");
    target.timepicker = finder.castView(view, R.id.timepicker, "field 'timepicker'");
    // One required lookup serves both the field and the click handler, so its description names
    // both for the error a missing view throws.
    view = finder.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'onActionButtonClicked'");
    target.actionButton = finder.castView(view, R.id.action_button, "field 'actionButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onActionButtonClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.timepicker = null;
    target.actionButton = null;
  }
}
