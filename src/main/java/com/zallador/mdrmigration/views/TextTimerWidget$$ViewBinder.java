/*
 * Connects TextTimerWidget's minute and second text fields to the views with ids clock_minute and
 * clock_second, and nulls both in unbind.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class TextTimerWidget$$ViewBinder<T extends TextTimerWidget> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id makes the lookup throw with the quoted field name in its message.
        view = finder.findRequiredView(source, R.id.clock_minute, "field 'minute'");
        target.minute = finder.castView(view, R.id.clock_minute, "field 'minute'");
        view = finder.findRequiredView(source, R.id.clock_second, "field 'second'");
        target.second = finder.castView(view, R.id.clock_second, "field 'second'");

    }

    @Override
    public void unbind(T target) {
        target.minute = null;
        target.second = null;
    }
}
