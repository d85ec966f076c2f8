/*
 * Sets the widget's playButton field from the layout and makes clicks on it call
 * onWheelPlayerClicked through a debouncing listener; unbind clears the field, while the listener
 * stays on the view.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class OnAirPlayButton$$ViewBinder<T extends OnAirPlayButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView_play_button, "field 'playButton' and method 'onWheelPlayerClicked'");
    target.playButton = finder.castView(view, R.id.imageView_play_button, "field 'playButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onWheelPlayerClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.playButton = null;
  }
}
