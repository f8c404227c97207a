/*
 * Shows a dialog for choosing the character set used to read names inside an archive, then
 * refreshes the current page when the user applies it. create keeps the archive path on the
 * instance. onAttach wraps the path's ArchiveEntry key in an EncodingViewModel and fetches the
 * activity's BrowserViewModel. onCreateDialog binds that model to the layout and attaches a popup
 * list of ErrorDialogs.ENCODINGS to the charset field. On Apply, loadText is observed with the
 * activity as owner, and each value it delivers reloads the current page if one exists.
 */
package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import mao.archive.ArchiveEntry;
import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.BaseEditDialogBinding;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.EncodingViewModel;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.ErrorDialogs;
import mao.fileutils.Preconditions;
import org.tallafen.node.VfsPath;

public final class ArchiveOptionsDialog extends BaseDialogFragment {

    private BaseEditDialogBinding binding;
    /**
     * Held only in a field, never in the arguments bundle, so it is null in an instance the system
     * recreates.
     */
    private VfsPath archive;
    private EncodingViewModel viewAdapter;
    private BrowserViewModel viewModel;

    public static ArchiveOptionsDialog create(VfsPath archive) {
        Bundle args = new Bundle();

        ArchiveOptionsDialog fragment = new ArchiveOptionsDialog();
        // The arguments bundle stays empty; the path travels only through this field.
        fragment.archive = archive;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // viewAdapter stays null when archive is unset (after the system recreates the dialog) or
        // the file key is not an ArchiveEntry; the layout is then bound to null and Apply does nothing.
        if (archive != null && archive.getFileKey() instanceof ArchiveEntry) {
            viewAdapter = new EncodingViewModel((ArchiveEntry) archive.getFileKey());
        }
        // The cast assumes the host is a FragmentActivity; any other host throws
        // ClassCastException here.
        viewModel = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_archive_options, null, false);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                ErrorDialogs.ENCODINGS);
        ListPopupWindow popupWindow = new ListPopupWindow(context);
        // Anchoring to the charset field makes the list drop down directly under it.
        popupWindow.setAnchorView(binding.charsetValue);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener((parent, view, position, id) ->
                onItemClick(adapter, popupWindow, parent, view, position, id));

        binding.charsetValue.setOnClickListener(v -> showDropdown(popupWindow, v));
        binding.setItem(viewAdapter);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.archive_options)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.apply, this::onApply)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onItemClick(ArrayAdapter<String> adapter, ListPopupWindow window, AdapterView<?> parent,
                             View view, int position, long id) {
        // getItem(position) is the ErrorDialogs.ENCODINGS entry at the clicked row, so the field
        // shows the chosen name; the popup is then dismissed.
        binding.charsetValue.setText(adapter.getItem(position));
        window.dismiss();
    }

    /**
     * The clicked view is ignored; every click opens the same popup, which is anchored to
     * charsetValue.
     */
    private static void showDropdown(ListPopupWindow window, View v) {
        window.show();
    }

    private void onApply(final DialogInterface dialog, int which) {
        EncodingViewModel viewAdapter = this.viewAdapter;
        if (viewAdapter != null) {
            // The charset is applied after the dialog has closed, so the activity observes it.
            viewAdapter.loadText().observe(requireActivity(), this::applyOptions);
        }
    }

    /**
     * charsetName is not read; any delivered value only triggers the reload below.
     */
    private void applyOptions(CharSequence charsetName) {
        // getCurrentPage may return null, for example when no page is open, and then nothing is
        // reloaded.
        FileListViewModel viewer = viewModel.getCurrentPage();
        if (viewer != null) {
            // Loading the page's folder again lists the names in the new charset.
            viewer.reload();
        }
    }
}
