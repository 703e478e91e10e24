/*
 * Feeds an ExpandableListView from a list of group labels and a parallel list of friend lists,
 * where index i of each describes the same group. Both lists are held by reference, so changes the
 * caller makes appear after notifyDataSetChanged. Child rows show a friend's name and, when the
 * friend is at a table, that table's name, and group rows show the label with a friend count.
 */
package com.quataren.poker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.net.messages.FriendListMessage.Friend;

import java.util.ArrayList;

public class FriendsListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private ArrayList<String> mGroups;
    private ArrayList<ArrayList<Friend>> mFriends;

    public FriendsListAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<Friend>> objects, long chips) {
        mInflater = LayoutInflater.from(context);
        mGroups = groups;
        mFriends = objects;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Out-of-range positions yield null instead of throwing, and getChildView turns a null
        // child into a blank row.
        Object child = null;
        try {
            child = mFriends.get(groupPosition).get(childPosition);
        }
        catch (IndexOutOfBoundsException e) {
        }
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroup, there is no range check here: mFriends needs an entry for every group
        // index, or this throws IndexOutOfBoundsException.
        return mFriends.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        FriendHolder holder;
        // Recycled rows reuse the holder stored in their tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_friend, null);
            holder = new FriendHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tableName = (TextView) convertView.findViewById(R.id.table);
            convertView.setTag(holder);
        }
        else {
            holder = (FriendHolder) convertView.getTag();
        }

        Friend friend = (Friend) getChild(groupPos, childPos);
        if (friend == null) {
            holder.name.setText("");
            holder.tableName.setText("");
        }
        else {
            holder.name.setText(friend.username);
            // The table text is cleared explicitly when the friend is not at a table, because a
            // recycled row would otherwise keep the previous friend's table name.
            if (friend.isAtTable()) {
                holder.tableName.setText(friend.tableName);
            }
            else {
                holder.tableName.setText("");
            }
        }

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A position past the end yields an empty label instead of an exception.
        return (groupPosition < mGroups.size()) ? mGroups.get(groupPosition) : "";
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_friend_group, null);
        }

        ((TextView) convertView.findViewById(R.id.name)).setText(getGroup(groupPosition).toString());
        ((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(mFriends.get(groupPosition).size()));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private static class FriendHolder {
        public TextView name;
        public TextView tableName;
    }
}
