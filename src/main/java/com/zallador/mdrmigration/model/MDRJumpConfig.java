package com.zallador.mdrmigration.model;

import android.content.Context;

import com.zallador.mdrmigration.custom.ParseUtils;
import com.zallador.mdrmigration.model.onair.MediaPlayerConfiguration;
import com.zallador.mdrmigration.model.onair.MediaStreamChannel;
import com.zallador.mdrmigration.model.reporter.MDRJumpReporterConfig;
import com.zallador.mdrmigration.model.traffic.MDRJumpTrafficConfig;
import com.zallador.mdrmigration.model.weather.MDRWeatherConfig;
import com.zallador.mdrmigration.xml.LandscapeConfigXML;
import com.zallador.mdrmigration.xml.MediaStreamXML;
import com.zallador.mdrmigration.xml.ReporterXML;
import com.zallador.mdrmigration.xml.SettingsXML;
import com.zallador.mdrmigration.xml.TrafficXML;
import com.zallador.mdrmigration.xml.UrlXML;
import com.zallador.mdrmigration.xml.WeatherXML;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide config holder; getInstance() is lazy and unsynchronized, so first use should be on
 * one thread.
 */
public class MDRJumpConfig {
    private static MDRJumpConfig instance;

    private MDRJumpUrlPermissions urlPermissions;
    private MediaStreamXML mediaStreamXML;
    private MDRWeatherConfig weatherConfig;
    private MDRJumpTrafficConfig trafficConfig;
    private MDRJumpReporterConfig reporterConfig;
    private MDRLandscapeConfig landscapeConfig;
    private MediaPlayerConfiguration mediaPlayerConfiguration;
    private MDRSettingsConfig settingsConfig;
    private String podcastURL;

    public static MDRJumpConfig getInstance() {
        if (instance == null)
            instance = new MDRJumpConfig();

        return instance;
    }

    /**
     * Re-parses the same string once per section type and replaces every section; the media stream
     * XML alone is parsed with the last flag set to true.
     */
    public void parseConfigString(Context context, String configString) {
        mediaStreamXML = ParseUtils.parseXML(configString, MediaStreamXML.class, true, true);
        urlPermissions = new MDRJumpUrlPermissions(
                ParseUtils.parseXML(configString, UrlXML.class, true, false));
        weatherConfig = new MDRWeatherConfig(
                ParseUtils.parseXML(configString, WeatherXML.class, true, false));
        trafficConfig = new MDRJumpTrafficConfig(
                ParseUtils.parseXML(configString, TrafficXML.class, true, false));
        reporterConfig = new MDRJumpReporterConfig(
                ParseUtils.parseXML(configString, ReporterXML.class, true, false));
        landscapeConfig = new MDRLandscapeConfig(
                ParseUtils.parseXML(configString, LandscapeConfigXML.class, true, false));
        settingsConfig = new MDRSettingsConfig(
                ParseUtils.parseXML(configString, SettingsXML.class, true, false), context);
    }

    public void initMediaPlayerChannelConfiguration(List<MediaStreamChannel> mediaStreamChannels) {
        // An empty list leaves any earlier configuration in place rather than clearing it.
        if (mediaStreamChannels.isEmpty() != true) {
            mediaPlayerConfiguration = new MediaPlayerConfiguration(mediaStreamChannels);
        }
    }

    public MediaPlayerConfiguration getMediaPlayerConfiguration() {
        return mediaPlayerConfiguration;
    }

    public boolean isMediaPlayerConfigurationAvailable() {
        return mediaPlayerConfiguration != null;
    }

    public boolean isMediaPlayerVisibleOnStartup() {
        return mediaStreamXML != null && mediaStreamXML.media != null && mediaStreamXML.media.audio != null && mediaStreamXML.media.audio.showPlayerOnStartup;
    }

    /**
     * The first channel added creates the configuration; later ones are appended to it.
     */
    public void addMediaChannelToMediaPlayerConfiguration(MediaStreamChannel mediaStreamChannel) {
        if (isMediaPlayerConfigurationAvailable()) {
            mediaPlayerConfiguration.addMediaStreamChannel(mediaStreamChannel);
        } else
            mediaPlayerConfiguration = new MediaPlayerConfiguration(mediaStreamChannel);
    }


    /**
     * Returns AV Custom streams information. Call isAvCustomAvailable() first
     * to check that it is not null/empty.
     */
    public List<MediaStreamXML.Media.Audio.Item> getMediaStreamsItems() {
        // Throws NullPointerException unless isAvCustomAvailable() returned true.
        return mediaStreamXML.media.audio.item;
    }

    /**
     * Check for AV Custom streams availability.
     */
    public boolean isAvCustomAvailable() {
        // Null checks cover media and audio but not the item list itself, so a null item list
        // throws here.
        return (mediaStreamXML != null && mediaStreamXML.media != null && mediaStreamXML.media.audio != null && !mediaStreamXML.media.audio.item.isEmpty());
    }

    /**
     * Check for primary channel existence
     */
    public boolean isPrimaryChannelIdAvailable() {
        // Zero or negative ids count as "no primary channel set".
        return isAvCustomAvailable() && mediaStreamXML.media.audio.initialLiveStreamChannel > 0;
    }

    /**
     * Returns the initial live stream channel id. Call isAvCustomAvailable() first
     * to check that the stream information is not null/empty.
     */
    public int getPrimaryChannelId() {
        // Precondition: stream info present; a value of zero or less means no primary channel was
        // configured.
        return mediaStreamXML.media.audio.initialLiveStreamChannel;
    }

    /**
     * Determines the channel that is set as primary channel. This is either the channel specified in the XML
     * or the first channel after sorting. If this returns null, playing our custom media is not possible.
     */
    public MediaStreamXML.Media.Audio.Item getAvCustomForPrimaryChannel() {
        MediaStreamXML.Media.Audio.Item avCustomForPrimaryChannel = null;
        if (isAvCustomAvailable()) {
            int initialLiveStreamId = mediaStreamXML.media.audio.initialLiveStreamChannel;

            // A configured id that matches no item falls through to the sorted-first rule below.
            if (initialLiveStreamId > 0 && getAvCustom(initialLiveStreamId) != null) {
                // use the channel id specified in the XML
                avCustomForPrimaryChannel = getAvCustom(initialLiveStreamId);
            } else {
                List<MediaStreamXML.Media.Audio.Item> avCustoms = getMediaStreamsItems();
                if (avCustoms.size() == 1) {
                    // only one channel, thus use the only possible solution
                    avCustomForPrimaryChannel = avCustoms.get(0);
                } else {
                    // primary channel id not found in the list, so use the first channel after sorting
                    Collections.sort(avCustoms);
                    avCustomForPrimaryChannel = avCustoms.get(0);
                }
            }
        }

        return avCustomForPrimaryChannel;
    }

    /**
     * Returns AV Custom streams information for the channel associated with the id
     * passed as argument, or null if there is none.
     */
    public MediaStreamXML.Media.Audio.Item getAvCustom(int id) {
        // Returns the first item with that id; later duplicates are never reached.
        if (isAvCustomAvailable()) {
            for (MediaStreamXML.Media.Audio.Item item : getMediaStreamsItems()) {
                if (item.id == id)
                    return item;
            }
        }
        return null;
    }


    public MDRWeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public MDRJumpTrafficConfig getTrafficConfig() {
        return trafficConfig;
    }

    public MDRJumpReporterConfig getReporterConfig() {
        return reporterConfig;
    }

    public void setReporterConfig(MDRJumpReporterConfig reporterConfig) {
        this.reporterConfig = reporterConfig;
    }

    public MDRJumpUrlPermissions getUrlPermissions() {
        return urlPermissions;
    }

    public MDRLandscapeConfig getLandscapeConfig() {
        return landscapeConfig;
    }

    public boolean isLandscapeConfigAvailable() {
        return landscapeConfig != null;
    }

    public MDRSettingsConfig getSettingsConfig() {
        return settingsConfig;
    }

    public void setSettingsConfig(MDRSettingsConfig settingsConfig) {
        this.settingsConfig = settingsConfig;
    }
}
