// Stand-in for the expandable-recycler-view fork the app was built with, which no registry serves:
// only what this program calls, written from its calls.
package com.expandable.recycler.model;

import java.util.List;

/**
 * A titled group of items. viewType also serves as the group's id when expand states are saved.
 * A new group starts expanded.
 */
public class ExpandableGroup {
    public final String title;
    public final int viewType;
    public final List<?> items;
    public boolean expanded = true;

    public ExpandableGroup(String title, int viewType, List<?> items) {
        this.title = title;
        this.viewType = viewType;
        this.items = items;
    }
}
