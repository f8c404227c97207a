/*
 * RecyclerView adapter that lists the FileEntry items of a FileListViewModel. The constructor
 * takes the model's observable entries list and subscribes an ItemsObserver, which turns each list
 * change into the matching RecyclerView notification. One view type, the current state's sort
 * kind, is used for every row and picks one of two layouts, each with its own ViewHolder that
 * binds the entry through data binding. The observer holds the adapter only weakly, so the list
 * alone does not keep the adapter alive.
 */
package mao.filebrowser.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import mao.filebrowser.R;
import mao.filebrowser.databinding.FileItemBinding;
import mao.filebrowser.databinding.FileItemDetailBinding;
import mao.filebrowser.ui.search.FileEntry;
import mao.filebrowser.ui.search.FileListViewModel;

public class FileAdapter extends RecyclerView.Adapter {

    public static final String TAG = "mao.filebrowser.ui.c";

    /**
     * Consulted on every getItemViewType call for the current sort kind.
     */
    private final FileListViewModel file;
    private ItemsObserver listObserver;
    private List<FileEntry> items;

    /**
     * Both holder classes extend ItemViewHolder, so the cast holds for every holder this adapter
     * creates.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ItemViewHolder) holder).bind(items.get(position));
    }

    /**
     * Follows a set-list pattern: detach the observer from any previous list, store the new one,
     * attach the observer (creating it once) and refresh. In a new instance items is still null,
     * so the entries list is attached and notifyDataSetChanged runs; if entries is null, both
     * sides match and nothing is attached.
     */
    public FileAdapter(FileListViewModel model) {
        file = model;
        ObservableList<FileEntry> result = model.entries;
        List<FileEntry> oldItems = items;
        if (oldItems != result) {
            if (oldItems instanceof ObservableList) {
                ((ObservableList) oldItems).removeOnListChangedCallback(listObserver);
            }
            items = result;
            if (items instanceof ObservableList) {
                if (listObserver == null) {
                    listObserver = new ItemsObserver(this);
                }
                ((ObservableList) items).addOnListChangedCallback(listObserver);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The position is ignored, so all rows share one type and switch layout together when the
        // sort kind changes.
        return file.getCurrentState().getSortKind();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 selects the search-result layout; every other value, for example 0, selects the
        // details layout.
        if (viewType != 1) {
            return new DetailsViewHolder((FileItemBinding) DataBindingUtil.inflate(inflater, R.layout.file_item_details, parent, false));
        }
        return new SearchResultViewHolder((FileItemDetailBinding) DataBindingUtil.inflate(inflater, R.layout.file_item_search_result, parent, false));
    }

    static final class SearchResultViewHolder extends ItemViewHolder {
        final FileItemDetailBinding binding;

        SearchResultViewHolder(FileItemDetailBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        final void bind(FileEntry entry) {
            binding.setItem(entry);
            // Applies the new item right away instead of on the next frame, so the row is measured
            // with its current data.
            binding.executePendingBindings();
        }
    }

    static final class DetailsViewHolder extends ItemViewHolder {
        final FileItemBinding binding;

        DetailsViewHolder(FileItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        final void bind(FileEntry file) {
            binding.setItem(file);
            binding.executePendingBindings();
        }
    }

    /**
     * Common base that lets onBindViewHolder bind an entry without knowing which layout the holder
     * uses.
     */
    abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(final View itemView) {
            super(itemView);
        }

        abstract void bind(FileEntry file);
    }

    /**
     * Holds the adapter through a WeakReference; once the adapter has been collected, every
     * callback does nothing.
     */
    static final class ItemsObserver extends ObservableList.OnListChangedCallback<ObservableList<FileEntry>> {

        private final WeakReference<RecyclerView.Adapter> adapterRef;

        ItemsObserver(FileAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public final void onChanged(ObservableList<FileEntry> itemQ) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void onItemRangeChanged(ObservableList<FileEntry> itemQ, int index, int count) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeChanged(index, count);
            }
        }

        @Override
        public final void onItemRangeInserted(ObservableList<FileEntry> itemQ, int index, int count) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeInserted(index, count);
            }
        }

        @Override
        public final void onItemRangeMoved(ObservableList<FileEntry> itemQ, int from, int to, int count) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                // RecyclerView can announce only a single-item move, so a move of more than one
                // item falls back to a full refresh.
                if (count == 1) {
                    adapter.notifyItemMoved(from, to);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public final void onItemRangeRemoved(ObservableList<FileEntry> itemQ, int index, int count) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(index, count);
            }
        }
    }
}
