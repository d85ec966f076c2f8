/*
 * Looks up the label and icon views by id in the inflated menu item layout and stores them on the
 * item, failing when an id is missing or a view has the wrong type; unbind clears both fields.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class OverlayMenuItem$$ViewBinder<T extends OverlayMenuItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_label, "field 'menuLabel'");
    target.menuLabel = finder.castView(view, R.id.menu_label, "field 'menuLabel'");
    view = finder.findRequiredView(source, R.id.menu_icon, "field 'menuIcon'");
    target.menuIcon = finder.castView(view, R.id.menu_icon, "field 'menuIcon'");
  }

  @Override public void unbind(T target) {
    target.menuLabel = null;
    target.menuIcon = null;
  }
}
