/*
 * RecyclerView adapter that shows one row per FileListViewModel in a BrowserViewModel's pages
 * list. The constructor attaches a WeakListChangedCallback to that observable list, and each row
 * binds both the shared BrowserViewModel and its own page model into the popup_file_list_item
 * layout.
 */
package mao.filebrowser.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.filebrowser.R;
import mao.filebrowser.databinding.AbstractFileItemBinding;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.viewmodel.WeakListChangedCallback;

public final class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FileListViewModel> items;

    private WeakListChangedCallback listObserver;

    private final BrowserViewModel model;

    /**
     * In a fresh instance items is null, so the pages list is stored, the callback is created and
     * attached, and notifyDataSetChanged runs; a null pages list leaves items null.
     */
    FileListAdapter(BrowserViewModel manager) {
        model = manager;

        ObservableList<FileListViewModel> result = manager.pages;
        List<FileListViewModel> oldItems = this.items;
        if (oldItems != result) {
            if (oldItems instanceof ObservableList) {
                ((ObservableList) oldItems).removeOnListChangedCallback(listObserver);
            }

            this.items = result;
            if (this.items instanceof ObservableList) {
                if (this.listObserver == null) {
                    this.listObserver = new WeakListChangedCallback(FileListAdapter.this);
                }

                ((ObservableList) items).addOnListChangedCallback(listObserver);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder((AbstractFileItemBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.popup_file_list_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The index comes from the holder's adapter position, not from the position argument.
        int index = holder.getAdapterPosition();
        if (holder instanceof FileViewHolder) {
            final FileListViewModel item = items.get(index);
            AbstractFileItemBinding binding = ((FileViewHolder) holder).binding;
            // Every row is bound to the same BrowserViewModel alongside its own page model.
            binding.setManager(model);
            binding.setViewModel(item);
            binding.executePendingBindings();
        }
    }

    @Override
    public final int getItemCount() {
        List<FileListViewModel> items = this.items;
        // Reports zero rows when no list has been stored.
        return items == null ? 0 : items.size();
    }

    static final class FileViewHolder extends RecyclerView.ViewHolder {
        private final AbstractFileItemBinding binding;

        FileViewHolder(AbstractFileItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
