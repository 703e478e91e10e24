/*
 * Orders tables by group, then by rank, then by id. A tie on one key falls through to the next,
 * and the whole order is reversed when the comparator is built as descending.
 */
package com.quataren.poker.model;

import java.util.Comparator;

import packet.TableList;

public class TableInfoComparator implements Comparator<TableList.Table> {
    private boolean mOrderDescending;

    public TableInfoComparator(boolean orderDescending) {
        this.mOrderDescending = orderDescending;
    }

    @Override
    public int compare(TableList.Table a, TableList.Table b) {
        int result = a.group - b.group;
        if (result == 0) {
            result = a.getRank() - b.getRank();
            if (result == 0) {
                result = a.id - b.id;
            }
        }
        // Negating keeps a tie at 0, so equal tables stay equal in either direction.
        if (this.mOrderDescending) {
            return -result;
        }
        return result;
    }
}
