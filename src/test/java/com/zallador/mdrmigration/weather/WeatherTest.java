/*
 * Robolectric tests for the weather screen, a pager of region pages and a forecast page driven by
 * drawer picks and swipes, and for the parsing of the weather text responses. startWithWeatherData
 * starts the app and waits until the forecast headlines and every place's condition are set in the
 * shared weather config. shownPage finds the visible page among the weather fragment's child
 * fragments by matching the pager's current item, and highlightedSubItem reads the drawer's
 * checked row. readsEachTextKindAndSkipsLinesThatDoNotFit feeds hand-written bodies to
 * WeatherURLSuccessListener by text id and checks what each kind of text sets.
 */
package com.zallador.mdrmigration.weather;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallador.mdrmigration.AppTestSupport;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.fragments.BaseFragment;
import com.zallador.mdrmigration.fragments.WeatherForecastFragment;
import com.zallador.mdrmigration.fragments.WeatherFragment;
import com.zallador.mdrmigration.fragments.WeatherRegionFragment;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.weather.MDRWeatherConditionItem;
import com.zallador.mdrmigration.model.weather.MDRWeatherConfig;
import com.zallador.mdrmigration.model.weather.MDRWeatherForecast;
import com.zallador.mdrmigration.model.weather.MDRWeatherLocationItem;
import com.zallador.mdrmigration.model.weather.MDRWeatherRegionItem;
import com.zallador.mdrmigration.views.WeatherLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * The format of the date lines in the weather texts, used to build expected dates.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Test
    public void regionPageShowsTheStandInsPlacesOnTheMap() throws Exception {
        MainActivity activity = startWithWeatherData();
        AppTestSupport.pickDrawerEntry(activity, "Wetter", "Mitteldeutschland");
        View page = shownPage(activity).getView();

        assertEquals("Das Wetter in Mitteldeutschland", text(page, R.id.region_headline));
        assertEquals("Stand: 14.03.2026, 06:00", text(page, R.id.date_information));
        ImageView map = (ImageView) page.findViewById(R.id.map_image);
        // The map image must come from the region's map drawable.
        assertEquals(R.drawable.map_mitteldeutschland, shadowOf(map.getDrawable()).getCreatedFromResId());

        List<String> lines = new ArrayList<>();
        // Each place line in these texts has four ";" fields: name, temperature, rain indicator
        // and the condition code, which names the drawable weather_condition_<code>.
        for (String id : new String[]{"503", "504", "505"}) {
            lines.addAll(Files.readAllLines(Paths.get("stubs/backend/data/weather/" + id + ".txt"), StandardCharsets.UTF_8));
        }
        List<String> names = new ArrayList<>();
        ViewGroup wrapper = (ViewGroup) page.findViewById(R.id.map_image_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            // The wrapper also holds views other than labels, such as the map image.
            if (!(wrapper.getChildAt(i) instanceof WeatherLabel)) {
                continue;
            }
            WeatherLabel label = (WeatherLabel) wrapper.getChildAt(i);
            String name = label.locationNameTextview.getText().toString();
            names.add(name);
            // the place's condition came from one of the three texts' lines (the first to arrive)
            int icon = shadowOf(label.conditionImageview.getDrawable()).getCreatedFromResId();
            boolean fromOneLine = false;
            for (String line : lines) {
                String[] field = line.split(";");
                // True once any line matches the label's name, its temperature with "°", and its
                // icon.
                fromOneLine |= field.length == 4 && field[0].equals(name)
                        && label.temperatureTextview.getText().toString().equals(field[1] + "°")
                        && icon == activity.getResources().getIdentifier("weather_condition_" + field[3], "drawable", activity.getPackageName());
            }
            assertTrue(name, fromOneLine);
            if (name.equals("Erfurt")) {
                // arrow at the top middle: the label hangs from its map point (y 230 of 320)
                assertEquals((int) (230 / 320.0 * map.getHeight()), ((RelativeLayout.LayoutParams) label.getLayoutParams()).topMargin);
            }
        }
        // Labels in the order they were added to the wrapper.
        assertEquals("[Magdeburg, Leipzig, Erfurt, Dresden]", names.toString());
    }

    @Test
    public void swipesAndDrawerPicksTurnPagesAndTheForecastShowsTheTexts() throws Exception {
        MainActivity activity = startWithWeatherData();
        // pickDrawerEntry returns the weather group's index in the drawer.
        int group = AppTestSupport.pickDrawerEntry(activity, "Wetter", "Thüringen");
        WeatherFragment weather = (WeatherFragment) activity.getCurrentFragment();
        // Thüringen is page 3 of the pager.
        assertEquals(3, weather.viewpager.getCurrentItem());
        // the forecast page the pager builds beside it does not take the drawer's highlight
        assertEquals(3, highlightedSubItem(activity, group));

        weather.viewpager.beginFakeDrag();
        // Dragging 250 px to the left moves to the next page, 4, the forecast.
        weather.viewpager.fakeDragBy(-250);
        weather.viewpager.endFakeDrag();
        AppTestSupport.idle();
        assertEquals(4, weather.viewpager.getCurrentItem());
        assertEquals(4, highlightedSubItem(activity, group));
        View page = shownPage(activity).getView();
        assertTrue(shownPage(activity) instanceof WeatherForecastFragment);
        assertEquals("Heute: Wolken und Sonne im Wechsel", text(page, R.id.headline_today_textview));
        assertTrue(text(page, R.id.forecast_today_textview).startsWith("Nach örtlichem Frühnebel"));
        assertEquals("Morgen: Regen zieht auf", text(page, R.id.headline_tomorrow_textview));
        assertTrue(text(page, R.id.forecast_tomorrow_textview).startsWith("Von Westen her"));
        assertEquals("Die nächsten Tage: wechselhaft und mild", text(page, R.id.headline_week_textview));
        assertTrue(text(page, R.id.forecast_week_textview).startsWith("Ein Tiefausläufer"));
        assertEquals("Ostseeküste: freundlich, aber frisch", text(page, R.id.headline_baltic_textview));
        assertTrue(text(page, R.id.forecast_baltic_textview).startsWith("An der Ostsee"));
        // Each day row joins the day name, maximum and minimum.
        assertEquals("Montag 10° 3°", text(page, R.id.day1_headline) + " " + text(page, R.id.day1_max) + " " + text(page, R.id.day1_min));
        assertEquals("Freitag 11° 2°", text(page, R.id.day5_headline) + " " + text(page, R.id.day5_max) + " " + text(page, R.id.day5_min));

        // the weather group stays open in the drawer: the user picks another region there
        activity.findViewById(R.id.show_menu_icon).performClick();
        // settle() lets the drawer finish opening before its list is clicked.
        AppTestSupport.settle((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.detail_menu_list);
        // Child 1 of the weather group is Sachsen.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 1)), 0);
        AppTestSupport.idle();
        // The same weather fragment stays; only its page changes.
        assertSame(weather, activity.getCurrentFragment());
        assertEquals(1, weather.viewpager.getCurrentItem());
        assertEquals("Das Wetter in Sachsen", text(shownPage(activity).getView(), R.id.region_headline));
        assertEquals(1, highlightedSubItem(activity, group));
    }

    @Test
    public void pagesLeaveWithTheWeatherScreenAndComeBackWithIt() throws Exception {
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();
        AppTestSupport.pickDrawerEntry(activity, "Wetter", "Vorhersage");
        // null picks the Kultur entry itself, with no sub-entry.
        AppTestSupport.pickDrawerEntry(activity, "Kultur", null);
        // the weather pages went with the weather screen
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof WeatherForecastFragment || fragment instanceof WeatherRegionFragment);
        }
        // the back key shows the weather screen again, on its forecast page
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shownPage(activity) instanceof WeatherForecastFragment);
    }

    @Test
    public void readsEachTextKindAndSkipsLinesThatDoNotFit() throws Exception {
        // without the stand-in no weather text arrives: the labels are built without a condition
        AppTestSupport.stopBackend();
        MainActivity activity = AppTestSupport.startApp().get();
        AppTestSupport.pickDrawerEntry(activity, "Wetter", "Mitteldeutschland");
        // Child 1 of the wrapper is Magdeburg's label.
        WeatherLabel magdeburg = (WeatherLabel) ((ViewGroup) shownPage(activity).getView().findViewById(R.id.map_image_wrapper)).getChildAt(1);
        assertEquals("Magdeburg", magdeburg.locationNameTextview.getText().toString());
        // Without a condition, the temperature stays empty.
        assertEquals("", magdeburg.temperatureTextview.getText().toString());

        MDRWeatherConfig config = MDRJumpConfig.getInstance().getWeatherConfig();
        MDRWeatherForecast forecast = config.getForecast();
        // Text 501: a date line, then blocks each ended by a line ending in ";"; a block's first
        // line is its headline, and its remaining lines, joined by "\n", are its description.
        config.new WeatherURLSuccessListener("501").onResponse("2026-03-15 07:30\nHeute: Sonne\nWarm.;\nMorgen: Regen\nNass\nund kühl.;\n");
        assertEquals("Heute: Sonne|Warm.|Morgen: Regen|Nass\nund kühl.", forecast.getTodayHeadline() + "|" + forecast.getTodayDescription()
                + "|" + forecast.getTomorrowHeadline() + "|" + forecast.getTomorrowDescription());
        assertEquals(DAY.parse("2026-03-15 07:30"), forecast.getDate());
        // A body with no date and no closing ";" leaves the earlier headline in place.
        config.new WeatherURLSuccessListener("501").onResponse("Stand\nHeute: Wolken\nohne Ende\n");
        assertEquals("Heute: Sonne", forecast.getTodayHeadline());

        // Text 502: a head line, the week block, then a row of day names and max/min rows; each
        // column becomes one map, e.g. Mo with max 10 and min 1.
        config.new WeatherURLSuccessListener("502").onResponse("Kopf\nWoche: mild\nMild.;\nMo;Di\nmax;10;12\nmin;1;-2\n");
        assertEquals("Woche: mild|Mild.", forecast.getWeekHeadline() + "|" + forecast.getWeekDescription());
        assertEquals("[{min=1, max=10, name=Mo}, {min=-2, max=12, name=Di}]", forecast.getOutlookHashMaps().toString());

        // A headline line that itself ends in ";" loses the semicolon.
        config.new WeatherURLSuccessListener("511").onResponse("Kopf\nOstsee: Wind;\nStürmisch.;\n");
        assertEquals("Ostsee: Wind|Stürmisch.", forecast.getBalticHeadline() + "|" + forecast.getBalticDescription());

        // a line that does not have four fields is tried as a date, else skipped; the first text
        // to give a place its condition wins
        config.new WeatherURLSuccessListener("503").onResponse("2026-03-15 06:00\r\nLeipzig;20;1;7\r\nDresden;21\r\nkein Datum\r\n");
        // 504 gives Leipzig again, but the condition from 503 (20, 1, 7) is kept.
        config.new WeatherURLSuccessListener("504").onResponse("Leipzig;5;0;1\n");
        assertEquals(DAY.parse("2026-03-15 06:00"), config.getReferenceDate());
        // Two places are named Leipzig, and both receive the condition.
        assertEquals(2, config.getLocationWithName("Leipzig").size());
        for (MDRWeatherLocationItem leipzig : config.getLocationWithName("Leipzig")) {
            MDRWeatherConditionItem condition = leipzig.getWeatherCondition();
            assertEquals("20 1 7", condition.getTemperature() + " " + condition.getRainIndicator() + " " + condition.getCode());
        }
        // Dresden's only line was short, so it has no condition.
        assertNull(config.getLocationWithName("Dresden").get(0).getWeatherCondition());
    }

    /** Starts the app with the stand-in and waits until all weather texts have arrived. */
    private static MainActivity startWithWeatherData() throws Exception {
        AppTestSupport.backend();
        MainActivity activity = AppTestSupport.startApp().get();
        // Polls for up to 20000 ms; all three forecast headlines and the condition of every place
        // in every region must be set.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MDRWeatherConfig config = MDRJumpConfig.getInstance().getWeatherConfig();
                boolean arrived = config.getForecast().getTodayHeadline() != null && config.getForecast().getWeekHeadline() != null
                        && config.getForecast().getBalticHeadline() != null;
                for (MDRWeatherRegionItem region : config.getRegions()) {
                    for (MDRWeatherLocationItem place : region.locations.item) {
                        arrived &= place.getWeatherCondition() != null;
                    }
                }
                return arrived;
            }
        }, 20000);
        return activity;
    }

    /** The page the weather pager shows. */
    private static Fragment shownPage(MainActivity activity) {
        ViewPager pager = ((WeatherFragment) activity.getCurrentFragment()).viewpager;
        for (Fragment page : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            // The pager also attaches the pages beside the visible one, so the page's sub item
            // index must equal the pager's current item as well.
            if (page != null && page.getView() != null && page.getView().getParent() == pager
                    && ((BaseFragment) page).getNavigationCurrentSubItemIndex() == pager.getCurrentItem()) {
                return page;
            }
        }
        // Reached when no attached page matches the current item.
        throw new AssertionError("no page shown");
    }

    private static int highlightedSubItem(MainActivity activity, int group) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.detail_menu_list);
        // The checked flat row is turned into a packed position whose group must be the weather
        // group; its child index is returned.
        long position = drawer.getExpandableListPosition(drawer.getCheckedItemPosition());
        assertEquals(group, ExpandableListView.getPackedPositionGroup(position));
        return ExpandableListView.getPackedPositionChild(position);
    }

    private static String text(View page, int id) {
        // Reads a TextView's text below the given view as a String.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
