/*
 * Shows a search-options dialog whose view is bound to a FileSearchOptions object. When Search is
 * pressed, it takes a depth and a filter from those options and passes them to
 * viewModel.startExtract, together with the path stored in the arguments.
 */
package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.filebrowser.databinding.PermissionDialogBinding;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FileSearchOptions;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.Preconditions;
import mao.fileutils.FileTraversal.FileFilter;
import org.tallafen.node.VfsPath;

public final class SearchDialog extends BaseDialogFragment {

  /**
   * Created with each fragment instance and not saved in the arguments, so a recreated dialog
   * starts with fresh options.
   */
  private FileSearchOptions searchOptions = new FileSearchOptions();
  private BrowserViewModel viewModel;
  private VfsPath file;

  /**
   * The path is kept in the arguments, so a dialog the system recreates searches the same place.
   */
  public static SearchDialog newInstance(VfsPath file) {

    Bundle args = new Bundle();
    args.putParcelable("file", file);

    SearchDialog fragment = new SearchDialog();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);

    viewModel = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
    // Arguments are set only by newInstance; a fragment built another way has none, and this line
    // throws.
    file = getArguments().getParcelable("file");
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {

    FragmentActivity context = getActivity();
    Preconditions.checkNotNull(context);

    LayoutInflater inflater = LayoutInflater.from(getContext());
    // A null parent is passed because the AlertDialog supplies the container for the view.
    ViewDataBinding binder =
        DataBindingUtil.inflate(inflater, R.layout.dialog_search_options, null, false);
    PermissionDialogBinding binding = (PermissionDialogBinding) binder;

    binding.setViewModel(searchOptions);

    return new AlertDialog.Builder(context)
        .setView(binding.getRoot())
        .setTitle(R.string.search)
        .setPositiveButton(R.string.search, this::onConfirm)
        .setNegativeButton(R.string.cancel, null)
        .create();
  }

  private void onConfirm(DialogInterface dialog, int which) {
    // Reads the options as they stand when Search is pressed, after any edits made through the
    // bound layout.
    int depth = searchOptions.getDepth();
    FileFilter filter = searchOptions.buildFilter();
    viewModel.startExtract(file, depth, filter);
  }
}
