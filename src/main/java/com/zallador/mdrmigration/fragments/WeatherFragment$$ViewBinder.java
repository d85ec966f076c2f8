/*
 * Wires a WeatherFragment's pager and indicator fields to views found by id in its layout, and
 * hooks the menu icon's clicks to navigationIconListener. bind casts each found view into its
 * field and attaches a debounced click listener to the icon. unbind nulls only the two fields and
 * leaves the click listener on the view.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class WeatherFragment$$ViewBinder<T extends com.zallador.mdrmigration.fragments.WeatherFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the missing target in the error raised when a required id is absent
    // from the layout.
    view = finder.findRequiredView(source, R.id.weather_selection, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.weather_selection, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.weather_titles, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.weather_titles, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.show_menu_icon, "method 'navigationIconListener'");
    // A debouncing listener ignores clicks that follow a handled click too closely, so a quick
    // double tap posts the event once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.navigationIconListener();
      }
    });
  }

  @Override public void unbind(T target) {
    target.viewpager = null;
    target.indicator = null;
  }
}
