/*
 * Binds LocatePositionFragment's views for its ButterKnife annotations: bind looks up the pin
 * image and the set-location button in the source view and sends debounced button clicks to
 * onSetLocationClicked, and unbind clears the pin field.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class LocatePositionFragment$$ViewBinder<T extends LocatePositionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView1, "field 'pin'");
    target.pin = finder.castView(view, R.id.imageView1, "field 'pin'");
    view = finder.findRequiredView(source, R.id.set_location, "method 'onSetLocationClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSetLocationClicked();
      }
    });
  }

  /**
   * Only the pin field is cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.pin = null;
  }
}
