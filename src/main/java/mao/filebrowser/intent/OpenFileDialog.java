/*
 * Shows a bottom-sheet chooser of apps that can handle a file's intent and opens the file with the
 * one picked. onCreate unpacks the intent, the owning path and any saved FileAssociation, has the
 * view model resolve activities, and keeps both buttons enabled only while an app is selected.
 * "Open always" and "open once" both store the choice as a FileAssociation that differs only in
 * its default flag, then launch the app. The "open as" list rewrites the intent's MIME type and
 * reloads the app list, which OpenAppAdapter shows and follows through a WeakListChangedCallback.
 */
package mao.filebrowser.intent;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.common.dialog.BaseDialogFragment;
import mao.common.dialog.ListDialog;
import mao.common.view.FileOpenDialog;
import mao.filebrowser.R;
import mao.filebrowser.databinding.BaseActivitiesBinding;
import mao.filebrowser.databinding.BottomSheetListItemBinding;
import mao.filebrowser.db.entity.FileAssociation;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.viewmodel.ViewModels;
import mao.filebrowser.viewmodel.WeakListChangedCallback;
import mao.fileutils.ApkUtils;
import mao.fileutils.Preconditions;

import org.tallafen.node.VfsPath;

public class OpenFileDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    private Intent intent;
    private VfsPath owner;
    private FileAssociation appPreference;
    private SharedViewModel viewModel;
    private BaseActivitiesBinding binding;

    @NonNull
    public static OpenFileDialog newInstance(
            @Nullable VfsPath owner, @NonNull Intent intent, @Nullable FileAssociation app) {
        // All three values travel as fragment arguments so they come back when the fragment is
        // recreated; owner and app may be null.
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        args.putParcelable("owner", owner);
        args.putParcelable("app", app);
        OpenFileDialog fragment = new OpenFileDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field set below comes from these arguments, so they must be present.
        Preconditions.checkNotNull(getArguments());
        intent = getArguments().getParcelable("intent");
        owner = getArguments().getParcelable("owner");
        appPreference = getArguments().getParcelable("app");
        viewModel = ViewModels.obtainSharedViewModel(this);
        // loadApps clears selected before loading, and the observer registered next reads that
        // null, so both buttons start disabled.
        viewModel.loadApps(intent);
        viewModel.selected.observe(
                this, app -> updateButtons(app));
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
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_open_file_content, container, false);
        binding.setViewModel(viewModel);
        // The adapter wraps viewModel.items itself, so a later loadApps refreshes this list in
        // place.
        binding.activitiesList.setAdapter(new OpenAppAdapter(viewModel.items));
        binding.openAsButton.setOnClickListener(view -> onOpenAsClick(view));
        // Labels and listeners are set only once the dialog shows; updateButtons therefore
        // tolerates getButton returning null.
        getDialog().setOnShowListener(di -> setupDialog(di));
        return binding.getRoot();
    }

    private void onOpenAsClick(@NonNull View view) {
        final FragmentManager manager = getFragmentManager();
        final String[] array = BaseApp.getAppResources().getStringArray(R.array.open_as_items);
        ListDialog listDialog = ListDialog.newInstance(R.string.sheet_open_as, array);
        // The result is observed with this fragment as owner, so a reply is no longer delivered
        // once this fragment is destroyed.
        listDialog.result.observe(this, s -> onMimeTypeChosen(array, s));
        assert manager != null;
        listDialog.show(manager, null);
    }

    private void onMimeTypeChosen(String[] array, String newItem) {
        // Falls back to the last MIME type when the reply matches no label; with three labels and
        // an unknown reply, index stays 2. open_as_mime_types must line up index for index with
        // open_as_items and be at least as long.
        int index = array.length - 1;
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equals(newItem)) {
                index = i;
                break;
            }
        }
        final String[] mimeTypes = BaseApp.getAppResources().getStringArray(R.array.open_as_mime_types);
        Uri data = intent.getData();
        // Keeps the file's Uri and replaces only the type; resolving again also clears the current
        // selection.
        intent.setDataAndType(data, mimeTypes[index]);
        viewModel.loadApps(intent);
    }

    private void setupDialog(DialogInterface di) {
        updateButtons(viewModel.selected.getValue());
        final FileOpenDialog dialog = (FileOpenDialog) di;
        // onClick treats BUTTON_POSITIVE as "open always"; any other button opens once.
        dialog.positiveButton.setText(R.string.open_always);
        dialog.positiveButton.setOnClickListener(new FileOpenDialog.PositiveClickListener(dialog, this));
        dialog.negativeButton.setText(R.string.open_once);
        dialog.negativeButton.setOnClickListener(new FileOpenDialog.NegativeClickListener(dialog, this));
    }

    private void updateButtons(@Nullable ResolvedApp app) {
        boolean enabled = app != null;
        FileOpenDialog dialog = (FileOpenDialog) getDialog();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setEnabled(enabled);
        }
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setEnabled(enabled);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // viewModel.items outlives this view, so the adapter's callback is taken off it here;
        // otherwise the list would keep notifying an adapter whose RecyclerView is gone.
        final OpenAppAdapter adapter = (OpenAppAdapter) binding.activitiesList.getAdapter();
        if (adapter != null && adapter.apps instanceof ObservableList) {
            ((ObservableList) adapter.apps).removeOnListChangedCallback(adapter.listCallback);
        }
        binding.activitiesList.setAdapter(null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final boolean permDefault = which == DialogInterface.BUTTON_POSITIVE;
        dismissAllowingStateLoss();
        final ResolvedApp selectedApp = viewModel.selected.getValue();
        // With no selection or no owner path, nothing is stored or opened, even though the dialog
        // is already dismissed.
        if (selectedApp != null && owner != null) {
            if (appPreference == null) {
                // A new association is keyed by the owner's extension. Its default flag is
                // overwritten just below. A name with no extension is keyed by its whole name, as
                // FileOpener looks it up.
                appPreference = new FileAssociation(ApkUtils.getExtension(owner.name).isEmpty() ? owner.name : ApkUtils.getExtension(owner.name),
                        selectedApp.resolveInfo.activityInfo.packageName,
                        selectedApp.resolveInfo.activityInfo.name, false);
            } else {
                // An existing association keeps its key and only takes the newly chosen activity.
                appPreference.packageName = selectedApp.resolveInfo.activityInfo.packageName;
                appPreference.className = selectedApp.resolveInfo.activityInfo.name;
            }
            appPreference.isDefault = permDefault;
            // The stored values are the ones used to launch, so the launch always matches what was
            // just saved.
            viewModel.db.dao.insert(appPreference);
            openWith(appPreference.packageName, appPreference.className);
        }
    }

    final void openWith(@NonNull String packageName, @NonNull String className) {
        // An explicit component sends the intent straight to that activity, with no system
        // chooser.
        intent.setComponent(
                new ComponentName(packageName, className));
        FileOpener.launchWithFile(intent, owner);
    }

    public static final class OpenAppAdapter extends RecyclerView.Adapter<OpenAppAdapter.OpenAppViewHolder> {

        @Nullable
        private List<ResolvedApp> apps;
        @Nullable
        private WeakListChangedCallback listCallback;

        OpenAppAdapter(List<ResolvedApp> dataSet) {
            if (apps != dataSet) {
                if (apps instanceof ObservableList) {
                    ((ObservableList) apps).removeOnListChangedCallback(listCallback);
                }
                apps = dataSet;
                // The callback is attached only when the list is observable; a plain list is
                // simply shown as given.
                if (apps instanceof ObservableList) {
                    if (listCallback == null) {
                        listCallback = new WeakListChangedCallback(this);
                    }
                    ((ObservableList) apps).addOnListChangedCallback(listCallback);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        @NonNull
        @Override
        public final OpenAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final BottomSheetListItemBinding itemBinding =
                    DataBindingUtil.inflate(
                            LayoutInflater.from(parent.getContext()),
                            R.layout.bottom_sheet_list_item, parent, false);
            return new OpenAppViewHolder(itemBinding);
        }

        @Override
        public final void onBindViewHolder(@NonNull OpenAppViewHolder holder, int position) {
            // executePendingBindings applies the new app at once, so a recycled row does not show
            // its previous app for a frame.
            holder.binding.setViewModel(apps.get(position));
            holder.binding.executePendingBindings();
        }

        public static final class OpenAppViewHolder extends RecyclerView.ViewHolder {

            @NonNull
            public final BottomSheetListItemBinding binding;

            OpenAppViewHolder(@NonNull BottomSheetListItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
