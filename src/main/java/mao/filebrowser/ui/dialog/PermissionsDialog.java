/*
 * Lets the user edit a permission mode and applies it to the selected paths. The mode is stored as
 * a Parcelable PermissionOptions in the arguments. onAttach reads it back, together with the
 * activity's BrowserViewModel, and onCreateDialog binds it to the layout. OK passes its mode and
 * the current selection to scanPaths.
 */
package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.SettingsBinding;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.PermissionOptions;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.Preconditions;

public final class PermissionsDialog extends BaseDialogFragment {

    private BrowserViewModel controller;
    private PermissionOptions permissionModel;

    public static PermissionsDialog create(int mode) {
        Bundle args = new Bundle();

        // Kept in the arguments, so a dialog the system recreates shows the mode as it was left.
        args.putParcelable("mode", new PermissionOptions(mode));
        PermissionsDialog dialog = new PermissionsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
        // Read in onAttach so the model exists before onCreateDialog binds it.
        permissionModel = getArguments().getParcelable("mode");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        SettingsBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.dialog_permissions, null, false);
        binding.setViewModel(permissionModel);

        return new AlertDialog.Builder(context)
                .setView(binding.getRoot())
                .setTitle(R.string.permissions)
                .setPositiveButton(R.string.ok, this::onOk)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onOk(DialogInterface dialog, int which) {
        BrowserViewModel controller = this.controller;
        // The mode is read when OK is pressed, not when the dialog opens.
        int mode = permissionModel.mode;
        // The selection is also taken at click time, so it is the selection current when OK is
        // pressed.
        controller.scanPaths(controller.getSelectedPaths(), mode);
    }
}
