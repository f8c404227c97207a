package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.ArchiveSettingsBinding;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.chooser.ChooserDialogFragment;
import mao.filebrowser.ui.search.ArchiveViewModel;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.Preconditions;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.tallafen.node.VfsPath;

/**
 * Packs the selected paths into a new archive in the current folder, or in one picked with
 * Select path, which the dialog's message shows. The form picks the format, the compression level
 * and, for zip and 7z, a password and its encryption method.
 */
public final class CreateArchiveDialog extends BaseDialogFragment {

    /** Format names as ArchiveViewModel.setFormat knows them. */
    private static final String[] FORMATS = {"zip", "7z", "tar", "gzip", "bzip2"};
    /** Compression levels, from 0 (store) to 9 (best). */
    private static final String[] LEVELS = {"0", "1", "3", "5", "7", "9"};
    /** Encryption methods handed to the archiver with a password. */
    private static final String[] METHODS = {"AES256", "AES192", "AES128", "ZipCrypto"};

    private BrowserViewModel viewModel;
    private ArchiveViewModel settings;
    private List<VfsPath> files;
    /** One path is selected and it is not a folder. */
    private boolean singleFile;
    private VfsPath folder;
    private AlertDialog dialog;

    public static CreateArchiveDialog newInstance() {
        Bundle args = new Bundle();

        CreateArchiveDialog fragment = new CreateArchiveDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The sources are the page selection at attach time. A single file names the archive after
     * itself; a folder or several paths are packed as a tar first, so the name base gets ".tar",
     * which gzip and bzip2 keep (a.tar.gz) and the other formats drop (a.zip).
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
        // A retained instance keeps the form it already has.
        if (settings != null) {
            return;
        }
        FileListViewModel page = viewModel.getCurrentPage();
        files = page.getSelectedPaths();
        singleFile = files.size() == 1 && !page.selectedItems.get(files.get(0)).directory;
        folder = page.getCurrentState().file;

        settings = new ArchiveViewModel();
        if (singleFile) {
            settings.sourceName = files.get(0).name;
        } else {
            settings.sourceName = (files.size() == 1 ? files.get(0).name : folder.name) + ".tar";
        }
        settings.formats.addAll(Arrays.asList(FORMATS));
        settings.levels.addAll(Arrays.asList(LEVELS));
        settings.extensions.addAll(Arrays.asList(METHODS));
        settings.setFormat(FORMATS[0]);
        settings.setExtension("5");
        settings.setDestination(METHODS[0]);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        ArchiveSettingsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.dialog_create_archive, null, false);
        binding.setViewModel(settings);
        binding.selectPathButton.setOnClickListener(this::onPickFolder);

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.create_archive)
                .setMessage(folder.buildPath())
                .setView(binding.getRoot())
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Wired when shown, so that an empty name keeps the dialog open.
        dialog.setOnShowListener(this::onShow);
        return dialog;
    }

    private void onShow(DialogInterface iface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this::onOk);
    }

    private void onPickFolder(View view) {
        ChooserDialogFragment chooser = ChooserDialogFragment.newSaveDialog(R.string.select_path, folder);
        chooser.selectionEvents.observe(this, this::onFolderPicked);
        FragmentManager fm = getFragmentManager();
        assert fm != null;
        chooser.show(fm, null);
    }

    private void onFolderPicked(ChooserDialogFragment.ChooserResult result) {
        if (result != null) {
            folder = result.file;
            dialog.setMessage(folder.buildPath());
        }
    }

    /**
     * gzip and bzip2 hold one stream, so anything but a single file goes into a tar first. The
     * password and its method are passed only for zip and 7z, and only when a password is given.
     */
    private void onOk(View view) {
        ArchiveViewModel settings = this.settings;
        String name = settings.name.toString().trim();
        if (TextUtils.isEmpty(name)) {
            BaseApp.showToast(R.string.empty_text);
            return;
        }
        String format = settings.format.toString();
        List<ArchiveFormat> formats = new ArrayList<>(2);
        if ("zip".equals(format)) {
            formats.add(ArchiveFormat.ZIP);
        } else if ("7z".equals(format)) {
            formats.add(ArchiveFormat.SEVEN_ZIP);
        } else if ("tar".equals(format)) {
            formats.add(ArchiveFormat.TAR);
        } else {
            if (!singleFile) {
                formats.add(ArchiveFormat.TAR);
            }
            formats.add("gzip".equals(format) ? ArchiveFormat.GZIP : ArchiveFormat.BZIP2);
        }
        String password = null;
        String method = null;
        if (settings.zipFormat && !TextUtils.isEmpty(settings.extra)) {
            password = settings.extra.toString();
            method = settings.destination.toString();
        }
        int level = Integer.parseInt(settings.extension.toString());

        viewModel.startArchive(files, folder.resolve(name), formats, password, method, level);
        dismiss();
    }
}
