package com.zallador.mdrmigration.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Intercepts vertical SWIPE events. Once the finger has moved UP or DOWN further than four times the
 * scaled touch slop, the touch events are taken away from the children.
 * <p/>
 * Usage example: place this container around or inside the scroll view to support vertical SWIPE ACTION for this scroll view
 */
public class VerticalSwipeGestureDetectorContainer extends RelativeLayout {

    /**
     * Holds four times the system touch slop, not the plain slop.
     */
    private int touchSlop;
    private float initialYDownPosition;
    private boolean isScrolling=false;

    public VerticalSwipeGestureDetectorContainer(Context context) {
        super(context);
        initView();
    }

    public VerticalSwipeGestureDetectorContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalSwipeGestureDetectorContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // Multiplied by four so that small vertical drifts still reach the children, such as taps
        // or short scrolls.
        touchSlop = viewConfiguration.getScaledTouchSlop() * 4;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);


        boolean result = false;
        // The default branch sits before UP and CANCEL, but each case ends with break, so the
        // order has no effect.
        switch (action){
            case MotionEvent.ACTION_DOWN:
                initialYDownPosition = ev.getY();
                // Each new gesture starts out not intercepted.
                isScrolling=false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the drag has been taken over, the rest of the gesture stays with this
                // container.
                if (isScrolling) {
                    result = true;
                } else {
                    // Only vertical distance counts; a horizontal drag never triggers
                    // interception.
                    float yDiff = Math.abs(initialYDownPosition - ev.getY());
                    if (yDiff > touchSlop) {
                        isScrolling = true;
                        result = true;
                    }
                }
                break;
            default:
                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isScrolling = false;
                break;
        }
        return result;
    }

}
