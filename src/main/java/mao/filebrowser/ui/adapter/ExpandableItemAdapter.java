/*
 * Builds the browser drawer's expandable list with five sections: storage, mount points,
 * clipboard, bookmarks and running tasks. Each section is fed by an observable list in the view
 * model. Each section is an ExpandableGroup whose view type is its section number shifted left by
 * 16, and its rows use the unshifted number, so one int tells headers from children and picks the
 * child layout. An AdapterObserver on each list turns list changes into flat-position adapter
 * notifications. It adds a section's header when its list gains items and removes the header when
 * the list empties. DragCallback lets rows of the storage and bookmark sections be reordered in
 * place.
 */
package mao.filebrowser.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.expandable.recycler.ExpandableAdapter;
import com.expandable.recycler.holder.ChildHolder;
import com.expandable.recycler.holder.GroupHolder;
import com.expandable.recycler.model.ExpandableGroup;
import com.expandable.recycler.model.ExpandableList;
import com.expandable.recycler.model.ListPosition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mao.filebrowser.R;
import mao.filebrowser.databinding.ActionItemBaseBinding;
import mao.filebrowser.databinding.BrowserItemBinding;
import mao.filebrowser.databinding.ShortcutItemBinding;
import mao.filebrowser.databinding.StorageItemBinding;
import mao.filebrowser.databinding.TaskItemBinding;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.fileutils.MovableList;

public final class ExpandableItemAdapter extends ExpandableAdapter {

  /**
   * Orders groups by view type, so after every sort the sections read storage, mount points,
   * clipboard, bookmarks, tasks (types 1, 2, 3, 4, 7).
   */
  private static final Comparator comparator =
      (Comparator<ExpandableGroup>) (o1, o2) -> compareByOrder(o1, o2);
  /**
   * Supplies the five observable lists behind the sections and the items bound to child rows.
   */
  private BrowserViewModel viewModel;

  /**
   * The observer currently registered on each view-model list, kept so addGroup can unregister it
   * before registering a replacement.
   */
  private AdapterObserver storageGroup;
  private AdapterObserver bookmarkGroup;
  private AdapterObserver mountGroup;
  private AdapterObserver clipboardGroup;
  private AdapterObserver taskGroup;

  /**
   * Starts with no groups; addGroup only shows a section whose list already has items, and the
   * call order does not matter because insertGroup re-sorts.
   */
  public ExpandableItemAdapter(BrowserViewModel viewModel) {
    super(new ArrayList<>());

    this.viewModel = viewModel;

    addGroup(1);
    addGroup(2);
    addGroup(7);
    addGroup(3);
    addGroup(4);
  }

  @Override
  public GroupHolder onCreateGroupViewHolder(ViewGroup parent) {
    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.expandable_group_item, parent, false);
    return new GroupViewHolder(view);
  }

  @Override
  public void onBindGroupViewHolder(GroupHolder holder, ExpandableGroup group) {
    // The item view's checked state is set to the group's expanded flag, so it follows expand and
    // collapse on each bind.
    if (holder instanceof GroupViewHolder) {
      GroupViewHolder vh = (GroupViewHolder) holder;
      if (vh.itemView instanceof Checkable) {
        Checkable checkable = (Checkable) vh.itemView;
        checkable.setChecked(group.expanded);
      }

      String label = group.title;
      vh.label.setText(label);
    }
  }

  // Group view types carry the section type in the upper 16 bits.
  @Override
  public int getGroupViewType(int position, ExpandableGroup group) {
    return group.viewType;
  }

  @Override
  public boolean isChildViewType(int viewType) {
    // Child types are the bare section numbers, at most 7, while group types are at least 1 << 16
    // = 65536, so the 0xFFFF boundary separates them.
    return viewType <= 0xFFFF;
  }

  @Override
  public boolean isGroupViewType(int viewType) {
    return viewType > 0xFFFF;
  }

  @Override
  public int getChildViewType(int position, ExpandableGroup group) {
    // For example, a bookmark group has view type 4 << 16 = 262144, and 262144 >>> 16 gives child
    // type 4, the bookmark layout.
    return group.viewType >>> 16;
  }

  public int getFirstChildPosition(ExpandableGroup group) {
    // The header occupies the group's own flat position, so its first child is one row below it.
    return expandableList.getFlatPosition(group) + 1;
  }

  @Override
  public ChildHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // viewType is the section number from getChildViewType; any number other than these five falls
    // back to the generic child layout.
    switch (viewType) {
      case 1:
        return new ChildViewHolder(DataBindingUtil.inflate(inflater, R.layout.expandable_device_child_item, parent, false));
      case 2:
        return new ChildViewHolder(DataBindingUtil.inflate(inflater, R.layout.expandable_mount_child_item, parent, false));
      case 3:
        return new ChildViewHolder(DataBindingUtil.inflate(inflater, R.layout.expandable_clipboard_child_item, parent, false));
      case 4:
        return new ChildViewHolder(DataBindingUtil.inflate(inflater, R.layout.expandable_bookmark_child_item, parent, false));
      case 7:
        return new ChildViewHolder(DataBindingUtil.inflate(inflater, R.layout.expandable_task_child_item, parent, false));
    }
    return new ChildViewHolder(DataBindingUtil.inflate(inflater, R.layout.expandable_child_item, parent, false));
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindChildViewHolder(ChildHolder holder, ExpandableGroup group, int position) {
    ChildViewHolder vh = (ChildViewHolder) holder;
    // The binding class cast here must match the layout onCreateChildViewHolder inflated for the
    // same section number, or the cast throws; position indexes the section's own list.
    switch (group.viewType >>> 16) {
      case 1:
        StorageItemBinding b1 = (StorageItemBinding) vh.binding;
        b1.setItem(viewModel.entries.get(position));
        break;
      case 3:
        BrowserItemBinding b3 = (BrowserItemBinding) vh.binding;
        b3.setItem(viewModel.selectedPaths.get(position));
        break;
      case 4:
        ActionItemBaseBinding b4 = (ActionItemBaseBinding) vh.binding;
        b4.setItem(viewModel.bookmarks.get(position));
        break;
      case 2:
        ShortcutItemBinding b2 = (ShortcutItemBinding) vh.binding;
        b2.setItem(viewModel.shortcuts.get(position));
        break;
      case 7:
        TaskItemBinding b7 = (TaskItemBinding) vh.binding;
        b7.setItem(viewModel.runningOperations.get(position));
        break;
    }
    ((ViewDataBinding) vh.binding).executePendingBindings();
  }

  @SuppressWarnings("unchecked")
  private void addGroup(int type) {
    // An unknown type leaves group null, and the check below then skips it.
    ExpandableGroup group = null;
    int size = 0;
    switch (type) {
      case 1: {
        String name = BaseApp.getAppResources().getString(R.string.storage);
        ObservableList list = viewModel.entries;
        group = new ExpandableGroup(name, type << 16, list);
        // The old observer field is removed from the list before being overwritten, so each section
        // keeps one observer; on the first call it is still null.
        list.removeOnListChangedCallback(storageGroup);
        storageGroup = new AdapterObserver(this, group);
        list.addOnListChangedCallback(storageGroup);
        size = list.size();
        break;
      }
      case 7: {
        String name = BaseApp.getAppResources().getString(R.string.task);
        ObservableList list = viewModel.runningOperations;
        group = new ExpandableGroup(name, type << 16, list);
        list.removeOnListChangedCallback(taskGroup);
        taskGroup = new AdapterObserver(this, group);
        list.addOnListChangedCallback(taskGroup);
        size = list.size();
        break;
      }
      case 3: {
        String name = BaseApp.getAppResources().getString(R.string.clipboard);
        ObservableList list = viewModel.selectedPaths;
        group = new ExpandableGroup(name, type << 16, list);
        list.removeOnListChangedCallback(clipboardGroup);
        clipboardGroup = new AdapterObserver(this, group);
        list.addOnListChangedCallback(clipboardGroup);
        size = list.size();
        break;
      }
      case 4: {
        String name = BaseApp.getAppResources().getString(R.string.bookmark);
        ObservableList list = viewModel.bookmarks;
        group = new ExpandableGroup(name, type << 16, list);
        list.removeOnListChangedCallback(bookmarkGroup);
        bookmarkGroup = new AdapterObserver(this, group);
        list.addOnListChangedCallback(bookmarkGroup);
        size = list.size();
        break;
      }
      case 2: {
        String name = BaseApp.getAppResources().getString(R.string.mount_points);
        ObservableList list = viewModel.shortcuts;
        group = new ExpandableGroup(name, type << 16, list);
        list.removeOnListChangedCallback(mountGroup);
        mountGroup = new AdapterObserver(this, group);
        list.addOnListChangedCallback(mountGroup);
        size = list.size();
        break;
      }
    }

    // A section with an empty list gets no header now; AdapterObserver.onItemRangeInserted adds it
    // when items arrive.
    if (group != null && size > 0) {
      group = insertGroup(group);
      int flatPosition = getFirstChildPosition(group);
      if (group.expanded) {
        // insertGroup already announced the header row, so this announces only the children, and
        // only when expanded because a collapsed group shows none.
        notifyItemRangeInserted(flatPosition, size);
      }
    }
  }

  // Adds the group in type order if it is not shown yet.
  private ExpandableGroup insertGroup(ExpandableGroup group) {
    List groups = expandableList.groups;
    // A group that is already shown is neither added twice nor re-announced.
    if (!groups.contains(group)) {
      groups.add(group);
      Collections.sort(groups, comparator);
      // Notifies after sorting, so the reported position is the header's final place.
      notifyItemInserted(expandableList.getFlatPosition(group));
    }
    return group;
  }

  private static int compareByOrder(ExpandableGroup o1, ExpandableGroup o2) {
    // Subtraction cannot overflow here because view types are at most 7 << 16.
    return o1.viewType - o2.viewType;
  }

  public static final class ChildViewHolder extends ChildHolder {

    /**
     * The generated binding for the child layout; its root is this holder's item view.
     */
    public final ViewDataBinding binding;

    ChildViewHolder(ViewDataBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }

  public static final class GroupViewHolder extends GroupHolder {

    public final TextView label;

    GroupViewHolder(View view) {
      super(view);
      this.label = (TextView) view.findViewById(R.id.text_view);
    }
  }

  /**
   * Holds the adapter weakly, so being registered on a view-model list does not keep the adapter
   * reachable; once the adapter is collected, every callback does nothing.
   */
  static final class AdapterObserver extends ObservableList.OnListChangedCallback {

    private final WeakReference<ExpandableItemAdapter> adapterRef;
    private final ExpandableGroup group;

    AdapterObserver(ExpandableItemAdapter adapter, ExpandableGroup group) {
      this.adapterRef = new WeakReference<>(adapter);
      this.group = group;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged(ObservableList sender) {
      ExpandableItemAdapter adapter = adapterRef.get();
      if (adapter != null) {
        int groupFlatPosition = adapter.getFirstChildPosition(group);
        if (group.expanded) {
          // A whole-list change refreshes sender.size() rows starting at the first child.
          adapter.notifyItemRangeChanged(groupFlatPosition, sender.size());
        }
      }
    }

    // Items changed.
    @SuppressWarnings("unchecked")
    @Override
    public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
      ExpandableItemAdapter adapter = adapterRef.get();
      if (adapter != null) {
        // List indexes are shifted by the first child's flat position; for example, with the
        // header at row 3, list index 2 is flat row 6.
        int groupFlatPosition = adapter.getFirstChildPosition(group);
        if (group.expanded) {
          adapter.notifyItemRangeChanged(groupFlatPosition + positionStart, itemCount);
        }
      }
    }

    // Items inserted; the group is shown again if it was removed.
    @SuppressWarnings("unchecked")
    @Override
    public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
      ExpandableItemAdapter adapter = adapterRef.get();
      if (adapter != null) {
        // Re-adds the header if the group was removed when its list became empty, so the header is
        // announced before its children.
        ExpandableGroup group = adapter.insertGroup(this.group);
        int groupFlatPosition = adapter.getFirstChildPosition(group);
        if (group.expanded) {
          adapter.notifyItemRangeInserted(groupFlatPosition + positionStart, itemCount);
        }
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
      ExpandableItemAdapter adapter = adapterRef.get();
      if (adapter != null) {
        int groupFlatPosition = adapter.getFirstChildPosition(group);
        if (group.expanded) {
          // A single-item move maps directly, e.g. with the first child at row 5, moving index 0
          // to 2 becomes row 5 to row 7; a multi-item move triggers a full refresh.
          if (itemCount == 1) {
            adapter.notifyItemMoved(fromPosition + groupFlatPosition, toPosition + groupFlatPosition);
          } else {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }

    // Items removed; an empty group is removed as well.
    @SuppressWarnings("unchecked")
    @Override
    public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {
      ExpandableItemAdapter adapter = adapterRef.get();
      if (adapter != null) {
        // The offset is taken while the group is still in the tree, so it matches the rows being
        // removed.
        int groupFlatPosition = adapter.getFirstChildPosition(group);
        if (group.expanded) {
          adapter.notifyItemRangeRemoved(groupFlatPosition + positionStart, itemCount);
        }

        List list = group.items;
        // Once the section's list is empty, its header is taken out too.
        if (list.isEmpty()) {
          ExpandableList tree = adapter.expandableList;

          int groupIndex = tree.groups.indexOf(group);
          // The group is already gone from the tree, so there is no header to remove.
          if (groupIndex == -1) {
            return;
          }

          if (tree.groups.remove(groupIndex) == null) {
            return;
          }

          // Groups before groupIndex are not shifted by the removal, so summing their visible rows
          // gives the removed header's flat position; for example, if the earlier groups show 4
          // and 2 rows, the header was row 6.
          int position = 0;
          for (int i = 0; i < groupIndex; i++) {
            position += tree.getVisibleItemCount(i);
          }
          adapter.notifyItemRangeRemoved(position, 1);
        }
      }
    }
  }

  /**
   * An inner class, so it must be created from an adapter instance and reads that adapter's
   * expandableList.
   */
  public final class DragCallback extends ItemTouchHelper.Callback {

    private DragCallback() {}

    public DragCallback(byte unused) {
      this();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      ListPosition position = ExpandableItemAdapter.this.expandableList.positionAt(viewHolder.getAdapterPosition());
      // Header rows have child position -1 and cannot be dragged.
      if (position.childPos == -1) {
        return 0;
      }

      ExpandableGroup group = ExpandableItemAdapter.this.expandableList.groupAt(position);
      // Only storage and bookmark rows can be dragged; rows of every other section return no
      // flags.
      switch (group.viewType >> 16) {
        case 4:
        case 1:
          // Drag up and down, no swipe.
          return 196611;
      }
      return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder dest) {
      ExpandableList tree = ExpandableItemAdapter.this.expandableList;
      ListPosition sourcePos = tree.positionAt(source.getAdapterPosition());
      ExpandableGroup sourceGroup = tree.groupAt(sourcePos);

      ListPosition destPos = tree.positionAt(dest.getAdapterPosition());
      ExpandableGroup destGroup = tree.groupAt(destPos);

      // A drop onto another section or onto a header is refused, and returning false tells
      // ItemTouchHelper that no move happened.
      if (sourceGroup == destGroup && destPos.childPos != -1) {
        List list = sourceGroup.items;
        if (list instanceof MovableList) {

          MovableList movableList = (MovableList) list;
          // onMove itself sends no adapter notification; the list receives the two child indexes
          // and does the reordering.
          movableList.move(sourcePos.childPos, destPos.childPos);
          return true;
        }
      }
      return false;
    }

    // Rows are dragged after a long press (the Callback default) and never swiped.
    @Override
    public boolean isItemViewSwipeEnabled() {
      return false;
    }

    /**
     * Left empty because swiping is disabled and no swipe flags are returned.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
  }
}
