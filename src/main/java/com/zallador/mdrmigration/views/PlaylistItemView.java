/*
 * Builds one row of an on-air playlist. The constructor inflates the entry layout into this
 * LinearLayout, binds its child views and fills them once from the playlist item: time, interpret,
 * title and small image. The item is kept so callers can read it back with getPlaylistItem; the
 * row does not refresh if the item changes later.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.model.onair.MDRJumpOnAirPlaylistItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlaylistItemView extends LinearLayout{
    @Bind(R.id.playlist_entry_time) public TextView timeView;
    @Bind(R.id.playlist_entry_act) public TextView act;
    @Bind(R.id.playlist_entry_song) public TextView song;
    @Bind(R.id.playlist_entry_image) NetworkImageView image;

    private View view;
    private MDRJumpOnAirPlaylistItem playlistItem;

    public PlaylistItemView(Context context, MDRJumpOnAirPlaylistItem playlistItem){
        super(context);
        this.playlistItem = playlistItem;
        // With attach set to true the layout becomes a child of this view, so binding searches the
        // views inside this row.
        view = LayoutInflater.from(context).inflate(R.layout.playlist_entry, this, true);
        ButterKnife.bind(this, view);

        // The raw time string is parsed by UIUtils and only hours and minutes are shown, e.g. a
        // time of 14:05:30 is displayed as "14:05".
        Date time = UIUtils.getDateFromYYYYMMDD_HHMMSS(playlistItem.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        timeView.setText(sdf.format(time));
        act.setText(playlistItem.getInterpret());
        song.setText(playlistItem.getTitle());
        // The image is requested through the shared loader held by MainActivity, and the network
        // image view fetches it asynchronously.
        image.setImageUrl(playlistItem.getSmallImg(), MainActivity.imageLoader);
    }

    public MDRJumpOnAirPlaylistItem getPlaylistItem(){
        return this.playlistItem;
    }
}
