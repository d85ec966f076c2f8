/*
 * Shows push notification settings and version info, keeping a local breaking-news preference in
 * step with a push backend. On creation it hides the push section when neither push type is
 * allowed; otherwise it asks PushUtils for the device's subscriptions and sets the preference from
 * them. A PushBreakingNewsSettingChangedEvent sends an insert or remove subscription request. The
 * inherited progressDialog is shown before each backend call and dismissed when its callbacks
 * finish.
 */
package com.zallador.mdrmigration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.events.PushBreakingNewsSettingChangedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.push.PushPreferences;
import com.zallador.mdrmigration.push.PushUtils;
import com.zallador.mdrmigration.push.data.UserData;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;
import com.zallador.mdrmigration.views.PushSettingsView;
import com.squareup.otto.Subscribe;

/**
 * All settings to configure the app should be placed in this class.
 */
public class SettingsFragment extends BaseFragment {

    @Bind(R.id.settings_container_push)
    PushSettingsView settingsView;
    @Bind(R.id.version_info)
    TextView version;
    @Bind(R.id.settings_sep_push)
    View sep;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        // Both checks must be false to hide the section; if either push type is allowed the
        // registration lookup runs.
        if (!PushUtils.isPushBreakingAllowed(getActivity()) && !PushUtils.isPushZeitreiseAllowed(getActivity())) {
            settingsView.setVisibility(View.GONE);
            sep.setVisibility(View.GONE);
        } else {
            progressDialog.setMessage("Lade Einstellungen");
            progressDialog.show();
            // Zeitreise wins when both are allowed, the same choice pushSettingChanged makes.
            String type = PushUtils.isPushZeitreiseAllowed(getContext()) ? "zeitreise" : "breaking";
                PushUtils.checkDeviceRegistration(getActivity(), new PushUtils.PushUserDataRequestListener() {
                    @Override
                    public void onPushUserDataSuccess(UserData userData) {
                        progressDialog.dismiss();
                        // The preference is cleared first and set again if any returned entry has
                        // type Eil-News or Zeitreise-News, ignoring case, so it ends enabled only
                        // when at least one such entry exists; an empty data list leaves it
                        // disabled.
                        PushPreferences.disableBreakingNews(getContext());

                        for (UserData.Data data : userData.data) {
                            if (data.type.equalsIgnoreCase("Eil-News") || data.type.equalsIgnoreCase("Zeitreise-News")) {
                                PushPreferences.enableBreakingNews(getContext());
                            }
                        }
                        //set checked or unchecked
                        settingsView.updateCheckBoxState();
                    }

                    // On failure the stored preference keeps its old value and the checkbox is not
                    // refreshed.
                    @Override
                    public void onPushUserDataError() {
                        //handle error
                        progressDialog.dismiss();
                    }
                }, PushUtils.DEVICE_TOKEN, //token
                        type, //type
                        PushUtils.DEVICE_TOKEN);        //token
        }

        //set version info text
        String version = "2.1.4";
        // The fixed version name and code fill the settings_version format string, name first.
        int versionCode = 31;

        this.version.setText(String.format(getContext().getResources().getString(R.string.settings_version),
                version, versionCode));
        return view;
    }

    /**
     * Log page view to IVW when settings page is shown.
     */
    @Override
    public void onResume() {
        // ComScore also records a page view with the settings title and the "list" label on each
        // resume.
        super.onResume();

        /**
         * IVW TRACKING
         */
        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);

        /**
         * COMSCORE TRACKING
         */
        ComScoreLogger.getInstance().logPageView(getString(R.string.comscore_page_title_settings), "list");
    }

    /**
     * Handle burger menu icon click.
     */
    @OnClick(R.id.show_menu_icon)
    public void navigationIconListener() {
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(null, true));
    }

    /**
     * Called by the Otto bus for each PushBreakingNewsSettingChangedEvent while this fragment is
     * registered. An enabled preference sends insertSubscr, a disabled one removeSubscr; type and
     * category switch to zeitreise and Zeitreise-News when that push type is allowed, else
     * breaking and Eil-News, the names onCreateView recognizes.
     */
    @Subscribe
    public void pushSettingChanged(PushBreakingNewsSettingChangedEvent breakingNewsSettingChangedEvent) {
        progressDialog.setMessage(getString(R.string.settings_saving));
        progressDialog.show();

        String operation = PushPreferences.isBreakingNewsEnabled(getActivity()) ? "insertSubscr" : "removeSubscr";
        String type = PushUtils.isPushZeitreiseAllowed(getContext()) ? "zeitreise" : "breaking";
        String category = PushUtils.isPushZeitreiseAllowed(getContext()) ? "Zeitreise-News" : "Eil-News";
        PushUtils.sendPushSettingsRequest(getActivity(), new PushUtils.PushSettingsRequestListener() {
            @Override
            public void onPushSettingSuccess(String serverResponse) {
                progressDialog.dismiss();
            }

            @Override
            public void onPushSettingError() {
                // After a failed settings request the device is registered on the backend again;
                // either outcome only dismisses the dialog, and the subscription request is not
                // sent again.
                PushUtils.registerOnBackend(getActivity(), null,
                        new PushUtils.PushRegisterRequestListener() {
                            @Override
                            public void onPushRegisterSuccess() {
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onPushRegisterError() {
                                progressDialog.dismiss();
                            }
                        });
            }
        }, PushUtils.DEVICE_TOKEN,
                type, //type
                operation, //operation
                category, //category
                "0",
                PushUtils.DEVICE_TOKEN);
    }
}
