package com.zallador.mdrmigration.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.ProgressSliderChangedEvent;
import com.zallador.mdrmigration.events.ProgressSliderMovedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;

/**
 * A song progress slider widget that allows the user to slide through the duration of a song
 */
@SuppressLint("ClickableViewAccessibility")
public class SongProgressSlider extends ImageView implements View.OnTouchListener {

    public static final float MIN_PROGRESS_VALUE = 0.0f;
    public static final float MAX_PROGRESS_VALUE = 100.0f;

    private float currentProgress = 0.0f;

    View view;

    private Animation animation = null;

    /**
     * Indicates if the slider's progress animation was in progress
     */
    private boolean animationStarted = false;

    /**
     * Image thumb that follows touch input and can be animated across its parent, which is treated
     * as 0..100%.
     */
    public SongProgressSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isDispatched = false;

        switch (MotionEventCompat.getActionMasked(event)) {

            case MotionEvent.ACTION_DOWN:
                // Animation state is captured at touch-down so ACTION_UP only posts the release
                // event if the press actually interrupted an animation.
                animationStarted = hasAnimationStarted();
                if (animationStarted) {
                    EventBusProvider.getInstance().post(new ProgressSliderChangedEvent(true));
                }

                isDispatched = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // The slider's X plus the touch X inside it gives the position in the parent.
                float progress = getProgressForSlider(getX() + event.getX());

                // Publish the event and update the slider's progress
                EventBusProvider.getInstance().post(new ProgressSliderMovedEvent(progress));
                // Out-of-range positions, such as dragging past the parent, are clamped here to
                // 0..100.
                updateProgress(progress);

                isDispatched = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (animationStarted) {
                    animationStarted = false;
                    EventBusProvider.getInstance().post(new ProgressSliderChangedEvent(false));
                }

                isDispatched = true;
                break;
        }

        // Other actions return false; a cancel, e.g. when the parent takes the gesture, releases
        // like an up.
        return isDispatched;
    }


    /**
     * Calculates the progress parameter for a slider, given the X position of the slider
     *
     * @param sliderXPosition The X position, in pixels
     * @return The progress parameter that reprsents this position
     */
    private float getProgressForSlider(float sliderXPosition) {
        float currentProgress;
        if (getParent() != null) {
            // A parent width of 0 gives float division by zero, which yields infinity or NaN
            // instead of an exception.
            int containerWidth = ((View) this.getParent()).getWidth();

            // The parent view's width represents a progress of 100%, we calculate our current position as a percentage of that 100%
            currentProgress = (int) (100 * sliderXPosition / containerWidth);
        } else {
            currentProgress = this.currentProgress;
        }

        return currentProgress;
    }

    /**
     * Checks if the slider is currently animating
     *
     * @return true if this slider is currently animating
     */
    private boolean hasAnimationStarted() {
        // True only between start and end, so an animation that was created but not yet drawn
        // counts as not started.
        return (animation != null) && (!animation.hasEnded()) && animation.hasStarted();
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
        if (this.getParent() != null) {
            int containerWidth = ((View) this.getParent()).getWidth();
            // Example: a 600 px parent at 50% gives position 300 before the thumb offset is
            // subtracted.
            int currentPosition = (int) (containerWidth * currentProgress / 100);

            // We need to correct the current position by the slider's width to make sure it is show completely in the screen
            setX(currentPosition - UIUtils.dipToPx(7, getContext()));
        }
    }


    /**
     * Same contract as SongProgressBar.animateProgress, but no completion event is posted from
     * this view.
     */
    public void animateProgress(final float initialProgress, final int secondsUntilCompletion, final boolean setFillAfter) {

        if (animation != null) {
            animation.cancel();
        }
        // Cancelling and clearing first keeps a previous animation from overwriting the new start
        // value.
        clearAnimation();

        if (secondsUntilCompletion > 0) {
            updateProgress(initialProgress);
            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    SongProgressSlider.this.updateProgress(initialProgress + (MAX_PROGRESS_VALUE - initialProgress) * interpolatedTime);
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

                    // On a normal end progress equals 100 and nothing is re-applied; a cancelled,
                    // filled animation re-applies its last value.
                    if (currentProgress < MAX_PROGRESS_VALUE && setFillAfter) {
                        updateProgress(getCurrentProgress());
                    }
                }
            });

            animation.setFillAfter(setFillAfter);
            animation.setDuration(secondsUntilCompletion * 1000);
            animation.setInterpolator(new LinearInterpolator());
            startAnimation(animation);


        } else {
            updateProgress(MAX_PROGRESS_VALUE);
        }

    }

    /**
     * Stops the progression at the current percentage
     */
    public void stopProgress() {
        if (animation != null)
            clearAnimation();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

}
