/*
 * Fills the four view fields of a WeatherLabel from its inflated layout. bind finds each child by
 * resource id, casts it to the field's type and stores it. unbind clears the same fields so the
 * label drops those references. ButterKnife.bind on a WeatherLabel dispatches here.
 */
package com.zallador.mdrmigration.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class WeatherLabel$$ViewBinder<T extends WeatherLabel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field description appears in the error thrown when the id is missing, so all four
    // views are required.
    view = finder.findRequiredView(source, R.id.weather_label_wrapper, "field 'weatherLabelWrapperView'");
    target.weatherLabelWrapperView = finder.castView(view, R.id.weather_label_wrapper, "field 'weatherLabelWrapperView'");
    view = finder.findRequiredView(source, R.id.condition_imageview, "field 'conditionImageview'");
    target.conditionImageview = finder.castView(view, R.id.condition_imageview, "field 'conditionImageview'");
    view = finder.findRequiredView(source, R.id.location_name_textview, "field 'locationNameTextview'");
    target.locationNameTextview = finder.castView(view, R.id.location_name_textview, "field 'locationNameTextview'");
    view = finder.findRequiredView(source, R.id.temperature_textview, "field 'temperatureTextview'");
    target.temperatureTextview = finder.castView(view, R.id.temperature_textview, "field 'temperatureTextview'");
  }

  @Override public void unbind(T target) {
    target.weatherLabelWrapperView = null;
    target.conditionImageview = null;
    target.locationNameTextview = null;
    target.temperatureTextview = null;
  }
}
