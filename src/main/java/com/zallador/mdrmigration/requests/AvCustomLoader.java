package com.zallador.mdrmigration.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.ParseUtils;
import com.zallador.mdrmigration.events.EnableMediaPlayerEvent;
import com.zallador.mdrmigration.events.MediaStreamChannelChangedEvent;
import com.zallador.mdrmigration.events.PerformMediaPlayerStateChangeEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.onair.MediaStreamChannel;
import com.zallador.mdrmigration.xml.AvCustomXML;
import com.zallador.mdrmigration.xml.MediaStreamXML;

/**
 * Handles background functionality concerning the media player and the loading of the avcustom configuration.
 */
public class AvCustomLoader {

    /**
     * Load the avcustom and starts the media on successful loading.
     *
     * @param context used for volley and error toast
     * @param avCustomItem contains the information
     */
    public static void loadAvCustomAndStartMediaPlayerOnSuccess(final Context context,
                                                                final MediaStreamXML.Media.Audio.Item avCustomItem){
        loadAvCustomAndStartMediaPlayerOnSuccess(context, avCustomItem, false);
    }

    /**
     * As above; in alarm mode the player fades the stream in.
     */
    public static void loadAvCustomAndStartMediaPlayerOnSuccess(final Context context,
                                                                final MediaStreamXML.Media.Audio.Item avCustomItem,
                                                                final boolean alarmMode){
        // Without an item or a URL nothing is requested and no error is shown.
        if (avCustomItem != null && !TextUtils.isEmpty(avCustomItem.avCustomUrl)) {
            AvCustomRequest request = new AvCustomRequest(context, avCustomItem.avCustomUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String avCustomResponse) {
                            try {
                                // Parsing, registering and starting all share one try, so a
                                // failure in any step shows the same error toast.
                                MediaStreamChannel mediaStreamChannel = createMediaStreamChannel(
                                        avCustomResponse, avCustomItem.id, avCustomItem.title);

                                // The channel is registered in the player configuration before the
                                // player is switched to it.
                                MDRJumpConfig.getInstance().addMediaChannelToMediaPlayerConfiguration(mediaStreamChannel);

                                startMediaPlayerWidget(mediaStreamChannel, alarmMode);
                            } catch (Exception e) {
                                displayErrorToast(context);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error may hold details of the network failure; the user only sees the
                    // generic toast.
                    error.printStackTrace();
                    displayErrorToast(context);
                }
            });

            //add created request to the request queue to be processed
            if (MainActivity.mRequestQueue != null) {
                // When the queue is not yet created the request is dropped silently and no
                // callback runs.
                MainActivity.mRequestQueue.add(request);
            }

        }
    }

    /**
     * Display a error toast for failed loading of a media stream.
     *
     * @param context required for the toast and string lookup
     */
    public static void displayErrorToast(final Context context) {
        Toast.makeText(context, context.getString(R.string.media_player_failed_loading_live_stream),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Parse avcustom xml and create the {@link MediaStreamChannel} object from it.
     *
     * @param avCustomXmlContent containing the avcustom xml
     * @return created {@link MediaStreamChannel} instance from it
     */
    private static MediaStreamChannel createMediaStreamChannel(final String avCustomXmlContent,
                                                               final int channelId, final String title){
        // Empty tags are removed before parsing.
        String xml = ParseUtils.removeEmptyXmlTags(avCustomXmlContent);
        AvCustomXML avCustomXML = ParseUtils.parseXML(xml, AvCustomXML.class, true, true);
        return MediaStreamChannel.createFromAvCustomXml(channelId, title, avCustomXML);
    }

    /**
     * When a configured media stream channel could be loaded, the media player widget should
     * change to the new stream and start it immediately.
     *
     * @param mediaStreamChannel the media stream channel which should start
     */
    public static void startMediaPlayerWidget(final MediaStreamChannel mediaStreamChannel){
        startMediaPlayerWidget(mediaStreamChannel, false);
    }

    /**
     * As above; in alarm mode the player fades the stream in.
     */
    public static void startMediaPlayerWidget(final MediaStreamChannel mediaStreamChannel, final boolean alarmMode){
        // The events are posted on the main looper, so subscribers that touch views run on the UI
        // thread whatever thread called this.
        Handler waitingHandler = new Handler(Looper.getMainLooper());

        // A null channel starts nothing, and waitingHandler is never null after construction.
        if(mediaStreamChannel != null && waitingHandler != null){
            waitingHandler.post(new Runnable() {
                @Override
                public void run() {
                    // enable widget
                    EventBusProvider.getInstance().post(new EnableMediaPlayerEvent());

                    // set given stream
                    EventBusProvider.getInstance().post(new MediaStreamChannelChangedEvent(mediaStreamChannel));

                    // start playing when the widget is displayed
                    EventBusProvider.getInstance().post(new PerformMediaPlayerStateChangeEvent(0, alarmMode));
                }
            });
        }
    }
}
