/*
 * Feeds an expandable list with group titles and, stored under each title as the key, that group's
 * child titles, inflating a row layout only when no recycled view is handed in. Group positions
 * index the groups list, and a group's child list is found through its title, so two groups with
 * equal titles share one child list.
 */
package com.zallador.mdrmigration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.views.CustomTextView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the navigation drawer: group titles with the child titles stored under each group
 * title.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> groups;
    /**
     * Keyed by group title, not position; a group with no entry has no children.
     */
    private final HashMap<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> groupChildren = children.get(groups.get(groupPosition));
        // A title missing from the map counts as zero children instead of failing.
        return groupChildren != null ? groupChildren.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list asks only for child positions below getChildrenCount, which is 0 for a group
        // without a child list.
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, so they are unique only within one group; because hasStableIds
        // returns false, the list does not rely on them staying the same across changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_item, parent, false);
        }
        // The group title is a CustomTextView, while the child title below is a plain TextView.
        CustomTextView title = (CustomTextView) convertView.findViewById(R.id.drawer_group_title);
        title.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_child_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.drawer_child_title);
        title.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * Children must be selectable, otherwise the list reports no child clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
