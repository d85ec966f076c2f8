/*
 * Drives a media player bar. At construction it inflates and binds its layout and reads channel,
 * playlist and quality state from MediaPlayerService, MDRJumpConfig and PlaylistLoader; after
 * that, Otto bus events for channel, playlist, player state, service start and configuration
 * changes keep the views current. Player state decides whether buttons use active or inactive
 * drawables, whether the track cell is expanded, and whether a delayed hide request is posted. Two
 * inner touch listeners turn horizontal and vertical drags into live weight and height changes,
 * then snap open or closed on release. ToggleVisibilityTrackInformationAnimation animates the same
 * cell weight and, on tablets, the bar's x position.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.HideMediaPlayerWidgetEvent;
import com.zallador.mdrmigration.events.MediaPlayerPlaylistVisibilityChangedEvent;
import com.zallador.mdrmigration.events.MediaPlayerServiceStartEvent;
import com.zallador.mdrmigration.events.MediaPlayerStateChangedEvent;
import com.zallador.mdrmigration.events.MediaStreamChannelChangedEvent;
import com.zallador.mdrmigration.events.OnAirQualitySelectedEvent;
import com.zallador.mdrmigration.events.OnConfigurationChangedEvent;
import com.zallador.mdrmigration.events.PlaylistUpdateEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.onair.MDRJumpOnAirPlaylistItem;
import com.zallador.mdrmigration.model.onair.MediaPlayerConfiguration;
import com.zallador.mdrmigration.model.onair.MediaStreamChannel;
import com.zallador.mdrmigration.requests.PlaylistLoader;
import com.zallador.mdrmigration.services.MediaPlayerService;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Player bar that shows the current track or channel, the quality, playlist and share buttons, and
 * the expand and collapse animations. It listens on the shared event bus from construction until
 * it is detached from the window, and again from each later attach.
 */
public class MediaPlayerWidget extends LinearLayout {

    private static final String TAG = MediaPlayerWidget.class.getSimpleName();
    /**
     * Delay in milliseconds before scheduleHidingEvent's runnable posts
     * HideMediaPlayerWidgetEvent.
     */
    private static final int HIDE_MEDIA_PLAYER_TIME = 5000;
    private static final int SCHEDULED_PLAYLIST_UPDATE_INTERVAL = 5000;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the widget.
     */
    private final Handler handler = new Handler();
    @Bind(R.id.imageView_show_playlist)
    ImageView imageViewShowPlaylist;
    @Bind(R.id.view_track_information_cell)
    View viewTrackInformationCell;
    @Bind(R.id.textView_track_information_label)
    TextView textViewTrackInformationLabel;
    @Bind(R.id.container_swipe_gesture_enabled)
    HorizontalSwipeGestureDetectorContainer containerSwipeGesture;
    @Bind(R.id.container_tracks)
    MediaPLayerTrackInformationWidget containerAdditionalTrackInformation;
    @Bind(R.id.container_control_panel)
    LinearLayout containerControlPanel;
    @Bind(R.id.container_all_controls)
    VerticalSwipeGestureDetectorContainer containerAllControls;
    @Bind(R.id.widget_play_button)
    OnAirPlayButton playButton;
    @Bind(R.id.container_stream_quality_buttons)
    LinearLayout containerStreamQualityButtons;
    @Bind(R.id.imageView_button_low_quality)
    ImageView lowQualityButton;
    @Bind(R.id.imageView_button_high_quality)
    ImageView highQualityButton;
    @Bind(R.id.container_title_information)
    LinearLayout containerTitleInformation;
    @Bind(R.id.imageView_share)
    ImageView imageViewSharing;
    /**
     * Set true once initView finishes and on each attach, and false on detach. onAttachedToWindow
     * reads it to decide whether to register on the bus again.
     */
    private boolean isViewInitializedAndAttached = false;
    /**
     * Current state of the track cell. The horizontal swipe listener reads it to choose its snap
     * threshold on release.
     */
    private boolean isExpanded = false;
    private boolean isMediaPlayerOffsetInitialized = false;
    /**
     * Right edge of the swipe container after the first layout, used as the collapsed width when
     * centring the bar on tablets.
     */
    private int initialMediaPlayerWidthCollapsed = 0;
    /**
     * X positions that centre the bar in its collapsed and expanded widths. They are computed in
     * updateOffsetValuesForPlayerPosition and consumed by the tablet path of the toggle animation.
     */
    private int mediaPlayerCollapsedOffset = 0;
    private int mediaPlayerExpandedOffset = 0;
    private boolean isMediaPlayerServiceStartedCorrectly = false;
    /**
     * Gates the playlist button updates, the playlist icon click and the vertical drag listener.
     */
    private boolean isPlaylistAvailable = false;
    private Runnable hidingPlayerRunnable;
    /**
     * inflate with a root and attachToRoot true returns that root, so this is the widget itself.
     * setX on it moves the whole bar.
     */
    private View view;
    private MediaPlayerConfiguration mediaPlayerConfiguration;
    /**
     * First item of the latest playlist, or null when no playlist is available. It feeds both the
     * title label and the shared text.
     */
    private MDRJumpOnAirPlaylistItem currentSong;
    private MediaStreamChannel mediaStreamChannel;
    private boolean highQualityEnabled;
    private String defaultSelectedChannel;

    public MediaPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMediaPlayerWidget();
    }

    public MediaPlayerWidget(Context context) {
        super(context);
        initMediaPlayerWidget();
    }

    public MediaPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMediaPlayerWidget();
    }

    /**
     * Registering first lets the events posted during the following setup steps reach this
     * widget's own subscribers too. initView must run before the settings steps because those
     * write into the bound views.
     */
    private void initMediaPlayerWidget() {
        EventBusProvider.getInstance().register(this);
        initView();
        initMediaPlayerSettings();
        updateMediaPlayerDependingOnState();
    }

    /**
     * ButterKnife.bind must run before initTouchListener and the tablet centring, since both
     * dereference bound fields.
     */
    private void initView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.widget_media_player, this, true);
        ButterKnife.bind(this, view);
        initTouchListener();
        // Only tablets move the bar horizontally; on phones the offsets stay zero.
        if (UIUtils.isTablet(getContext())) {
            centerMediaPlayerOnTablet(view);
        }
        isViewInitializedAndAttached = true;
    }

    /**
     * Channel selection runs before the playlist step, so setTrackTitle can fall back to the
     * channel title when no song is known.
     */
    private void initMediaPlayerSettings() {
        mediaPlayerConfiguration = MDRJumpConfig.getInstance().getMediaPlayerConfiguration();
        initMediaChannel();
        initPlaylistInformation();
    }

    /**
     * An idle player takes its quality default from the Wi-Fi connection. A running or preparing
     * one adopts the service's quality and draws active buttons.
     */
    private void updateMediaPlayerDependingOnState() {
        if (!MediaPlayerService.isPlayerRunningOrPreparing()) {
            initSongQuality();
        } else {
            updatePlayerUIForPlayerStateRunning();
        }
    }

    /**
     * Width values are only valid after layout, so the offsets and the x position are set in the
     * first global layout callback.
     */
    private void centerMediaPlayerOnTablet(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerSwipeGesture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Read before updateOffsetValuesForPlayerPosition, which needs it for the
                // collapsed offset.
                initialMediaPlayerWidthCollapsed = containerSwipeGesture.getRight();
                updateOffsetValuesForPlayerPosition();
                // Places the bar at its centred collapsed position right after the first layout.
                view.setX(mediaPlayerCollapsedOffset);
            }
        });
    }

    /**
     * Each offset is (screen width − content width) / 2. For example, a 1200 px screen with 800 px
     * controls gives an expanded offset of 200, and a collapsed width of 400 gives 400.
     */
    private void updateOffsetValuesForPlayerPosition() {
        int screenWidth = UIUtils.getDeviceScreenWidth(getContext());
        mediaPlayerExpandedOffset = (screenWidth - containerAllControls.getWidth()) / 2;
        mediaPlayerCollapsedOffset = (screenWidth - initialMediaPlayerWidthCollapsed) / 2;
    }

    /**
     * Used only while the player is idle. A connected Wi-Fi network selects high quality, anything
     * else low.
     */
    private void initSongQuality() {
        ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Goes through the setter so the buttons are redrawn and OnAirQualitySelectedEvent is
        // posted.
        setHighQualityEnabled(mWifi.isConnected());
    }

    /**
     * Picks a channel only when the configuration has channels, the service is running and no
     * stream is set yet. Otherwise the current mediaStreamChannel is left as it is.
     */
    private void initMediaChannel() {
        isMediaPlayerServiceStartedCorrectly = MediaPlayerService.isServiceRunning();
        if (mediaPlayerConfiguration != null
                && mediaPlayerConfiguration.areMediaChannelsAvailable()
                && isMediaPlayerServiceStartedCorrectly
                && !MediaPlayerService.isMediaStreamSet()) {
            // A configured primary channel id takes precedence over the configuration's own
            // primary channel.
            if (MDRJumpConfig.getInstance().isPrimaryChannelIdAvailable()) {
                mediaStreamChannel = mediaPlayerConfiguration.getChannel(MDRJumpConfig.getInstance().getPrimaryChannelId());
            } else {
                mediaStreamChannel = mediaPlayerConfiguration.getPrimaryChannel();
            }
            // The event is posted only for a resolved channel; this widget's own subscriber then
            // stores it.
            if (mediaStreamChannel != null) {
                EventBusProvider.getInstance().post(new MediaStreamChannelChangedEvent(mediaStreamChannel));
            }
        }
    }

    /**
     * With no playlist, currentSong keeps its value and the title falls back through
     * setTrackTitle's order.
     */
    private void initPlaylistInformation() {
        if (PlaylistLoader.getInstance().isPlaylistAvailable()) {
            isPlaylistAvailable = true;
            List<MDRJumpOnAirPlaylistItem> playlist = PlaylistLoader.getInstance().getPlaylist();
            initTrackInformation(playlist);
        } else {
            isPlaylistAvailable = false;
            setTrackTitle();
        }
    }

    /**
     * The service's quality wins over the Wi-Fi default once playback has started.
     */
    private void updatePlayerUIForPlayerStateRunning() {
        highQualityEnabled = MediaPlayerService.isHighQualityEnabled();
        updateMediaPlayerButtons(true);
    }

    public boolean isHighQualityEnabled() {
        return highQualityEnabled;
    }

    /**
     * Buttons are drawn in their active style when the player is running or preparing, or when a
     * stream is set. Every call posts OnAirQualitySelectedEvent, even when the value has not
     * changed.
     */
    public void setHighQualityEnabled(boolean highQualityEnabled) {
        this.highQualityEnabled = highQualityEnabled;
        updateStreamQualityButtons(MediaPlayerService.isPlayerRunningOrPreparing() || MediaPlayerService.isMediaStreamSet());
        EventBusProvider.getInstance().post(new OnAirQualitySelectedEvent(highQualityEnabled));
    }

    private void updateMediaPlayerButtons(boolean isPlaying) {
        updateStreamQualityButtons(isPlaying);
        updateSharingButton(isPlaying);
        // Without a playlist the playlist button keeps whatever drawable it had.
        if (isPlaylistAvailable) {
            updatePlaylistButton(isPlaying);
        }
    }

    /**
     * highQualityEnabled and isPlaying together select one of four drawable pairs. For example,
     * playing at low quality shows the hq "active_off" icon next to the active lq icon.
     */
    private void updateStreamQualityButtons(boolean isPlaying) {
        if (isPlaying) {
            highQualityButton.setImageDrawable(highQualityEnabled ? ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_hq_active, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_hq_active_off, null));
            lowQualityButton.setImageDrawable(highQualityEnabled ? ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_lq_inactive, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_lq_active, null));
        } else {
            highQualityButton.setImageDrawable(highQualityEnabled ? ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_hq_inactive, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_hq_inactive_off, null));
            lowQualityButton.setImageDrawable(highQualityEnabled ? ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_lq_inactive_off, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_lq_active_off, null));
        }
        // The container background switches between the enabled and disabled item colours along
        // with the icons.
        int backgroundColor = isPlaying ? getResources().getColor(R.color.media_player_background_item_enabled) : getResources().getColor(R.color.media_player_background_item_disabled);
        containerStreamQualityButtons.setBackgroundColor(backgroundColor);

    }

    /**
     * Redraws both the icon and the background, so it also clears the focus colour set by
     * toggleFocusBackgroundForPlaylistButton.
     */
    private void updatePlaylistButton(boolean isPlaying) {
        Drawable playlistButtonIcon;

        if (isPlaying) {
            playlistButtonIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_playlist_active, null);
        } else {
            playlistButtonIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_playlist_inactive, null);
        }
        int backgroundColor = isPlaying ? getResources().getColor(R.color.media_player_background_item_enabled) : getResources().getColor(R.color.media_player_background_item_disabled);

        imageViewShowPlaylist.setImageDrawable(playlistButtonIcon);
        imageViewShowPlaylist.setBackgroundColor(backgroundColor);
    }

    /**
     * Marks the playlist button as focused while the playlist panel is open. Unfocused uses the
     * enabled colour, not the disabled one.
     */
    private void toggleFocusBackgroundForPlaylistButton(boolean hasFocus) {
        int backgroundColor = hasFocus ? getResources().getColor(R.color.media_player_background_item_active) : getResources().getColor(R.color.media_player_background_item_enabled);
        imageViewShowPlaylist.setBackgroundColor(backgroundColor);
    }

    private void updateSharingButton(boolean isPlaying) {
        imageViewSharing.setImageDrawable(isPlaying ? ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_share_active, null)
                : ResourcesCompat.getDrawable(getResources(), R.drawable.ic_onair_share_inactive, null));
    }

    private void initTrackInformation(final List<MDRJumpOnAirPlaylistItem> playlist) {
        // Treats the first list entry as the current song. The list must not be empty.
        currentSong = playlist.get(0);
        setTrackTitle();
        setPlaylistInformation(playlist);
    }

    /**
     * Fallback order is the song text, then the channel title, then an error string. Song text
     * shows only while the playlist panel is hidden, so callers refresh the title after showing or
     * hiding the panel.
     */
    private void setTrackTitle() {
        if (currentSong != null
                && !TextUtils.isEmpty(currentSong.getId())
                && !containerAdditionalTrackInformation.isVisible()) {
            StringBuilder trackTitle = new StringBuilder();
            // With interpret "A" and title "B" the label reads "A | B"; an empty interpret leaves
            // just "B".
            if (!TextUtils.isEmpty(currentSong.getInterpret())) {
                trackTitle.append(currentSong.getInterpret());
                trackTitle.append(" | ");
            }
            trackTitle.append(currentSong.getTitle());
            textViewTrackInformationLabel.setText(trackTitle.toString());
        } else if (mediaStreamChannel != null
                && !TextUtils.isEmpty(mediaStreamChannel.getTitle())) {
            textViewTrackInformationLabel.setText(mediaStreamChannel.getTitle());
        } else {
            // Reached when there is neither a usable song nor a titled channel.
            textViewTrackInformationLabel.setText(getContext().getResources().getString(R.string.media_player_title_error));
        }
    }

    /**
     * The playlist is always pushed to the panel; the HTML url only when the channel provides one.
     */
    private void setPlaylistInformation(List<MDRJumpOnAirPlaylistItem> playlist) {
        containerAdditionalTrackInformation.updatePlaylist(playlist);
        if (mediaStreamChannel != null
                && mediaStreamChannel.isPlaylistHtmlUrlAvailable()) {
            containerAdditionalTrackInformation.updatePlaylistHtmlUrl(mediaStreamChannel.getPlaylistHtmlUrl());
        }
    }

    /**
     * Both swipe listeners are created after the first layout, because their constructors read
     * bounds, the weight and the on-screen location of laid-out views. Each layout callback
     * removes itself so the listener is created once.
     */
    private void initTouchListener() {
        containerSwipeGesture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerSwipeGesture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                containerSwipeGesture.setOnTouchListener(new TrackInformationAnimationTouchListener(textViewTrackInformationLabel, viewTrackInformationCell, containerSwipeGesture));
            }
        });

        containerAllControls.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerAllControls.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                containerAllControls.setOnTouchListener(new ToggleVisibilityAdditionalTrackInformationContainer(containerAdditionalTrackInformation));
            }
        });

        // The title container and the playlist panel consume every touch, so those events are not
        // passed on to the touch handling of the views above them.
        containerTitleInformation.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        containerAdditionalTrackInformation.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Starts the animation before setting the flag. A swipe that begins during the animation
     * already sees the new state.
     */
    private void expandTrackInformationContainer() {
        toggleVisibilityOfTrackInformation(true);
        isExpanded = true;
    }

    private void collapseTrackInformationContainer() {
        toggleVisibilityOfTrackInformation(false);
        isExpanded = false;
    }

    /**
     * Each call builds a fresh animation from the cell's current weight, so a toggle started
     * mid-animation continues from where the cell is.
     */
    private void toggleVisibilityOfTrackInformation(boolean expand) {
        ToggleVisibilityTrackInformationAnimation toggleVisibilityTrackInformationAnimation =
                new ToggleVisibilityTrackInformationAnimation(textViewTrackInformationLabel, viewTrackInformationCell, expand, UIUtils.isTablet(getContext()));
        toggleVisibilityTrackInformationAnimation.setDuration(300);
        toggleVisibilityTrackInformationAnimation.setInterpolator(new DecelerateInterpolator());
        viewTrackInformationCell.startAnimation(toggleVisibilityTrackInformationAnimation);
    }

    /**
     * Returns 0 until the control panel has been laid out.
     */
    public int getControlPanelHeight() {
        return containerControlPanel.getHeight();
    }

    /**
     * On tablets the cell collapses and the visibility event is posted only once the panel's hide
     * animation ends. Phones collapse the cell at once, and hidePlaylistInformation also resets
     * the button focus colour and the title.
     */
    private void collapseAllTrackInformationViews() {
        if (UIUtils.isTablet(getContext())) {
            containerAdditionalTrackInformation.hideAdditionalTrackInformationContainer(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    collapseTrackInformationContainer();
                    sendPlaylistVisibilityChangedEvent(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            collapseTrackInformationContainer();
            hidePlaylistInformation();
        }
    }

    /**
     * An empty string makes onSharedIconClicked do nothing, so sharing needs both a song and a
     * channel.
     */
    private String getSharedText() {
        String sharedText;
        if (currentSong == null || mediaStreamChannel == null) {
            sharedText = "";
        } else {
            // sharing_text is a format string filled with interpret, title and channel title, in
            // that order; sharing_url is appended after it.
            String text = String.format(getResources().getString(R.string.sharing_text), currentSong.getInterpret(), currentSong.getTitle(), mediaStreamChannel.getTitle());
            sharedText = text + getResources().getString(R.string.sharing_url);
        }
        return sharedText;
    }

    public void hidePlaylistInformation() {
        toggleVisibilityPlaylistInformation(false);
    }

    /**
     * Does nothing while already visible. The parent must be a View whose width is known, since it
     * is measured against it.
     */
    public void show(final OnShowWidgetListener listener) {
        if (!isVisible()) {
            // Measures at the parent's exact width with unbounded height, so containerAllControls
            // reports its natural height as the animation target.
            measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int targetHeight = containerAllControls.getMeasuredHeight();

            // Start the animation from a height of at least 1px.
            this.getLayoutParams().height = this.getLayoutParams().height > 0 ? this.getLayoutParams().height : 1;
            setVisibility(VISIBLE);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Grows linearly toward the target, e.g. 100 px at t = 0.5 for a 200 px
                    // target. At t = 1 it switches to WRAP_CONTENT so later content changes can
                    // resize the bar.
                    MediaPlayerWidget.this.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                    MediaPlayerWidget.this.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener is optional; a null listener just skips the callback.
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);
        }
    }

    /**
     * Always animates, whether or not the bar is visible. It shrinks from the controls' current
     * height to 0 and then becomes INVISIBLE.
     */
    public void hide() {
        final int currentHeight = containerAllControls.getHeight();
        setVisibility(VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Leaves the layout height at 0 after the animation. show then starts from its 1
                // px minimum.
                MediaPlayerWidget.this.getLayoutParams().height = (int) (currentHeight * (1 - interpolatedTime));
                MediaPlayerWidget.this.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Mirrors the two branches of onTrackInformationIconClicked, but with no precondition on
     * player state or playlist.
     */
    private void toggleVisibilityPlaylistInformation(boolean showPlaylist) {
        if (showPlaylist) {
            containerAdditionalTrackInformation.showAdditionalTrackInformationContainer();
            sendPlaylistVisibilityChangedEvent(true);

            toggleFocusBackgroundForPlaylistButton(true);
        } else {
            containerAdditionalTrackInformation.hideAdditionalTrackInformationContainer(null);
            sendPlaylistVisibilityChangedEvent(false);
            toggleFocusBackgroundForPlaylistButton(false);
        }
        // The panel's visibility changes which text setTrackTitle chooses, so the title is
        // refreshed last.
        setTrackTitle();
    }

    private void sendPlaylistVisibilityChangedEvent(boolean isPlaylistVisible) {
        EventBusProvider.getInstance().post(new MediaPlayerPlaylistVisibilityChangedEvent(isPlaylistVisible));
    }

    /**
     * Five seconds after the player stops, posts a hide request. An earlier schedule is cancelled
     * first, so only the latest runnable is pending.
     */
    private void scheduleHidingEvent() {
        cancelHidingEvent();
        hidingPlayerRunnable = new Runnable() {
            public void run() {
                EventBusProvider.getInstance().post(new HideMediaPlayerWidgetEvent());
            }
        };

        handler.postDelayed(hidingPlayerRunnable, HIDE_MEDIA_PLAYER_TIME);
    }

    /**
     * Does nothing before the first schedule, when no runnable exists yet.
     */
    private void cancelHidingEvent() {
        if (handler != null && hidingPlayerRunnable != null) {
            handler.removeCallbacks(hidingPlayerRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered in the constructor for the first attach; a re-attach registers again.
        if (!isViewInitializedAndAttached) {
            EventBusProvider.getInstance().register(this);
        }
        isViewInitializedAndAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag makes the next onAttachedToWindow register again.
        EventBusProvider.getInstance().unregister(this);
        isViewInitializedAndAttached = false;
    }

    @Subscribe
    public synchronized void onMediaStreamChannelChangedEvent(MediaStreamChannelChangedEvent event) {
        // A null channel is ignored and the previous channel is kept.
        MediaStreamChannel mediaStreamChannel = event.getMediaStreamChannel();
        if (mediaStreamChannel != null) {
            this.mediaStreamChannel = mediaStreamChannel;
        }
    }

    /**
     * Synchronized with onMediaStreamChannelChangedEvent on this widget.
     */
    @Subscribe
    public synchronized void onPlaylistUpdate(PlaylistUpdateEvent event) {
        if (event != null && event.isPlaylistAvailable()) {
            isPlaylistAvailable = true;
            initTrackInformation(event.getPlaylist());
        } else {
            // Clears the song so setTrackTitle falls back to the channel title or the error text.
            // It also greys the playlist button and collapses the cell and panel.
            isPlaylistAvailable = false;
            currentSong = null;
            updatePlaylistButton(false);
            collapseAllTrackInformationViews();
            collapseTrackInformationContainer();
            setTrackTitle();
        }
    }

    @Subscribe
    public void mediaPlayerServiceStartedEvent(MediaPlayerServiceStartEvent event) {
        // Re-running channel selection now picks a channel if none was set when the widget was
        // built while the service was not yet running.
        isMediaPlayerServiceStartedCorrectly = true;
        initMediaChannel();
        // Quality buttons become active only when a stream is set at this point.
        updateStreamQualityButtons(MediaPlayerService.isMediaStreamSet());
    }

    @OnClick(R.id.imageView_show_playlist)
    public void onTrackInformationIconClicked() {
        // An open panel always closes. It opens only while the player is running or preparing with
        // a playlist; in every other case a toast explains that no playlist is available.
        if (containerAdditionalTrackInformation.isVisible()) {
            containerAdditionalTrackInformation.hideAdditionalTrackInformationContainer(null);
            sendPlaylistVisibilityChangedEvent(false);
            toggleFocusBackgroundForPlaylistButton(false);

        } else if (MediaPlayerService.isPlayerRunningOrPreparing() && isPlaylistAvailable) {
            containerAdditionalTrackInformation.showAdditionalTrackInformationContainer();
            sendPlaylistVisibilityChangedEvent(true);

            toggleFocusBackgroundForPlaylistButton(true);
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.media_player_playlist_not_available), Toast.LENGTH_SHORT).show();
        }
        // Refreshed after every branch because the song text depends on whether the panel is
        // visible.
        setTrackTitle();
    }

    @OnClick({R.id.imageView_button_high_quality, R.id.imageView_button_low_quality})
    public void onStreamQualityButtonClicked() {
        boolean isMediaPlayerPlaying = false;
        int mediaPlayerState = MediaPlayerService.getPlayerStatus();
        // Preparing and playing are the same pair that mediaPlayerStateChanged handles as the
        // running states.
        if (mediaPlayerState == MediaPlayerService.STATUS_PLAYING
                || mediaPlayerState == MediaPlayerService.STATUS_PREPARING) {
            isMediaPlayerPlaying = true;
        }
        // When the player is idle and no stream is set, the tap is ignored and the quality stays
        // unchanged.
        if (isMediaPlayerPlaying || MediaPlayerService.isMediaStreamSet()) {
            setHighQualityEnabled(!isHighQualityEnabled());
        }
    }

    @OnClick(R.id.imageView_share)
    public void onSharedIconClicked() {
        Intent sendIntent = new Intent();
        String textForSharing = getSharedText();

        boolean isPlayerActive = false;
        int mediaPlayerState = MediaPlayerService.getPlayerStatus();
        if (mediaPlayerState == MediaPlayerService.STATUS_PLAYING
                || mediaPlayerState == MediaPlayerService.STATUS_PREPARING) {
            isPlayerActive = true;
        }

        // Sharing requires non-empty text and a playing or preparing player. A chooser lets the
        // user pick the target app.
        if (!TextUtils.isEmpty(textForSharing) && isPlayerActive) {
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, textForSharing);
            sendIntent.setType("text/plain");
            getContext().startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));
        }
    }

    /**
     * Preparing and playing expand the track cell and cancel any pending hide. Stopped collapses
     * the views, greys out the buttons and schedules the hide.
     */
    @Subscribe
    public void mediaPlayerStateChanged(MediaPlayerStateChangedEvent event) {
        if (event != null) {
            switch (event.getMediaPlayerState()) {
                case MediaPlayerService.STATUS_PREPARING:
                    expandTrackInformationContainer();
                    updateMediaPlayerButtons(true);
                    cancelHidingEvent();
                    break;
                case MediaPlayerService.STATUS_PLAYING:
                    expandTrackInformationContainer();
                    updateMediaPlayerButtons(true);
                    cancelHidingEvent();
                    break;
                case MediaPlayerService.STATUS_STOPPED:
                    // With the panel open, the panel and the cell collapse together. On tablets
                    // the cell then waits for the panel's hide animation.
                    if (containerAdditionalTrackInformation.isVisible()) {
                        collapseAllTrackInformationViews();
                    } else {
                        collapseTrackInformationContainer();
                    }
                    // Updates the label because the panel may have closed and currentSong may have
                    // changed.
                    setTrackTitle();
                    updatePlaylistButton(false);
                    updateSharingButton(false);
                    scheduleHidingEvent();
                    break;
                default:
                    break;
            }
        }

    }

    @Subscribe
    public void onConfigurationChangedEvent(OnConfigurationChangedEvent event) {
        if (event != null) {
            if (UIUtils.isTablet(getContext())) {
                // Only the stored offsets change here. The bar moves to them on the next expand or
                // collapse animation.
                updateOffsetValuesForPlayerPosition();
            }
        }
    }

    /**
     * Called by show when its grow animation ends.
     */
    public interface OnShowWidgetListener {
        void onAnimationFinished();
    }

    /**
     * Resizes the playlist panel while the user drags vertically across the controls, then on
     * release opens or closes it based on how far its height moved.
     */
    private class ToggleVisibilityAdditionalTrackInformationContainer implements View.OnTouchListener {

        private MediaPLayerTrackInformationWidget containerAdditionalTrackInformation;
        private boolean isOffsetInitialized = false;
        private int[] positionOnScreen = new int[2];
        private int targetHeight;
        /**
         * Panel height at the first move of a gesture. The release decision measures change
         * relative to it.
         */
        private float initialContainerHeightOnActionDownEvent;
        /**
         * Drag distance reached at the previous move event; reset to 0 after release.
         */
        private float lastPositionYDown;
        /**
         * Distance between the first touch and the panel's top edge on screen, so positions are
         * measured from the gesture start.
         */
        private float offset;

        public ToggleVisibilityAdditionalTrackInformationContainer(MediaPLayerTrackInformationWidget containerAdditionalTrackInformation) {
            this.containerAdditionalTrackInformation = containerAdditionalTrackInformation;
            this.targetHeight = containerAdditionalTrackInformation.getTargetHeight();
            // positionOnScreen[1] is the panel's y on screen. It is refreshed at the first move of
            // each gesture.
            containerAdditionalTrackInformation.getLocationOnScreen(positionOnScreen);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isEventHandled = true;
            int action = MotionEventCompat.getActionMasked(event);
            // Refreshed on every event because the panel's target height can change with its
            // content.
            targetHeight = containerAdditionalTrackInformation.getTargetHeight();

            // Drags act only while playing with a playlist. Otherwise false is returned so the
            // event is left unhandled.
            if (MediaPlayerService.isPlayerPlaying() && isPlaylistAvailable) {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (!isOffsetInitialized) {
                            containerAdditionalTrackInformation.getLocationOnScreen(positionOnScreen);
                            offset = event.getRawY() - positionOnScreen[1];
                            initialContainerHeightOnActionDownEvent = containerAdditionalTrackInformation.getHeight();
                            isOffsetInitialized = true;
                        }
                        // With the panel top unchanged since the first move, this equals the total
                        // vertical drag since that move.
                        float currentPositionYDown = event.getRawY() - offset - positionOnScreen[1];
                        // Per-event step. For example, at 30 then 50 px of total drag the step is
                        // 20.
                        float deltaPointerMoveY = currentPositionYDown - lastPositionYDown;
                        lastPositionYDown = currentPositionYDown;
                        updateContainerHeight(deltaPointerMoveY);
                        break;
                    case MotionEvent.ACTION_UP:
                        finishAnimation();
                        isOffsetInitialized = false;
                        lastPositionYDown = 0;
                    default:
                        isEventHandled = false;
                        break;
                }
            } else {
                isEventHandled = false;
            }
            return isEventHandled;
        }

        /**
         * Dragging up gives a negative step and grows the panel. A 100 px panel after a −20 step
         * becomes 120.
         */
        private void updateContainerHeight(float deltaPointerMoveY) {
            containerAdditionalTrackInformation.setVisibility(VISIBLE);
            int updatedHeight = (int) (containerAdditionalTrackInformation.getHeight() - deltaPointerMoveY);
            // Clamped to the range 0..targetHeight. Past the target the height becomes
            // WRAP_CONTENT, so the panel sizes to its content.
            if (updatedHeight > targetHeight) {
                updatedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (updatedHeight < 0) {
                updatedHeight = 0;
            }

            containerAdditionalTrackInformation.getLayoutParams().height = updatedHeight;
            containerAdditionalTrackInformation.requestLayout();
        }

        private void finishAnimation() {
            // Fraction of the target height moved in this gesture. For example, a target of 500 px
            // and a change from 0 to 150 px gives 0.3.
            float deltaHeightInPercent = Math.abs(initialContainerHeightOnActionDownEvent - containerAdditionalTrackInformation.getHeight()) / (float) targetHeight;

            // A change above 20 % switches to the state opposite the panel's current visibility
            // check; anything smaller settles on that same state.
            if (containerAdditionalTrackInformation.isVisible()) {
                if (deltaHeightInPercent > 0.2) {
                    toggleVisibilityPlaylistInformation(false);
                } else {
                    toggleVisibilityPlaylistInformation(true);
                }
            } else {
                if (deltaHeightInPercent > 0.2) {
                    toggleVisibilityPlaylistInformation(true);
                } else {
                    toggleVisibilityPlaylistInformation(false);
                }
            }
        }
    }

    /**
     * Animates the track cell's layout weight between 2 (collapsed) and 5 (expanded) and fades the
     * label with it. On tablets it also slides the bar toward the matching centred offset.
     */
    private class ToggleVisibilityTrackInformationAnimation extends Animation {
        private final static float DEFAULT_WEIGHT = 2;
        private final static float EXPANDED_WEIGHT = 5;
        private TextView trackInformationLabel;
        private View viewTrackInformationCell;
        private float deltaWeight;
        private float deltaOffset;

        private float currentXPosition;
        private float currentWeight;
        private boolean isTablet;

        public ToggleVisibilityTrackInformationAnimation(TextView trackInformationLabel, View viewTrackInformationCell, boolean expand, boolean isTablet) {
            this.trackInformationLabel = trackInformationLabel;
            this.viewTrackInformationCell = viewTrackInformationCell;
            this.isTablet = isTablet;


            // Start values are read from the live layout, so the animation begins wherever the
            // cell currently is.
            currentWeight = ((LinearLayout.LayoutParams) viewTrackInformationCell.getLayoutParams()).weight;
            // For example, expanding from weight 2 gives a delta of 3; collapsing from 5 gives −3.
            deltaWeight = expand ? EXPANDED_WEIGHT - currentWeight : DEFAULT_WEIGHT - currentWeight;


            // Phones skip the x movement; currentXPosition and deltaOffset stay 0 there.
            if (this.isTablet) {
                currentXPosition = view.getX();
                deltaOffset = expand ? mediaPlayerExpandedOffset - view.getX() : mediaPlayerCollapsedOffset - view.getX();
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float updatedWeight = currentWeight + deltaWeight * interpolatedTime;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTrackInformationCell.getLayoutParams();
            layoutParams.weight = updatedWeight;
            viewTrackInformationCell.setLayoutParams(layoutParams);

            // Maps weight 2..5 onto alpha 0..1. At t = 0.5 of an expand from 2 the weight is 3.5
            // and the alpha 0.5.
            float alphaValue = ((updatedWeight - DEFAULT_WEIGHT) / (EXPANDED_WEIGHT - DEFAULT_WEIGHT));
            trackInformationLabel.setAlpha(alphaValue);

            if (isTablet) {
                float updatedXPosition = currentXPosition + deltaOffset * interpolatedTime;
                view.setX(updatedXPosition);
            }
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Lets the user widen or narrow the track cell with a horizontal drag on phones, tracking the
     * finger live and snapping to expanded or collapsed on release.
     */
    private class TrackInformationAnimationTouchListener implements OnTouchListener {

        private TextView trackInformationLabel;
        private View viewTrackInformationCell;
        private HorizontalSwipeGestureDetectorContainer container;
        private int initialWidthContainer;
        private int initialContainerLeftSide;
        private int initialContainerRightSide;
        private float currentWeight;

        private boolean isOffsetInitialized = false;
        private float offset = 0;

        /**
         * Weight span of a full-width drag. It matches EXPANDED_WEIGHT − DEFAULT_WEIGHT, so a full
         * drag from the default weight reaches the expanded one.
         */
        private static final int DELTA_WEIGHT = 3;

        /**
         * Built after the first layout, so the container's left, right and the cell's weight are
         * real values. They are captured once and reused for every later gesture.
         */
        public TrackInformationAnimationTouchListener(TextView trackInformationLabel, View viewTrackInformationCell, HorizontalSwipeGestureDetectorContainer container) {
            this.trackInformationLabel = trackInformationLabel;
            this.viewTrackInformationCell = viewTrackInformationCell;
            this.container = container;

            currentWeight = ((LinearLayout.LayoutParams) viewTrackInformationCell.getLayoutParams()).weight;
            initialContainerLeftSide = container.getLeft();
            initialContainerRightSide = container.getRight();
            initialWidthContainer = initialContainerRightSide - initialContainerLeftSide;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isEventHandled = true;
            int action = MotionEventCompat.getActionMasked(event);

            // Tablets and an idle player never resize the cell by swipe; false leaves those events
            // unhandled.
            if (MediaPlayerService.isPlayerRunningOrPreparing() && !UIUtils.isTablet(getContext())) {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (!isOffsetInitialized) {
                            initOffset(event.getRawX());
                            isOffsetInitialized = true;
                        }

                        float relativeDistanceInPercent = getRelativeDistanceInPercent(event.getRawX());
                        updateLayoutOnScrolling(relativeDistanceInPercent);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel is treated like a release, so an interrupted gesture still snaps
                        // to a final state.
                        float relativeDistanceInPercentActionUp = getRelativeDistanceInPercent(event.getRawX());
                        finishAnimation(relativeDistanceInPercentActionUp);
                        isOffsetInitialized = false;
                        break;

                    default:
                        isEventHandled = false;
                        break;
                }
            } else {
                isEventHandled = false;
            }

            return isEventHandled;
        }

        /**
         * Records where within the container the finger was at the first move, so the drag is
         * measured from there.
         */
        private void initOffset(float currentPointerXPositionAbsolute) {
            offset = currentPointerXPositionAbsolute - container.getLeft();
        }

        private float getRelativeDistanceInPercent(float currentPointerXPositionAbsolute) {
            // For a 300 px wide container and a 60 px drag this is 60, giving 0.2. Values are
            // clamped to the range 0..1.
            float relativeDistance = currentPointerXPositionAbsolute - offset - initialContainerLeftSide;
            float relativeDistanceInPercent;
            if (relativeDistance < 0) {
                relativeDistanceInPercent = 0;
            } else if (relativeDistance > initialWidthContainer) {
                relativeDistanceInPercent = 1;
            } else {
                relativeDistanceInPercent = relativeDistance / initialWidthContainer;
            }
            return relativeDistanceInPercent;
        }

        /**
         * Weight grows from the captured weight by up to DELTA_WEIGHT. From 2, half the width
         * gives 3.5 and alpha 0.5.
         */
        private void updateLayoutOnScrolling(float relativeDistanceInPercent) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTrackInformationCell.getLayoutParams();
            float updatedWeight = currentWeight + DELTA_WEIGHT * relativeDistanceInPercent;
            layoutParams.weight = updatedWeight;
            viewTrackInformationCell.setLayoutParams(layoutParams);

            float alphaValue = (updatedWeight - ToggleVisibilityTrackInformationAnimation.DEFAULT_WEIGHT) / DELTA_WEIGHT;
            trackInformationLabel.setAlpha(alphaValue);
        }

        /**
         * The thresholds are asymmetric. An expanded cell stays expanded only at 65 % or more,
         * while a collapsed one expands past 15 %, so a 20 % drag expands a collapsed cell but
         * collapses an expanded one.
         */
        private void finishAnimation(float relativeDistanceInPercentActionUp) {
            if (isExpanded) {
                if (relativeDistanceInPercentActionUp < 0.65f) {
                    collapseTrackInformationContainer();
                } else {
                    expandTrackInformationContainer();
                }
            } else {
                if (relativeDistanceInPercentActionUp > 0.15f) {
                    expandTrackInformationContainer();
                } else {
                    collapseTrackInformationContainer();
                }
            }
        }
    }
}
