package com.zallador.mdrmigration.views;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import com.zallador.mdrmigration.events.TrafficTabSelectionChanged;
import com.zallador.mdrmigration.fragments.TrafficFilterFragment;
import com.zallador.mdrmigration.fragments.TrafficListFragment;
import com.zallador.mdrmigration.fragments.TrafficMapFragment;
import com.zallador.mdrmigration.fragments.TrafficReportFragment;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Horizontally scrolling tab bar for the traffic section; tabs are centered on selection and
 * over-scroll springs back.
 */
public class TrafficTabNavigation extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The fraction (inverse) of the screen width which indicates the maximum possible over scroll distance off the left and right screen edges.
     */
    private static final double WIDTH_DEVIDER_OVERSCROLL_DISTANCE = 3.5;

    /**
     * A value of the selected index when no traffic tab is selected
     */
    public static final int UNSELECTED = -1;

    /**
     * The traffic options a tab can stand for, each with its icon code
     */
    public enum TRAFFIC_OPTIONS {
        MAP("\ue634"), LIST("\ue600"), FILTER("\ue629"), REPORT("\ue62a");
        private String iconCode;

        TRAFFIC_OPTIONS(String iconCode) {
            this.iconCode = iconCode;
        }

        //Get the icon code for the option
        public String getIconCode() {
            return iconCode;
        }
    }

    /**
     * Matched against the lowercased item title to pick a traffic option.
     */
    private final String LISTE = "liste";
    private final String KARTE = "karte";
    private final String MELDEN = "melden";
    private final String FILTER = "filter";
    private List<NavigationSubItem> items;
    private static final long ANIMATION_DURATION = 1000L;
    private static final int TAB_TEXT_SIZE = 24;

    /**
     * reference to the root view.
     */
    View view;

    /**
     * Reference to the container of all tab items
     */
    @Bind(R.id.navigation_element_container)
    public LinearLayout navigationItemContainer;

    /**
     * The current selected index. Default is {@link #UNSELECTED}.
     */
    protected int currentSelectedIndex = UNSELECTED;

    /**
     * The view animation which is used for smooth tab scrolling
     */
    private Animation animation;

    /**
     * The width of the screen in pixels
     */
    int screenWidth;

    public TrafficTabNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        view = LayoutInflater.from(context).inflate(R.layout.sub_navigation, this, true);
        ButterKnife.bind(this, view);
        view.setHorizontalScrollBarEnabled(false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Screen width used for centering; replaced on tablets when a configuration change event
        // arrives.
        screenWidth = display.getWidth();

        init();
    }

    /**
     * over-scroll handling
     */
    private int mMaxOverscrollDistance;
    private long mStartTime;
    private int mAnimTime;
    private TimeInterpolator mInterpolator;

    private void init() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Max over-scroll is screen width divided by 3.5, e.g. 1080 px gives 308 px.
        mMaxOverscrollDistance = (int) ((double) screenWidth / WIDTH_DEVIDER_OVERSCROLL_DISTANCE);
        mAnimTime = 1000;
        mInterpolator = new DecelerateInterpolator(2f);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int distance;

        // A touch resets the allowed over-scroll to the maximum and restarts the decay timer.
        if (isTouchEvent) {
            distance = mMaxOverscrollDistance;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
        } else {

            long delta = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
            // t grows from 0 over mAnimTime ms; the interpolation is capped at 1 so the distance
            // never goes below zero.
            float t = (float) delta / (float) mAnimTime;
            float interpolation = mInterpolator.getInterpolation(t);
            if (interpolation > 1f) {
                interpolation = 1f;
            }

            // Allowed over-scroll shrinks from the maximum to 0 as the fling continues, e.g. at
            // interpolation 0.5 half remains.
            distance = (int) ((float) mMaxOverscrollDistance - ((float) mMaxOverscrollDistance * interpolation));

        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, distance, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach so the bus does not keep detached
        // views.
        EventBusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusProvider.getInstance().unregister(this);
    }

    /**
     * Set the navigation items to be shown as tabs
     *
     * @param items
     */
    public void setNavigationItems(List<NavigationSubItem> items) {
        // Tabs are appended, not replaced; calling this twice duplicates them. The first tab is
        // then selected.
        this.items = items;

        for (NavigationSubItem item : items) {
            View tabItemView = getViewForTab(item);
            navigationItemContainer.addView(tabItemView);
        }

        setItemActive(0);
    }

    private View getViewForTab(NavigationSubItem item) {
        CustomTextView navigationTextItem = (CustomTextView) LayoutInflater.from(getContext()).inflate(R.layout.sub_navigation_item, null);

        // A non-empty alternate title is an icon glyph drawn with the icon font at a larger size.
        if (TextUtils.isEmpty(item.getTitleAlt())) {
            // standard string text
            navigationTextItem.setText(item.getTitle());
        } else {
            // icon based text using the internal font
            navigationTextItem.setText(item.getTitleAlt());
            navigationTextItem.setFontType("MDR_icons");
            navigationTextItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE);
        }

        navigationTextItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        navigationTextItem.setClickable(true);
        navigationTextItem.setOnClickListener(this);
        // set the default colors for the sub navigation items
        navigationTextItem.setBackgroundColor(getResources().getColor(R.color.sub_navigation_background_color));
        navigationTextItem.setTextColor(getResources().getColor(R.color.sub_navigation_font_color));
        return navigationTextItem;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-applies the selection after every layout so child positions are known for the scroll
        // target.
        setItemActive(currentSelectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // update paddings of container to center the first and the last element
        View firstChild = navigationItemContainer.getChildAt(0);
        View lastChild = navigationItemContainer.getChildAt(navigationItemContainer.getChildCount() - 1);
        if (firstChild != null && lastChild != null) {
            // Side padding of half the screen minus half the edge child lets the first and last
            // tab scroll to the center.
            navigationItemContainer.setPadding((screenWidth - firstChild.getWidth()) / 2, 0, (screenWidth - lastChild.getWidth()) / 2, 0);
        }
    }

    /**
     * Activates the item with the specified index and scrolls smoothly to it.
     *
     * @param index
     */
    public void setItemActive(int index) {
        // Indexes at or beyond the child count are ignored; UNSELECTED only clears the current
        // style.
        if (navigationItemContainer.getChildCount() > index) {
            // An event is posted only when the index actually changes, but styling and scrolling
            // run every time.
            boolean selected = currentSelectedIndex != index;

            // Disable active style for the current checked item
            applyNavigationItemStyle(currentSelectedIndex, getResources().getColor(R.color.sub_navigation_background_color), getResources().getColor(R.color.sub_navigation_font_color));

            // Update selectedItem and apply active style
            currentSelectedIndex = index;
            if (index >= 0) {
                applyNavigationItemStyle(currentSelectedIndex, getResources().getColor(R.color.sub_navigation_background_color_selected), getResources().getColor(R.color.sub_navigation_font_color_selected));

                if (selected) {
                    itemSelectionChanged(index);
                }

                // Scroll smoothly to the center of the item
                View item = navigationItemContainer.getChildAt(index);
                // Target scroll X puts the item's center at the screen's center.
                smoothScrollToXPosition(item.getLeft() - (screenWidth / 2) + (item.getWidth() / 2));
            }
        }
    }

    /*
     * Posts the traffic option of the current selected item on the event bus
     */
    public void itemSelectionChanged(int index) {
        // Reads the stored selected index, which setItemActive updates before calling this.
        EventBusProvider.getInstance().post(new TrafficTabSelectionChanged(matchNavigationItemToTrafficOption(items.get(getCurrentSelectedIndex()))));
    }

    /**
     * Use animation to scroll to a given target X smoothly. Used internally, won't be necessary to call directly from outside.
     *
     * @param targetXPos
     */
    protected void smoothScrollToXPosition(final int targetXPos) {
        // A running scroll animation is cancelled so a new selection starts from the current
        // position.
        if (animation != null) {
            animation.cancel();
        }

        final int currentXPos = getScrollX();
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Interpolates linearly from the start position to the target by the animation's
                // eased time.
                scrollTo((int) (currentXPos + (targetXPos - currentXPos) * interpolatedTime), 0);
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new DecelerateInterpolator(2f));
        startAnimation(animation);
    }

    /**
     * Apply the styles for an navigation item on the given index (if it exists).
     *
     * @param index The index of the item
     * @param backgroundColor The background color of the item
     * @param fontColor The text color of the item
     */
    protected void applyNavigationItemStyle(int index, int backgroundColor, int fontColor) {
        if (navigationItemContainer.getChildCount() > index && index >= 0) {
            TextView navigationItem = (TextView) navigationItemContainer.getChildAt(index);
            navigationItem.setBackgroundColor(backgroundColor);
            navigationItem.setTextColor(fontColor);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked tab's position in its parent is the tab index.
        int selectedIndex = ((ViewGroup) v.getParent()).indexOfChild(v);
        setItemActive(selectedIndex);
    }

    public int getIndexOfSelectedItem() {
        return currentSelectedIndex;
    }

    public int getCurrentSelectedIndex() {
        return currentSelectedIndex;
    }

    public void setCurrentSelectedIndex(int currentSelectedIndex) {
        this.currentSelectedIndex = currentSelectedIndex;
    }

    public Fragment getFragmentForSubItem(NavigationSubItem navigationCurrentSubItem) {
        Fragment fragment;
        TRAFFIC_OPTIONS selectedOption = matchNavigationItemToTrafficOption(navigationCurrentSubItem);
        // Every option is handled; the default branch is reached only by an unmapped value.
        switch (selectedOption) {
            case MAP:
                fragment = new TrafficMapFragment();
                break;
            case LIST:
                fragment = new TrafficListFragment();
                break;
            case FILTER:
                fragment = new TrafficFilterFragment();
                break;
            case REPORT:
                fragment = new TrafficReportFragment();
                break;
            default:
                throw new IllegalStateException("No fragment available for the current selected tab index: " + getCurrentSelectedIndex());
        }
        return fragment;
    }

    public Fragment getFragmentForSelectedItem() {
        return getFragmentForSubItem(items.get(getCurrentSelectedIndex()));
    }

    private TRAFFIC_OPTIONS matchNavigationItemToTrafficOption(NavigationSubItem navigationItem) {
        TRAFFIC_OPTIONS selectedOption;
        // Lowercasing makes the match case-insensitive; any other title throws.
        switch (navigationItem.getTitle().toLowerCase()) {
            case LISTE:
                selectedOption = TRAFFIC_OPTIONS.LIST;
                break;
            case KARTE:
                selectedOption = TRAFFIC_OPTIONS.MAP;
                break;
            case FILTER:
                selectedOption = TRAFFIC_OPTIONS.FILTER;
                break;
            case MELDEN:
                selectedOption = TRAFFIC_OPTIONS.REPORT;
                break;
            default:
                throw new IllegalStateException("No fragment available for the current selected tab index: " + getCurrentSelectedIndex());
        }
        return selectedOption;
    }

    /**
     * Handles the configuration changes event if set
     *
     * @param event - the original event
     */
    @Subscribe
    public void onConfigurationChangedEvent(OnConfigurationChangedEvent event) {
        // Only tablets update the stored screen width on configuration change.
        if (event != null && UIUtils.isTablet(getContext())) {
            screenWidth = UIUtils.getDeviceScreenWidth(getContext());
        }
    }
}
