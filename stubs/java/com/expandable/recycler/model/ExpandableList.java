// Stand-in for the expandable-recycler-view fork the app was built with, which no registry serves:
// only what this program calls, written from its calls.
package com.expandable.recycler.model;

import java.util.List;

/**
 * The groups as flat rows: each group is its header row followed, while it is expanded, by one row
 * per item.
 */
public final class ExpandableList {
    public final List<ExpandableGroup> groups;

    public ExpandableList(List<ExpandableGroup> groups) {
        this.groups = groups;
    }

    /**
     * Rows shown for the group at groupIndex: the header plus its items when expanded.
     */
    public int getVisibleItemCount(int groupIndex) {
        ExpandableGroup group = groups.get(groupIndex);
        return group.expanded ? group.items.size() + 1 : 1;
    }

    /**
     * Rows shown for all groups.
     */
    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += getVisibleItemCount(i);
        }
        return count;
    }

    /**
     * The flat row of the group's header, or -1 when the group is not in the list.
     */
    public int getFlatPosition(ExpandableGroup group) {
        int position = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) == group) {
                return position;
            }
            position += getVisibleItemCount(i);
        }
        return -1;
    }

    public ListPosition positionAt(int flatPosition) {
        int row = flatPosition;
        for (int i = 0; row >= 0 && i < groups.size(); i++) {
            int count = getVisibleItemCount(i);
            if (row < count) {
                return new ListPosition(i, row - 1);
            }
            row -= count;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    public ExpandableGroup groupAt(ListPosition position) {
        return groups.get(position.groupPos);
    }
}
