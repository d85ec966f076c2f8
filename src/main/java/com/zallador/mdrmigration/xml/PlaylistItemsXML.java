/*
 * Holds the on-air playlist entries read under the TAKE key and turns them into
 * MDRJumpOnAirPlaylistItem objects.
 */
package com.zallador.mdrmigration.xml;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.model.onair.MDRJumpOnAirPlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class PlaylistItemsXML {

    public List<Take> TAKE;

    public class Take {
        public String id_titel;
        public String title;
        public String author;
        public String interpret;
        public String starttime;
        public String duration;

        @SerializedName("@STATUS")
        public String status;
        public List<Image> image;

        public class Image {
            @SerializedName("$")
            public String url;
            @SerializedName("@height")
            public String height;
            @SerializedName("@width")
            public String width;
        }
    }

    /**
     * Returns a new list, empty when TAKE is null, with one item per take in the same order. Id,
     * title, author, artist, start time, duration and status pass through as read. Both image URLs
     * come from the same static string resource, not from the take's image list.
     */
    public List<MDRJumpOnAirPlaylistItem> getMDRJumpPlaylistItems(Resources res){
        List<MDRJumpOnAirPlaylistItem> playlistItems = new ArrayList<>();
        if (TAKE != null){
           for (Take playlistItem : TAKE){
               String bigImageUrl = res.getString(R.string.static_playlist_image);
               String smallImageUrl = res.getString(R.string.static_playlist_image);
               playlistItems.add(new MDRJumpOnAirPlaylistItem(playlistItem.id_titel, playlistItem.title, playlistItem.author, playlistItem.interpret, bigImageUrl, smallImageUrl, playlistItem.starttime, playlistItem.duration, playlistItem.status));
           }
        }
        return playlistItems;
    }

}
