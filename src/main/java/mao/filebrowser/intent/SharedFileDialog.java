/*
 * Shows the app chooser for content being shared, where tapping an app sends the intent to it at
 * once instead of waiting for a button. onCreate switches the view model into shared mode before
 * loading activities. A tap then makes SharedViewModel.onAppSelected look up a fragment tagged
 * file_shared_bottom_sheet and, if it is a SharedFileDialog, call openWith. The button panel is
 * hidden when the dialog shows. SharedFileAdapter lists the view model's observable items, and
 * WeakListObserver forwards that list's changes to it without keeping the adapter reachable.
 */
package mao.filebrowser.intent;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import mao.common.dialog.BaseDialogFragment;
import mao.common.view.FileOpenDialog;
import mao.filebrowser.R;
import mao.filebrowser.databinding.BaseActivityListBinding;
import mao.filebrowser.databinding.BottomSheetListItemBinding;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.Preconditions;

public final class SharedFileDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    private Intent intent;
    private BaseActivityListBinding binding;
    private SharedViewModel viewModel;

    @NonNull
    public static SharedFileDialog newInstance(@NonNull Intent intent) {
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        SharedFileDialog fragment = new SharedFileDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preconditions.checkNotNull(getArguments());
        intent = getArguments().getParcelable("intent");
        viewModel = ViewModels.obtainSharedViewModel(this);
        // Set before any tap can arrive, this flag makes onAppSelected open the tapped app
        // immediately instead of only selecting it.
        viewModel.inSharedMode = true;
        viewModel.loadApps(intent);
    }

    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);
        return new FileOpenDialog(context, getTheme());
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_shared_file_content, container, false);
        binding.setViewModel(viewModel);
        binding.activitiesList.setAdapter(new SharedFileAdapter(viewModel.items));
        // In shared mode a tap opens the app directly, and the whole button panel is hidden once
        // the dialog shows.
        getDialog().setOnShowListener(di -> hideHeader(di));
        return binding.getRoot();
    }

    private static void hideHeader(@NonNull DialogInterface dialogInterface) {
        ((FileOpenDialog) dialogInterface).buttonPanel.setVisibility(View.GONE);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Takes the observer off the view model's list, which outlives this view, before the
        // adapter is dropped.
        final SharedFileAdapter adapter = (SharedFileAdapter) binding.activitiesList.getAdapter();
        if (adapter != null && adapter.files instanceof ObservableList) {
            ((ObservableList) adapter.files).removeOnListChangedCallback(adapter.listCallback);
        }
        binding.activitiesList.setAdapter(null);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses first; the selected app, if any, is launched afterwards with the intent pinned
        // to it.
        dismissAllowingStateLoss();
        final ResolvedApp selectedApp = viewModel.selected.getValue();
        if (selectedApp != null) {
            openWith(selectedApp.resolveInfo.activityInfo.packageName,
                    selectedApp.resolveInfo.activityInfo.name);
        }
    }

    final void openWith(
            @NonNull String packageName,
            @NonNull String className) {
        intent.setComponent(new ComponentName(packageName, className));
        // Unlike OpenFileDialog, no association is stored and no file path is passed; only the
        // component is set before starting.
        FileOpener.startActivitySafely(getContext(), intent);
    }

    public static final class SharedFileAdapter extends RecyclerView.Adapter<SharedFileAdapter.SharedFileViewHolder> {

        @Nullable
        private List<ResolvedApp> files;
        @Nullable
        private WeakListObserver listCallback;

        SharedFileAdapter(List<ResolvedApp> dataSet) {
            // files starts null, so any list passed in is stored, observed if it is observable,
            // and followed by a full redraw.
            if (files != dataSet) {
                if (files instanceof ObservableList) {
                    ((ObservableList) files).removeOnListChangedCallback(listCallback);
                }
                files = dataSet;
                if (files instanceof ObservableList) {
                    if (listCallback == null) {
                        listCallback = new WeakListObserver(this);
                    }
                    ((ObservableList) files).addOnListChangedCallback(listCallback);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getItemCount() {
            return files == null ? 0 : files.size();
        }

        @NonNull
        @Override
        public final SharedFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BottomSheetListItemBinding itemBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.bottom_sheet_list_item, parent, false);
            return new SharedFileViewHolder(itemBinding);
        }

        @Override
        public final void onBindViewHolder(@NonNull SharedFileViewHolder holder, int position) {
            holder.binding.setViewModel(files.get(position));
            holder.binding.executePendingBindings();
        }

        public static final class SharedFileViewHolder extends RecyclerView.ViewHolder {

            @NonNull
            public final BottomSheetListItemBinding binding;

            SharedFileViewHolder(BottomSheetListItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    static final class WeakListObserver extends ObservableList.OnListChangedCallback<ObservableList<ResolvedApp>> {

        /**
         * A weak reference lets the adapter be collected while this observer is still registered
         * on the longer-lived list; each callback does nothing once the adapter is gone.
         */
        private WeakReference<SharedFileAdapter> adapterRef;

        WeakListObserver(SharedFileAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public final void onChanged(ObservableList<ResolvedApp> sender) {
            final SharedFileAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void onItemRangeChanged(ObservableList<ResolvedApp> sender, int positionStart, int itemCount) {
            final SharedFileAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeInserted(ObservableList<ResolvedApp> sender, int positionStart, int itemCount) {
            final SharedFileAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeMoved(ObservableList<ResolvedApp> sender, int fromPosition, int toPosition, int itemCount) {
            final SharedFileAdapter adapter = adapterRef.get();
            if (adapter != null) {
                // A single-item move maps to notifyItemMoved. A block, such as three items moved
                // from 0 to 5, has no matching RecyclerView call, so the whole list is redrawn.
                if (itemCount == 1) {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public final void onItemRangeRemoved(ObservableList<ResolvedApp> sender, int positionStart, int itemCount) {
            final SharedFileAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }
    }
}
