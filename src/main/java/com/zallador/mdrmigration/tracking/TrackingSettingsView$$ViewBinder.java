/*
 * Binds TrackingSettingsView to its layout. bind looks up the required tracking checkbox, stores
 * it in the view's field and forwards clicks to onCheckBoxTrackingClicked through ButterKnife's
 * debouncing listener, which drops rapid repeat clicks. unbind clears the field.
 */
package com.zallador.mdrmigration.tracking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class TrackingSettingsView$$ViewBinder<T extends TrackingSettingsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with an error that quotes the description if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.checkBox_tracking, "field 'checkBoxTracking' and method 'onCheckBoxTrackingClicked'");
    target.checkBoxTracking = finder.castView(view, R.id.checkBox_tracking, "field 'checkBoxTracking'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckBoxTrackingClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.checkBoxTracking = null;
  }
}
