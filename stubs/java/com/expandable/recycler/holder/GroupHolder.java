// Stand-in for the expandable-recycler-view fork the app was built with, which no registry serves:
// only what this program calls, written from its calls.
package com.expandable.recycler.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a group's header row; a click on it expands or collapses the group.
 */
public class GroupHolder extends RecyclerView.ViewHolder {

    public GroupHolder(View itemView) {
        super(itemView);
    }
}
