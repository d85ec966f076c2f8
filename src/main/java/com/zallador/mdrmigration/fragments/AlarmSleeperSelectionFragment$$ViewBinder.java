/*
 * Connects AlarmSleeperSelectionFragment's layout to its fields. The two pane views are looked up
 * as optional and may be stored as null, while the container and both selector buttons are
 * required. Both buttons send their clicks to the same selectBtn method and pass the clicked view,
 * so the method can tell them apart. unbind clears all five fields.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class AlarmSleeperSelectionFragment$$ViewBinder<T extends com.zallador.mdrmigration.fragments.AlarmSleeperSelectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // An optional lookup with no description: a layout without this id leaves the field null
    // instead of failing.
    view = finder.findOptionalView(source, R.id.alarm_fragment, null);
    target.alarmFragment = view;
    view = finder.findOptionalView(source, R.id.sleeper_fragment, null);
    target.sleeperFragment = view;
    view = finder.findRequiredView(source, R.id.alarm_sleeper_container, "field 'container'");
    target.container = finder.castView(view, R.id.alarm_sleeper_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.select_fragment_1, "field 'selectFirst' and method 'selectBtn'");
    target.selectFirst = finder.castView(view, R.id.select_fragment_1, "field 'selectFirst'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // castParam checks that the clicked view is a Button before handing it to selectBtn.
        target.selectBtn(
          finder.<android.widget.Button>castParam(p0, "doClick", 0, "selectBtn", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.select_fragment_2, "field 'selectSecond' and method 'selectBtn'");
    target.selectSecond = finder.castView(view, R.id.select_fragment_2, "field 'selectSecond'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.selectBtn(
          finder.<android.widget.Button>castParam(p0, "doClick", 0, "selectBtn", 0)
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.alarmFragment = null;
    target.sleeperFragment = null;
    target.container = null;
    target.selectFirst = null;
    target.selectSecond = null;
  }
}
