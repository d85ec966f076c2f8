/*
 * Binds the four view fields of a WeatherRegionFragment to views in its layout by id, and sets
 * them back to null on unbind so the fragment keeps no references to a destroyed view. Every
 * lookup is required, so a layout missing any of these ids fails at bind time instead of leaving a
 * null field.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class WeatherRegionFragment$$ViewBinder<T extends com.zallador.mdrmigration.fragments.WeatherRegionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_image_wrapper, "field 'mapImageWrapper'");
    target.mapImageWrapper = finder.castView(view, R.id.map_image_wrapper, "field 'mapImageWrapper'");
    view = finder.findRequiredView(source, R.id.map_image, "field 'mapImage'");
    target.mapImage = finder.castView(view, R.id.map_image, "field 'mapImage'");
    view = finder.findRequiredView(source, R.id.region_headline, "field 'regionHeadline'");
    target.regionHeadline = finder.castView(view, R.id.region_headline, "field 'regionHeadline'");
    view = finder.findRequiredView(source, R.id.date_information, "field 'dateInformation'");
    target.dateInformation = finder.castView(view, R.id.date_information, "field 'dateInformation'");
  }

  /**
   * Clears the same four fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.mapImageWrapper = null;
    target.mapImage = null;
    target.regionHeadline = null;
    target.dateInformation = null;
  }
}
