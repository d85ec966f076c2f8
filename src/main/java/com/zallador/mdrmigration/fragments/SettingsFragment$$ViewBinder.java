/*
 * Binds the settings layout's push container, version text and separator into SettingsFragment's
 * fields and attaches a debounced click on the menu icon; all four ids are required, so a missing
 * one throws during bind.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_container_push, "field 'settingsView'");
    target.settingsView = finder.castView(view, R.id.settings_container_push, "field 'settingsView'");
    view = finder.findRequiredView(source, R.id.version_info, "field 'version'");
    target.version = finder.castView(view, R.id.version_info, "field 'version'");
    view = finder.findRequiredView(source, R.id.settings_sep_push, "field 'sep'");
    // No cast is needed because the separator field is a plain View.
    target.sep = view;
    view = finder.findRequiredView(source, R.id.show_menu_icon, "method 'navigationIconListener'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.navigationIconListener();
        }
      });
  }

  @Override public void unbind(T target) {
    // Clearing the three fields drops the fragment's references to the old views; the click
    // listener stays on its view.
    target.settingsView = null;
    target.version = null;
    target.sep = null;
  }
}
