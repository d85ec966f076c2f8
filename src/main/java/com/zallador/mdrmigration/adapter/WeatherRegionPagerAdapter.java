package com.zallador.mdrmigration.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zallador.mdrmigration.fragments.BaseFragment;
import com.zallador.mdrmigration.fragments.WeatherForecastFragment;
import com.zallador.mdrmigration.fragments.WeatherRegionFragment;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;
import com.zallador.mdrmigration.model.weather.MDRWeatherRegionItem;

import java.util.List;

/**
 * One page per sub item of the weather header: a region map for each region, the forecast text
 * for the remaining sub item. Page i is sub item i, so the pages read their navigation position
 * from the usual "categorie"/"item" arguments.
 */
public class WeatherRegionPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentActivity activity;
    private final List<NavigationSubItem> subItems;
    private final int headerIndex;

    public WeatherRegionPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager,
                                     List<NavigationSubItem> subItems, int headerIndex) {
        super(fragmentManager);
        this.activity = activity;
        this.subItems = subItems;
        this.headerIndex = headerIndex;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        // Whether a page is a map or the forecast depends only on the sub item's title.
        if (isRegion(subItems.get(position).getTitle())) {
            fragment = new WeatherRegionFragment();
        } else {
            fragment = new WeatherForecastFragment();
        }

        Bundle args = new Bundle();
        // BUNDLE_CATEGROIE carries the weather header's index, the same key other screens use.
        args.putInt(BaseFragment.BUNDLE_CATEGROIE, headerIndex);
        // The page index is also the sub item index, e.g. page 2 reads sub item 2 of this header.
        args.putInt(BaseFragment.BUNDLE_ITEM, position);
        // The fragment is created fresh each time, and FragmentStatePagerAdapter restores its
        // saved state itself.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list gives no pages, so getItem and getPageTitle are never asked for positions.
        return subItems != null ? subItems.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return subItems.get(position).getTitle();
    }

    /**
     * A sub item is a region when its title names one of the known region maps or a region of the
     * weather configuration.
     */
    private boolean isRegion(String title) {
        // The fixed region titles are checked first, and the configured regions only when none of
        // these matches.
        if (WeatherRegionFragment.REGION_MITTELDEUTSCHLAND.equals(title)
                || WeatherRegionFragment.REGION_SAXONY.equals(title)
                || WeatherRegionFragment.REGION_SAXONY_ANHALT.equals(title)
                || WeatherRegionFragment.REGION_THURINGIA.equals(title)) {
            return true;
        }
        if (MDRJumpConfig.getInstance().getWeatherConfig() != null
                && MDRJumpConfig.getInstance().getWeatherConfig().getRegions() != null) {
            for (MDRWeatherRegionItem region : MDRJumpConfig.getInstance().getWeatherConfig().getRegions()) {
                // Configured regions without a title never match.
                if (region.getTitle() != null && region.getTitle().equals(title)) {
                    return true;
                }
            }
        }
        return false;
    }
}
