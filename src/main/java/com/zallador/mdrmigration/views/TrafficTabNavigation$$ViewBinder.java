/*
 * Binds the tab container of the traffic tab navigation, looked up by its id in the source, into
 * the target's navigationItemContainer field, and nulls that field on unbind.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class TrafficTabNavigation$$ViewBinder<T extends TrafficTabNavigation> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container is required, so binding fails if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.navigation_element_container, "field 'navigationItemContainer'");
    target.navigationItemContainer = finder.castView(view, R.id.navigation_element_container, "field 'navigationItemContainer'");
  }

  @Override public void unbind(T target) {
    target.navigationItemContainer = null;
  }
}
