/*
 * Connects TorAlarmFragment's bound fields and click handlers to its inflated layout. bind looks
 * up each view by id, casts it into the matching fragment field, and wraps the click handlers in
 * debouncing listeners. unbind clears the same fields again.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class TorAlarmFragment$$ViewBinder<T extends TorAlarmFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error when no view has the id; the description string names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.tor_alarm_header, "field 'header'");
    target.header = finder.castView(view, R.id.tor_alarm_header, "field 'header'");
    view = finder.findRequiredView(source, R.id.tor_alarm_none, "field 'emptyGames'");
    target.emptyGames = finder.castView(view, R.id.tor_alarm_none, "field 'emptyGames'");
    view = finder.findRequiredView(source, R.id.tor_alarm_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.tor_alarm_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.icon_action_previous_page, "field 'iconPreviousPage' and method 'onIconPreviousPageClicked'");
    target.iconPreviousPage = finder.castView(view, R.id.icon_action_previous_page, "field 'iconPreviousPage'");
    // DebouncingOnClickListener drops a click that arrives while the previous one is still being
    // handled, so a quick double tap steps back only one level.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onIconPreviousPageClicked();
      }
    });
    // The menu icon only gets a click handler and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.show_menu_icon, "method 'navigationIconListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.navigationIconListener();
      }
    });
  }

  /**
   * Only the four field references are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.header = null;
    target.emptyGames = null;
    target.listView = null;
    target.iconPreviousPage = null;
  }
}
