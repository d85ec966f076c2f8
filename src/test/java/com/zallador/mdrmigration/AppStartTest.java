/*
 * Starts the app under Robolectric through AppTestSupport and checks the first screen, the drawer
 * and the back key. Tests differ only in whether the backend answers on AppTestSupport.PORT: with
 * it, the navigation comes from the backend; without it, the bundled navigation is used. startApp
 * resets the app's singletons and waits for a current fragment, so each test sees a fresh start
 * and can read MDRJumpNavigation and the current fragment right away.
 */
package com.zallador.mdrmigration;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ExpandableListView;

import com.zallador.mdrmigration.fragments.BaseFragment;
import com.zallador.mdrmigration.fragments.SettingsFragment;
import com.zallador.mdrmigration.fragments.WeatherFragment;
import com.zallador.mdrmigration.fragments.WebContainerFragment;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithTheBackendsNavigationAndStartPage() throws Exception {
        // If another server already listens on the port, backend() starts none and the app talks
        // to that server instead.
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();

        List<NavigationHeaderItem> headers = MDRJumpNavigation.getInstance().getHeaderItems();
        // "Startseite" marks the backend's navigation; the bundled one starts with "Start", as the
        // next test checks.
        assertEquals("Startseite", headers.get(0).getTitle());
        BaseFragment screen = (BaseFragment) activity.getCurrentFragment();
        assertTrue(screen instanceof WebContainerFragment);
        assertEquals("Überblick", screen.getNavigationCurrentSubItem().getTitle());
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.detail_menu_list);
        // The drawer has one group per header item, so the counts must match.
        assertEquals(headers.size(), drawer.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void fallsBackOnTheBundledNavigationWithoutBackend() throws Exception {
        AppTestSupport.stopBackend();
        // If some other server still listened on the port, the app would not fall back and the
        // test would not cover the bundled navigation.
        assertFalse(AppTestSupport.listening());
        MainActivity activity = AppTestSupport.startApp().get();

        assertEquals("Start", MDRJumpNavigation.getInstance().getHeaderItems().get(0).getTitle());
        assertTrue(activity.getCurrentFragment() instanceof WebContainerFragment);
    }

    @Test
    public void drawerPicksAndBack() throws Exception {
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        WebContainerFragment start = (WebContainerFragment) activity.getCurrentFragment();

        activity.findViewById(R.id.show_menu_icon).performClick();
        // settle advances the clock and runs the slide to its end; without it the drawer is still
        // moving when its open state is checked.
        AppTestSupport.settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));

        // a web entry: the web screen shows it in place
        AppTestSupport.pickDrawerEntry(activity, "Kultur", null);
        // A web entry does not replace the fragment; the same instance switches its header.
        assertSame(start, activity.getCurrentFragment());
        assertEquals("Kultur", start.getNavigationCurrentHeaderItem().getTitle());
        AppTestSupport.settle(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));

        // The settings group index is kept to check the drawer's highlighted row once back returns
        // to that screen.
        int settings = AppTestSupport.pickDrawerEntry(activity, "Einstellungen", null);
        // the weather entry: its group opens, its first region is picked
        AppTestSupport.pickDrawerEntry(activity, "Wetter", "Mitteldeutschland");
        assertTrue(activity.getCurrentFragment() instanceof WeatherFragment);

        // back restores each screen, and the drawer highlights its entry
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.detail_menu_list);
        activity.onBackPressed();
        // idle runs the back-stack transaction so the restored fragment is current before the
        // check.
        AppTestSupport.idle();
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        assertEquals(drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(settings)), drawer.getCheckedItemPosition());
        activity.onBackPressed();
        AppTestSupport.idle();
        assertSame(start, activity.getCurrentFragment());
        assertEquals("Kultur", start.getNavigationCurrentHeaderItem().getTitle());
        // The drawer's checked row resolves to the header title, so the highlight followed the
        // restored section.
        assertEquals("Kultur", drawer.getItemAtPosition(drawer.getCheckedItemPosition()));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With only the start screen left, back finishes the activity instead of popping.
        assertTrue(activity.isFinishing());
    }
}
