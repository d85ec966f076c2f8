/*
 * Hosts the traffic tabs and swaps child fragments into traffic_fragment_container. onCreateView
 * binds the views, fills the tabs from the current header item, chooses a tab index, loads stored
 * filter options and fills the static STANDARD_LOCATION list. It then either shows again the child
 * saved at the last pause or creates one for the chosen tab. Tab changes arrive as bus events. The
 * selected tab and the active child are saved in onPause and reused when the view is built again.
 * The location in mCurrentLocation is passed to any TrafficListFragment child.
 */
package com.zallador.mdrmigration.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.DrawerUpdateEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.events.OnTrafficReportSubmittedEvent;
import com.zallador.mdrmigration.events.TrafficTabSelectionChanged;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.traffic.MDRTrafficFilterLocationsItem;
import com.zallador.mdrmigration.views.TrafficTabNavigation;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TrafficMainFragment extends PlayServiceFragment {
	private static final String TAG = TrafficMainFragment.class.getSimpleName();
	
    @Bind(R.id.traffic_tab_navigation) TrafficTabNavigation tabNavigation;
    @Bind(R.id.traffic_nav_container) View subNavContainer;
	/**
	 * Shared and static. TrafficListFragment reads it to build request URLs.
	 * initDefaultLocationList refills it, and it stays empty until then.
	 */
	public static List<MDRTrafficFilterLocationsItem> STANDARD_LOCATION = new ArrayList<MDRTrafficFilterLocationsItem>();
    /**
     * The child saved at pause. A non-null value selects the restore path, and the value is
     * cleared once it has been reused.
     */
    private Fragment activeFragment;
    /**
     * UNSELECTED means no tab saved yet; the value survives view recreation because it lives on the
     * fragment, not the view.
     */
    private int selectedTabIndex = TrafficTabNavigation.UNSELECTED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the tab index must be chosen before
        // setNestedFragmentForSelectedPosition, and the region list is filled before any child is
        // committed.
        View view = inflater.inflate(R.layout.fragment_traffic_main, container, false);
        ButterKnife.bind(this, view);

        initNavigation();
        initSelectedTabPostion();
        restoreCachedSelectedFilterOptions();
        initDefaultLocationList();
        setNestedFragmentForSelectedPosition();

        return view;
    }

    /**
     * Posts a navigation event when the menu icon is clicked.
     */
    @OnClick(R.id.show_menu_icon)
    public void navigationIconListener(){
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(null, true));
    }

    @Override
    public void onPause() {
        super.onPause();

        saveCurrentFragmentState();
    }

    private void initNavigation() {
        // Without visible sub-navigation items the container is hidden and the tabs are left
        // unset. A drawer index that has no tab gives UNSELECTED.
        if (getNavigationCurrentHeaderItem().getVisibleSubNavSubItems().isEmpty()){
            subNavContainer.setVisibility(View.GONE);
        } else {
            subNavContainer.setVisibility(View.VISIBLE);
            tabNavigation.setNavigationItems(getNavigationCurrentHeaderItem().getVisibleSubNavSubItems());
            if (getNavigationCurrentSubItemIndex() != -1 && getPositionForSubNavigation(getNavigationCurrentSubItemIndex()) != -1) {
                tabNavigation.setItemActive(getPositionForSubNavigation(getNavigationCurrentSubItemIndex()));
            } else {
                tabNavigation.setItemActive(TrafficTabNavigation.UNSELECTED);
            }
        }
    }

    private void saveCurrentFragmentState() {
        if (tabNavigation != null) {
            // Skipped while the views are not bound.
            selectedTabIndex = tabNavigation.getCurrentSelectedIndex();
            activeFragment = this.getChildFragmentManager().findFragmentById(R.id.traffic_fragment_container);
        }
    }

    /**
     * A NullPointerException (filter feed not loaded) or IllegalArgumentException (a stored region
     * the feed no longer lists) while loading stored filter options is swallowed, leaving the
     * current options in place.
     */
    private void restoreCachedSelectedFilterOptions() {
        try {
            TrafficFilterFragment.loadFilterOptionsFromStorage(getActivity());
        } catch(NullPointerException | IllegalArgumentException e) {

        }
    }
	
	private void initDefaultLocationList(){
		// Collects the default regions used for traffic requests
		if (MDRJumpConfig.getInstance()==null) return;
        if (MDRJumpConfig.getInstance().getTrafficConfig()==null) return;

		List<MDRTrafficFilterLocationsItem> filterLocationsList = null;
        if (MDRJumpConfig.getInstance().getTrafficConfig().getTrafficFilterItems() != null) {
            filterLocationsList = MDRJumpConfig.getInstance().getTrafficConfig().getTrafficFilterItems();				
        }

		if (filterLocationsList != null){
			STANDARD_LOCATION.clear();
			for (MDRTrafficFilterLocationsItem item : filterLocationsList){
				if(item.getName().toLowerCase().equals("sachsen") ||
						item.getName().toLowerCase().equals("sachsen-anhalt") ||
						item.getName().toLowerCase().equals("th\u00fcringen")){
					STANDARD_LOCATION.add(item);
				}
			}
		}
	}

    private void setNestedFragmentForSelectedPosition (){
        // If a saved child exists, it is shown again. Otherwise a new child is chosen for the tab
        // index: from the drawer's sub item when no tab is selected, or from the selected tab.
        if (isFragmentStateRestored()) {
            updateNestedFragment();
        } else {
            tabNavigation.setItemActive(selectedTabIndex);

            Fragment selectedFragment;
            if (selectedTabIndex == TrafficTabNavigation.UNSELECTED) {
                selectedFragment = tabNavigation.getFragmentForSubItem(getNavigationCurrentSubItem());
            } else {
                selectedFragment = tabNavigation.getFragmentForSelectedItem();
            }
            replaceFragment(selectedFragment);
        }
    }

    private void initSelectedTabPostion() {
        // Without a drawer sub item (e.g. the traffic start page) the first tab is shown.
        if (selectedTabIndex == TrafficTabNavigation.UNSELECTED) {
            // Runs only while no tab has been kept, so a tab saved on this fragment survives when
            // the view is recreated.
            selectedTabIndex = getNavigationCurrentSubItem() != null ? getPositionForSubNavigation(getNavigationCurrentSubItemIndex()) : 0;
        }
    }

    private void updateSelectedTabPosition() {
        // Example: saved tab 0 and a drawer position that maps to tab 2 give 2. A drawer position
        // that maps to -1 keeps the saved tab.
        if ((selectedTabIndex == TrafficTabNavigation.UNSELECTED || selectedTabIndex != getPositionForSubNavigation(getNavigationCurrentSubItemIndex())) &&
                getPositionForSubNavigation(getNavigationCurrentSubItemIndex()) != -1) {
            selectedTabIndex = getPositionForSubNavigation(getNavigationCurrentSubItemIndex());
        }
    }

    private void updateNestedFragment() {
        if (tabNavigation.getCurrentSelectedIndex() != selectedTabIndex) {
            tabNavigation.setItemActive(selectedTabIndex);
        }

        // With a tab selected and no saved child, nothing is replaced, and the current child
        // stays.
        if (selectedTabIndex == TrafficTabNavigation.UNSELECTED) {
            Fragment selectedFragment = tabNavigation.getFragmentForSubItem(getNavigationCurrentSubItem());
            replaceFragment(selectedFragment);
        } else {
            if (activeFragment != null) {
                replaceFragment(activeFragment);
                activeFragment = null;
            }
        }
    }

    private boolean isFragmentStateRestored() {
        return (activeFragment != null ? true : false);
    }

    private void replaceFragment(Fragment fragment) {
        // The location is set before the commit, so the new list can sort its items when it first
        // loads.
        if (fragment instanceof TrafficListFragment) {
            ((TrafficListFragment) fragment).setCurrentLocation(mCurrentLocation);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.traffic_fragment_container, fragment).commit();
    }

    private void sendDrawerListUpdateEvent (){
        // Converts the active tab into its position among the drawer's visible main items before
        // posting the update.
        int groupId = getNavigationCurrentHeaderItemIndex();
        int subItemId = getPositionForDrawer(tabNavigation.getCurrentSelectedIndex());

        EventBusProvider.getInstance().post((new DrawerUpdateEvent(groupId, subItemId)));
    }

    private void sendPositionToCurrentlyDisplayedFragment() {
        // The default placeholder location is not sent. Only a list child gets the location, and
        // it then reloads.
        if (mCurrentLocation != null && !mCurrentLocation.equals(PlayServiceFragment.DEFAUL_CURRENT_LOCATION)) {
            Fragment currentlyDisplayedFragment = this.getChildFragmentManager().findFragmentById(R.id.traffic_fragment_container);
            if (currentlyDisplayedFragment instanceof TrafficListFragment) {
                ((TrafficListFragment) currentlyDisplayedFragment).setCurrentLocation(mCurrentLocation);
                ((TrafficListFragment) currentlyDisplayedFragment).updateTrafficItems();
            }
        }
    }

    @Override
    protected void updateVisibleFragment(Bundle savedInstanceState){
        super.updateVisibleFragment(savedInstanceState);
        // The view was not recreated, so a fragment saved on an earlier pause is stale here.
        activeFragment = null;
        updateSelectedTabPosition();
        updateNestedFragment();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // Runs after the superclass handles the connection, so a location set there is forwarded.
        sendPositionToCurrentlyDisplayedFragment();
    }

    @Subscribe
    public void onEvent(TrafficTabSelectionChanged event) {
        // The drawer is updated first, then the child for the newly selected tab is swapped in.
        sendDrawerListUpdateEvent();

        Fragment fragment = tabNavigation.getFragmentForSelectedItem();
        replaceFragment(fragment);
    }

    @Subscribe
    public void onEvent(OnTrafficReportSubmittedEvent event) {
        // After a report is submitted, the first tab becomes active.
        tabNavigation.setItemActive(0);
    }

    /**
     * The reverse of getPositionForSubNavigation. subPosition must be a valid tab index because it
     * is passed to get. The result is -1 when there is no header item or when the item is absent
     * from the visible main list.
     */
    private int getPositionForDrawer(int subPosition) {
        return (getNavigationCurrentHeaderItem() != null ? getNavigationCurrentHeaderItem().getVisibleMainNavSubItems().indexOf(
                getNavigationCurrentHeaderItem().getVisibleSubNavSubItems().get(subPosition)): -1);
    }

    /**
     * Maps a drawer position to a visible tab; no drawer position (-1) or a drawer entry hidden
     * from the tabs gives -1.
     */
    private int getPositionForSubNavigation(int drawerPos) {
        return (getNavigationCurrentHeaderItem() != null && drawerPos != -1 ? getNavigationCurrentHeaderItem().getVisibleSubNavSubItems().indexOf(
                getNavigationCurrentHeaderItem().getSubItems().get(drawerPos)) : -1);
    }
}
