/*
 * Wires the traffic list fragment's four layout views into its fields and releases them again.
 * bind must run after the fragment's layout exists, because each lookup is required and its result
 * is cast to the field's declared type. unbind nulls the same four fields, so code that runs after
 * it has to check them for null.
 */
package com.zallador.mdrmigration.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class TrafficListFragment$$ViewBinder<T extends com.zallador.mdrmigration.fragments.TrafficListFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.traffic_list_list, "field 'list'");
    target.list = finder.castView(view, R.id.traffic_list_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.traffic_search, "field 'search'");
    target.search = finder.castView(view, R.id.traffic_search, "field 'search'");
    view = finder.findRequiredView(source, R.id.traffic_list_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.traffic_list_refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.progress_indicator, "field 'progressIndicator'");
    target.progressIndicator = finder.castView(view, R.id.progress_indicator, "field 'progressIndicator'");
  }

  /**
   * Must clear exactly the fields that bind sets, so a new binding needs a matching null
   * assignment here.
   */
  @Override public void unbind(T target) {
    target.list = null;
    target.search = null;
    target.refreshLayout = null;
    target.progressIndicator = null;
  }
}
