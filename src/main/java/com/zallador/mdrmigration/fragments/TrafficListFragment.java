/*
 * Shows traffic reports as a list that can be searched and refreshed by pulling down. onCreateView
 * binds the views and then loads data in one of two ways: it sends a request over the shared
 * Volley queue, or it builds the list from items the traffic config already holds. The request
 * passes this fragment to the config's parse listener as its OnTrafficDataUpdateListener, and
 * updateTrafficData then filters the config's items again and installs a new adapter. The typed
 * search text is kept in filterConstraint and applied again to every new adapter through an inner
 * Filter. When a current location is set, the items are sorted after their distances are computed,
 * and each row shows its distance.
 */
package com.zallador.mdrmigration.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.TrafficModuleUtils;
import com.zallador.mdrmigration.custom.UIUtils;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.interfaces.OnTrafficDataUpdateListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.traffic.MDRJumpTrafficConfig;
import com.zallador.mdrmigration.model.traffic.MDRTrafficListItem;
import com.zallador.mdrmigration.requests.StringUTF8Request;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Represents the Traffic List Fragment.
 * <p/>
 * Search traffic list entries by description.
 * Refresh traffic list by pull down or sort by near current location. 
 *
 */
public class TrafficListFragment extends Fragment implements com.android.volley.Response.ErrorListener,
		OnTrafficDataUpdateListener {

	@SuppressWarnings("unused")
	private static final String TAG = TrafficListFragment.class.getSimpleName();

	private View view;
	/**
	 * One German-locale format is shared by all rows. getView sets its pattern before every format
	 * call, so the pattern left in it is whatever the last drawn row needed.
	 */
	private NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
	/**
	 * The unfiltered list last passed to setTrafficItems. updateList wraps it in a fresh adapter
	 * each time.
	 */
	private List<MDRTrafficListItem> trafficItems;

	/**
	 * These four fields are filled by the ViewBinder and set to null again by its unbind.
	 */
	@Bind(R.id.traffic_list_list)
	public ListView list;
	@Bind(R.id.traffic_search)
	public EditText search;
	@Bind(R.id.traffic_list_refresh)
	public SwipeRefreshLayout refreshLayout;
	@Bind(R.id.progress_indicator)
	ProgressBar progressIndicator;
	/**
	 * Starts empty, so updateList skips filtering until the user has typed something.
	 */
	private String filterConstraint = "";
	/**
	 * Set by the parent before this fragment is committed. While it is null, items get no new
	 * distances and are left unsorted.
	 */
	private LatLng currentLocation;

	public TrafficListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Binding must come before the init calls, because each of them uses list, search or
		// refreshLayout.
		view = inflater.inflate(R.layout.fragment_traffic_list, container, false);
		ButterKnife.bind(this, view);
		initTrafficDataForList();
		initOnListItemClickListener();
		initOnSearchTextChangedListener();
		initSwipeRefreshLayoutOnRefreshListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
		ComScoreLogger.getInstance().logPageView(getString(R.string.comscore_page_title_traffic_reports_list), "list");
	}

	private void initTrafficDataForList() {
		// A network request is made when the region filter flag is set or when nothing is left
		// after filtering. Otherwise the cached config items are filtered, so the list appears
		// without waiting for a request.
		if (TrafficFilterFragment.REGION_FILTER_CHANGED || !areTrafficItemsAvailable()){
			sendRequestForTrafficData(false);
		} else {
			setTrafficItems(getItemsForTrafficList());			
		}
	}

	/**
	 * Register OnItemClickListener on the traffic list. If the user selects a list item,
	 * a new TrafficDetailsFragment will be created and used to display the selected item.
	 */
	private void initOnListItemClickListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // position refers to the adapter's current, possibly filtered, itemList, so
                // getItem returns the row that was actually tapped.
                TrafficDetailsFragment tFragment = new TrafficDetailsFragment(
                		((MDRTrafficListItem)list.getAdapter().getItem(position)));
    			EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(tFragment));
            }
        });
	}

	/**
	 * Register TextWatcher on search EditText. Filters list by every keystroke.  
	 */
	private void initOnSearchTextChangedListener() {
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is always stored; filtering only runs once an adapter is set, and
				// updateList applies the stored text to the first load.
				filterConstraint = s.toString();
				if (filterConstraint != null && list != null && list.getAdapter() != null) {
					// Call filter method to initiate filter on List View
					((MDRListItemAdapter) list.getAdapter()).getFilter().filter(filterConstraint);
				}
			}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
	}

	private void initSwipeRefreshLayoutOnRefreshListener() {
		// A pull-down passes true, so the progress bar stays hidden and the layout's own spinner
		// is shown; hideProgressIndicator stops that spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				sendRequestForTrafficData(true);
			}
		});
	}

	private void sendRequestForTrafficData(boolean isSwipeToRefreshEvent) {
        if (!isSwipeToRefreshEvent) showProgressIndicator();
		
		// The URL is built from TrafficMainFragment's static default regions.
		// ParseTrafficListListener is an inner class of the traffic config, so it needs a config
		// instance. Errors arrive in onErrorResponse.
		MainActivity.mRequestQueue.add(new StringUTF8Request(
				TrafficModuleUtils.buildRequestUrl(null, TrafficMainFragment.STANDARD_LOCATION),
				MDRJumpConfig.getInstance().getTrafficConfig().new ParseTrafficListListener(this, true), this));
	}

	/**
	 * Replaces the whole data set. updateList then re-applies the stored search text, so a refresh
	 * keeps the user's filter.
	 */
	public void setTrafficItems(List<MDRTrafficListItem> items) {
		trafficItems = items;
		updateList();
	}

	private boolean areTrafficItemsAvailable() {
		// Checks the list after the type, region and freeway filters, so a config with only
		// non-matching items still counts as unavailable.
		return !getItemsForTrafficList().isEmpty();
	}


	private void updateList() {
		// A new adapter also creates a new filter, and that filter's original list is
		// trafficItems.
		list.setAdapter(new MDRListItemAdapter(getActivity(), trafficItems));
		// Re-apply the current search text to the new adapter
        if (filterConstraint != null && filterConstraint.length() != 0) {
            ((MDRListItemAdapter) list.getAdapter()).getFilter().filter(filterConstraint);
        }
	}

	public LatLng getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(LatLng currentLocation) {
		this.currentLocation = currentLocation;
	}

	/**
	 * Lets the parent reload after the location has changed; the progress bar is shown during the
	 * load.
	 */
	public void updateTrafficItems() {
		sendRequestForTrafficData(false);
	}



	/**
	 * Applies the type, region and freeway filters in that order. When a location is known, each
	 * remaining item gets its distance (longitude passed before latitude) before the list is
	 * sorted by the items' own ordering. If the config has no items, a new empty list is returned
	 * instead of null.
	 */
	private List<MDRTrafficListItem> getItemsForTrafficList() {
		List<MDRTrafficListItem> localFilteredItems = null;

		MDRJumpTrafficConfig config = MDRJumpConfig.getInstance().getTrafficConfig();
		List<MDRTrafficListItem> items = config.getTrafficItemsMessage();
		if (config != null && items != null && !items.isEmpty()) {
			localFilteredItems = TrafficModuleUtils.filterTrafficMessagesByType(items);
			localFilteredItems = TrafficModuleUtils.filterTrafficMessagesByRegion(localFilteredItems);
			localFilteredItems = TrafficModuleUtils.filterTrafficMessagesForFreeway(localFilteredItems);
			if (currentLocation != null) {
				for (MDRTrafficListItem item : localFilteredItems) {
					item.setDistanceToCurrentLocation(
							item.distanceMeter(currentLocation.longitude, currentLocation.latitude));
				}
				Collections.sort(localFilteredItems);
			}
		} else {
			localFilteredItems = new ArrayList<MDRTrafficListItem>();
		}
		return localFilteredItems;
	}


	private void showProgressIndicator() {
		// Null checks cover calls made after unbind.
		if (progressIndicator != null && progressIndicator.getVisibility() == View.GONE)
			progressIndicator.setVisibility(View.VISIBLE);
	}

	private void hideProgressIndicator() {
		// Both load paths end here, so this hides the progress bar and also stops a running swipe
		// spinner.
		if (progressIndicator != null && progressIndicator.getVisibility() == View.VISIBLE) {
			progressIndicator.setVisibility(View.GONE);
		}
		if (refreshLayout != null && refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);	
		}
	}

	@Override
	public void updateTrafficData(boolean cameraChanged) {
		setTrafficItems(getItemsForTrafficList());
		hideProgressIndicator();
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		hideProgressIndicator();
		// The error can arrive after the user has left the list; no toast is shown then.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.traffic_load_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * itemList is the list currently shown. The filter replaces it with its results while keeping
	 * the full list itself, and getCount and getItem always read the current itemList.
	 */
	public class MDRListItemAdapter extends BaseAdapter implements Filterable {
		private TrafficItemListFilter listFilter;
		public List<MDRTrafficListItem> itemList;


		public MDRListItemAdapter(FragmentActivity activity, List<MDRTrafficListItem> items) {
			itemList = items;
		}


		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so after filtering the same item can have a different id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.traffic_list_row, parent, false);
			}

			ImageView iv = (ImageView) convertView.findViewById(R.id.traffic_list_image);
			TextView tvMsg01 = (TextView) convertView.findViewById(R.id.traffic_list_message01);
			TextView tvMsg02 = (TextView) convertView.findViewById(R.id.traffic_list_message02);
			TextView tvKM  = (TextView) convertView.findViewById(R.id.traffic_list_km);
			MDRTrafficListItem item = itemList.get(position);

			if(isDetached()){
				convertView = null;
			}
			else {
				// The row icon is decoded and scaled to 21 by 33 dp each time a row is drawn.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item.getMapPopupIconId());
				bitmap = UIUtils.createScaledBitmap(bitmap, UIUtils.dipToPx(21, getActivity()), UIUtils.dipToPx(33, getActivity()));
				iv.setImageBitmap(bitmap);
				if (tvMsg01 != null) {
					tvMsg01.setText(item.getTrafficListHeaderMessage());
				}
				if (tvMsg02 != null) {
					tvMsg02.setText(item.getTrafficListBodyMessage());
				}
				if (item.getDistanceMeter() != null) {
					float meter = item.getDistanceMeter();
					tvKM.setVisibility(View.VISIBLE);
					// format according to distance 
					if (meter < 1000){
						// only "m"
						((DecimalFormat)nf).applyLocalizedPattern("###");
						tvKM.setText(nf.format(meter) + " m");
					} else if (meter < 10000){
						// "km" with decimal separator
						((DecimalFormat)nf).applyLocalizedPattern("#,#");
						tvKM.setText( nf.format(meter/1000) + " km");
					} else {
						// only "km"
						((DecimalFormat)nf).applyLocalizedPattern("###");
						tvKM.setText( nf.format(meter/1000) + " km");
					}
				} else {
					// A recycled row hidden this way is made visible again above when it later
					// gets a distance.
					tvKM.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once per adapter. Because updateList or the search listener requests it
			// before any results are published, it captures the full item list.
			if (listFilter == null) {
				listFilter = new TrafficItemListFilter(itemList);
			}
			return listFilter;
		}

	}

	/**
	 * Holds the unfiltered list as tempList and filters it with a case-insensitive substring
	 * search on each item's map overlay description.
	 */
	private class TrafficItemListFilter extends Filter {
		private List<MDRTrafficListItem> tempList; // List that stores the unfiltered data
		public TrafficItemListFilter(List<MDRTrafficListItem> list) {

			tempList = list;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			((MDRListItemAdapter) list.getAdapter()).itemList = (List<MDRTrafficListItem>) results.values;
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// If there is something to filter on
			if (constraint != null && constraint.length() != 0) {

				// Since we do not want to change the orginal array list directly so create
				// a filtered list
				List<MDRTrafficListItem> filterList = new ArrayList<MDRTrafficListItem>();

				for (MDRTrafficListItem p : tempList) {
					// Check if the map overlay description contains the searched text

					if (p.getMapOverlayDescription().toLowerCase().contains(constraint.toString().toLowerCase())) {
						filterList.add(p);
					}
				}
				// Now set the new filter list and the size of it
				results.values = filterList;
				results.count = filterList.size();
			} else {
				// Since there was nothing to be filtered reassign the orignal array
				// lits (which is stored in temp list) to the results values
				results.values = tempList;
				results.count = tempList.size();
			}
			
			return results;

		}

	}

}
