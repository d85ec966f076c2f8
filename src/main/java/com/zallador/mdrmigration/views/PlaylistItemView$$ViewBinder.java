/*
 * Looks up the four child views of a PlaylistItemView by resource id, casts each to the type of
 * its field and stores it on the target; unbind clears the same four fields. Each quoted
 * description names the field, so a view that is missing or of the wrong type is reported under
 * that name.
 */
package com.zallador.mdrmigration.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.zallador.mdrmigration.R;

public class PlaylistItemView$$ViewBinder<T extends PlaylistItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.playlist_entry_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.playlist_entry_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.playlist_entry_act, "field 'act'");
    target.act = finder.castView(view, R.id.playlist_entry_act, "field 'act'");
    view = finder.findRequiredView(source, R.id.playlist_entry_song, "field 'song'");
    target.song = finder.castView(view, R.id.playlist_entry_song, "field 'song'");
    view = finder.findRequiredView(source, R.id.playlist_entry_image, "field 'image'");
    target.image = finder.castView(view, R.id.playlist_entry_image, "field 'image'");
  }

  /**
   * Drops the target's references to the row's views, so the target must be bound again before its
   * fields are used.
   */
  @Override public void unbind(T target) {
    target.timeView = null;
    target.act = null;
    target.song = null;
    target.image = null;
  }
}
