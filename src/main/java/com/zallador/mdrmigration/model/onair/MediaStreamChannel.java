/*
 * Builds one playable stream channel from a parsed player configuration through the static
 * factory, the only entry point since the constructor is private. From the asset list, the
 * constructor picks the streams with the lowest and highest nonzero audio bitrate as the low and
 * high quality URLs. It also copies the tracking pixel URL and the two playlist URLs, using an
 * empty string when a playlist URL is not marked available. The is…Available methods then test
 * those strings for emptiness.
 */
package com.zallador.mdrmigration.model.onair;

import android.text.TextUtils;

import com.zallador.mdrmigration.xml.AvCustomXML;

import java.util.List;

public class MediaStreamChannel  {
    
    public static final String TITLE_NOT_AVAILABLE = "Titel nicht verfügbar";
    public static final int ID_NOT_AVAILABLE = -1;
    
    private int id;
    private String title;
    private String lowQualityUrl;
    private String highQualityUrl;
    private String comScorePixelUrl;
    private String playlistConfigurationUrl;
    private String playlistHtmlUrl;
    
    /**
     * The quality URLs are set first. playerConfiguration and its assets holder must be non-null,
     * or this dereference throws.
     */
    private MediaStreamChannel(int id, String title, AvCustomXML playerConfiguration) {
        setQualityUrls(playerConfiguration.assets.asset);
        
        this.id = id;
        this.title = title;
        this.comScorePixelUrl = playerConfiguration.comScorePixelUrl;
        this.playlistConfigurationUrl = playerConfiguration.isPlaylistDataURlAvailable() ? playerConfiguration.playList.cachedDataUrl : "";
        this.playlistHtmlUrl = playerConfiguration.isPlaylistHtmlUrlAvailable() ? playerConfiguration.playList.htmlUrl : "";
    }
    
    public static MediaStreamChannel createFromAvCustomXml(int id, String title, AvCustomXML playerConfiguration) {
        return new MediaStreamChannel(id, title, playerConfiguration);
    }


    private void setQualityUrls(List<AvCustomXML.Assets.Asset> assets) {

        // This method sets all Quality Urls of the player.
        // First it searches through all assets and write it urls to a specific variable
        // (low = lowQuality; high = highQuality). After that its sets all urls in their 
        // corresponded media player attribute.
        
        if (assets != null && !assets.isEmpty()) {
            AvCustomXML.Assets.Asset lowQualityTmp = null, highQualityTmp = null;

            for (AvCustomXML.Assets.Asset currentAsset : assets) {

                // Get LowQuality stream channel
                if ((lowQualityTmp == null || lowQualityTmp.bitrateAudio > currentAsset.bitrateAudio) && currentAsset.bitrateAudio != 0) {
                    lowQualityTmp = currentAsset;
                }

                // Get HighQuality stream channel
                if ((highQualityTmp == null || highQualityTmp.bitrateAudio < currentAsset.bitrateAudio) && currentAsset.bitrateAudio != 0) {
                    highQualityTmp = currentAsset;
                }
            }

            // Both URLs are set together or not at all. When the list is null or empty, or every
            // asset has bitrate 0, both stay null.
            if (highQualityTmp != null && lowQualityTmp != null) {
                this.lowQualityUrl = lowQualityTmp.icecastHttpStreamUrl;
                this.highQualityUrl = highQualityTmp.icecastHttpStreamUrl;
            }
        }
    }
    
    public int getId() {
        return this.id;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public String getLowQualityUrl() {
        return lowQualityUrl;
    }

    public String getHighQualityUrl() {
        return highQualityUrl;
    }

    public String getComScorePixelUrl() {
        return comScorePixelUrl;
    }

    public String getPlaylistConfigurationUrl() {
        return playlistConfigurationUrl;
    }

    public String getPlaylistHtmlUrl() {
        return playlistHtmlUrl;
    }
    
    public boolean isPlaylistConfigurationUrlAvailable() {
        return !TextUtils.isEmpty(playlistConfigurationUrl);
    }
    
    public boolean isPlaylistHtmlUrlAvailable() {
        return !TextUtils.isEmpty(playlistHtmlUrl);
    }
}
