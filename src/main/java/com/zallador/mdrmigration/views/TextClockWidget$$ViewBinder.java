/*
 * Connects TextClockWidget's hour, minute and second text fields to the views with ids clock_hour,
 * clock_minute and clock_second, and nulls all three in unbind.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class TextClockWidget$$ViewBinder<T extends TextClockWidget> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup throws, naming its field, when its id is missing; fields bound earlier in
        // this method stay set.
        view = finder.findRequiredView(source, R.id.clock_hour, "field 'hour'");
        target.hour = finder.castView(view, R.id.clock_hour, "field 'hour'");
        view = finder.findRequiredView(source, R.id.clock_minute, "field 'minute'");
        target.minute = finder.castView(view, R.id.clock_minute, "field 'minute'");
        view = finder.findRequiredView(source, R.id.clock_second, "field 'second'");
        target.second = finder.castView(view, R.id.clock_second, "field 'second'");

    }

    @Override
    public void unbind(T target) {
        // Clearing the references lets the widget drop its views after unbind.
        target.hour = null;
        target.minute = null;
        target.second = null;
    }
}
