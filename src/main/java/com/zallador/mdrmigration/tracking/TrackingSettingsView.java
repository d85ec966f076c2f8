/*
 * Shows a checkbox that reflects and changes the tracking opt-out setting. Every constructor
 * inflates the tracking settings layout into this view. Outside the layout editor it then binds
 * the checkbox and sets its state from OptOutPreferences. A click writes the checkbox's new state
 * back, which the loggers then read before each event.
 */
package com.zallador.mdrmigration.tracking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;

public class TrackingSettingsView extends LinearLayout {

    @Bind(R.id.checkBox_tracking)
    CheckBox checkBoxTracking;

    public TrackingSettingsView(Context context) {
        super(context);
        initTrackingSettingsView();
    }

    public TrackingSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTrackingSettingsView();
    }

    public TrackingSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTrackingSettingsView();
    }

    // MARK: Initializing

    private void initTrackingSettingsView() {
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_tracking, this,
                true);
        // In the editor preview, binding and the preference read are skipped, so checkBoxTracking
        // stays null there.
        if (!isInEditMode()) {
            ButterKnife.bind(this, view);
            updateCheckBoxState();
        }
    }

    private void updateCheckBoxState() {
        checkBoxTracking.setChecked(OptOutPreferences.isTrackingEnabled(getContext()));
    }

    // MARK: Click Handling

    @OnClick(R.id.checkBox_tracking)
    public void onCheckBoxTrackingClicked() {
        // The checkbox has already toggled when the click handler runs, so isChecked gives the
        // state the user just chose.
        if (checkBoxTracking.isChecked()) {
            OptOutPreferences.enableTracking(getContext());
        } else {
            OptOutPreferences.disableTracking(getContext());
        }
    }
}
