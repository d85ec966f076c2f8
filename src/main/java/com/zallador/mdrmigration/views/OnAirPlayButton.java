/*
 * A play control whose image follows the media player service's status: a stop icon while playing,
 * an animated loading background while preparing, and a play icon otherwise. The constructor shows
 * the current status right away, and while attached to a window the button listens on the event
 * bus for state changes, which update the image and the tracking. A click posts a state-change
 * request when a stream is set, else loads the configured AvCustom item for the primary channel,
 * else shows an error toast.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.MediaPlayerStateChangedEvent;
import com.zallador.mdrmigration.events.PerformMediaPlayerStateChangeEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.requests.AvCustomLoader;
import com.zallador.mdrmigration.services.MediaPlayerService;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;
import com.zallador.mdrmigration.xml.MediaStreamXML;
import com.squareup.otto.Subscribe;

public class OnAirPlayButton extends RelativeLayout {
	@Bind(R.id.imageView_play_button)
	public ImageView playButton;

	View view;

	/**
	 * Per instance: once the first start from a stopped player has been logged, later starts are
	 * not logged again.
	 */
	private boolean isInitialPlayEventLogged = false;

	public OnAirPlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.widget_play_button, this, true);
		ButterKnife.bind(this, view);
		setMediaPlayerStateImage(MediaPlayerService.getPlayerStatus());
	}

	@OnClick(R.id.imageView_play_button)
	public void onWheelPlayerClicked() {
		if (MediaPlayerService.isMediaStreamSet()) {
			// Stopped maps to action 0 and any other status to action 1.
			final int playerAction = (MediaPlayerService.getPlayerStatus() == MediaPlayerService.STATUS_STOPPED) ? 0 : 1;
			logPlayEventForComScore(playerAction);
			EventBusProvider.getInstance().post(new PerformMediaPlayerStateChangeEvent(playerAction));
		} else if (MDRJumpConfig.getInstance().isAvCustomAvailable()) {
			final MediaStreamXML.Media.Audio.Item avCustomItem = MDRJumpConfig.getInstance().getAvCustomForPrimaryChannel();
			AvCustomLoader.loadAvCustomAndStartMediaPlayerOnSuccess(getContext(), avCustomItem);
		} else {
			AvCustomLoader.displayErrorToast(getContext());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows the window lifecycle, so state events reach the button only while
		// it is attached, and detaching removes it from the bus.
		EventBusProvider.getInstance().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void mediaPlayerStateChanged(MediaPlayerStateChangedEvent event) {
		setMediaPlayerStateImage(event.getMediaPlayerState());
		// The image changes for every status, but only the playing status is logged.
		logEvent(event.getMediaPlayerState());
	}

	public void setMediaPlayerStateImage(final int mediaPlayerState) {
		int newPlayerStatusIcon;
		switch (mediaPlayerState) {
			case MediaPlayerService.STATUS_PLAYING:
				newPlayerStatusIcon = R.drawable.ic_onair_stop_active;
				removeLoadingAnimation();
				break;
			case MediaPlayerService.STATUS_PREPARING:
				newPlayerStatusIcon = R.drawable.transparent;
				// Preparing uses an animated background under a transparent image; the other states
				// remove that background.
				playButton.setBackgroundResource(R.drawable.loading_icon_animation);
				break;
			default:
				newPlayerStatusIcon = R.drawable.ic_onair_play_active;
				removeLoadingAnimation();
				break;
		}
		// The switch has already set or removed the background, so the toggle below finds the
		// loading animation only while preparing and a null background otherwise.
		playButton.setImageDrawable(getContext().getResources().getDrawable(newPlayerStatusIcon));
		toggleLoadingIconAnimation(mediaPlayerState == MediaPlayerService.STATUS_PREPARING);
	}

	private void logPlayEventForComScore(int playerAction) {
		if(!isInitialPlayEventLogged &&
		   playerAction == 0 &&
		   MediaPlayerService.isMediaStreamSet()) {
			ComScoreLogger.getInstance().logPlayEvent(MediaPlayerService.getComScorePixelUrlForCurrentMediaStream());
			isInitialPlayEventLogged = true;
		}
	}

	private void logEvent(int mediaPlayerState) {
		if(mediaPlayerState == MediaPlayerService.STATUS_PLAYING) {
			IVWLogger.getInstance().logEvent(IVWLogger.EVENT_MEDIA_PLAYER_START);
		}
	}

	private void removeLoadingAnimation() {
		playButton.setBackground(null);
	}

	private void toggleLoadingIconAnimation(boolean isActive) {
		// The cast holds because the switch above has just left the background either null or the
		// loading animation.
		AnimationDrawable loadingIconAnimation = (AnimationDrawable) playButton.getBackground();
		if (loadingIconAnimation != null) {
			if (isActive) {
				loadingIconAnimation.start();
			} else {
				loadingIconAnimation.stop();
			}
		}
	}
}
