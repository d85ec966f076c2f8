package com.zallador.mdrmigration.events;

import com.zallador.mdrmigration.fragments.BaseFragment;

/**
 * Asks the activity to show a screen, to open the navigation menu or to close the drawer.
 * A null fragment shows no screen: with openMenu true it is the content screens' menu icon
 * ("open the navigation menu"), with false the drawer's own menu icon.
 */
public class NavigationEntrySelectedEvent {
    private final BaseFragment fragment;
    private final boolean openMenu;
    private final boolean closeDrawer;
    /**
     * Defaults to true for every constructor; call setPushToFragmentHistroy(false) before posting
     * to keep the screen out of the history.
     */
    private boolean pushToFragmentHistory = true;

    public NavigationEntrySelectedEvent(BaseFragment fragment) {
        this(fragment, false);
    }

    public NavigationEntrySelectedEvent(BaseFragment fragment, boolean openMenu) {
        this.fragment = fragment;
        this.openMenu = openMenu;
        // Showing a screen or opening the menu never sets closeDrawer; only the boolean
        // constructor does.
        this.closeDrawer = false;
    }

    /**
     * Only closes the drawer; no screen is shown.
     */
    public NavigationEntrySelectedEvent(boolean closeDrawer) {
        this.fragment = null;
        this.openMenu = false;
        // With a null fragment and openMenu false, only closeDrawer tells this apart from the
        // drawer's menu icon.
        this.closeDrawer = closeDrawer;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public boolean isOpenMenu() {
        return openMenu;
    }

    public boolean isCloseDrawer() {
        return closeDrawer;
    }

    public boolean isPushToFragmentHistory() {
        return pushToFragmentHistory;
    }

    /**
     * False shows the screen without an entry in the screen history.
     */
    public void setPushToFragmentHistroy(boolean pushToFragmentHistory) {
        this.pushToFragmentHistory = pushToFragmentHistory;
    }
}
