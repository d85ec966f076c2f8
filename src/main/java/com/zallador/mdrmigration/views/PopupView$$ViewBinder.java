/*
 * Resolves the five child views of a PopupView by id and assigns them to its fields. Four are cast
 * to their field types, while the overlay is stored as a plain View. unbind sets every field back
 * to null. A view missing from the layout fails at bind time with an error naming the field given
 * in the description string.
 */
package com.zallador.mdrmigration.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class PopupView$$ViewBinder<T extends PopupView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.popup_fragment_wrapper, "field 'popupFragmentWrapper'");
    target.popupFragmentWrapper = finder.castView(view, R.id.popup_fragment_wrapper, "field 'popupFragmentWrapper'");
    view = finder.findRequiredView(source, R.id.popup_fragment, "field 'popupFragment'");
    target.popupFragment = finder.castView(view, R.id.popup_fragment, "field 'popupFragment'");
    view = finder.findRequiredView(source, R.id.popup_arrow_top, "field 'popupArrowTop'");
    target.popupArrowTop = finder.castView(view, R.id.popup_arrow_top, "field 'popupArrowTop'");
    view = finder.findRequiredView(source, R.id.popup_arrow_bottom, "field 'popupArrowBottom'");
    target.popupArrowBottom = finder.castView(view, R.id.popup_arrow_bottom, "field 'popupArrowBottom'");
    view = finder.findRequiredView(source, R.id.popup_overlay_wrapper, "field 'popupOverlayWrapper'");
    // No cast is needed here because the overlay field is declared as View, so any view type with
    // this id is accepted.
    target.popupOverlayWrapper = view;
  }

  /**
   * After this call the target's fields are null, so PopupView methods that touch them must not
   * run until it is bound again.
   */
  @Override public void unbind(T target) {
    target.popupFragmentWrapper = null;
    target.popupFragment = null;
    target.popupArrowTop = null;
    target.popupArrowBottom = null;
    target.popupOverlayWrapper = null;
  }
}
