/*
 * Shows one push setting: a checkbox that reflects whether breaking-news pushes are enabled, with
 * its label and description text read from the app configuration. All three constructors inflate
 * the same layout, so the view can be created from code or from XML. A click writes the checkbox
 * state to PushPreferences and then posts a change event.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.PushBreakingNewsSettingChangedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.push.PushPreferences;

/**
 * Custom View to let the user change the push settings of the app.
 * Automatically loads its texts from the MDR.JUMP configuration.
 */
public class PushSettingsView extends LinearLayout {

    @Bind(R.id.checkBox_push) CheckBox checkBoxPush;
    @Bind(R.id.textView_push_description) TextView pushDescription;
    @Bind(R.id.textView_push_label) TextView pushLabel;

    public PushSettingsView(Context context) {
        super(context);
        initTrackingSettingsView();
    }

    public PushSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTrackingSettingsView();
    }

    public PushSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTrackingSettingsView();
    }



    private void initTrackingSettingsView() {
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_push, this, true);
        // In the layout editor, binding and the configuration and preference lookups are skipped,
        // so the layout's default content is shown.
        if (!isInEditMode()) {
            ButterKnife.bind(this, view);

            // Text Settings
            pushDescription.setText(MDRJumpConfig.getInstance().getSettingsConfig().getPushText());
            pushLabel.setText(MDRJumpConfig.getInstance().getSettingsConfig().getPushLabel());

            updateCheckBoxState();
        }
    }

    /**
     * Public so that callers can resync the checkbox after the preference changes elsewhere; the
     * stored preference always overrides the current checked state.
     */
    public void updateCheckBoxState() {
        checkBoxPush.setChecked(PushPreferences.isBreakingNewsEnabled(getContext()));
    }

    @OnClick(R.id.checkBox_push)
    public void onCheckBoxTrackingClicked() {
        // A checkbox toggles before its click handler runs, so isChecked is the state the user
        // just chose, e.g. ticking an empty box enables breaking news.
        if (checkBoxPush.isChecked()) {
            PushPreferences.enableBreakingNews(getContext());
        } else {
            PushPreferences.disableBreakingNews(getContext());
        }
        //  Update all pieces of code that listen on this event.
        EventBusProvider.getInstance().post(new PushBreakingNewsSettingChangedEvent());
    }


}
