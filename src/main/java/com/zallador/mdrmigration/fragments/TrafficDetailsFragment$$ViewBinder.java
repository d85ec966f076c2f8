/*
 * Connects TrafficDetailsFragment's three text fields and its back-arrow handler to the inflated
 * layout. bind finds each view by id and casts it into its field, then wraps onBackArrowClicked in
 * a debouncing click listener. unbind clears the fields.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class TrafficDetailsFragment$$ViewBinder<T extends TrafficDetailsFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.traffic_detail_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.traffic_detail_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.traffic_detail_message01, "field 'text1'");
    target.text1 = finder.castView(view, R.id.traffic_detail_message01, "field 'text1'");
    view = finder.findRequiredView(source, R.id.traffic_detail_message02, "field 'text2'");
    target.text2 = finder.castView(view, R.id.traffic_detail_message02, "field 'text2'");
    // The back arrow gets only a click handler and no field, so unbind leaves it alone.
    view = finder.findRequiredView(source, R.id.icon_action_previous_page, "method 'onBackArrowClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onBackArrowClicked();
      }
    });
  }

  /**
   * Clears the three text view references; the arrow's listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.headline = null;
    target.text1 = null;
    target.text2 = null;
  }
}
