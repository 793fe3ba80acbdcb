/*
 * Feeds an expandable country list from two flat lists of string maps. Each group map carries a
 * "groupId" and a "groupCount". Child maps carry "groupId" and "country", and a group's children
 * are the child maps sharing its groupId, in list order. getChild and getChildView both scan the
 * whole child list for the n-th match, so each lookup is linear. Colours and the grouping mode are
 * read from the shared "localPreferences" store each time a row is bound, so changes show once
 * rows are redrawn.
 */
package com.norlarix.worldatlas;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class countryExpListAdapter extends BaseExpandableListAdapter {
    private Context myContext;
    List<HashMap<String,String>> countryGroups;
    List<HashMap<String,String>> countryList;
    SharedPreferences defaultSettings;
    String groupBy;
    /**
     * Cached colours; each read passes the previous value as its default, so a missing key keeps
     * the last value, which starts at 0.
     */
    int darkCol, midCol, lightCol, rowSelectCol;

    public countryExpListAdapter(Context context, List<HashMap<String,String>> groups,
                                 List<HashMap<String,String>> lists) {
        myContext = context;
        countryGroups = groups;
        countryList = lists;
        defaultSettings = myContext.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getGroupCount() {
        return countryGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        HashMap<String,String> mGroup = countryGroups.get(groupPosition);
        // Uses the stored count instead of counting matching children, so it must equal the number
        // of child maps with that groupId; an absent or non-numeric value makes parseInt throw.
        return Integer.parseInt(mGroup.get("groupCount"));
    }

    @Override
    public Object getGroup(int groupPosition) {
        return countryGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        HashMap<String,String> mChild = countryGroups.get(groupPosition);
        String groupId = mChild.get("groupId");

        int arrayLen = countryList.size();
        // matchIndex counts only maps in this group: with children A(g1), B(g2), C(g1),
        // childPosition 1 of g1 returns C.
        int matchIndex = 0;
        for (int i=0; i<arrayLen; i++) {
            mChild = countryList.get(i);
            if (mChild.get("groupId").equals(groupId)) {
                if (matchIndex == childPosition) {
                    return mChild;
                } else {
                    matchIndex += 1;
                }
            }
        }
        // If nothing matches, the last map examined is returned: the final child entry, or the
        // group map itself when the child list is empty.
        return mChild;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group, null);
        }
        // Reads happen on every bind, not in the constructor, so colour changes in the store reach
        // rows as they are redrawn.
        darkCol = defaultSettings.getInt("darkCol", darkCol); //for group header background
        convertView.setBackgroundColor(darkCol);
        TextView groupTextView = convertView.findViewById(R.id.groupTV);
        TextView groupCountView = convertView.findViewById(R.id.groupCountTV);

        HashMap<String, String> mGroup = countryGroups.get(groupPosition);
        // Read again on each bind so the label follows the current grouping mode.
        groupBy = defaultSettings.getString("groupBy", "");

        String groupId = mGroup.get("groupId");
        String labelText = groupId;
        // In "Time-Zone" mode the id is wrapped in the utcLabel format string; in "Governance"
        // mode an empty id is shown with the selfGoverned text instead.
        if (groupBy != null && groupBy.equals("Time-Zone")) {
            labelText = String.format(myContext.getResources().getString(R.string.utcLabel), groupId);
        }
        if (groupBy != null && groupBy.equals("Governance") && groupId.equals("")) {
            labelText = myContext.getResources().getString(R.string.selfGoverned);
        }
        groupTextView.setText(labelText);
        groupCountView.setText(mGroup.get("groupCount"));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) myContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item, null);
        }

        lightCol  = defaultSettings.getInt("lightCol", lightCol); //for alternating row colors
        midCol    = defaultSettings.getInt("midCol", midCol); //for alternating row colors
        rowSelectCol = myContext.getResources().getColor(R.color.lightGrey);

        ImageView flagIV = convertView.findViewById(R.id.flagIV);
        TextView idTV = convertView.findViewById(R.id.idTV);
        TextView countryTV = convertView.findViewById(R.id.countryTV);

        HashMap<String, String> mGroup = countryGroups.get(groupPosition);
        String groupId = mGroup.get("groupId");

        int arrayLen = countryList.size();
        int matchIndex = 0;
        // Same scan as getChild; if nothing matches, the view is returned as inflated or recycled.
        for (int i=0; i<arrayLen; i++) {
            HashMap<String, String> mChild = countryList.get(i);
            if (mChild.get("groupId").equals(groupId)) {
                if (matchIndex == childPosition) {
                    String countryKey = mChild.get("countrykey");

                    String countryName = mChild.get("country");

                    // lightCol is set first on every bind because a recycled view may still carry
                    // midCol from an earlier row.
                    convertView.setBackgroundColor(lightCol); //for alternating row colors
                    // Positions count from 0 within each group, so positions 0, 2, 4 get midCol
                    // and 1, 3, 5 keep lightCol.
                    if (childPosition % 2 == 0) {
                        convertView.setBackgroundColor(midCol); //for alternating row colors
                    }

                    countryTV.setText(countryName);
                    return convertView;
                } else {
                    matchIndex += 1;
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so clicks on child rows reach the list's click
        // listener.
        return true;
    }
}
