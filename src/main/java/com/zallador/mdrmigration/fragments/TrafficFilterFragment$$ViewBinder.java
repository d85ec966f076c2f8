/*
 * Binds the fragment's filter list and subheader fields to the views with those ids in the source,
 * each looked up as required. Unbinding nulls both fields so the fragment stops holding them.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class TrafficFilterFragment$$ViewBinder<T extends TrafficFilterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_list, "field 'filterListView'");
    target.filterListView = finder.castView(view, R.id.filter_list, "field 'filterListView'");
    view = finder.findRequiredView(source, R.id.filter_subheader, "field 'filterSubHeader'");
    target.filterSubHeader = finder.castView(view, R.id.filter_subheader, "field 'filterSubHeader'");
  }

  @Override public void unbind(T target) {
    target.filterListView = null;
    target.filterSubHeader = null;
  }
}
