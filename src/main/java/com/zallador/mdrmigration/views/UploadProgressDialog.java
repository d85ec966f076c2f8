/*
 * A full-screen overlay that reports a send's progress and then its success or error. show adds it
 * to the parent fragment's root view and posts an event that locks the drawer closed. hide removes
 * it, unlocks the drawer, and on success calls back on the activity. The upload status is a static
 * field shared by every instance and reset to in-progress by the constructor. updateHeaderText
 * sets that status and restyles the overlay, and the touch listener, retry and hide branch on it.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.ChangeDrawerModeEvent;
import com.zallador.mdrmigration.fragments.ReporterFragment;
import com.zallador.mdrmigration.model.EventBusProvider;

public class UploadProgressDialog extends RelativeLayout {

    @Bind(R.id.popup_fragment_wrapper)
    public LinearLayout container;

    @Bind(R.id.repoter_loading_text)
    public TextView uploadText;

    @Bind(R.id.repoter_loading_header)
    public TextView headerText;

    @Bind(R.id.repoter_loading_sub)
    public TextView subText;

    @Bind(R.id.progressBar)
    public ProgressBar progressBar;

    @Bind(R.id.green_thick)
    public ImageView greenThick;

    public static final int UPLOAD_IN_PROGRESS = 0;
    public static final int UPLOAD_SUCCESS = 1;
    public static final int UPLOAD_ERROR = 2;
    /**
     * Static, so every instance reads and writes one value. The constructor resets it,
     * updateHeaderText sets it, and the touch listener, retry and hide read it.
     */
    public static int status = UPLOAD_IN_PROGRESS;


    /**
     * Static flag that show sets and hide clears, and hide does nothing unless it is true. It is
     * separate from isVisible(), which checks whether the view has a parent.
     */
    public static boolean isVisible = false;

    private Fragment parentFragment;

    public UploadProgressDialog(Context context) {
        super(context);
        // attachToRoot is true, so the layout's children become children of this RelativeLayout
        // and the bind call finds them here.
        View view = LayoutInflater.from(context).inflate(R.layout.upload_progress_dialog,this,true);
        ButterKnife.bind(this, view);
        status = UPLOAD_IN_PROGRESS;

        // The listener returns true for every event, so touches never reach the views under the
        // overlay. Only in the success or error state does a touch dismiss it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(status == UPLOAD_ERROR || status == UPLOAD_SUCCESS){
                    hide();
                }
                return true;
            }
        });
    }

    public void updateUploadText(int stringID){
        uploadText.setText(stringID);
    }

    /**
     * subtext applies only to the error status and only when it is non-null. It is set after the
     * error branch writes its default sub-text, so it overrides that default.
     */
    public void updateHeaderText(int status, String subtext){

        updateHeaderText(status);
        if(status == UPLOAD_ERROR && subtext != null){
            subText.setText(subtext);
        }
    }



    public void updateHeaderText(int status) {
        this.status = status;
        if(status == UPLOAD_SUCCESS){
            headerText.setText(R.string.reporter_send_header_success);
            progressBar.setVisibility(GONE);
            subText.setVisibility(GONE);
            uploadText.setVisibility(GONE);
            greenThick.setVisibility(VISIBLE);
        }else if(status == UPLOAD_ERROR){
            container.setBackgroundDrawable(getResources().getDrawable(R.drawable.upload_progress_bg_red));
            headerText.setText(R.string.reporter_send_header_error);
            headerText.setTextColor(getContext().getResources().getColor(R.color.white));
            progressBar.setVisibility(GONE);
            subText.setText(R.string.reporter_send_sub_error);
            subText.setTextColor(getContext().getResources().getColor(R.color.white));
            uploadText.setText(R.string.reporter_send_retry);
            uploadText.setTextColor(getContext().getResources().getColor(R.color.white));
            // setTextSize(float) uses scaled-pixel units, so this gives 25sp on tablets and 20sp
            // otherwise.
            if(UIUtils.isTablet(getContext())){
                uploadText.setTextSize(25);
            }else{
                uploadText.setTextSize(20);
            }
            // Keeps the left and right padding, sets the top to 43dp converted to pixels, and sets
            // the bottom to 0.
            uploadText.setPadding(uploadText.getPaddingLeft(),UIUtils.dipToPx(43,getContext()),uploadText.getPaddingRight(),0);

        }
    }
    @OnClick(R.id.repoter_loading_text)
    public void retry(){

        // Taps do nothing unless the status is error. hide runs while the status is still error,
        // so it skips the success back-navigation before the fragment resends.
        if(status == UPLOAD_ERROR){
            hide();
            if(parentFragment instanceof ReporterFragment){
                ((ReporterFragment)parentFragment).onSendClicked();
            }
        }

    }
    public void show(Fragment parent){
        // A view can have only one parent, so a view still attached from an earlier show goes
        // through hide before addView.
        if(isVisible()){
            hide();
        }

        // The drawer is locked closed while the overlay is shown, and unlocked again in hide.
        EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
        parentFragment = parent;
        ((ViewGroup)parent.getView()).addView(this);
        isVisible = true;
    }



    public void hide() {
        // If there is no parent fragment or view, or the flag is false, nothing happens, so a
        // second hide is a no-op.
        if (parentFragment != null && parentFragment.getView() != null && isVisible) {
            ((ViewGroup) parentFragment.getView()).removeView(this);
            EventBusProvider.getInstance().post(new ChangeDrawerModeEvent(DrawerLayout.LOCK_MODE_UNLOCKED));
            isVisible = false;
            // After success, dismissing the overlay also runs the activity's back action. The
            // activity must be a MainActivity, or the cast throws.
            if(status == UPLOAD_SUCCESS){
                ((MainActivity)parentFragment.getActivity()).onBackPressed();
            }


        }


    }

    public boolean isVisible(){
        return getParent() != null;
    }


}
