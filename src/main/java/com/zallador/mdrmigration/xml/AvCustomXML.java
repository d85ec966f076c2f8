/*
 * Holds a stream description with its title, type, tracking pixel URL, stream assets with
 * bitrates, and optional playlist URLs. The two checks report whether a playlist is present with a
 * non-empty cached-data or HTML URL.
 */
package com.zallador.mdrmigration.xml;

import android.text.TextUtils;

import java.util.List;

public class AvCustomXML {

    public Playlist playList;
    public Assets assets;
    public String title;
    public String comScorePixelUrl;
    public String type;

    public class Assets {
        public String transmissionType;
        public List<Asset> asset;

        public class Asset {
            public String icecastHttpStreamUrl;
            public int bitrateAudio;
        }
    }

    public class Playlist {
        public String htmlUrl;
        public String cachedDataUrl;
        public String dynamicDataUrl;
    }

    public boolean isPlaylistDataURlAvailable() {
        return playList != null && !TextUtils.isEmpty(playList.cachedDataUrl);
    }

    public boolean isPlaylistHtmlUrlAvailable() {
        return playList != null && !TextUtils.isEmpty(playList.htmlUrl);
    }


}
