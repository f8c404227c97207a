/*
 * Opens a bottom sheet with properties for the files currently selected in the browser view model.
 * onAttach wraps those paths in a PropertiesJob, queues it with OperationService and keeps it.
 * onCreateView binds the layout to the job, and onDestroy sets the job's cancelled flag. The
 * action button opens a ChecksumDialog, but only when the job covers exactly one file.
 */
package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import mao.common.view.BottomSheetDialog;

import java.util.ArrayList;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.AbstractPropertiesBinding;
import mao.filebrowser.operations.OperationService;
import mao.filebrowser.operations.item.PropertiesJob;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.viewmodel.ViewModels;
import org.tallafen.node.VfsPath;

public class PropertiesSheet extends BaseDialogFragment {

  private PropertiesJob operation;
  private BrowserViewModel viewModel;

  /**
   * The arguments stay empty because the files are read from the view model on attach, not from
   * the bundle.
   */
  public static PropertiesSheet newInstance() {

    Bundle args = new Bundle();

    PropertiesSheet fragment = new PropertiesSheet();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);

    // The hosting context must be a FragmentActivity or this cast throws.
    viewModel = ViewModels.obtainBrowserViewModel((FragmentActivity) context);

    ArrayList<VfsPath> files = viewModel.getSelectedPaths();
    PropertiesJob operation = new PropertiesJob(files);
    // A new job is queued on every attach, so a recreated sheet starts a fresh job instead of
    // reusing the old one.
    OperationService.enqueue(operation);
    this.operation = operation;
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    return new BottomSheetDialog(getActivity(), getTheme());
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // onAttach always runs before onDestroy, so operation is set here.
    operation.cancelled = true;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewDataBinding binder =
        DataBindingUtil.inflate(inflater, R.layout.fragment_properties, container, false);
    AbstractPropertiesBinding binding = (AbstractPropertiesBinding) binder;

    binding.baseProperties.actionButton.setOnClickListener(this::onChecksumClick);

    binding.setViewModel(operation);

    return binding.getRoot();
  }

  private void onChecksumClick(View view) {
    PropertiesJob operation = this.operation;
    // With more than one file selected, the button does nothing.
    if (operation.isSingleFile()) {
      VfsPath file = operation.files.get(0);

      Bundle args = new Bundle();
      args.putParcelable("file_key", file);

      ChecksumDialog fragment = new ChecksumDialog();
      fragment.setArguments(args);

      FragmentManager fm = getFragmentManager();
      assert fm != null;
      fragment.show(fm, "checksum_bottom_sheet");
    }
  }
}
