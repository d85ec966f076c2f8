/*
 * Shows one floating popup over a fragment's view: it hosts a content fragment, points an arrow at
 * an anchor view and closes when the surrounding overlay is tapped. A caller gets the shared
 * instance, may set the arrow side, then calls show. show locks the drawer closed, swaps the
 * content fragment in and attaches the popup to the parent fragment's view. The first layout
 * afterwards positions the popup, which stays invisible until then. hide detaches it, removes the
 * content and unlocks the drawer.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.ChangeDrawerModeEvent;
import com.zallador.mdrmigration.fragments.TrafficReportFragment;
import com.zallador.mdrmigration.model.EventBusProvider;

public class PopupView extends RelativeLayout{
    @Bind(R.id.popup_fragment_wrapper) public LinearLayout popupFragmentWrapper;
    @Bind(R.id.popup_fragment) public FrameLayout popupFragment;
    @Bind(R.id.popup_arrow_top) public ImageView popupArrowTop;
    @Bind(R.id.popup_arrow_bottom) public ImageView popupArrowBottom;
    @Bind(R.id.popup_overlay_wrapper) public View popupOverlayWrapper;

    /**
     * TOP places the popup below the anchor with the arrow on its upper edge; BOTTOM places it
     * above the anchor with the arrow underneath.
     */
    public static final int ARROW_POSITION_TOP = 0;
    public static final int ARROW_POSITION_BOTTOM = 1;

    /**
     * The single instance keeps the context of its caller; a caller with another context, e.g. a
     * new activity, gets a new instance built from it.
     */
    private static PopupView instance = null;
    private View view;
    private Fragment parentFragment;
    private View anchorElement;
    /**
     * Neither show nor hide resets this, so a position set for one popup carries over to later
     * shows on the same instance.
     */
    private int arrowPosition = ARROW_POSITION_BOTTOM;
    /**
     * Minimum gap in pixels kept between the popup and the left and right screen edges.
     */
    private static final int POPUP_PADDING = 20;
    private Fragment contentFragment;
    /**
     * show clears this and the first onLayout afterwards sets it, so positioning runs once per
     * show rather than on every layout pass.
     */
    private boolean popupPositioned = false;

    private PopupView(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.popup, this, true);
        ButterKnife.bind(this, view);

        // Returning true consumes every touch on the overlay, so views beneath the popup get none;
        // an up after a down closes the popup.
        popupOverlayWrapper.setOnTouchListener(new View.OnTouchListener() {
            boolean clicked = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        clicked = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if(clicked) {
                            hide();
                        }
                        break;
                }
                return true;
            }
        });

    }


    public static PopupView getInstance(Context context){
        if (instance == null || instance.getContext() != context){
            instance = new PopupView(context);
        }
        return instance;
    }

    /**
     * Returns this so the position can be chained before show.
     */
    public PopupView setArrowPosition(int position){
        this.arrowPosition = position;
        return this;
    }

    public void show(Fragment parentFragment, Fragment contentFragment, View anchorElement) {
        // An open popup is closed first, which unlocks the drawer and removes the old content
        // before the new lock and fragment apply.
        if(isVisible()){
            hide();
        }
        EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
        popupPositioned = false;
        this.parentFragment = parentFragment;
        this.contentFragment = contentFragment;
        this.anchorElement = anchorElement;
        // The content goes into the popup_fragment container through the parent's fragment
        // manager; commit is asynchronous, so it may appear after show returns.
        FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
        ft.replace(R.id.popup_fragment, contentFragment);
        ft.commit();
        popupFragmentWrapper.setVisibility(INVISIBLE);

        // The shared instance may still sit in another view tree, and a view can have only one
        // parent, so it is detached first.
        if(this.getParent() != null){
            ((ViewGroup) this.getParent()).removeView(this);
        }

        ((ViewGroup) parentFragment.getView()).addView(this);
    }

    public void hide(){
        if(parentFragment == null || parentFragment.getView() == null){
            return;
        }
        if(contentFragment instanceof TrafficReportFragment){
            ((TrafficReportFragment)contentFragment).clearPrefs();
        }
        ((ViewGroup) parentFragment.getView()).removeView(this);
        FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
        ft.remove(contentFragment);
        ft.commit();
        // Unlocking here pairs with the lock posted in show.
        EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_UNLOCKED));
    }

    public boolean isVisible(){
        return this.getParent() != null && contentFragment.isVisible();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!popupPositioned) {
            popupPositioned = true;

            // Posting defers the measurement until after this layout pass, when the popup and the
            // anchor have their sizes and screen positions.
            post(new Runnable() {
                @Override
                public void run() {
                    Display display = parentFragment.getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    int[] location = new int[2];
                    anchorElement.getLocationOnScreen(location);

                    // Centres the popup on the anchor, e.g. an anchor at x 100 with width 60 and a
                    // popup 200 wide gives 100 + 30 - 100 = 30.
                    int marginLeft = location[0] + anchorElement.getWidth() / 2 - popupFragment.getWidth() / 2;

                    // Clamps the value to the range from 20 to screen width - 20 - popup width; an
                    // anchor at x 0 in the example gives -70, which is raised to 20.
                    if (marginLeft < POPUP_PADDING) {
                        marginLeft = POPUP_PADDING;
                    }
                    if (marginLeft > size.x - POPUP_PADDING - popupFragment.getWidth()) {
                        marginLeft = size.x - POPUP_PADDING - popupFragment.getWidth();
                    }

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupFragmentWrapper.getLayoutParams();
                    int marginTop = 0;
                    int marginBottom = 0;
                    LinearLayout.LayoutParams lpArrow;

                    if (arrowPosition == ARROW_POSITION_TOP) {
                        marginTop = location[1] - UIUtils.getStatusBarHeight(getContext()) + anchorElement.getHeight();
                        // Passing 0 removes the opposite alignment left over from an earlier show,
                        // since these layout params persist on the shared instance.
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        popupArrowBottom.setVisibility(GONE);
                        popupArrowTop.setVisibility(VISIBLE);
                        lpArrow = (LinearLayout.LayoutParams) popupArrowTop.getLayoutParams();
                    } else {
                        // Distance from the anchor's top edge to the bottom of the display, so the
                        // popup ends just above the anchor.
                        marginBottom = size.y - location[1];
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        popupArrowTop.setVisibility(GONE);
                        popupArrowBottom.setVisibility(VISIBLE);
                        lpArrow = (LinearLayout.LayoutParams) popupArrowBottom.getLayoutParams();
                    }

                    // Centres the arrow under the anchor within the wrapper; in the example a 20
                    // px arrow gives 100 + 30 - 10 - 30 = 90.
                    int arrowMarginLeft = location[0] + anchorElement.getWidth() / 2 - popupArrowTop.getWidth() / 2 - marginLeft;
                    lpArrow.setMargins(arrowMarginLeft, 0, 0, 0);

                    popupArrowTop.setLayoutParams(lpArrow);
                    popupArrowBottom.setLayoutParams(lpArrow);
                    lp.setMargins(marginLeft, marginTop, 0, marginBottom);
                    popupFragmentWrapper.setLayoutParams(lp);
                    popupFragmentWrapper.setVisibility(VISIBLE);

                }
            });

        }

    }

    public Fragment getParentFragment(){
        return parentFragment;
    }

}
