/*
 * Navigation drawer built on an ExpandableListView whose groups and children mirror the header
 * items and visible sub items of MDRJumpNavigation. Clicks become events on the shared event bus:
 * radio and showOnAir entries start or keep a live stream, and other entries post a
 * NavigationEntrySelectedEvent carrying a new fragment. selectedGroup and selectedSub hold the
 * current choice, which setSelectedItem turns into a checked row. setupDrawerMenu must run before
 * clicks or expand/collapse have any effect.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.adapter.ExpandableListAdapter;
import com.zallador.mdrmigration.events.DrawerUpdateEvent;
import com.zallador.mdrmigration.events.NavigationEntrySelectedEvent;
import com.zallador.mdrmigration.fragments.BaseFragment;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.model.MDRJumpConfig;
import com.zallador.mdrmigration.model.MDRJumpNavigation;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;
import com.zallador.mdrmigration.model.onair.MediaPlayerConfiguration;
import com.zallador.mdrmigration.model.onair.MediaStreamChannel;
import com.zallador.mdrmigration.requests.AvCustomLoader;
import com.zallador.mdrmigration.services.MediaPlayerService;
import com.zallador.mdrmigration.xml.MediaStreamXML;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawerList extends LinearLayout {

    private static final String TAG = "DrawerList";

    @Bind(R.id.detail_menu_list)
    public ExpandableListView listView;

    /**
     * Indices into the header items and into that header's visible sub items; -1 means no group or
     * no sub item is selected.
     */
    private int selectedGroup = -1;
    private int selectedSub = -1;
    /**
     * Flat list position last checked by setSelectedItem, unchecked before each new selection;
     * starts at 0.
     */
    private int oldIndex;

    public DrawerList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_list, this, true);
        ButterKnife.bind(this, view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached to a window, so DrawerUpdateEvent reaches
        // navigationEntrySelected only during that time; the detach hook below undoes it.
        EventBusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusProvider.getInstance().unregister(this);
    }

    @OnClick(R.id.drawer_show_menu_icon)
    public void navigationIconListener() {
        // A tap on the menu icon posts an event carrying a null fragment and false.
        final NavigationEntrySelectedEvent navigationEntrySelectedEvent = new NavigationEntrySelectedEvent(null, false);
        EventBusProvider.getInstance().post(navigationEntrySelectedEvent);
    }

    /**
     * Rebuilds the adapter from the navigation model, with header titles as groups mapped to their
     * visible sub item titles. Titles are map keys, so a later header with the same title replaces
     * the earlier one's list. The listeners reread the model on each click, so positions assume it
     * is unchanged since this call.
     */
    public void setupDrawerMenu() {
        ArrayList<String> listDataHeader = new ArrayList<>();
        HashMap<String, List<String>> listDataChild = new HashMap<>();

        List<NavigationHeaderItem> headerItems = MDRJumpNavigation.getInstance().getHeaderItems();
        for (NavigationHeaderItem headerItem: headerItems) {
            listDataHeader.add(headerItem.getTitle());

            List<String> items = new ArrayList<>();
            for (NavigationSubItem subItem: headerItem.getVisibleMainNavSubItems()) {
                items.add(subItem.getTitle());
            }
            listDataChild.put(headerItem.getTitle(), items);
        }

        ExpandableListAdapter listAdapter = new ExpandableListAdapter(getContext(), listDataHeader, listDataChild);
        listView.setAdapter(listAdapter);

        // Records the selection, then switches stream or opens a fragment. childPosition counts
        // only visible sub items, so the fragment lookup converts it to an index in the full list:
        // with sub items [A, B hidden, C], tapping the second child yields C and index 2.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectedGroup = groupPosition;
                selectedSub = childPosition;

                setSelectedItem(null);

                NavigationHeaderItem headerItem = MDRJumpNavigation.getInstance().getHeaderItems().get(groupPosition);
                // For stream segues, a stream already playing with this sub item's id is not
                // restarted; only NavigationEntrySelectedEvent(true) is posted, which
                // changeMediaStreamChannel would also post.
                if ("radio".equals(headerItem.getSegue()) || "showOnAir".equals(headerItem.getSegue())) {
                    NavigationSubItem navigationSubItem = headerItem.getVisibleMainNavSubItems().get(selectedSub);
                    if (navigationSubItem != null && !isLiveStreamAlreadyPlaying(navigationSubItem.getId())) {
                        changeMediaStreamChannel(navigationSubItem.getId());
                    } else {
                        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(true));
                    }
                } else {
                    NavigationSubItem subItem = headerItem.getVisibleMainNavSubItems().get(selectedSub);
                    BaseFragment fragment = BaseFragment.getNewFragment(getContext(), groupPosition, headerItem.getSubItems().indexOf(subItem));
                    if (fragment != null) {
                        NavigationEntrySelectedEvent navigationEntrySelectedEvent = new NavigationEntrySelectedEvent(fragment);
                        EventBusProvider.getInstance().post(navigationEntrySelectedEvent);
                    }
                }

                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listAdapter.getChildrenCount(groupPosition) == 0) {
                    //close all current group even if the clicked group has no children
                    DrawerList.this.onCollapseAllClicked();

                    NavigationHeaderItem headerItem = MDRJumpNavigation.getInstance().getHeaderItems().get(groupPosition);
                    // A showOnAir group counts as a stream only with an id other than -1;
                    // otherwise it takes the fragment path.
                    if ("radio".equals(headerItem.getSegue()) || ("showOnAir".equals(headerItem.getSegue()) && headerItem.getId() != -1)) {
                        if (!isLiveStreamAlreadyPlaying(headerItem.getId())) {
                            changeMediaStreamChannel(headerItem.getId());
                        } else {
                            EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(true));
                        }
                    } else {
                        BaseFragment fragment;
                        // showWebSource groups with sub items open their first sub item (index 0);
                        // every other group opens with sub index -1.
                        if ("showWebSource".equals(headerItem.getSegue()) && !headerItem.getSubItems().isEmpty()) {
                            fragment = BaseFragment.getNewFragment(getContext(), groupPosition, 0);
                        } else {
                            fragment = BaseFragment.getNewFragment(getContext(), groupPosition, -1);
                        }
                        if (fragment != null) {
                            NavigationEntrySelectedEvent navigationEntrySelectedEvent = new NavigationEntrySelectedEvent(fragment);
                            EventBusProvider.getInstance().post(navigationEntrySelectedEvent);
                        }
                    }

                    // The selection is stored after the collapse above, whose setSelectedItem call
                    // still used the previous selection.
                    selectedGroup = groupPosition;
                    selectedSub = -1;

                    setSelectedItem(null);
                } else {
                    // Accordion behaviour: an open group closes, and a closed one opens after all
                    // others close. Because every other group is collapsed, groupPosition equals
                    // the group's flat row, e.g. group 3 is row 3, scrolled to 30 pixels from the
                    // top.
                    if (DrawerList.this.listView.isGroupExpanded(groupPosition)) {
                        DrawerList.this.listView.collapseGroup(groupPosition);
                    } else {
                        DrawerList.this.onCollapseAllClicked();
                        DrawerList.this.listView.expandGroup(groupPosition);

                        if (groupPosition > 1) {
                            DrawerList.this.listView.smoothScrollToPositionFromTop(groupPosition, 30);
                        }
                    }

                    setSelectedItem(null);
                }

                // Returning true consumes the click, so the list does not toggle the group itself;
                // the branches above do that.
                return true;
            }
        });
    }

    /**
     * Posts NavigationEntrySelectedEvent(true) first, then tries sources in order. A channel from
     * the media player configuration starts the player widget directly. Failing that, a matching
     * AV custom item is loaded and the player starts on success. If neither has an entry for
     * channelId, an error toast is shown.
     */
    private void changeMediaStreamChannel(int channelId) {
        EventBusProvider.getInstance().post(new NavigationEntrySelectedEvent(true));

        MediaStreamChannel mediaStreamChannel = null;
        if (MDRJumpConfig.getInstance().isMediaPlayerConfigurationAvailable()) {
            MediaPlayerConfiguration mediaPlayerConfiguration = MDRJumpConfig.getInstance().getMediaPlayerConfiguration();
            mediaStreamChannel = mediaPlayerConfiguration.getChannel(channelId);
            if (mediaStreamChannel != null) {
                AvCustomLoader.startMediaPlayerWidget(mediaStreamChannel);
                return;
            }
        }

        if (MDRJumpConfig.getInstance().isAvCustomAvailable()) {
            MediaStreamXML.Media.Audio.Item item = MDRJumpConfig.getInstance().getAvCustom(channelId);
            if (item != null) {
                AvCustomLoader.loadAvCustomAndStartMediaPlayerOnSuccess(getContext(), item);
                return;
            }
        }

        AvCustomLoader.displayErrorToast(getContext());
    }

    private boolean isLiveStreamAlreadyPlaying(int mediaStreamId) {
        // True only when a stream is set, the player is running or preparing, and its channel id
        // equals mediaStreamId.
        return MediaPlayerService.isMediaStreamSet() && MediaPlayerService.isPlayerRunningOrPreparing() &&
                MediaPlayerService.getCurrentMediaStreamChannelId() == mediaStreamId;
    }

    @Subscribe
    public void navigationEntrySelected(DrawerUpdateEvent event) {
        // Collapses everything first, which also clears the check using the old selection, then
        // adopts the event's group and sub ids.
        onCollapseAllClicked();
        selectedGroup = event.getGroupId();
        selectedSub = event.getSubId();

        if (selectedGroup != -1) {
            // A NullPointerException from expandGroup is swallowed, so the check below is still
            // attempted with the event's sub element name.
            try {
                listView.expandGroup(event.getGroupId());
            } catch (NullPointerException e) {
            }
        }
        setSelectedItem(event.getSubElementName());
    }

    @OnClick(R.id.drawer_list_expand_all)
    public void onExpandAllClicked() {
        if (listView.getExpandableListAdapter() != null) {
            int count = listView.getExpandableListAdapter().getGroupCount();
            // Positions 1..count map to groups 0..count-1. Nothing happens while no adapter is
            // set.
            for (int position = 1; position <= count; position++) {
                listView.expandGroup(position - 1);
            }
            setSelectedItem(null);
        }
    }

    @OnClick(R.id.drawer_list_collapse_all)
    public void onCollapseAllClicked() {
        if (listView.getExpandableListAdapter() != null) {
            int count = listView.getExpandableListAdapter().getGroupCount();
            for (int position = 1; position <= count; position++) {
                listView.collapseGroup(position - 1);
            }
            setSelectedItem(null);
        }
    }

    /**
     * Unchecks oldIndex, then checks the row for the current selection. A valid sub index that
     * matches name, or any valid sub index when no name is given, checks that child. Otherwise
     * visible titles are compared with name in lower case, and the last match wins. With no match,
     * the group row is checked. A child is checked only while its group is expanded. With
     * selectedGroup -1, nothing is rechecked.
     */
    private void setSelectedItem(final String name) {
        listView.setItemChecked(oldIndex, false);

        int index = 0;

        long pos;
        if (selectedGroup != -1) {
            NavigationHeaderItem headerItem = MDRJumpNavigation.getInstance().getHeaderItems().get(selectedGroup);
            if (selectedSub != -1 &&
                    selectedSub < headerItem.getVisibleMainNavSubItems().size() &&
                    (name == null || headerItem.getVisibleMainNavSubItems().get(selectedSub).getTitle().toLowerCase().equals(name.toLowerCase()))) {
                try {
                    if (!listView.isGroupExpanded(selectedGroup)) {
                        return;
                    }
                } catch (NullPointerException e) {
                    return;
                }


                pos = ExpandableListView.getPackedPositionForChild(selectedGroup, selectedSub);
                index = listView.getFlatListPosition(pos);
            } else {
                boolean subItemFound = false;

                if (name != null) {
                    for (NavigationSubItem entry: headerItem.getVisibleMainNavSubItems()) {
                        if (entry.getTitle().toLowerCase().equals(name.toLowerCase())) {
                            subItemFound = true;
                            try {
                                if (!listView.isGroupExpanded(selectedGroup)) {
                                    return;
                                }
                            } catch (NullPointerException e) {
                                return;
                            }

                            pos = ExpandableListView.getPackedPositionForChild(selectedGroup, headerItem.getVisibleMainNavSubItems().indexOf(entry));
                            index = listView.getFlatListPosition(pos);
                        }
                    }
                }

                if (!subItemFound) {
                    // Falls back to the group row: if group 0 is expanded with 3 children, group 1
                    // is flat row 4 (group 0 at 0, its children at 1 to 3).
                    pos = ExpandableListView.getPackedPositionForGroup(selectedGroup);
                    try {
                        index = listView.getFlatListPosition(pos);
                    } catch (NullPointerException e) {
                        return;
                    }
                }
            }

            oldIndex = index;
            listView.setItemChecked(index, true);
        }
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Only stores the index; the checked row updates on the next setSelectedItem call.
     */
    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }
}
