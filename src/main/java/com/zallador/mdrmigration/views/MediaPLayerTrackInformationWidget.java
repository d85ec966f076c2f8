/*
 * Shows one playlist entry in paired value and label rows (title, interpret, composer, time,
 * label, medium title) and lets the user step through the playlist with previous and next buttons.
 * updatePlaylist stores a reversed copy and picks an index, and
 * updatePlaylistEntryTrackInformation pushes that entry into the rows and the button visibilities;
 * the click handlers move the index and call it again. The widget also expands and collapses
 * itself with a height animation, and opening the whole playlist collapses it.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.MediaPlayerPlaylistVisibilityChangedEvent;
import com.zallador.mdrmigration.events.ShowPlaylistEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.onair.MDRJumpOnAirPlaylistItem;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaPLayerTrackInformationWidget extends LinearLayout {

	private static final String TAG = MediaPLayerTrackInformationWidget.class.getSimpleName();

	@Bind(R.id.container_playlist_navigation_controls)
	LinearLayout playlistNavigationControls;

	@Bind(R.id.track_componist)
	TextView componist;

	@Bind(R.id.track_componist_label)
	TextView componistLabel;

	@Bind(R.id.track_interpret)
	TextView interpret;

	@Bind(R.id.track_interpret_label)
	TextView interpretLabel;

	@Bind(R.id.track_label)
	TextView label;

	@Bind(R.id.track_label_label)
	TextView labelLabel;

	@Bind(R.id.track_medium_title)
	TextView mediumTitle;

	@Bind(R.id.track_medium_title_label)
	TextView mediumTitleLabel;

	@Bind(R.id.track_time)
	TextView time;

	@Bind(R.id.track_time_label)
	TextView timeLabel;

	@Bind(R.id.track_title)
	TextView title;

	@Bind(R.id.track_title_label)
	TextView titleLabel;

	@Bind(R.id.textView_show_previous_track)
	TextView showPreviousTrack;

	@Bind(R.id.textView_show_next_track)
	TextView showNextTrack;

	/**
	 * Null until updatePlaylist runs; the entry update and the next handler call playlist.size()
	 * directly, so updatePlaylist must come before either.
	 */
	private List<MDRJumpOnAirPlaylistItem> playlist;

	/**
	 * Set as soon as an expand or collapse starts, not when its animation ends, so isVisible
	 * reports the requested state.
	 */
	private boolean isContainerVisible = false;

	private String playlistHtmlUrl = "";

	/**
	 * Index into the reversed copy, not into the caller's list.
	 */
	private int currentDisplayedPlaylistEntryPosition = 0;

	public MediaPLayerTrackInformationWidget(Context context) {
		super(context);
		initView();
	}

	public MediaPLayerTrackInformationWidget(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}

	public MediaPLayerTrackInformationWidget(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initView();
	}

	private void initView() {
		// With attachToRoot true, inflate returns this widget itself, so binding against it finds
		// the child views just added.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.widget_media_player_track_information, this, true);
		ButterKnife.bind(this, layout);
	}

	/**
	 * GONE rather than INVISIBLE, so an empty row takes no space.
	 */
	private void toggleVisibilityOfElement(View elementValue, View elementLabel, boolean isVisible) {
		int visibility = isVisible ? VISIBLE : GONE;
		elementValue.setVisibility(visibility);
		elementLabel.setVisibility(visibility);
	}

	private void setValueForElement(TextView elementValue, String value) {
		elementValue.setText(value);
	}

	/**
	 * An empty or null value hides the row and leaves the old text behind it; only a non-empty
	 * value replaces the text. The five setters below work the same way on their own rows.
	 */
	public void setTrackTitle(final String trackTitleValue) {
		toggleVisibilityOfElement(title, titleLabel, !TextUtils.isEmpty(trackTitleValue));
		if (!TextUtils.isEmpty(trackTitleValue)) {
			setValueForElement(title, trackTitleValue);
		}
	}

	public void setTrackInterpret(final String interpretValue) {
		toggleVisibilityOfElement(interpret, interpretLabel, !TextUtils.isEmpty(interpretValue));
		if (!TextUtils.isEmpty(interpretValue)) {
			setValueForElement(interpret, interpretValue);
		}
	}

	public void setTrackComposer(final String componistValue) {
		toggleVisibilityOfElement(componist, componistLabel, !TextUtils.isEmpty(componistValue));
		if (!TextUtils.isEmpty(componistValue)) {
			setValueForElement(componist, componistValue);
		}
	}

	public void setTrackPlayTime(final String timeValue) {
		toggleVisibilityOfElement(time, timeLabel, !TextUtils.isEmpty(timeValue));
		if (!TextUtils.isEmpty(timeValue)) {
			setValueForElement(time, timeValue);
		}
	}

	public void setTrackLabel(final String labelValue) {
		toggleVisibilityOfElement(label, labelLabel, !TextUtils.isEmpty(labelValue));
		if (!TextUtils.isEmpty(labelValue)) {
			setValueForElement(label, labelValue);
		}
	}

	public void setTrackMediumLabel(final String mediumLabel) {
		toggleVisibilityOfElement(mediumTitle, mediumTitleLabel, !TextUtils.isEmpty(mediumLabel));
		if (!TextUtils.isEmpty(mediumLabel)) {
			setValueForElement(mediumTitle, mediumLabel);
		}
	}

	/**
	 * INVISIBLE keeps the button's space in the layout while it is hidden.
	 */
	private void toggleVisibilityNextTrackButton(final boolean isVisible) {
		int visibility = isVisible ? VISIBLE : INVISIBLE;
		showNextTrack.setVisibility(visibility);
	}

	private void toggleVisibilityPreviousTrackButton(final boolean isVisible) {
		int visibility = isVisible ? VISIBLE : INVISIBLE;
		showPreviousTrack.setVisibility(visibility);
	}

	/**
	 * Keeps a reversed copy, so the caller's list (the loader's, the event's) keeps its order. The
	 * position starts at the last index, the first item as passed in; with 5 items it starts at 4.
	 * An empty list gives -1, which shows no entry, and a null list throws.
	 */
	public void updatePlaylist(List<MDRJumpOnAirPlaylistItem> playlist) {
		this.playlist = new ArrayList<>(playlist);
		Collections.reverse(this.playlist);
		currentDisplayedPlaylistEntryPosition = playlist.size() - 1;
		updatePlaylistEntryTrackInformation();
		updateForwardAndBackButtonContainerVisibility();
	}

	public void updatePlaylistHtmlUrl(String htmlUrl) {
		// Empty or null input is ignored, so an earlier URL survives an update without one.
		if (!TextUtils.isEmpty(htmlUrl)) {
			playlistHtmlUrl = htmlUrl;
		}
	}

	private void updatePlaylistEntryTrackInformation() {
		// Next shows only below the last index and previous only above 0; with 3 items at index 2,
		// next is hidden and previous shown.
		toggleVisibilityNextTrackButton(currentDisplayedPlaylistEntryPosition < playlist.size() - 1);
		toggleVisibilityPreviousTrackButton(currentDisplayedPlaylistEntryPosition > 0);

		if (playlist != null && !playlist.isEmpty() &&
			currentDisplayedPlaylistEntryPosition >= 0 &&
			currentDisplayedPlaylistEntryPosition < playlist.size()) {

			MDRJumpOnAirPlaylistItem playlistEntry = playlist.get(currentDisplayedPlaylistEntryPosition);
			setTrackTitle(playlistEntry.getTitle());
			// With an interpret present, the composer and interpret rows show the same text; with
			// it empty, the composer row shows the author and the interpret row is hidden. The
			// label and medium rows are not set here.
			setTrackComposer(TextUtils.isEmpty(playlistEntry.getInterpret()) ? playlistEntry.getAuthor() : playlistEntry.getInterpret());
			setTrackInterpret(playlistEntry.getInterpret());
			setTrackPlayTime(playlistEntry.getTime());
		}
	}

	private void updateForwardAndBackButtonContainerVisibility() {
		if (playlist != null) {
			// The navigation controls show only for two or more entries, since one or none leaves
			// nothing to step to.
			boolean isSizeGreaterThanOne = playlist.size() > 1;
			int toggleVisibility = isSizeGreaterThanOne ? VISIBLE : GONE;
			playlistNavigationControls.setVisibility(toggleVisibility);
		}
	}

	public void showAdditionalTrackInformationContainer() {
		final int targetHeight = getTargetHeight();

		final int currentInitialHeight = getHeight();
		// Example: starting at 0 px with a target of 240 px leaves 240 to grow, and a frame at
		// interpolated time 0.5 sets 0 + 240 × 0.5 = 120.
		final int remainingMissingHeight = targetHeight - currentInitialHeight;

		// Set initial height for the animation
		getLayoutParams().height = (getLayoutParams().height > 0) ? getLayoutParams().height : 1;
		// The params height set just above replaces any value that isn't positive, including
		// WRAP_CONTENT and MATCH_PARENT, with 1 px, so the widget starts from a fixed height; a
		// positive height is kept.
		setVisibility(View.VISIBLE);

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame switches to WRAP_CONTENT instead of the measured pixels, so the
				// widget keeps fitting its content when rows are later hidden or shown.
				getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (remainingMissingHeight * interpolatedTime + currentInitialHeight);
				requestLayout();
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
				// Tracking is logged only when the expansion finishes.
				IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
				ComScoreLogger.getInstance().logPageView(getContext().getString(R.string.comscore_page_title_playlist), "list");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		startAnimation(animation);

		isContainerVisible = true;

	}

	public void hideAdditionalTrackInformationContainer(@Nullable final Animation.AnimationListener animationListener) {
		// The height shrinks from the current laid-out height to 0; with 240 px, interpolated time
		// 0.25 gives 180.
		final int currentHeight = getHeight();
		// Made visible so the shrinking frames are drawn even if the widget was hidden before.
		setVisibility(View.VISIBLE);

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				getLayoutParams().height = (int) (currentHeight * (1 - interpolatedTime));
				requestLayout();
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
				// Each callback is forwarded to the optional listener, which may be null, as in
				// the whole-playlist click.
				if (animationListener != null) {
					animationListener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The params height is left at 0 from the last frame, which a later expand
				// replaces with 1 px.
				setVisibility(View.INVISIBLE);
				if (animationListener != null) {
					animationListener.onAnimationEnd(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (animationListener != null) {
					animationListener.onAnimationRepeat(animation);
				}
			}
		});

		startAnimation(animation);

		isContainerVisible = false;
	}

	public boolean isVisible() {
		return isContainerVisible;
	}

	/**
	 * Measures at the parent's width with free height; the result is only used as the expand
	 * target.
	 */
	public int getTargetHeight() {
		// Needs a parent that is a View; a parent not yet laid out has width 0, and the height is
		// then measured at zero width.
		measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return getMeasuredHeight();
	}

	@OnClick(R.id.textView_show_previous_track)
	public void onPreviousTrackButtonClicked() {
		// Lower indexes are later items in the caller's order, and the guard stops at index 0, the
		// caller's last item.
		if (currentDisplayedPlaylistEntryPosition != 0) {
			--currentDisplayedPlaylistEntryPosition;
			updatePlaylistEntryTrackInformation();
		}
	}

	@OnClick(R.id.textView_show_next_track)
	public void onNextTrackButtonClicked() {
		// Higher indexes lead back toward the caller's first item at the last index, where
		// updatePlaylist started.
		if (currentDisplayedPlaylistEntryPosition < playlist.size() - 1) {
			++currentDisplayedPlaylistEntryPosition;
			updatePlaylistEntryTrackInformation();
		}
	}

	@OnClick(R.id.textView_whole_playlist)
	public void onShowWholePlaylistClicked() {
		// Without a URL the click does nothing; otherwise the playlist is requested, the widget
		// collapses without a listener, and a visibility-changed event with false follows.
		if (!TextUtils.isEmpty(playlistHtmlUrl)) {
			EventBusProvider.getInstance().post(new ShowPlaylistEvent(playlistHtmlUrl));
			hideAdditionalTrackInformationContainer(null);
			EventBusProvider.getInstance().post(new MediaPlayerPlaylistVisibilityChangedEvent(false));
		}
	}
}
