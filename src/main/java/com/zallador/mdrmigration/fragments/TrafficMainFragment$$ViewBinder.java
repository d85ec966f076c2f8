/*
 * Binds TrafficMainFragment's tab navigation and sub-navigation container, and routes clicks on
 * the menu icon to navigationIconListener through a debouncing listener. bind requires all three
 * views to be present in the source. unbind clears only the two fields, because the click listener
 * is attached to the view, not stored in a field.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.TrafficTabNavigation;

public class TrafficMainFragment$$ViewBinder<T extends com.zallador.mdrmigration.fragments.TrafficMainFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.traffic_tab_navigation, "field 'tabNavigation'");
    target.tabNavigation = finder.castView(view, R.id.traffic_tab_navigation, "field 'tabNavigation'");
    view = finder.findRequiredView(source, R.id.traffic_nav_container, "field 'subNavContainer'");
    // No cast is needed because the field is a plain View.
    target.subNavContainer = view;
    view = finder.findRequiredView(source, R.id.show_menu_icon, "method 'navigationIconListener'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.navigationIconListener();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tabNavigation = null;
    target.subNavContainer = null;
  }
}
