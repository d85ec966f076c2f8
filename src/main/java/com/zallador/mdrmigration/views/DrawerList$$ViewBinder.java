/*
 * ButterKnife binder that wires a DrawerList to its inflated layout. bind stores the
 * ExpandableListView in target.listView and attaches click listeners that call
 * navigationIconListener, onExpandAllClicked and onCollapseAllClicked. unbind only clears listView
 * and leaves the listeners on the views.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class DrawerList$$ViewBinder<T extends DrawerList> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, naming the field or method given, when the id is absent from
        // source, so all four views must be in the layout.
        view = finder.findRequiredView(source, R.id.detail_menu_list, "field 'listView'");
        target.listView = finder.castView(view, R.id.detail_menu_list, "field 'listView'");
        view = finder.findRequiredView(source, R.id.drawer_show_menu_icon, "method 'navigationIconListener'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps
        // trigger the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.navigationIconListener();
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_list_expand_all, "method 'onExpandAllClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onExpandAllClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.drawer_list_collapse_all, "method 'onCollapseAllClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onCollapseAllClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.listView = null;
    }
}
