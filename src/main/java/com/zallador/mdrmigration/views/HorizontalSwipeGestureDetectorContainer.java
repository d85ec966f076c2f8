package com.zallador.mdrmigration.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Container which only intercepts touch events once the user swipes horizontally by more than 2x the touch slop
 */
public class HorizontalSwipeGestureDetectorContainer extends LinearLayout {

    private static final String TAG = "SwipeContainer";

    private int touchSlop;
    private float initialXDownPosition;
    private boolean isScrolling = false;

    public HorizontalSwipeGestureDetectorContainer(Context context) {
        super(context);
        initView();
    }

    public HorizontalSwipeGestureDetectorContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalSwipeGestureDetectorContainer(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initView();
    }

    private void initView() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // Doubling the system touch slop means small horizontal drift still goes to child views;
        // only a wider, clearly deliberate swipe is taken by the container.
        touchSlop = viewConfiguration.getScaledTouchSlop() * 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh, so a swipe flag left from an earlier gesture cannot
                // make the container intercept.
                initialXDownPosition = ev.getX();
                isScrolling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    // Only horizontal distance counts; vertical movement never triggers
                    // interception, so vertical scrolling in children is unaffected.
                    float delta = Math.abs(initialXDownPosition - ev.getX());
                    if (delta > touchSlop) {
				/*
			 if user has scrolled more than allowed threshold (2x touchSlop), this must be
			 an intentional horizontal scroll and we want to intercept the event
			 therefore, we mark scrolling true and return true to intercept this event
			 */
                        isScrolling = true;
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // keep intercepting while a horizontal swipe is in progress
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel both end the gesture and reset the flag, leaving the container
                // ready for the next down event.
                isScrolling = false;
                return false;
        }

        // Any other action, such as a second pointer, is not intercepted.
        return false;
    }

}
