/*
 * Holds the alarm and sleep timer screens as child fragments and shows one pane at a time,
 * switched by two segment buttons. The mode comes from the fragmentSelectedMode argument on
 * creation, and from updateVisibleFragment when BaseFragment.updateFragmentSettings delivers a new
 * bundle. Both routes pass through loadBundleSettings to selectBtn. On phones each switch also
 * posts a DrawerUpdateEvent so the navigation drawer marks the matching entry.
 */
package com.zallador.mdrmigration.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.custom.imagehandling.ImageWorker;
import com.zallador.mdrmigration.events.DrawerUpdateEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

import java.util.List;

public class AlarmSleeperSelectionFragment extends BaseFragment {

    /**
     * Argument key whose value, "showAlarm" or "showSleepTimer", picks the pane;
     * BaseFragment.getNewFragment fills it from the navigation segue.
     */
    public static final String BUNDLE_KEY_SELECTED_MODE = "fragmentSelectedMode";
    private static final int NAVIGATION_BAR_POSITION_ALARM = 4;
    private static final int NAVIGATION_BAR_POSITION_SLEEPTIMER = 5;

    private View view;

    @Bind(R.id.select_fragment_1) public Button selectFirst;
    @Bind(R.id.select_fragment_2) public Button selectSecond;
    @Bind(R.id.alarm_sleeper_container) public LinearLayout container;
    @Nullable @Bind(R.id.alarm_fragment) public View alarmFragment;
    @Nullable @Bind(R.id.sleeper_fragment) public View sleeperFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_alarm_sleeper_selection, container, false);

        // Binding comes before loadBundleSettings, because selectBtn uses the bound buttons and
        // pane views.
        ButterKnife.bind(this, view);

        // Init fragment
        AlarmFragment alarmFragment = new AlarmFragment();
        // Both child fragments are added to this fragment's own manager each time the view is
        // created, so they leave with this fragment and a new view gets a fresh pair.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.alarm_fragment_container, alarmFragment);
        transaction.commit();

        // Init fragment
        SleeperFragment sleeperFragment = new SleeperFragment();
        transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.sleeper_fragment_container, sleeperFragment);
        transaction.commit();

        loadBundleSettings(getArguments());

        // Set main background
        MainActivity.mImageResizer.loadImageSync(R.drawable.background_dark, this.container);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // IVW
        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);

        //ComScore
        ComScoreLogger.getInstance().logPageView(getString(R.string.comscore_page_title_alarm), "article");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels image work for the same container whose background was loaded in onCreateView.
        ImageWorker.cancelWork(container);
    }

    @Override
    protected void updateVisibleFragment(Bundle bundle) {
        super.updateVisibleFragment(bundle);
        // Called from updateFragmentSettings after setSettingsFromBundle, so the inherited
        // navigation fields are already current when the pane switches.
        loadBundleSettings(bundle);
    }

    // Load bundle specific settings
    private void loadBundleSettings(Bundle bundle) {
        // Without the key, the panes keep their layout state and on phones the drawer is pointed
        // at the alarm entry; a mode value other than the two known ones changes nothing.
        if(bundle != null && bundle.containsKey(AlarmSleeperSelectionFragment.BUNDLE_KEY_SELECTED_MODE)) {
            final String segue = bundle.getString(AlarmSleeperSelectionFragment.BUNDLE_KEY_SELECTED_MODE);
            if(segue.equals("showAlarm")) {
                selectBtn(selectFirst);
            } else if(segue.equals("showSleepTimer")) {
                selectBtn(selectSecond);
            }
        } else {
            if(!UIUtils.isTablet(getActivity())) {
                updateNavigationSelection("showAlarm");
            }
        }
    }

    // EVENT HANDLER
    @OnClick({R.id.select_fragment_1, R.id.select_fragment_2})
    public void selectBtn(Button btn) {

        // Any button other than selectFirst takes the sleep timer branch. Each branch sets both
        // panes and both buttons, so the result does not depend on the previous state.
        if (btn.equals(selectFirst)) {
            alarmFragment.setVisibility(View.VISIBLE);
            sleeperFragment.setVisibility(View.INVISIBLE);
            selectFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_sleep_left_green_corners));
            selectFirst.setTextColor(getResources().getColor(R.color.app_primary_color));
            selectSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_sleep_right_white_corners));
            selectSecond.setTextColor(getResources().getColor(R.color.white));
            // The drawer selection is updated only when UIUtils.isTablet reports a phone.
            if(!UIUtils.isTablet(getActivity())) {
                updateNavigationSelection("showAlarm");
            }

        } else {

            alarmFragment.setVisibility(View.INVISIBLE);
            sleeperFragment.setVisibility(View.VISIBLE);
            selectFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_sleep_left_white_corners));
            selectFirst.setTextColor(getResources().getColor(R.color.white));
            selectSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_sleep_right_green_corners));
            selectSecond.setTextColor(getResources().getColor(R.color.app_primary_color));
            if(!UIUtils.isTablet(getActivity())) {
                updateNavigationSelection("showSleepTimer");
            }
        }
    }

    /**
     * Searches the header items in order for the first sub item whose segue equals the given one,
     * then posts a DrawerUpdateEvent with its header index and sub item index. For example, a
     * match as the third sub item of the second header gives indexes 1 and 2. If nothing matches,
     * nothing is posted.
     */
    private void updateNavigationSelection(String segue) {
        for (NavigationHeaderItem headerItem : MDRJumpNavigation.getInstance().getHeaderItems()) {
            List<NavigationSubItem> onAirSubItems = headerItem.getSubItems();
            for (NavigationSubItem subItem : onAirSubItems) {
                if (subItem.getSegue().equals(segue)) {
                    int index = onAirSubItems.indexOf(subItem);
                    EventBusProvider.getInstance().post(
                            new DrawerUpdateEvent(MDRJumpNavigation.getInstance().getHeaderItems().indexOf(headerItem), index));
                    // Returning at the first match ensures that at most one event is posted per
                    // call.
                    return;
                }
            }
        }
    }
}
