package com.zallador.mdrmigration.views;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.OnConfigurationChangedEvent;
import com.zallador.mdrmigration.events.SubNavigationSelectedEvent;
import com.zallador.mdrmigration.interfaces.ISubNavigationEntry;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Horizontally scrolling tab strip that centres the selected item, posts selection events, and
 * damps fling overscroll.
 */
public class SubNavigation extends HorizontalScrollView implements View.OnClickListener {

    private static final String TAG = SubNavigation.class.getSimpleName();

    /**
     * Overscroll may reach display width / 2.5, e.g. 1080 px gives 432 px.
     */
    private static final double WIDTH_DEVIDER_OVERSCROLL_DISTANCE = 2.5;

    private static final long ANIMATION_DURATION = 1000;


    /**
     * This interval controlls how fast the overscroll animation slows down
     */
    private int mAnimTime;

    /**
     * Controlls the translation of the overscroll.
     */
    private TimeInterpolator mInterpolator;

    /**
     * This values stores the max overscroll distance.
     */
    private int mMaxOverscrollDistance;

    /**
     * used to controll the overscroll translations with help of the interpolator.
     */
    private long mStartTime;

    @Bind(R.id.navigation_element_container)
    public LinearLayout navigationItemContainer;

    protected List<ISubNavigationEntry> navigationItems;

    /**
     * Index of the currently selected navigation item
     */
    protected int currentSelectedIndex = -1;

    int screenWidth;

    View view;

    private Animation animation;

    public SubNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        view = LayoutInflater.from(context).inflate(R.layout.sub_navigation, this, true);
        ButterKnife.bind(this, view);

        view.setHorizontalScrollBarEnabled(false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The width is read once here and only refreshed by tablet configuration events.
        screenWidth = display.getWidth();

        init();
    }

    private void init() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;

        mMaxOverscrollDistance = (int) (displayWidth / WIDTH_DEVIDER_OVERSCROLL_DISTANCE);

        mAnimTime = 1000;

        mInterpolator = new DecelerateInterpolator(2f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration is tied to window attachment and paired with unregister on detach.
        EventBusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusProvider.getInstance().unregister(this);
    }

    /**
     * Replaces all items; currentSelectedIndex is not reset, so it may point past the new list
     * until layout clamps nothing.
     */
    public void setNavigationItems(List<ISubNavigationEntry> navigationItems) {

        navigationItemContainer.removeAllViews();

        this.navigationItems = navigationItems;

        for (ISubNavigationEntry item : this.navigationItems) {
            // The type returned by LayoutInflater#inflate must be set according to our xml
            CustomTextView navigationTextItem = (CustomTextView) LayoutInflater.from(getContext()).inflate(R.layout.sub_navigation_item, null);

            if (item.useIconFont()) {
                navigationTextItem.setFontType("MDR_icons");
            }

            navigationTextItem.setText(item.getLabel());
            navigationTextItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            navigationTextItem.setClickable(true);
            navigationTextItem.setOnClickListener(this);
            navigationTextItem.setBackgroundColor(getResources().getColor(R.color.sub_navigation_background_color));
            navigationTextItem.setTextColor(getResources().getColor(R.color.sub_navigation_font_color));

            navigationItemContainer.addView(navigationTextItem);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Each layout pass scrolls the current item to the centre again, now that its place is
        // known; the selection event is posted only when an item is selected.
        View navigationItem = navigationItemContainer.getChildAt(currentSelectedIndex);
        if (navigationItem != null) {
            smoothScrollToXPosition(navigationItem.getLeft() - (screenWidth / 2) + (navigationItem.getWidth() / 2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        View firstNavigationItem = navigationItemContainer.getChildAt(0);
        View lastNavigationItem = navigationItemContainer.getChildAt(navigationItemContainer.getChildCount() - 1);

        // Padding of (screen − item width) / 2 on each side lets the first and last items scroll
        // to the centre.
        if ((firstNavigationItem != null) && (lastNavigationItem != null)) {
            // Manually setting the padding so that the first and last items will land at the center of the screen
            navigationItemContainer.setPadding((screenWidth - firstNavigationItem.getWidth()) / 2, 0, (screenWidth - lastNavigationItem.getWidth()) / 2, 0);
        }
    }


    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The horizontal max overscroll: the full distance while touching, decaying after release.
        int distance = mMaxOverscrollDistance;

        if (isTouchEvent) {
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
        } else {

            long currentTime = AnimationUtils.currentAnimationTimeMillis();

            long elapsedTime = currentTime - mStartTime;
            // t stays at 1 from mAnimTime ms on, where the limit has decayed to zero.
            float t = Math.min(elapsedTime / (float) mAnimTime, 1f);

            float value = mInterpolator.getInterpolation(t);

            if (value > 1f) {
                value = 1f;
            }

            // Example: value 0.75 with 432 px leaves 432 − 324 = 108 px.
            distance = (int) (distance - (distance * value));
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, distance, maxOverScrollY, isTouchEvent);
    }

    public void setItemActive(final int index) {

        // Indexes at or beyond the child count are ignored; -1 only clears the old highlight.
        if (navigationItemContainer.getChildCount() > index) {

            if (currentSelectedIndex != index) {
            }

            // Reset the style of the current item
            applyNavigationItemStyle(currentSelectedIndex, getResources().getColor(R.color.sub_navigation_background_color), getResources().getColor(R.color.sub_navigation_font_color));

            currentSelectedIndex = index;

            if (index >= 0) {
                // Style and scroll to the new item
                applyNavigationItemStyle(currentSelectedIndex, getResources().getColor(R.color.sub_navigation_background_color_selected), getResources().getColor(R.color.sub_navigation_font_color_selected));

                itemSelectionChanged(index);

                // Finally, scroll the view the the current active view
                View navigationItem = navigationItemContainer.getChildAt(index);
                // Scrolls so that the item's centre lines up with the screen centre.
                smoothScrollToXPosition(navigationItem.getLeft() - (screenWidth / 2) + (navigationItem.getWidth() / 2));
            }
        }
    }

    /**
     * This method is called after an item was selected in the sub_navigation
     *
     * @param index: The index of the selected item
     */
    public void itemSelectionChanged(int index) {
        // navigationItems must be set and hold index, or this throws.
        EventBusProvider.getInstance().post(new SubNavigationSelectedEvent(navigationItems.get(index)));
    }

    protected void smoothScrollToXPosition(final int targetXPos) {

        // Cancel any animation currently in progress
        if (animation != null) {
            animation.cancel();
        }

        // The start position is captured once, so the animation interpolates between fixed
        // endpoints.
        final int currentXPos = getScrollX();

        // Create a new animation for these new X positions
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Calculate the step this iteration is at
                int delta = targetXPos - currentXPos;
                int xPos = (int) (currentXPos + (delta * interpolatedTime));

                SubNavigation.this.scrollTo(xPos, 0);
            }
        };

        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new DecelerateInterpolator(2f));

        startAnimation(animation);
    }

    protected void applyNavigationItemStyle(int index, int backgroundColor, int fontColor) {
        if (navigationItemContainer.getChildCount() > index) {
            if (index >= 0) {
                TextView navigationItem = (TextView) navigationItemContainer.getChildAt(index);
                navigationItem.setBackgroundColor(backgroundColor);
                navigationItem.setTextColor(fontColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The child's position in the container is its index in navigationItems, because both are
        // filled in the same order.
        int indexOfChild = ((ViewGroup) v.getParent()).indexOfChild(v);
        setItemActive(indexOfChild);
    }

    public List<ISubNavigationEntry> getNavigationItems() {
        return navigationItems;
    }

    public int getIndexOfSelectedItem() {
        return currentSelectedIndex;
    }

    // -- Getters / Setter
    public int getCurrentSelectedIndex() {
        return currentSelectedIndex;
    }

    public void setCurrentSelectedIndex(int currentSelectedIndex) {
        this.currentSelectedIndex = currentSelectedIndex;
    }

    @Subscribe
    public void onConfigurationChangedEvent(OnConfigurationChangedEvent event) {
        // Only tablets refresh the width; on other devices it keeps the value from construction.
        if ((event != null) && UIUtils.isTablet(getContext())) {
            screenWidth = UIUtils.getDeviceScreenWidth(getContext());
        }
    }

}
