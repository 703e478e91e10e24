/*
 * Feeds the table chooser's expandable list from a list of group labels and a parallel list of
 * table lists, both shared by reference with the activity. Each child row shows the table name,
 * the seat count with a tournament status suffix, and the minimum buy-in, each colored by table
 * state or by whether the player's chips cover the buy-in. setChips changes the chip threshold,
 * and the new value takes effect only when rows are next drawn.
 */
package com.quataren.poker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.model.GameFormat;
import com.quataren.poker.net.messages.TableSearchResultMessage.TableInfo;
import com.quataren.poker.util.TableMetaHelper;

import java.util.ArrayList;

public class TableAdapter extends BaseExpandableListAdapter {

    /**
     * Colors are ARGB values with full alpha.
     */
    private static final int COLOR_BLACK = 0xff232323;
    private static final int COLOR_RED = 0xffcd0400;
    private static final int COLOR_GREY = 0xff9e9e9e;
    private static final int COLOR_GREEN = 0xff038906;

    private LayoutInflater mInflater;
    private ArrayList<String> mGroups;
    private ArrayList<ArrayList<TableInfo>> mTables;
    /**
     * The constructor always overwrites this default with the chips value it is given.
     */
    private long mChips = Integer.MAX_VALUE;

    public TableAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<TableInfo>> objects, long chips) {
        mInflater = LayoutInflater.from(context);
        mGroups = groups;
        mTables = objects;
        mChips = chips;
    }

    /**
     * Does not call notifyDataSetChanged; existing rows keep their buy-in colors until they are
     * drawn again.
     */
    public void setChips(long chips) {
        mChips = chips;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        try {
            // Out-of-range positions yield null, which getChildView renders as a blank row.
            child = mTables.get(groupPosition).get(childPosition);
        }
        catch (IndexOutOfBoundsException e) {
        }
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects a table list for every group index; a missing one throws here.
        return mTables.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        TableHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_table, null);
            holder = new TableHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tableSize = (TextView) convertView.findViewById(R.id.table_size);
            holder.buyin = (TextView) convertView.findViewById(R.id.buyin);
            convertView.setTag(holder);
        }
        else {
            holder = (TableHolder) convertView.getTag();
        }

        TableInfo table = (TableInfo) getChild(groupPos, childPos);
        if (table == null) {
            holder.name.setText("");
            holder.tableSize.setText("");
            holder.buyin.setText("");
        }
        else {
            holder.name.setText(TableMetaHelper.getName(table.name, table.minBuyIn, table.format));
            String tsText = "";
            // Status is checked in order, so a started tournament shows "[started]" even when
            // full; a 9/9 tournament that has not started shows "9/9 [starting]".
            if (GameFormat.isTournament(table.format)) {
                if (table.tournamentStarted) {
                    tsText = " [started]";
                }
                else if (table.players == table.seats) {
                    tsText = " [starting]";
                }
                else {
                    tsText = " [open]";
                }
            }
            holder.tableSize.setText(new StringBuilder().append(table.players).append("/").append(table.seats).append(tsText).toString());
            // Seat text is red when the table is started or full, grey when it is empty, and black
            // otherwise; for example, 0/6 is grey and 3/6 is black.
            if (table.tournamentStarted || table.players == table.seats) {
                holder.tableSize.setTextColor(COLOR_RED);
            }
            else {
                if (table.players == 0) {
                    holder.tableSize.setTextColor(COLOR_GREY);                    
                }
                else {                
                    holder.tableSize.setTextColor(COLOR_BLACK);
                }
            }
            long minBuyIn = table.minBuyIn;
            holder.buyin.setText(new StringBuilder().append(QuatarenPoker.NR_FORMAT.format(minBuyIn)).toString());
            // The buy-in turns red only when it exceeds the chips: a 2000 buy-in with 1500 chips
            // is red, while one equal to the chips is green.
            if (minBuyIn > mChips) {
                holder.buyin.setTextColor(COLOR_RED);
            }
            else {
                holder.buyin.setTextColor(COLOR_GREEN);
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
        // The group title is the label followed by "tables", which is why the activity's labels
        // end with a space.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_table_group, null);
        }

        ((TextView) convertView.findViewById(R.id.name)).setText(new StringBuilder().append(getGroup(groupPosition).toString()).append("tables").toString());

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

    private static class TableHolder {
        public TextView name;
        public TextView tableSize;
        public TextView buyin;
    }
}
