/*
 * Binds the ellipse text view, found by its id in the source, into the target's ellipse field;
 * unbind clears the field again.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class ToplistEllipseView$$ViewBinder<T extends ToplistEllipseView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description only feeds the error raised when the layout lacks this id.
    view = finder.findRequiredView(source, R.id.toplist_entry_ellipse_text, "field 'ellipse'");
    target.ellipse = finder.castView(view, R.id.toplist_entry_ellipse_text, "field 'ellipse'");
  }

  @Override public void unbind(T target) {
    target.ellipse = null;
  }
}
