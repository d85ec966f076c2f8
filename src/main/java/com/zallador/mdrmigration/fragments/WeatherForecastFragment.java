/*
 * Fills a weather forecast page from the forecast held in the shared MDRJumpConfig. onCreateView
 * inflates the layout, binds the eight headline and description fields through ButterKnife and
 * then calls setForecastContent, so the fields are bound before they are written.
 * setForecastContent copies four headlines, four descriptions and up to five day outlooks into the
 * views. If any part of the config chain is null, the page stays as inflated. Page views are
 * tracked when the page becomes visible, and onStart posts a drawer update for the visible page.
 */
package com.zallador.mdrmigration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.DrawerUpdateEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.weather.MDRWeatherForecast;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the weather forecast contents
 */
public class WeatherForecastFragment extends BaseFragment {

    // layout_config view instance
    private View view;

    /**
     * Public so the generated binder in the same package can assign them; each id must exist in
     * fragment_weather_forecast or binding fails.
     */
    @Bind(R.id.headline_today_textview) public TextView headlineTodayTextview;
    @Bind(R.id.headline_tomorrow_textview) public TextView headlineTomorrowTextview;
    @Bind(R.id.headline_week_textview) public TextView headlineWeekTextview;
    @Bind(R.id.headline_baltic_textview) public TextView headlineBalticTextview;
    @Bind(R.id.forecast_today_textview) public TextView forecastTodayTextview;
    @Bind(R.id.forecast_tomorrow_textview) public TextView forecastTomorrowTextview;
    @Bind(R.id.forecast_week_textview) public TextView forecastWeekTextview;
    @Bind(R.id.forecast_baltic_textview) public TextView forecastBalticTextview;

    /**
     * Tracking runs only when the hint turns true, so hiding the page logs nothing; each call with
     * true logs one more view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
            ComScoreLogger.getInstance()
                    .logPageView(this.getString(R.string.comscore_page_title_weather_forecast), "article");
        }
    }

    /**
     * The view returned by the super call is ignored and this fragment's own layout is returned
     * instead. setForecastContent must run after bind, because it writes to the bound fields and
     * reads the view field for the outlook rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_weather_forecast, container, false);

        // butterknife binds
        ButterKnife.bind(this, view);

        // set whole forecast page content
        setForecastContent();

        // return the newly inflated view
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted on every start of the shown page so the navigation drawer highlights this page's
        // header and sub item again after returning to it; not when the pager builds it ahead.
        if (getUserVisibleHint()) {
            EventBusProvider.getInstance().post(new DrawerUpdateEvent(getNavigationCurrentHeaderItemIndex(), getNavigationCurrentSubItemIndex()));
        }
    }


    /**
     * Setup the whole content of the forecast page according to the
     * response received from server.
     */
    public void setForecastContent() {
        // Each level of the config is checked before use; when no forecast has loaded yet, nothing
        // is written and the layout's default texts remain.
        if (MDRJumpConfig.getInstance() != null &&
            MDRJumpConfig.getInstance().getWeatherConfig() != null &&
            MDRJumpConfig.getInstance().getWeatherConfig().getForecast() != null) {

            // get weather forecast data
            MDRWeatherForecast mdrWeatherForecast = MDRJumpConfig.getInstance().getWeatherConfig().getForecast();

            // setup the different headline and body texts of the current layout_config design
            headlineTodayTextview.setText(mdrWeatherForecast.getTodayHeadline());
            headlineTomorrowTextview.setText(mdrWeatherForecast.getTomorrowHeadline());
            headlineWeekTextview.setText(mdrWeatherForecast.getWeekHeadline());
            headlineBalticTextview.setText(mdrWeatherForecast.getBalticHeadline());
            forecastTodayTextview.setText(mdrWeatherForecast.getTodayDescription());
            forecastTomorrowTextview.setText(mdrWeatherForecast.getTomorrowDescription());
            forecastWeekTextview.setText(mdrWeatherForecast.getWeekDescription());
            forecastBalticTextview.setText(mdrWeatherForecast.getBalticDescription());


            // short 2D array of the five textviews
            // { weekday, temp_max, temp_min }
            TextView[][] outlookItems = {
                    { ButterKnife.findById(view, R.id.day1_headline), ButterKnife.findById(view, R.id.day1_max), ButterKnife.findById(view, R.id.day1_min) },
                    { ButterKnife.findById(view, R.id.day2_headline), ButterKnife.findById(view, R.id.day2_max), ButterKnife.findById(view, R.id.day2_min) },
                    { ButterKnife.findById(view, R.id.day3_headline), ButterKnife.findById(view, R.id.day3_max), ButterKnife.findById(view, R.id.day3_min) },
                    { ButterKnife.findById(view, R.id.day4_headline), ButterKnife.findById(view, R.id.day4_max), ButterKnife.findById(view, R.id.day4_min) },
                    { ButterKnife.findById(view, R.id.day5_headline), ButterKnife.findById(view, R.id.day5_max), ButterKnife.findById(view, R.id.day5_min) }
            };

            // get the outlook information into hashmap we can iterate through
            List<HashMap<String, String> > outlookItemHashMaps = mdrWeatherForecast.getOutlookHashMaps();


            // initializing forecast
            int i = 0;
            // Iterates over all outlook entries but writes only as many as outlookItems has rows,
            // which is five. For example, a list of seven fills rows 0 to 4 and skips entries 5
            // and 6, while a list of three leaves rows 3 and 4 unchanged. The counter keeps rising
            // past the array length, so the check must stay inside the loop.
            for (HashMap<String, String> data : outlookItemHashMaps) {
                if (outlookItems.length > i) {
                    outlookItems[i][0].setText(data.get("name"));
                    // A missing "max" or "min" key yields null, which string concatenation renders
                    // as the text null followed by the degree sign.
                    outlookItems[i][1].setText(data.get("max") + getString(R.string.special_character_degree));
                    outlookItems[i][2].setText(data.get("min") + getString(R.string.special_character_degree));
                }
                i++;
            }
        }
    }


}
