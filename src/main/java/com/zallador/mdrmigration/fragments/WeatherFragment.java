/*
 * Shows weather regions as swipeable pages with a dot indicator and keeps the navigation drawer in
 * step with the page that is shown. Whenever the view is created or its state restored,
 * reassignViewAdapter builds a fresh WeatherRegionPagerAdapter from the current navigation
 * sub-items, selects the current sub-item and reattaches the indicator. onStart and page selection
 * post DrawerUpdateEvent on the shared event bus, and the menu icon posts
 * NavigationEntrySelectedEvent. ButterKnife.bind must run before reassignViewAdapter, because it
 * fills viewpager and indicator.
 */
package com.zallador.mdrmigration.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.adapter.WeatherRegionPagerAdapter;
import com.zallador.mdrmigration.events.DrawerUpdateEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.viewpagerindicator.CirclePageIndicator;

public class WeatherFragment extends BaseFragment {

	private static final String TAG = WeatherFragment.class.getSimpleName();
	@Bind(R.id.weather_selection) public ViewPager viewpager;
	private View view;
	@Bind(R.id.weather_titles) public CirclePageIndicator indicator;
	private WeatherRegionPagerAdapter sectionsPagerAdapter;
	private boolean isLandscape;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		view = inflater.inflate(R.layout.fragment_weather, container, false);
		ButterKnife.bind(this, view);
		// The pages live in this screen's own fragment manager, which is new each time the screen
		// comes back; a page state saved with an older view would name pages it does not hold.
		viewpager.setSaveEnabled(false);
		reassignViewAdapter();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, this tells the drawer which header and sub-item are on
		// screen.
		EventBusProvider.getInstance().post(new DrawerUpdateEvent(getNavigationCurrentHeaderItemIndex(), getNavigationCurrentSubItemIndex()));
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Rebuilds after state restore, so the selected page follows the navigation index and not
		// a restored pager position.
		reassignViewAdapter();
	}

	@Override
	public void updateVisibleFragment(Bundle bundle) {
		super.updateVisibleFragment(bundle);
		// The base class applies the new bundle first, so the pager moves to the updated sub-item
		// index.
		updateViewPagerCurrentItem();
	}

	/**
	 * Update the pagers current item as soon as content is updated or changed.
	 */
	private void updateViewPagerCurrentItem() {
		if (viewpager != null && viewpager.getAdapter() != null) {
			// An index past the last page falls back to the first page; for example, index 5 with
			// 4 pages selects page 0.
			int currentItem = getNavigationCurrentSubItemIndex() >= viewpager.getAdapter().getCount() ? 0 : getNavigationCurrentSubItemIndex();
			viewpager.setCurrentItem(currentItem);
		}
	}

	/**
	 * Recreate view pager and indicator list.
	 */
	private void reassignViewAdapter() {
		if (viewpager != null) {
			// The pages are nested fragments held by this fragment's child manager.
			sectionsPagerAdapter = new WeatherRegionPagerAdapter(getActivity(), getChildFragmentManager(), getNavigationSubItemList(), getNavigationCurrentHeaderItemIndex());

			// Clearing the adapter first makes the pager drop the previous adapter's pages before
			// the new ones are attached.
			viewpager.setAdapter(null);
			viewpager.setAdapter(sectionsPagerAdapter);
			updateViewPagerCurrentItem();
			// The indicator is attached after the current item is set, so it starts on the
			// selected page.
			indicator.setViewPager(viewpager);
			// After setViewPager the indicator acts as the pager's page listener, so page changes
			// are received through the indicator rather than set on the pager.
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					//Send information about weather page to drawer
					EventBusProvider.getInstance().post(new DrawerUpdateEvent(getNavigationCurrentHeaderItemIndex(), position));
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	@OnClick(R.id.show_menu_icon)
	public void navigationIconListener () {
		// The event carries no entry and has its flag set.
		EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(null, true));
	}

	/**
	 * Rebuilds the pages from the current navigation data and does nothing while no view is bound.
	 */
	public void reload() {
		reassignViewAdapter();
	}
}
