/*
 * Connects SubNavigation's navigationItemContainer field to the view with id
 * navigation_element_container in bind and clears it in unbind.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class SubNavigation$$ViewBinder<T extends SubNavigation> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The lookup throws, naming the field, when that id is missing, so the container is set
        // before bind returns.
        view = finder.findRequiredView(source, R.id.navigation_element_container, "field 'navigationItemContainer'");
        target.navigationItemContainer = finder.castView(view, R.id.navigation_element_container, "field 'navigationItemContainer'");

    }

    @Override
    public void unbind(T target) {
        target.navigationItemContainer = null;
    }
}
