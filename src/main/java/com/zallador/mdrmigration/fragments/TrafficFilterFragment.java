/*
 * Shows a multi-choice list of traffic types and locations, keeps the chosen ones in static lists
 * shared by every instance, and persists them to shared preferences. createFilterList builds one
 * flat list of a type header, the statuses, a region header and the non-deprecated locations. It
 * checks rows already enabled and hands the list to the inner adapter. Checking rows animates a
 * subheader that is hidden while a location is checked. On pause, saveFilterSettings maps checked
 * positions back to statuses and locations, sets the changed flags and writes both lists, which
 * loadFilterOptionsFromStorage reads back.
 */
package com.zallador.mdrmigration.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.ReverseInterpolator;
import com.zallador.mdrmigration.custom.TrafficModuleUtils;
import com.zallador.mdrmigration.events.UpdateTrafficFragmentAfterFilteringEvent;
import com.zallador.mdrmigration.listener.OnBackPressedListener;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.traffic.MDRTrafficFilterLocationsItem;
import com.zallador.mdrmigration.model.traffic.MDRTrafficListItem;
import com.zallador.mdrmigration.tracking.ComScoreLogger;
import com.zallador.mdrmigration.tracking.IVWLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays a list of available filters for the traffic page.
 * 
 */
public class TrafficFilterFragment extends BaseFragment {

    /**
     * Logging
     */
    private final static String TAG = TrafficFilterFragment.class.getSimpleName();

   /**
    * These flags are static, so they outlive the fragment. onCreateView clears both,
    * saveFilterSettings sets them when the chosen types or locations differ from the previous
    * ones, and isRegionFilterChanged exposes the region flag.
    */
   public static boolean REGION_FILTER_CHANGED = false;
    public static boolean TYPE_FILTER_CHANGED = false;

    /**
     * The view-type ids must lie between 0 and ITEM_VIEW_TYPE_COUNT minus 1, as ListView requires
     * when it recycles rows by type; headers and checkable rows use different layouts.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ROW = 1;

    /**
     * Duration of the subheader slide animation.
     */
    private static final int FILTER_SUBHEADER_ANIMATION_DURATION = 300;

    /**
     * Holds key for traffic filter settings
     */
    public final static String KEY_STORAGE_FILTER_OPTIONS = "filterOptions";

    /**
     * The storage layout is a count under the count key plus one entry per item under the prefix
     * followed by its index, for example filterOption0 and filterOption1 for two types. Locations
     * use the same scheme, but each entry stores the location id.
     */
    public final static String KEY_FILTER_OPTIONS_COUNT = "filterOptionsCount";
    public final static String KEY_FILTER_OPTION = "filterOption";

    public final static String KEY_FILTER_LOCATIONS_COUNT = "filterLocationCount";
    public final static String KEY_FILTER_LOCATION = "filterLocation";

    // constants fuer deaktivierte filter
    public static List<String> DEPRECATED_FILTER = Arrays.asList("Sendegebiet");
    public static List<String> DEPRECATED_FILTER_TYPES = Arrays.asList("mobil", "iPhone");


    /**
     * Defines dynamic filter settings (user selection)
     */
    @Bind(R.id.filter_list)
    public ListView filterListView;

    /**
     * Subheader layout that is animated
     */
    @Bind(R.id.filter_subheader)
    public LinearLayout filterSubHeader;

    private View view;
    /**
     * This starts as the config's locations and, after createFilterList, holds only the shown
     * ones, so index i is location row i in the list.
     */
    private List<MDRTrafficFilterLocationsItem> filterLocationsList;

    /**
     * These are the default enabled types, kept until a stored count replaces them. Because this
     * is a fixed-size list, saveFilterSettings builds a new list instead of adding to it.
     */
    public static List<String> ENABLED_TYPE_FILTERS = Arrays.asList("Mobiler Blitzer","Stau");
    /**
     * saveFilterSettings refills this list in place, while loading assigns a new list.
     */
    public static List<MDRTrafficFilterLocationsItem> ENABLED_LOCATIONS_FILTERS = new ArrayList<MDRTrafficFilterLocationsItem>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_traffic_filter, container, false);

        // Bind views
        ButterKnife.bind(this, view);

        // The flags are reset on every view creation so they describe only the changes made during
        // this visit, which saveFilterSettings records on pause.
        REGION_FILTER_CHANGED = false;
        TYPE_FILTER_CHANGED = false;

        // This needs the bound filterListView, so it must run after ButterKnife.bind.
        createFilterList();

        // With a location already enabled, the subheader starts collapsed at height 0, the state
        // toogleSubHeader gives it while a location is checked.
        if (!ENABLED_LOCATIONS_FILTERS.isEmpty()) {
            Log.d("DEBUG", "Hide filter init");
            filterSubHeader.getLayoutParams().height = 0;
        }

        // handle Back button press events manually
        ((MainActivity) getActivity())
                .setOnBackPressedListener(new OnBackPressedListener(getActivity()) {

                    @Override
                    public boolean onBackPressed() {
                        // Back is handled by posting the update event 100 ms later on a Handler
                        // for the current thread's looper and returning true; saving happens in
                        // onPause, not here.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                EventBusProvider.getInstance().post(
                                        new UpdateTrafficFragmentAfterFilteringEvent());
                            }
                        }, 100);
                        return true;
                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        IVWLogger.getInstance().logEvent(IVWLogger.EVENT_VIEW_APPEARED);
        ComScoreLogger.getInstance().logPageView(getString(R.string.comscore_page_title_traffic_filter), "list");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on pause is where the static lists and the changed flags are updated.
        saveFilterSettings();
    }

    /**
     * Analyze user settings and store them persistently.
     */
    private void saveFilterSettings() {
        SparseBooleanArray selected = filterListView.getCheckedItemPositions();
        // No filter feed yet: no list was shown, so nothing was chosen.
        if (selected == null) return;
        // Types go into a fresh list so the old one can be compared afterwards; locations are
        // collected apart because the old location list is consumed by the comparison below.
        ArrayList<MDRTrafficFilterLocationsItem> TMP_ENABLED_LOCATIONS_FILTERS = new ArrayList<MDRTrafficFilterLocationsItem>();
        List<String> tempEnabledTypeFilters = ENABLED_TYPE_FILTERS;
        ENABLED_TYPE_FILTERS = new ArrayList<String>();

        for (int i = 0; i < selected.size(); i++) {
            int position = selected.keyAt(i);
            // A position that was checked and then unchecked stays in the array with the value
            // false, so each value is tested and not just the key.
            if (selected.get(position)) {
                // Position STATUS.size()+1 is the region header, which the adapter disables, so a
                // checked position above the status count is a location row.
                if (position > MDRTrafficListItem.STATUS.size()) {
                    // Offset subtracts both headers: with 3 statuses, position 5 is location index
                    // 5-3-2 = 0. filterLocationsList holds the shown locations only, so the list
                    // rows follow it one-to-one.
                    MDRTrafficFilterLocationsItem item = filterLocationsList
                            .get(position - MDRTrafficListItem.STATUS.size() - 2);
                    TMP_ENABLED_LOCATIONS_FILTERS.add(item);
                } else {
                    // Status rows start after the type header at 0, so with three statuses,
                    // position 2 maps to STATUS index 1.
                    String status = MDRTrafficListItem.STATUS.get(position - 1);
                    ENABLED_TYPE_FILTERS.add(status);
                }
            }
        }

        // check if filter is changeD!
        if (!TrafficModuleUtils.areListsEqual(tempEnabledTypeFilters, ENABLED_TYPE_FILTERS)) {
            TYPE_FILTER_CHANGED = true;
        }

        // If a new location was not enabled before, the flag is set and the loop stops. Example:
        // old {A,B}, new {A}. A is removed, B is left, and the check below flags the unchecking of
        // B.
        for (MDRTrafficFilterLocationsItem item : TMP_ENABLED_LOCATIONS_FILTERS) {
            if (!ENABLED_LOCATIONS_FILTERS.contains(item)) {
                REGION_FILTER_CHANGED = true;
                break;
            } else {
                // delete because only items left aren't contained in TMP_ENABLED_LOCATIONS_FILTERS
                ENABLED_LOCATIONS_FILTERS.remove(item);
            }
        }
        if (!ENABLED_LOCATIONS_FILTERS.isEmpty()) {
            REGION_FILTER_CHANGED = true;
        }

        // The old list was partly emptied above, so it is cleared and refilled from the new choice
        // while the same list object is kept.
        ENABLED_LOCATIONS_FILTERS.clear();
        ENABLED_LOCATIONS_FILTERS.addAll(TMP_ENABLED_LOCATIONS_FILTERS);

        saveFilterOptionsPersistentToStorage();
    }


    /**
     * Each enabled status or location records list.size() just before it is added, which is its
     * row position. With statuses S1 to S3, the type header is at 0, S1 to S3 are at 1 to 3, the
     * region header is at 4 and locations start at 5. Without config locations, no adapter is set.
     */
    private void createFilterList() {
        if (MDRJumpConfig.getInstance() != null && MDRJumpConfig.getInstance().getTrafficConfig() != null && MDRJumpConfig.getInstance().getTrafficConfig().getTrafficFilterItems() != null) {
            filterLocationsList = MDRJumpConfig.getInstance().getTrafficConfig().getTrafficFilterItems();
        }
        List<String> header = Arrays.asList(
                getActivity().getResources().getString(R.string.pref_key_filter_types_title),
                getActivity().getResources().getString(R.string.pref_key_filter_regions_title));


        if (filterLocationsList != null && this.filterListView != null) {
            List<Integer> selectedItems = new ArrayList<Integer>();
            List<String> list = new ArrayList<String>();
            list.add(header.get(0));
            for (String item : MDRTrafficListItem.STATUS) {
                if (ENABLED_TYPE_FILTERS.contains(item)) {
                    selectedItems.add(list.size());
                }
                list.add(item);
            }
            list.add(header.get(1));
            List<MDRTrafficFilterLocationsItem> shownLocations = new ArrayList<MDRTrafficFilterLocationsItem>();
            for (MDRTrafficFilterLocationsItem item : filterLocationsList) {
                // skip deprecated
                if (DEPRECATED_FILTER.contains(item.getName()) || DEPRECATED_FILTER_TYPES.contains(item.getTyp())) continue;

                if (ENABLED_LOCATIONS_FILTERS.contains(item)) {
                    selectedItems.add(list.size());
                }
                list.add(item.getName());
                shownLocations.add(item);
            }
            filterLocationsList = shownLocations;

            // The counts let the adapter place the two headers at 0 and at status count plus 1.
            filterListView.setAdapter(new MDRFilterArrayAdapter(getActivity(), list, new int[]{
                    MDRTrafficListItem.STATUS.size(), filterLocationsList.size()}));
            // allows multiple selections
            filterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // set selection for each key
            for (Integer pos: selectedItems) {
                // Checks are set after multiple-choice mode is on, since ListView tracks check
                // states only in a choice mode other than none.
                filterListView.setItemChecked(pos,true);
            }
        }

        // A row click toggles its checkbox, copies the new state to the list using the position
        // kept in the checkbox tag, and updates the subheader. Rows without a checkbox are
        // ignored.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.filterlist_checkbox);
                if (cb != null) {
                    cb.toggle();
                    // selection ist gelöscht wenn nicht gesezt!
                    filterListView.setItemChecked((Integer)cb.getTag(), cb.isChecked());
                    toogleSubHeader();
                }

            }
        });
    }

    /**
     * If a location is checked and the subheader is visible, it collapses using
     * ReverseInterpolator. If no location is checked and its height is 0, it expands. The
     * animation sets the height to menu_height times the interpolated time over 300 ms.
     */
    private void toogleSubHeader() {
        final float filterSubHeaderHeight = getResources().getDimension(
                R.dimen.menu_height);
        // Animation for subheader
        Animation slideAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Set height for layout
                filterSubHeader.getLayoutParams().height = (int) (filterSubHeaderHeight * interpolatedTime);
                // request layout for view
                filterSubHeader.requestLayout();
            }
        };
        slideAnimation.setDuration(FILTER_SUBHEADER_ANIMATION_DURATION);

        // hide additional filter options if a region has been selected
        SparseBooleanArray selected = filterListView.getCheckedItemPositions();
        boolean oneSelected = false;
        for (int i = 0; i < selected.size(); i++) {
            int position = selected.keyAt(i);
            if (selected.get(position)) {
                if (position > MDRTrafficListItem.STATUS.size()) {
                    // hide subheader after filter selection
                    filterSubHeader.clearAnimation();
                    if (filterSubHeader.getHeight() > 0) {
                        slideAnimation.setInterpolator(new ReverseInterpolator());
                        filterSubHeader.startAnimation(slideAnimation);
                    }
                    oneSelected = true;
                    break;
                }
            }
        }

        // Slide in subheader
        if (!oneSelected && filterSubHeader.getHeight() == 0) {
            filterSubHeader.startAnimation(slideAnimation);
        }
    }

    /**
     * Save filter options
     */
    private void saveFilterOptionsPersistentToStorage() {
        // One private preferences file holds both lists, written through a single editor; commit
        // writes them synchronously.
        SharedPreferences settings = getActivity().getSharedPreferences(KEY_STORAGE_FILTER_OPTIONS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        saveFilterOptionsTypes(editor);

        saveFilterOptionsLocations(editor);

        editor.commit();
    }

    /**
     * Save traffic types to persistent storage.
     * 
     * @param editor Instance of SharedPreferences.Editor.
     */
    private void saveFilterOptionsTypes(SharedPreferences.Editor editor) {
        // Entries with higher indexes left from an earlier, longer save stay in the file but are
        // never read, since loading stops at the stored count.
        int numberOfEnabledFilterOptions = ENABLED_TYPE_FILTERS.size();

        editor.putInt(KEY_FILTER_OPTIONS_COUNT, numberOfEnabledFilterOptions);

        for (int i = 0; i < numberOfEnabledFilterOptions; i++) {
            String editorKey = KEY_FILTER_OPTION + i;
            editor.putString(editorKey, ENABLED_TYPE_FILTERS.get(i));
        }
    }

    /**
     * Save traffic locations (regions) to persistent storage.
     * 
     * @param editor Instance of SharedPreferences.Editor.
     */
    private void saveFilterOptionsLocations(SharedPreferences.Editor editor) {
        int numberOfEnabledFilterLocations = ENABLED_LOCATIONS_FILTERS.size();

        editor.putInt(KEY_FILTER_LOCATIONS_COUNT, numberOfEnabledFilterLocations);

        for (int i = 0; i < numberOfEnabledFilterLocations; i++) {
            String editorKey = KEY_FILTER_LOCATION + i;
            editor.putString(editorKey, ENABLED_LOCATIONS_FILTERS.get(i).getId());
        }
    }

    /**
     * Load enabled filter options from persistent storage.
     * 
     * @param context Context needed to load persistent shared preferences.
     */
    public static void loadFilterOptionsFromStorage(Context context) {
        // This is static, so it can run before any fragment exists. Locations are resolved against
        // MDRJumpConfig's traffic config, which must be loaded by then.
        SharedPreferences settings = context.getSharedPreferences(KEY_STORAGE_FILTER_OPTIONS, Context.MODE_PRIVATE);

        loadFilterOptions(settings);
        loadFilterLocations(settings);
    }

    /**
     * Load filter options from persistent storage.
     * 
     * @param settings Instance of SharedPreferences.
     */
    private static void loadFilterOptions(SharedPreferences settings) {
        // Without a stored count, the current type list is kept. A missing indexed entry is
        // skipped, so the result can be shorter than the count.
        if (settings.contains(KEY_FILTER_OPTIONS_COUNT)) {
            int numberOfFilterKeys = settings.getInt(KEY_FILTER_OPTIONS_COUNT, 0);
            ArrayList<String> tempFilters = new ArrayList<String>();

            for (int i = 0; i < numberOfFilterKeys; i++) {
                String tempFilterKey = KEY_FILTER_OPTION + i;
                if (settings.contains(tempFilterKey)) {
                    tempFilters.add(settings.getString(tempFilterKey, ""));
                }
            }

            ENABLED_TYPE_FILTERS = tempFilters;
        }
    }

    /**
     * Load locations for traffic from persistent storage.
     * 
     * @param settings Instance of SharedPreferences.
     */
    private static void loadFilterLocations(SharedPreferences settings) {
        if (settings.contains(KEY_FILTER_LOCATIONS_COUNT)) {
            int numberOfLocationKeys = settings.getInt(KEY_FILTER_LOCATIONS_COUNT, 0);

            // Only a positive count replaces the location list; a count of 0 leaves the current
            // list as it is. The config is read here without the null checks that createFilterList
            // makes.
            if (numberOfLocationKeys > 0) {
                List<MDRTrafficFilterLocationsItem> locationsList = MDRJumpConfig.getInstance()
                        .getTrafficConfig().getTrafficFilterItems();
                ArrayList<MDRTrafficFilterLocationsItem> tempEnabledLocations = new ArrayList<MDRTrafficFilterLocationsItem>();

                for (int i = 0; i < numberOfLocationKeys; i++) {
                    String tempLocationKey = KEY_FILTER_LOCATION + i;
                    if (settings.contains(tempLocationKey)) {
                        String tempLocationId = settings.getString(tempLocationKey, "");
                        // An id no longer in the config throws IllegalArgumentException. That ends
                        // the whole load and leaves ENABLED_LOCATIONS_FILTERS unchanged.
                        MDRTrafficFilterLocationsItem location = findMDRTrafficFilterLocationItemById(
                                locationsList, tempLocationId);
                        tempEnabledLocations.add(location);
                    }
                }

                ENABLED_LOCATIONS_FILTERS = tempEnabledLocations;
            }
        }
    }

    /**
     * Utility method to find locations by id in all available locations.
     * 
     * @param locationsList List of available locations.
     * @param id Id for location.
     * @return Location found.
     * @throws IllegalArgumentException if no location with the given id exists.
     */
    private static MDRTrafficFilterLocationsItem findMDRTrafficFilterLocationItemById(
            List<MDRTrafficFilterLocationsItem> locationsList, String id) {
        for (MDRTrafficFilterLocationsItem location : locationsList) {
            if (location.getId().equals(id)) {
                return location;
            }
        }

        throw new IllegalArgumentException("Location with id: " + id + " is not available");
    }

    public static boolean isRegionFilterChanged() {
        return REGION_FILTER_CHANGED;
    }

    // CLASS - ADAPTER -----------------------

    public class MDRFilterArrayAdapter extends BaseAdapter {

        private final List<String> list;
        /**
         * catSize[0] is the status count and catSize[1] the location count; only the first is
         * read, to place the region header.
         */
        private final int[] catSize;

        // given values
        public MDRFilterArrayAdapter(FragmentActivity activity, List<String> list, int[] catSizes) {
            this.list = list;
            this.catSize = catSizes;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 2 view types: header and row
        @Override
        public int getViewTypeCount() {
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 statuses, the headers are at positions 0 and 4.
            return (position == 0 || position == (catSize[0] + 1)) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ROW;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are disabled so they can't be checked, which lets saveFilterSettings and
            // toogleSubHeader treat every checked position above the status count as a location.
            return getItemViewType(position) != ITEM_VIEW_TYPE_HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // A recycled view can be reused as it is because ListView hands back only views of the
            // type getItemViewType reported.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        type == ITEM_VIEW_TYPE_HEADER ? R.layout.traffic_filter_header : R.layout.traffic_filter_row,
                        parent, false);
            }
            if (type == ITEM_VIEW_TYPE_HEADER) {
                TextView tvName = (TextView) convertView.findViewById(R.id.filter_header_text);
                tvName.setText((String) getItem(position));

            } else {
                String text = (String) getItem(position);
                if (text != null) {

                    TextView tvName = (TextView) convertView.findViewById(R.id.filterlist_selection_text);
                    if (tvName != null) {
                        tvName.setText(text);
                    }
                    CheckBox cb = (CheckBox) convertView.findViewById(R.id.filterlist_checkbox);
                    if (cb != null) {
                        // The tag is reset on every bind because recycled rows move between
                        // positions, and the click handlers read it to update the matching list
                        // check.
                        cb.setTag(position);
                        // A click on the checkbox itself has already toggled it, so only the list
                        // state and the subheader are updated.
                        cb.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                CheckBox cb = (CheckBox) v;
                                filterListView.setItemChecked((Integer) cb.getTag(), cb.isChecked());
                                toogleSubHeader();
                            }
                        });
                        // The state is taken from the list on each bind, since a recycled row may
                        // still show the check of the row it displayed before.
                        cb.setChecked(filterListView.isItemChecked(position));
                    }
                }
            }
            return convertView;
        }

    }
}
