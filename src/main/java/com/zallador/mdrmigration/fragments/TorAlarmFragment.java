/*
 * Shows a drill-down list built from the push backend's data, with leagues (XMLData.Liga) and days
 * (XMLData.Day) opening their children as a new level. The data comes from a "getAllData" settings
 * request or from a cached JSON answer in SharedPreferences. It is parsed with Gson and stored as
 * the shared PushBackendData instance. history is a stack of the lists shown: item taps push a
 * level, and the back button or the previous-page icon pop one. Otto events for league or match
 * subscription changes send insert or remove requests and rewrite the cached JSON from the shared
 * instance.
 */
package com.zallador.mdrmigration.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.adapter.TorAlarmAdapter;
import com.zallador.mdrmigration.events.LigaAboChangedEvent;
import com.zallador.mdrmigration.events.MatchAboChangedEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.push.PushUtils;
import com.zallador.mdrmigration.push.data.PushBackendData;
import com.zallador.mdrmigration.push.data.XMLData;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;
import com.zallador.mdrmigration.views.CustomTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TorAlarmFragment extends BaseFragment {

    /**
     * Preference keys for the cached JSON answer and the time it was saved, stored in a
     * preferences file named after this class.
     */
    private final String ARGS_RESPONSE = "Tor-Response";
    private final String ARGS_RESPONSE_TIME = "Response-Time";

    View view;
    @Bind(R.id.tor_alarm_header)
    CustomTextView header;
    @Bind(R.id.tor_alarm_none)
    CustomTextView emptyGames;
    @Bind(R.id.tor_alarm_list)
    ListView listView;
    @Bind(R.id.icon_action_previous_page)
    ImageView iconPreviousPage;
    /**
     * Stack of displayed levels: the last entry is the list on screen and the first is the root
     * list. It stays empty when no data has loaded or the root list is empty.
     */
    private List<List<?>> history = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tor_alarm, container, false);
        ButterKnife.bind(this, view);

        // A new view shows the root level again, so levels kept from an earlier view are dropped.
        history.clear();
        // history was just cleared, so this hides the previous-page icon.
        updateIconPreviousPage();
        setupBackButtonCallback();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMatchesAndSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
        ComScoreLogger.getInstance().logPageView(this.getString(R.string.comscore_page_title_tor_alarm), "list");
        // onPause removes the back listener, so it is set again here.
        setupBackButtonCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).setOnBackPressedListener(null);
    }

    private void setupBackButtonCallback() {
        ((MainActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener(getActivity()) {
            @Override
            public boolean onBackPressed() {
                return onBackButtonPressed();
            }
        });
    }

    /**
     * Returns false after stepping back one level and true when there is no level above the
     * current one. Example: with [root, league children, day children], the day list is popped. If
     * the new top starts with an XMLData.Day, the header shows that day's ligaTitle, and the
     * matching Liga goes to the adapter. At the root the header stays push_ligen and liga stays
     * null.
     */
    private boolean onBackButtonPressed() {
        if (!history.isEmpty() && history.size() != 1) {
            history.remove(history.size() - 1);
            header.setText(R.string.push_ligen);
            updateIconPreviousPage();
            XMLData.Liga liga = null;
            // The isEmpty check keeps get(0) from failing on an empty level.
            if (!history.get(history.size() - 1).isEmpty() && history.get(history.size() - 1).get(0) instanceof XMLData.Day) {
                header.setText(((XMLData.Day) history.get(history.size() - 1).get(0)).ligaTitle);
                liga = PushBackendData.getInstance().getLigaForTitle(((XMLData.Day) history.get(history.size() - 1).get(0)).ligaTitle);
            }
            // The level just left may have hidden the list for an entry without children, so
            // visibility is restored before the new adapter is set.
            listView.setVisibility(View.VISIBLE);
            emptyGames.setVisibility(View.GONE);
            listView.setAdapter(new TorAlarmAdapter(history.get(history.size() - 1), liga));
            return false;
        }
        return true;
    }

    private void updateIconPreviousPage() {
        // The icon is visible only when there are at least two levels, since one level is the
        // root.
        iconPreviousPage.setVisibility(history == null || history.isEmpty() || history.size() == 1 ? View.GONE : View.VISIBLE);
    }

    private void loadMatchesAndSettings() {
        // The answer may come after the fragment left its activity, when getActivity() is null.
        final Context context = getActivity();
        // The cache is used only if the stored string is non-empty, a save time exists, and less
        // than 1800000 ms have passed. Example: an answer saved 1,000,000 ms ago is reused, and
        // one saved 2,000,000 ms ago triggers a new request.
        SharedPreferences preferences = getActivity().getSharedPreferences(TorAlarmFragment.class.getName(), Context.MODE_PRIVATE);
        // cached response is reused for 30 minutes
        if (!TextUtils.isEmpty(preferences.getString(ARGS_RESPONSE, null)) && preferences.contains(ARGS_RESPONSE_TIME) &&
                new Date().getTime() - preferences.getLong(ARGS_RESPONSE_TIME, 0) < 1800000L) {
            String response = preferences.getString(ARGS_RESPONSE, null);
            setupList(response);
        } else {
            progressDialog.setMessage(getString(R.string.tor_alarm_loading));
            progressDialog.show();
            // The answer and the current time are cached only on success. On error only a toast
            // appears, and history stays empty.
            PushUtils.sendPushSettingsRequest(getActivity(), new PushUtils.PushSettingsRequestListener() {
                @Override
                public void onPushSettingSuccess(String response) {
                    progressDialog.dismiss();
                    context.getSharedPreferences(TorAlarmFragment.class.getName(), Context.MODE_PRIVATE).edit()
                            .putString(ARGS_RESPONSE, response)
                            .putLong(ARGS_RESPONSE_TIME, new Date().getTime())
                            .apply();
                    setupList(response);
                }

                @Override
                public void onPushSettingError() {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.tor_alarm_error, Toast.LENGTH_LONG).show();
                }
            }, PushUtils.DEVICE_TOKEN, "tor", "getAllData", null, null, PushUtils.DEVICE_TOKEN);
        }
    }

    private void setupList(String response) {
        // The parsed data becomes the shared instance that onBackButtonPressed's getLigaForTitle
        // lookup and the subscription handlers' cache writes read from.
        PushBackendData pushBackendData = new Gson().fromJson(response, PushBackendData.class);
        PushBackendData.setPushBackendData(pushBackendData);

        header.setText(R.string.push_ligen);
        // An empty root shows the empty-state text and pushes no level, so back is left to the
        // activity.
        if (pushBackendData.getXmlData.data.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyGames.setVisibility(View.VISIBLE);
        } else {
            listView.setAdapter(new TorAlarmAdapter(pushBackendData.getXmlData.data, null));
            history.add(pushBackendData.getXmlData.data);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Unchecks the tapped row so it does not stay marked after the list is
                    // replaced.
                    listView.setItemChecked(position, false);
                    Object entry = listView.getItemAtPosition(position);
                    // A league entry passes itself to the adapter; a day entry passes null.
                    // Entries of any other type push no level, and only the icon is updated.
                    if (entry instanceof XMLData.Liga) {
                        header.setText(((XMLData.Liga) entry).text);
                        if (((XMLData.Liga) entry).children.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            emptyGames.setVisibility(View.VISIBLE);
                            // An empty level is still pushed so that back pops exactly one level
                            // per tap and restores the list view.
                            history.add(new ArrayList<>());
                        } else {
                            listView.setAdapter(new TorAlarmAdapter(((XMLData.Liga) entry).children, (XMLData.Liga) entry));
                            history.add(((XMLData.Liga) entry).children);
                        }
                    } else if (entry instanceof XMLData.Day) {
                        header.setText(((XMLData.Day) entry).date);
                        if (((XMLData.Day) entry).children.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            emptyGames.setVisibility(View.VISIBLE);
                            history.add(new ArrayList<>());
                        } else {
                            listView.setAdapter(new TorAlarmAdapter(((XMLData.Day) entry).children, null));
                            history.add(((XMLData.Day) entry).children);
                        }
                    }
                    updateIconPreviousPage();
                }
            });
        }
    }

    @OnClick(R.id.show_menu_icon)
    public void navigationIconListener() {
        // Posts a NavigationEntrySelectedEvent with null and true on the shared event bus.
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(null, true));
    }

    @OnClick(R.id.icon_action_previous_page)
    public void onIconPreviousPageClicked() {
        // The return value does not matter here; at the root level this click does nothing.
        onBackButtonPressed();
    }

    @Subscribe
    public void ligaAboChanged(final LigaAboChangedEvent event) {
        final Context context = getActivity();
        progressDialog.setMessage(getString(R.string.tor_alarm_saving));
        progressDialog.show();
        PushUtils.sendPushSettingsRequest(getActivity(), new PushUtils.PushSettingsRequestListener() {
            @Override
            public void onPushSettingSuccess(String response) {
                progressDialog.dismiss();
                event.getPushSettingsRequestListener().onPushSettingSuccess(response);
                // Only the JSON is rewritten, from the shared instance after the event's listener
                // has run, so the save time from the last full load still decides when the cache
                // expires.
                context.getSharedPreferences(TorAlarmFragment.class.getName(), Context.MODE_PRIVATE).edit()
                        .putString(ARGS_RESPONSE, new Gson().toJson(PushBackendData.getInstance()))
                        .apply();
            }

            @Override
            public void onPushSettingError() {
                progressDialog.dismiss();
                Toast.makeText(context, R.string.tor_alarm_error_save, Toast.LENGTH_LONG).show();
                event.getPushSettingsRequestListener().onPushSettingError();
            }
        }, PushUtils.DEVICE_TOKEN, "tor", event.isChecked() ? "insertSubscr" : "removeSubscr", "Liga", event.getId(), PushUtils.DEVICE_TOKEN);
    }

    @Subscribe
    public void matchAboChanged(final MatchAboChangedEvent event) {
        final Context context = getActivity();
        progressDialog.setMessage(getString(R.string.tor_alarm_saving));
        progressDialog.show();
        PushUtils.sendPushSettingsRequest(getActivity(), new PushUtils.PushSettingsRequestListener() {
            @Override
            public void onPushSettingSuccess(String response) {
                progressDialog.dismiss();
                event.getPushSettingsRequestListener().onPushSettingSuccess(response);
                context.getSharedPreferences(TorAlarmFragment.class.getName(), Context.MODE_PRIVATE).edit()
                        .putString(ARGS_RESPONSE, new Gson().toJson(PushBackendData.getInstance()))
                        .apply();
            }

            @Override
            public void onPushSettingError() {
                progressDialog.dismiss();
                Toast.makeText(context, R.string.tor_alarm_error_save, Toast.LENGTH_LONG).show();
                event.getPushSettingsRequestListener().onPushSettingError();
            }
        }, PushUtils.DEVICE_TOKEN, "tor", event.isChecked() ? "insertSubscr" : "removeSubscr", "Ansetzung", event.getId(), PushUtils.DEVICE_TOKEN);
    }
}
