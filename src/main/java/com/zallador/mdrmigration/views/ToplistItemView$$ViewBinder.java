/*
 * Resolves each view of a toplist song row by its id in the source, casts it to the field's type
 * and stores it in the matching target field; unbind nulls every field again.
 */
package com.zallador.mdrmigration.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class ToplistItemView$$ViewBinder<T extends ToplistItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a missing id stops binding with an error naming the field, so the
    // fields after it stay unset.
    view = finder.findRequiredView(source, R.id.toplist_entry_rank, "field 'rank'");
    target.rank = finder.castView(view, R.id.toplist_entry_rank, "field 'rank'");
    view = finder.findRequiredView(source, R.id.toplist_entry_title, "field 'title'");
    target.title = finder.castView(view, R.id.toplist_entry_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.toplist_entry_interpret, "field 'interpret'");
    target.interpret = finder.castView(view, R.id.toplist_entry_interpret, "field 'interpret'");
    view = finder.findRequiredView(source, R.id.toplist_trend_image, "field 'trendImage'");
    target.trendImage = finder.castView(view, R.id.toplist_trend_image, "field 'trendImage'");
    view = finder.findRequiredView(source, R.id.toplist_entry_song_container, "field 'toplistSongContainer'");
    target.toplistSongContainer = finder.castView(view, R.id.toplist_entry_song_container, "field 'toplistSongContainer'");
  }

  /**
   * Clearing every field lets the row's views be released while the target object lives on.
   */
  @Override public void unbind(T target) {
    target.rank = null;
    target.title = null;
    target.interpret = null;
    target.trendImage = null;
    target.toplistSongContainer = null;
  }
}
