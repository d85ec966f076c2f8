/*
 * A like/dislike control that sends a SongVoteEvent with true for like or false for dislike when
 * the like or dislike view is tapped. Voting slides the chosen button to the center position and
 * fades the other out. It then hides both buttons and shows the center image with the chosen
 * button's drawable. Reversing a vote slides the center image back to the button's place and fades
 * the other button in. The start x positions are recorded once on the first action, and
 * widgetAllowed and dislikeAllowed decide which buttons may appear. restoreWidgetState moves from
 * the current state to another, with or without animation.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.SongVoteEvent;
import com.zallador.mdrmigration.model.EventBusProvider;

public class VotingWidget extends LinearLayout {

    @Bind(R.id.voting_widget_like)
    public ImageView likeBtn;

    @Bind(R.id.voting_widget_dislike)
    public ImageView dislikeBtn;

    @Bind(R.id.voting_widget_center)
    public ImageView centerBtn;

    /**
     * Only the null check on these matters: it marks whether initLPs has already recorded the
     * start positions.
     */
    private ViewGroup.MarginLayoutParams lpDislikeButton;
    private ViewGroup.MarginLayoutParams lpLikeButton;

    /**
     * Original x positions, read once in initLPs. They serve as the animation endpoints and as the
     * places where buttons are put back after a move.
     */
    private float startXLike;
    private float startXCenter;
    private float startXDislike;

    /**
     * Set by animateButtons to like or dislike and by invertButtonAnimation to none.
     * restoreWidgetState then overwrites it with the state it was asked for.
     */
    private int currentWidgetState = VOTING_STATE_NONE;
    public static final int VOTING_STATE_NONE = 0;
    public static final int VOTING_STATE_LIKE = 1;
    public static final int VOTING_STATE_DISLIKE = 2;

    private boolean widgetAllowed;
    /**
     * Starts false, so dislike stays invisible until this is true and setWidgetVisible or
     * setDislikeVisible runs again.
     */
    private boolean dislikeAllowed = false;

    private View view;
    /**
     * In milliseconds. It is used both as each animation's length and as the start offset that
     * chains a slide after a fade.
     */
    private final int BUTTON_ANIMATION_TIME = 300;

    public VotingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.voting_widget, this, true);
        ButterKnife.bind(this, view);
        setWidgetVisible(false);
    }

    /**
     * restoreTonormal is passed as the animate flag: true plays the animations and false jumps to
     * the end state. Going from like to dislike first reverses like, which sets the state to none,
     * then votes dislike. A request for the state that is already current matches no inner branch,
     * so nothing moves.
     */
    public void restoreWidgetState(int widgetState, boolean restoreTonormal) {
        if (widgetState == VOTING_STATE_LIKE) {
            if (currentWidgetState == VOTING_STATE_NONE) {
                likeBtnAction(restoreTonormal, false);
            } else if (currentWidgetState == VOTING_STATE_DISLIKE) {
                dislikeBtnAction(restoreTonormal, true);
                likeBtnAction(restoreTonormal, false);
            }
        } else if (widgetState == VOTING_STATE_DISLIKE) {
            if (currentWidgetState == VOTING_STATE_NONE) {
                dislikeBtnAction(restoreTonormal, false);
            } else if (currentWidgetState == VOTING_STATE_LIKE) {
                likeBtnAction(restoreTonormal, true);
                dislikeBtnAction(restoreTonormal, false);
            }
        } else {
            if (currentWidgetState == VOTING_STATE_DISLIKE) {
                dislikeBtnAction(restoreTonormal, true);
            } else if (currentWidgetState == VOTING_STATE_LIKE) {
                likeBtnAction(restoreTonormal, true);
            }
        }
        currentWidgetState = widgetState;
    }


    /**
     * For dislikeBtn, isBtnVisible also requires dislikeAllowed.
     */
    public boolean isBtnActionAllowed(ImageView btn) {
        return widgetAllowed && isBtnVisible(btn);
    }

    public void setWidgetVisible(boolean isVisible) {
        widgetAllowed = isVisible;
        setLikeVisible(isVisible);
        setDislikeVisible(isVisible);
    }

    public boolean isBtnVisible(ImageView btn) {
        boolean isButtonVisible = true;
        // Any button other than likeBtn, including centerBtn, also needs dislikeAllowed.
        if (likeBtn.equals(btn)) {
            isButtonVisible = btn.getVisibility() == VISIBLE;
        } else {
            isButtonVisible = btn.getVisibility() == VISIBLE && dislikeAllowed;
        }
        return isButtonVisible;
    }

    public void setLikeVisible(boolean isVisible) {
        if (likeBtn != null) {
            // INVISIBLE rather than GONE keeps the button's layout space, so the other children do
            // not move.
            likeBtn.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        }
    }

    public void setDislikeVisible(boolean isVisible) {
        if (dislikeBtn != null) {
            dislikeBtn.setVisibility(isVisible&&dislikeAllowed ? VISIBLE : INVISIBLE);
        }
    }

    public void setCenterVisible(boolean isVisible) {
        if (centerBtn != null) {
            centerBtn.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        }
    }

    @OnClick(R.id.voting_widget_like)
    public void likeBtnClicked() {
        // Always animates, then posts true for a like vote.
        likeBtnAction(true, false);
        EventBusProvider.getInstance().post(new SongVoteEvent(true));
    }

    private void likeBtnAction(boolean restoreToNormal, boolean switchWidget) {

        // Must run before the start x fields are read; the first call records them.
        initLPs();
        if (switchWidget) {
            // Reverse: the center image slides from startXCenter back to startXLike, and dislike
            // fades in.
            invertButtonAnimation(likeBtn,
                    (int)startXCenter, (int)startXLike, dislikeBtn, restoreToNormal);
        } else {
            animateButtons(likeBtn, (int)startXLike,(int)startXCenter, dislikeBtn, restoreToNormal);
        }
    }

    @OnClick(R.id.voting_widget_dislike)
    public void dislikeBtnClicked() {
        dislikeBtnAction(true,false);
        EventBusProvider.getInstance().post(new SongVoteEvent(false));
    }

    private void dislikeBtnAction(boolean restoreToNormal, boolean switchWidget) {

        initLPs();
        if (switchWidget) {
            invertButtonAnimation(dislikeBtn
                    , (int)startXCenter, (int)startXDislike, likeBtn, restoreToNormal);
        } else {
            animateButtons(dislikeBtn, (int)startXDislike,(int)startXCenter, likeBtn, restoreToNormal);
        }
    }

    /**
     * Each branch runs once, guarded by its null params. The x values come from getX, so this
     * should first run after layout; the values are kept for the life of the widget. startXCenter
     * is recorded only with the like button.
     */
    private void initLPs() {
        if (likeBtn != null && lpLikeButton == null) {
            lpLikeButton = (ViewGroup.MarginLayoutParams) likeBtn.getLayoutParams();
            startXLike = likeBtn.getX();
            if (centerBtn != null) {
                startXCenter = centerBtn.getX();
            }
        }
        if (dislikeBtn != null && lpDislikeButton==null) {
            lpDislikeButton = (ViewGroup.MarginLayoutParams) dislikeBtn.getLayoutParams();
            startXDislike = dislikeBtn.getX();
        }
    }

    private void animateButtons(final ImageView button, final int start, final int end
            , final ImageView buttonFadeOut, boolean animate) {

        // Read before any change. When the other button can act, it fades out from 0 to 300 ms and
        // the slide runs from 300 to 600 ms, because of the start offset.
        final boolean buttonFadeVisible = isBtnActionAllowed(buttonFadeOut);
        if (button.equals(likeBtn)) {
            currentWidgetState = VOTING_STATE_LIKE;
        } else {
            currentWidgetState = VOTING_STATE_DISLIKE;
        }

        if (animate) {
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Linear interpolation, for example start 40 and end 120 at time 0.5 gives 80.
                    float currentValue = start + (end - start) * interpolatedTime;
                    button.setX(currentValue);
                }
            };


            a.setInterpolator(new LinearInterpolator());
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    button.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    button.setClickable(true);
                    // The real button goes back to its start x and is hidden, and centerBtn shows
                    // its drawable. The icon appears at the center, and the button is ready for a
                    // reverse.
                    button.setX(button == likeBtn ? startXLike : startXDislike);
                    button.setVisibility(INVISIBLE);
                    centerBtn.setImageDrawable(button.getDrawable());
                    centerBtn.setVisibility(VISIBLE);
                }
            });
            a.setDuration(BUTTON_ANIMATION_TIME);
            a.setStartOffset(buttonFadeVisible ? BUTTON_ANIMATION_TIME : 0);

            button.startAnimation(a);
            if (buttonFadeVisible) {
                AlphaAnimation animation = new AlphaAnimation(1f, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(BUTTON_ANIMATION_TIME);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        buttonFadeOut.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        buttonFadeOut.setClickable(true);
                        buttonFadeOut.setVisibility(INVISIBLE);
                    }
                });
                buttonFadeOut.startAnimation(animation);
            }
        } else {
            // Without animation both buttons are hidden at once, even if the other one was not
            // allowed.
            button.setVisibility(INVISIBLE);
            buttonFadeOut.setVisibility(INVISIBLE);
            centerBtn.setImageDrawable(button.getDrawable());
            centerBtn.setVisibility(VISIBLE);
        }

    }


    private void invertButtonAnimation(final ImageView button, final int start, final int end
            , final ImageView buttonFadeIn, boolean animate) {
        currentWidgetState = VOTING_STATE_NONE;
        // Both buttons are hidden while a vote shows, so only the widget and dislike settings count.
        final boolean buttonFadeVisible = widgetAllowed && (buttonFadeIn == likeBtn || dislikeAllowed);
        // Used only in the non-animated path; the animated end listener always shows the button.
        boolean buttonNormalVisible = widgetAllowed && (button == likeBtn || dislikeAllowed);
        if (animate) {
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    float currentValue = start + (end - start) * interpolatedTime;
                    // The center image moves from the center back to the button's place. At the
                    // end it is reset to startXCenter and hidden, and the button is shown in its
                    // place.
                    centerBtn.setX(currentValue);
                }
            };
            a.setInterpolator(new LinearInterpolator());
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    button.setClickable(true);
                    button.setX(button == likeBtn ? startXLike : startXDislike);
                    centerBtn.setX(startXCenter);
                    centerBtn.setVisibility(INVISIBLE);
                    button.setVisibility(VISIBLE);
                }
            });
            a.setDuration(BUTTON_ANIMATION_TIME);
            centerBtn.startAnimation(a);


            if (buttonFadeVisible) {
                // Fades in from 0 to 1 with a 300 ms offset, so the center slide (0–300 ms) ends
                // before the fade (300–600 ms) begins.
                AlphaAnimation animation = new AlphaAnimation(0, 1f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(BUTTON_ANIMATION_TIME);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        buttonFadeIn.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        buttonFadeIn.setClickable(true);
                    }
                });
                animation.setStartOffset(BUTTON_ANIMATION_TIME);
                buttonFadeIn.startAnimation(animation);
            }
        } else {
            if (buttonNormalVisible) {
                button.setClickable(true);
                button.setVisibility(VISIBLE);
            }
            // The button is put back at its start x whether or not it is shown.
            button.setX(button == likeBtn ? startXLike : startXDislike);
            centerBtn.setVisibility(INVISIBLE);
            if (buttonFadeVisible) {
                buttonFadeIn.setVisibility(VISIBLE);
                buttonFadeIn.setClickable(true);
            }
        }

    }

    public int getCurrentState() {
        return currentWidgetState;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a layout change, any button that isBtnVisible rejects is forced to INVISIBLE. This
        // hides dislike when dislikeAllowed is false, even if it was VISIBLE.
        if(changed) {
            if (!isBtnVisible(dislikeBtn)) {
                dislikeBtn.setVisibility(View.INVISIBLE);
            }
            if (!isBtnVisible(likeBtn)) {
                likeBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isDislikeAllowed() {
        return dislikeAllowed;
    }

    /**
     * Only stores the flag. Visibility follows on the next setWidgetVisible or setDislikeVisible,
     * or on a layout change.
     */
    public void setDislikeAllowed(boolean dislikeAllowed) {
        this.dislikeAllowed = dislikeAllowed;
    }
}
