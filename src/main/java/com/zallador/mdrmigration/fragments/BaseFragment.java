package com.zallador.mdrmigration.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for navigation screens: it resolves the navigation position from arguments,
 * registers with the event bus while resumed and offers hooks for subclasses.
 */
public class BaseFragment extends Fragment {

    public static final String BUNDLE_CATEGROIE = "categorie";
    public static final String BUNDLE_ITEM = "item";
    /**
     * The index of the navigation item at the time the fragment was created
     */
    private int navigationCurrentHeaderItemIndex = -1;
    /**
     * The current navigation header item of the fragment
     */
    private NavigationHeaderItem navigationCurrentHeaderItem;
    /**
     * The subset of navigation items at the time the fragment was created
     */
    private List<NavigationSubItem> navigationSubItemList;
    /**
     * The index of the sub navigation item at the time the fragment was created
     */
    private int navigationCurrentSubItemIndex = -1;
    /**
     * The selected sub navigation item at the time the fragment was created
     */
    private NavigationSubItem navigationCurrentSubItem;
    /**
     * General app progress dialog
     */
    public ProgressDialog progressDialog;

    public BaseFragment() {

    }

    /**
     * Method to create a new requested fragment according to the navigationItem
     *
     * @param groupPosition The group position of the selected header item
     * @param childPosition The child position of the selected sub item; -1 when no sub item is selected
     * @return The requested fragment
     */
    public static BaseFragment getNewFragment(Context context, int groupPosition, int childPosition) {
        NavigationHeaderItem headerItem = MDRJumpNavigation.getInstance().getHeaderItems().get(groupPosition);
        NavigationSubItem subItem = null;
        BaseFragment newFragment = null;
        Bundle args = new Bundle();
        args.putInt(BaseFragment.BUNDLE_CATEGROIE, groupPosition);

        // -1 means no sub item, so BUNDLE_ITEM is left out of the arguments.
        if (childPosition != -1) {
            subItem = headerItem.getSubItems().get(childPosition);
            // indexOf finds the first equal item, so with duplicate sub items this can differ from
            // childPosition.
            args.putInt(BaseFragment.BUNDLE_ITEM,
                        headerItem.getSubItems().indexOf(subItem));
        }

        // Overrule specific items
        if (subItem != null && !TextUtils.isEmpty(subItem.getUrl())) {
            newFragment = new WebContainerFragment();
        } else if (headerItem.getSegue().equals("showWebSource")) {
            newFragment = new WebContainerFragment();
        }  else if (headerItem.getSegue().equals("showWeather")) {
            newFragment = new WeatherFragment();
        } else if (headerItem.getSegue().equals("showTraffic")) {
            newFragment = new TrafficMainFragment();
        } else if (headerItem.getSegue().equalsIgnoreCase("showReporter")) {
            // Clear any saved location
            SharedPreferences settings = context.getSharedPreferences("PREFERENCE_LOCATE_POSITION", Context.MODE_PRIVATE);
            // commit is synchronous, so the cleared location is gone before the reporter screen is
            // created.
            settings.edit().clear().commit();
            newFragment = new ReporterOverviewFragment();
        } else if (headerItem.getSegue().equalsIgnoreCase("showSettings")) {
            newFragment = new SettingsFragment();
        } else if (headerItem.getSegue().equalsIgnoreCase("showTorAlarm")) {
            newFragment = new TorAlarmFragment();
        } else if (headerItem.getSegue().equalsIgnoreCase("showAlarm") || headerItem.getSegue().equalsIgnoreCase("showSleepTimer")) {
            newFragment = new AlarmSleeperSelectionFragment();
            // The sub item's segue picks the tab: "showAlarm" or "showSleepTimer"
            args.putString(AlarmSleeperSelectionFragment.BUNDLE_KEY_SELECTED_MODE, subItem != null ? subItem.getSegue() : headerItem.getSegue());
        }

        if (newFragment != null) {
            newFragment.setArguments(args);
        }

        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigation state is read from the arguments before the view exists, so subclasses can
        // use it in onCreateView.
        Bundle bundle = getArguments();
        setSettingsFromBundle(bundle);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Clear all views on the fragment and rebuild the new views
     */
    protected void removeOldViews() {

    }

    /**
     * Initialize all UI view for this fragment
     */
    protected void initUI() {

    }

    /**
     * Update fragment with new settings
     *
     * @param bundle Extra for fragment
     */
    public void updateFragmentSettings(Bundle bundle) {
        setSettingsFromBundle(bundle);

        updateVisibleFragment(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration only while resumed keeps event handlers from touching a paused fragment;
        // onPause undoes it before calling super.
        EventBusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        EventBusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Update the current visible fragment
     *
     * @param bundle Extra for fragment
     */
    protected void updateVisibleFragment(Bundle bundle) {

    }

    /**
     * Method to set specific fragment settings
     *
     * @param bundle Extra for fragment
     */
    protected void setSettingsFromBundle(Bundle bundle) {
        // Without a category key nothing changes, so earlier values stay when called again from
        // updateFragmentSettings.
        if (bundle != null && bundle.containsKey(BUNDLE_CATEGROIE)) {
            navigationCurrentHeaderItemIndex = bundle.getInt(BUNDLE_CATEGROIE);
            // A header index at or beyond the list size leaves the header and sub list untouched;
            // a negative index would throw in get.
            if (MDRJumpNavigation.getInstance().getHeaderItems().size() > navigationCurrentHeaderItemIndex) {
                navigationCurrentHeaderItem = MDRJumpNavigation.getInstance().getHeaderItems().get(navigationCurrentHeaderItemIndex);

                // Copies the sub items, so later changes to the navigation model do not alter this
                // list.
                navigationSubItemList = new ArrayList<>(navigationCurrentHeaderItem.getSubItems());
            }

            // A missing BUNDLE_ITEM means no sub item (-1) in the new category.
            navigationCurrentSubItemIndex = bundle.getInt(BUNDLE_ITEM, -1);
            navigationCurrentSubItem = null;

            // The sub item is set only when the index lies within the list.
            if (navigationSubItemList != null &&
                navigationSubItemList.size() > navigationCurrentSubItemIndex && navigationCurrentSubItemIndex >= 0) {
                navigationCurrentSubItem = navigationSubItemList.get(navigationCurrentSubItemIndex);
            }
        }
    }

    /**
     * @return the navigationCurrentHeaderItemIndex
     */
    public int getNavigationCurrentHeaderItemIndex() {
        return navigationCurrentHeaderItemIndex;
    }

    /**
     * @param navigationCurrentHeaderItemIndex the navigationCurrentHeaderItemIndex to set
     */
    public void setNavigationCurrentHeaderItemIndex(int navigationCurrentHeaderItemIndex) {
        this.navigationCurrentHeaderItemIndex = navigationCurrentHeaderItemIndex;
    }

    /**
     * @return the navigationCurrentHeaderItem
     */
    public NavigationHeaderItem getNavigationCurrentHeaderItem() {
        return navigationCurrentHeaderItem;
    }

    /**
     * @param navigationCurrentHeaderItem the navigationCurrentHeaderItem to set
     */
    public void setNavigationCurrentHeaderItem(NavigationHeaderItem navigationCurrentHeaderItem) {
        this.navigationCurrentHeaderItem = navigationCurrentHeaderItem;
    }

    /**
     * @return the navigationSubItemList
     */
    public List<NavigationSubItem> getNavigationSubItemList() {
        return navigationSubItemList;
    }

    /**
     * @param navigationSubItemList the navigationSubItemList to set
     */
    public void setNavigationSubItemList(List<NavigationSubItem> navigationSubItemList) {
        this.navigationSubItemList = navigationSubItemList;
    }

    /**
     * @return the navigationCurrentSubItemIndex
     */
    public int getNavigationCurrentSubItemIndex() {
        return navigationCurrentSubItemIndex;
    }

    /**
     * @param navigationCurrentSubItemIndex the navigationCurrentSubItemIndex to set
     */
    public void setNavigationCurrentSubItemIndex(int navigationCurrentSubItemIndex) {
        this.navigationCurrentSubItemIndex = navigationCurrentSubItemIndex;
    }

    /**
     * @return the navigationCurrentSubItem
     */
    public NavigationSubItem getNavigationCurrentSubItem() {
        return navigationCurrentSubItem;
    }

    /**
     * @param navigationCurrentSubItem the navigationCurrentSubItem to set
     */
    public void setNavigationCurrentSubItem(NavigationSubItem navigationCurrentSubItem) {
        this.navigationCurrentSubItem = navigationCurrentSubItem;
    }

    /**
     * Flag to allow / disallow multiple instances of fragment in navigation stack
     *
     * @return TRUE if multiple instances are allowed; FALSE if not
     */
    public boolean allowMultipleFragmentInstances() {
        return false;
    }

    /**
     * Flag to specify if newest instance of fragment should replace instance in navigation stack
     *
     * @return True means latest instance is kept; false means oldest instance is kept
     */
    public boolean keepLatestFragmentInstanceInHistory() {
        return true;
    }
}
