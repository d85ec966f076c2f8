/*
 * Connects SongProgressBar's progressedBar field to the layout view with id progressed_bar when
 * bind runs, and clears it again in unbind.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class SongProgressBar$$ViewBinder<T extends SongProgressBar> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing progressed_bar view makes this lookup throw, naming the field in the message.
        view = finder.findRequiredView(source, R.id.progressed_bar, "field 'progressedBar'");
        target.progressedBar = finder.castView(view, R.id.progressed_bar, "field 'progressedBar'");

    }

    @Override
    public void unbind(T target) {
        target.progressedBar = null;
    }
}
