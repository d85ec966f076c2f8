/*
 * Keeps the stream channels a player can choose from and finds one by title, by numeric id, or as
 * the primary channel. Either constructor guarantees at least one channel at creation. The list
 * passed in is stored as given, so later changes to it, or additions through
 * addMediaStreamChannel, show up in every lookup.
 */
package com.zallador.mdrmigration.model.onair;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaPlayerConfiguration {
    
    private List<MediaStreamChannel> streamChannels;
    
    public MediaPlayerConfiguration(List<MediaStreamChannel> streamChannels) {
        if (streamChannels.isEmpty()) {
            throw new IllegalArgumentException("StreamChannels must not be empty");
        }

        this.streamChannels = streamChannels;
    }

    public MediaPlayerConfiguration(MediaStreamChannel mediaStreamChannel) {
        if (mediaStreamChannel == null) {
            throw new IllegalArgumentException("MediaStreamChannel must not be null");
        }

        streamChannels = new ArrayList<>();
        streamChannels.add(mediaStreamChannel);
    }

    public void addMediaStreamChannel(MediaStreamChannel streamChannel) {
        if (streamChannels != null) {
            streamChannels.add(streamChannel);
        }
    }

    public boolean areMediaChannelsAvailable () {
        return !streamChannels.isEmpty();
    }
    
    public List<MediaStreamChannel> getStreamChannels() {
        return streamChannels;
    }
    
    /**
     * Matching is exact and case-sensitive, and the first match in list order wins. A null or
     * empty title, or no match, returns null.
     */
    public MediaStreamChannel getChannel(String title) {
        if (!TextUtils.isEmpty(title)) {
            for (MediaStreamChannel streamChannel : streamChannels) {
                if (title.equals(streamChannel.getTitle())) {
                    return  streamChannel;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Negative ids, including MediaStreamChannel.ID_NOT_AVAILABLE (-1), are never searched, so a
     * channel stored with such an id can't be found here.
     */
    public MediaStreamChannel getChannel(int id) {
        if (id >= 0) {
            for (MediaStreamChannel streamChannel : streamChannels) {
                if (id == streamChannel.getId()) {
                    return streamChannel;
                }
            }
        }
        
        return  null;
    }
    
    public MediaStreamChannel getPrimaryChannel() {
        if (streamChannels.size() == 1) {
            return streamChannels.get(0);
        }
        
        return getPrimaryChannelFromAllChannels();
    }
    
    /**
     * Picks the lowest id; because the comparison is strict, a tie keeps the earlier channel.
     * Example: ids 3, 1, 1 return the first channel with id 1.
     */
    private MediaStreamChannel getPrimaryChannelFromAllChannels () {
        MediaStreamChannel primaryStreamChannel = null;
        
        for (MediaStreamChannel streamChannel : streamChannels) {
            if (primaryStreamChannel == null || streamChannel.getId() < primaryStreamChannel.getId()) {
                primaryStreamChannel = streamChannel;
            }
        }
        
        return primaryStreamChannel;
    }       
}
