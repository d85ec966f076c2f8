/*
 * Connects the three image views in VotingWidget's layout to its fields by id. It routes taps on
 * the like and dislike views to likeBtnClicked and dislikeBtnClicked through debouncing listeners,
 * which drop taps that come too close together. The center view gets no listener. unbind sets the
 * three fields back to null.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

public class VotingWidget$$ViewBinder<T extends com.zallador.mdrmigration.views.VotingWidget> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view lookup throws if the id is missing, and the description string names the field and
    // method in that error message.
    view = finder.findRequiredView(source, R.id.voting_widget_like, "field 'likeBtn' and method 'likeBtnClicked'");
    target.likeBtn = finder.castView(view, R.id.voting_widget_like, "field 'likeBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.likeBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.voting_widget_dislike, "field 'dislikeBtn' and method 'dislikeBtnClicked'");
    target.dislikeBtn = finder.castView(view, R.id.voting_widget_dislike, "field 'dislikeBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.dislikeBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.voting_widget_center, "field 'centerBtn'");
    target.centerBtn = finder.castView(view, R.id.voting_widget_center, "field 'centerBtn'");
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.likeBtn = null;
    target.dislikeBtn = null;
    target.centerBtn = null;
  }
}
