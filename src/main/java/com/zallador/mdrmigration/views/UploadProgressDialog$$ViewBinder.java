/*
 * Connects the UploadProgressDialog fields to the views in its inflated layout and makes the
 * upload text view call retry() when tapped. bind looks up each view by id and casts it to the
 * field's type, and unbind sets the same six fields back to null.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class UploadProgressDialog$$ViewBinder<T extends com.zallador.mdrmigration.views.UploadProgressDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception when the id is missing from the source, and the
    // description string names the field in that error message.
    view = finder.findRequiredView(source, R.id.popup_fragment_wrapper, "field 'container'");
    target.container = finder.castView(view, R.id.popup_fragment_wrapper, "field 'container'");
    // This one view is both the uploadText field and the retry button, and the debouncing listener
    // drops repeated taps that come too close together.
    view = finder.findRequiredView(source, R.id.repoter_loading_text, "field 'uploadText' and method 'retry'");
    target.uploadText = finder.castView(view, R.id.repoter_loading_text, "field 'uploadText'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.retry();
        }
      });
    view = finder.findRequiredView(source, R.id.repoter_loading_header, "field 'headerText'");
    target.headerText = finder.castView(view, R.id.repoter_loading_header, "field 'headerText'");
    view = finder.findRequiredView(source, R.id.repoter_loading_sub, "field 'subText'");
    target.subText = finder.castView(view, R.id.repoter_loading_sub, "field 'subText'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.green_thick, "field 'greenThick'");
    target.greenThick = finder.castView(view, R.id.green_thick, "field 'greenThick'");
  }

  /**
   * Only drops the field references; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.uploadText = null;
    target.headerText = null;
    target.subText = null;
    target.progressBar = null;
    target.greenThick = null;
  }
}
