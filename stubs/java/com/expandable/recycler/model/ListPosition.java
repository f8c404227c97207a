// Stand-in for the expandable-recycler-view fork the app was built with, which no registry serves:
// only what this program calls, written from its calls.
package com.expandable.recycler.model;

/**
 * A flat adapter position taken apart: the group's index and the item's index within the group,
 * or -1 for the group's header row.
 */
public final class ListPosition {
    public final int groupPos;
    public final int childPos;

    ListPosition(int groupPos, int childPos) {
        this.groupPos = groupPos;
        this.childPos = childPos;
    }
}
