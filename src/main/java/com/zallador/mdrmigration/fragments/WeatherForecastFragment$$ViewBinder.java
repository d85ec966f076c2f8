/*
 * Links the eight TextView fields of WeatherForecastFragment to views of its inflated layout and
 * releases them again. ButterKnife.bind in the fragment reaches bind, which for each field looks
 * up the required view by resource id and casts it to the field's type. unbind sets the same eight
 * fields back to null, so the fragment holds no views afterwards.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

/**
 * ButterKnife ViewBinder class for the {@link WeatherForecastFragment}
 */
public class WeatherForecastFragment$$ViewBinder<T extends WeatherForecastFragment>
        implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup is required, so a layout lacking one of these ids fails here instead of leaving
     * a null field; the quoted field name goes into that failure's message.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One local view is reused for all eight lookups, and each assignment overwrites the
        // previous one after its cast.
        View view;
        view = finder.findRequiredView(source, R.id.headline_today_textview, "field 'headlineTodayTextview'");
        target.headlineTodayTextview = finder.castView(view, R.id.headline_today_textview, "field 'headlineTodayTextview'");
        view = finder.findRequiredView(source, R.id.headline_tomorrow_textview, "field 'headlineTomorrowTextview'");
        target.headlineTomorrowTextview = finder.castView(view, R.id.headline_tomorrow_textview, "field 'headlineTomorrowTextview'");
        view = finder.findRequiredView(source, R.id.headline_week_textview, "field 'headlineWeekTextview'");
        target.headlineWeekTextview = finder.castView(view, R.id.headline_week_textview, "field 'headlineWeekTextview'");
        view = finder.findRequiredView(source, R.id.headline_baltic_textview, "field 'headlineBalticTextview'");
        target.headlineBalticTextview = finder.castView(view, R.id.headline_baltic_textview, "field 'headlineBalticTextview'");
        view = finder.findRequiredView(source, R.id.forecast_today_textview, "field 'forecastTodayTextview'");
        target.forecastTodayTextview = finder.castView(view, R.id.forecast_today_textview, "field 'forecastTodayTextview'");
        view = finder.findRequiredView(source, R.id.forecast_tomorrow_textview, "field 'forecastTomorrowTextview'");
        target.forecastTomorrowTextview = finder.castView(view, R.id.forecast_tomorrow_textview, "field 'forecastTomorrowTextview'");
        view = finder.findRequiredView(source, R.id.forecast_week_textview, "field 'forecastWeekTextview'");
        target.forecastWeekTextview = finder.castView(view, R.id.forecast_week_textview, "field 'forecastWeekTextview'");
        view = finder.findRequiredView(source, R.id.forecast_baltic_textview, "field 'forecastBalticTextview'");
        target.forecastBalticTextview = finder.castView(view, R.id.forecast_baltic_textview, "field 'forecastBalticTextview'");
    }

    /**
     * Must clear exactly the fields that bind sets; a field added to bind but not here keeps its
     * view referenced.
     */
    @Override
    public void unbind(T target) {
        target.headlineTodayTextview = null;
        target.headlineTomorrowTextview = null;
        target.headlineWeekTextview = null;
        target.headlineBalticTextview = null;
        target.forecastTodayTextview = null;
        target.forecastTomorrowTextview = null;
        target.forecastWeekTextview = null;
        target.forecastBalticTextview = null;
    }
}
