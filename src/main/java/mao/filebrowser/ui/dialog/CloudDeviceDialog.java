package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.ServerEditBinding;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.chooser.ChooserDialogFragment;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.ConnectionViewModel;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.Preconditions;

/**
 * Form for a new or an edited SFTP/WebDAV server. OK stores it through
 * BrowserViewModel.addEntry: the address with the credentials and SFTP options as query
 * parameters, the form's display name, and the entry id of an edited server ("" for a new one).
 */
public final class CloudDeviceDialog extends BaseDialogFragment {

    private int titleRes;
    private ConnectionViewModel viewModel;
    private BrowserViewModel browser;

    /**
     * titleRes and viewModel are kept in the arguments, so a form the system recreates keeps its
     * title and what the user entered.
     */
    public static CloudDeviceDialog newInstance(int titleRes, ConnectionViewModel viewModel) {
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putParcelable("viewModel", viewModel);

        CloudDeviceDialog fragment = new CloudDeviceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        browser = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
        titleRes = getArguments().getInt("titleRes");
        viewModel = getArguments().getParcelable("viewModel");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        ServerEditBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.dialog_create_cloud_device, null, false);
        binding.setViewModel(viewModel);
        binding.chooserButton.setOnClickListener(this::onPickKey);

        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.ok, this::onOk)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onPickKey(View view) {
        ChooserDialogFragment dialog =
                ChooserDialogFragment.newOpenDialog(R.string.select_private_key, BaseApp.storageRoot);
        dialog.selectionEvents.observe(this, this::onKeyPicked);
        FragmentManager fm = getFragmentManager();
        assert fm != null;
        dialog.show(fm, null);
    }

    private void onKeyPicked(ChooserDialogFragment.ChooserResult result) {
        if (result != null) {
            viewModel.setPrivateKey(result.file.getPath());
        }
    }

    /**
     * The reverse of ConnectionViewModel(ServerItem): empty fields are left out of the query,
     * compression is "1" or "0", and the key and passphrase are kept only when a key is used.
     */
    private void onOk(DialogInterface dialog, int which) {
        ConnectionViewModel vm = this.viewModel;
        Uri.Builder builder = Uri.parse(vm.uri.toString()).buildUpon();
        appendParameter(builder, "username", vm.username);
        appendParameter(builder, "password", vm.password);
        if (vm.sftp) {
            builder.appendQueryParameter("compression", vm.compressed ? "1" : "0");
            if (vm.hasPrivateKey) {
                appendParameter(builder, "privateKey", vm.privateKey);
                appendParameter(builder, "passphrase", vm.passphrase);
            }
        }
        browser.addEntry(vm.title, vm.path.toString(), builder.build());
    }

    private static void appendParameter(Uri.Builder builder, String key, CharSequence value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value.toString());
        }
    }
}
