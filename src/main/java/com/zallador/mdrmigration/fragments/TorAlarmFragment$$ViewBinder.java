package com.zallador.mdrmigration.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.CustomTextView;

/**
 * Binds the fragment's view fields and click handlers. Every view is required, so binding fails if
 * the layout lacks one of the IDs.
 */
public class TorAlarmFragment$$ViewBinder<T extends TorAlarmFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tor_alarm_header, "field 'header'");
    target.header = (CustomTextView) finder.castView(view, R.id.tor_alarm_header, "field 'header'");
    view = (View) finder.findRequiredView(source, R.id.tor_alarm_none, "field 'emptyGames'");
    target.emptyGames = (CustomTextView) finder.castView(view, R.id.tor_alarm_none, "field 'emptyGames'");
    view = (View) finder.findRequiredView(source, R.id.tor_alarm_list, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.tor_alarm_list, "field 'listView'");
    // The same view fills the iconPreviousPage field and also receives the previous-page click
    // handler.
    view = (View) finder.findRequiredView(source, R.id.icon_action_previous_page, "field 'iconPreviousPage' and method 'onIconPreviousPageClicked'");
    target.iconPreviousPage = (ImageView) finder.castView(view, R.id.icon_action_previous_page, "field 'iconPreviousPage'");
    // Debouncing drops rapid repeat clicks, so one tap pops at most one navigation level.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onIconPreviousPageClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.show_menu_icon, "method 'navigationIconListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.navigationIconListener();
      }
    });
  }

  /**
   * Clears only the bound fields. The click listeners stay on the views, which go away with the
   * layout.
   */
  @Override public void unbind(T target) {
    target.header = null;
    target.emptyGames = null;
    target.listView = null;
    target.iconPreviousPage = null;
  }
}
