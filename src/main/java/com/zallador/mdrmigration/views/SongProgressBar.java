/*
 * Draws a horizontal progress bar by giving an inner layout a width equal to the current
 * percentage (0 to 100) of the inflated view's width. updateProgress clamps the value, stores it
 * and resizes the inner layout; animateProgress drives updateProgress from a linear animation
 * running from a start value to 100 over a given number of seconds. A SongProgressCompleteEvent is
 * posted on the shared event bus when such a run ends at 100, or at once when no positive time is
 * given.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.SongProgressCompleteEvent;
import com.zallador.mdrmigration.model.EventBusProvider;

public class SongProgressBar extends LinearLayout {

    public static final float MIN_PROGRESS_VALUE = 0.0f;
    public static final float MAX_PROGRESS_VALUE = 100.0f;


    private float currentProgress = 0.0f;

    @Bind(R.id.progressed_bar)
    public LinearLayout progressedBar;

    private Animation animation = null;

    View view;

    public SongProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        view = LayoutInflater.from(context).inflate(R.layout.song_progress_bar, this, true);
        ButterKnife.bind(this, view);

        if (attrs != null) {
            // android:progress is read as an int with default 0 and widened to float, e.g. 42
            // becomes 42.0.
            currentProgress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0);
        }

        updateProgress(currentProgress);
    }

    public void updateProgress(float progress) {
        if (progress < MIN_PROGRESS_VALUE) {
            Log.w("SongProgressBar", "Called updateProgress with parameter progress < 0: " + progress);
            progress = MIN_PROGRESS_VALUE;
        }

        if (progress > MAX_PROGRESS_VALUE) {
            Log.w("SongProgressBar", "Called updateProgress with parameter progress > 100: " + progress);
            progress = MAX_PROGRESS_VALUE;
        }

        this.currentProgress = progress;
        resizeProgressBar();
    }

    private void resizeProgressBar() {
        int totalSize = view.getWidth();
        // Example: a 400 px width at progress 25 gives 400 * 25 / 100 = 100 px; any fraction is
        // dropped by the int cast.
        int currentSize = ((int) (totalSize * currentProgress / 100));
        LayoutParams params = new LayoutParams(currentSize, LinearLayout.LayoutParams.MATCH_PARENT);

        progressedBar.setLayoutParams(params);
        progressedBar.invalidate();
    }


    public void animateProgress(final float initialProgress, final int secondsUntilCompletion, final boolean setFillAfter) {

        // The earlier animation is cancelled and cleared first so only one run drives the bar.
        if (animation != null) {
            animation.cancel();
        }
        clearAnimation();

        if (secondsUntilCompletion > 0) {
            updateProgress(initialProgress);
            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // With initialProgress 40 and interpolatedTime 0.5 the bar is set to 40 + 60 *
                    // 0.5 = 70.
                    SongProgressBar.this.updateProgress(initialProgress + (MAX_PROGRESS_VALUE - initialProgress) * interpolatedTime);
                }
            };

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only a run whose last applied value is exactly 100 counts as complete;
                    // otherwise, with fill-after, the stored value is applied again so the bar
                    // keeps its width.
                    if (currentProgress == MAX_PROGRESS_VALUE) {
                        // The animation is complete, post a SongProgressCompleteEvent
                        EventBusProvider.getInstance().post(new SongProgressCompleteEvent());
                    } else if (setFillAfter) {
                        updateProgress(getCurrentProgress());
                    }

                }
            });

            animation.setFillAfter(setFillAfter);
            // Seconds become the milliseconds setDuration expects, e.g. 3 becomes 3000.
            animation.setDuration(secondsUntilCompletion * 1000);
            animation.setInterpolator(new LinearInterpolator());
            startAnimation(animation);


        } else {
            // With zero or negative seconds the event is posted first, then the bar jumps to 100.
            EventBusProvider.getInstance().post(new SongProgressCompleteEvent());
            updateProgress(MAX_PROGRESS_VALUE);
        }

    }

    /**
     * Stops the progression at the current percentage
     */
    public void stopProgress() {
        // Clearing leaves currentProgress at the last value the animation applied.
        if (animation != null)
            clearAnimation();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

}
