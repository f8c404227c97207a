// Stand-in for the expandable-recycler-view fork the app was built with, which no registry serves:
// only what this program calls, written from its calls.
package com.expandable.recycler;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.expandable.recycler.holder.ChildHolder;
import com.expandable.recycler.holder.GroupHolder;
import com.expandable.recycler.model.ExpandableGroup;
import com.expandable.recycler.model.ExpandableList;
import com.expandable.recycler.model.ListPosition;

import java.util.List;

/**
 * Shows groups that expand and collapse in a RecyclerView: each group's header row, then its item
 * rows while it is expanded. A click on a header toggles its group. Subclasses make and bind the
 * rows; view types tell header rows from item rows.
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ExpandableList expandableList;

    public ExpandableAdapter(List<ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public abstract GroupHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(GroupHolder holder, ExpandableGroup group);

    public abstract int getGroupViewType(int position, ExpandableGroup group);

    public abstract boolean isGroupViewType(int viewType);

    public abstract boolean isChildViewType(int viewType);

    public abstract int getChildViewType(int position, ExpandableGroup group);

    public abstract ChildHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    /**
     * childIndex is the item's index within its group.
     */
    public abstract void onBindChildViewHolder(ChildHolder holder, ExpandableGroup group, int childIndex);

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        ListPosition listPosition = expandableList.positionAt(position);
        ExpandableGroup group = expandableList.groupAt(listPosition);
        return listPosition.childPos == -1 ? getGroupViewType(position, group) : getChildViewType(position, group);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroupViewType(viewType)) {
            GroupHolder holder = onCreateGroupViewHolder(parent);
            holder.itemView.setOnClickListener(v -> toggleGroup(holder.getAdapterPosition()));
            return holder;
        }
        if (isChildViewType(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("Unknown view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListPosition listPosition = expandableList.positionAt(position);
        ExpandableGroup group = expandableList.groupAt(listPosition);
        if (listPosition.childPos == -1) {
            onBindGroupViewHolder((GroupHolder) holder, group);
        } else {
            onBindChildViewHolder((ChildHolder) holder, group, listPosition.childPos);
        }
    }

    /**
     * Expands a collapsed group or collapses an expanded one, given its header's flat position.
     */
    public void toggleGroup(int flatPosition) {
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        ListPosition listPosition = expandableList.positionAt(flatPosition);
        if (listPosition.childPos != -1) {
            return;
        }
        ExpandableGroup group = expandableList.groupAt(listPosition);
        group.expanded = !group.expanded;
        notifyItemChanged(flatPosition);
        int count = group.items.size();
        if (group.expanded) {
            notifyItemRangeInserted(flatPosition + 1, count);
        } else {
            notifyItemRangeRemoved(flatPosition + 1, count);
        }
    }

    /**
     * Applies saved expand states to the groups now in the list: state is a Bundle holding, under
     * "states", a SparseArray of ExpandState keyed by group id (the group's viewType).
     */
    public void onRestoreInstanceState(Parcelable state, ClassLoader classLoader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(classLoader);
        SparseArray<ExpandState> states = bundle.getSparseParcelableArray("states");
        if (states == null) {
            return;
        }
        for (ExpandableGroup group : expandableList.groups) {
            ExpandState saved = states.get(group.viewType);
            if (saved != null) {
                group.expanded = saved.expanded;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The saved expand state of one group.
     */
    public static final class ExpandState implements Parcelable {
        public final int id;
        public final boolean expanded;

        public ExpandState(int id, boolean expanded) {
            this.id = id;
            this.expanded = expanded;
        }

        private ExpandState(Parcel in) {
            this.id = in.readInt();
            this.expanded = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(expanded ? 1 : 0);
        }

        public static final Creator<ExpandState> CREATOR = new Creator<ExpandState>() {
            @Override
            public ExpandState createFromParcel(Parcel in) {
                return new ExpandState(in);
            }

            @Override
            public ExpandState[] newArray(int size) {
                return new ExpandState[size];
            }
        };
    }
}
